package com.belrazo.binder.ui.provider;

/**
 * Gives the view shown above the contacts list. The host implements it and hands it out through
 * its {@link com.belrazo.binder.ui.app.PartnerServiceFactory}.
 */
public interface ContactsHeadViewProvider {
}
