package com.belrazo.binder.ui.provider;

/**
 * A source of contacts to invite (the user's Google or device contacts). The host implements it
 * and hands it out through its {@link com.belrazo.binder.ui.app.PartnerServiceFactory}.
 */
public interface ContactServiceProvider {
}
