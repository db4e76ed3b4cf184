package com.belrazo.binder.ui.provider;

/**
 * A cloud storage the user picks files from. The host implements it and hands it out through its
 * {@link com.belrazo.binder.ui.app.PartnerServiceFactory}.
 */
public interface CloudStorageServiceProvider {
}
