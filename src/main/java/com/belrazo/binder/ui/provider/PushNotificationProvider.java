package com.belrazo.binder.ui.provider;

/**
 * The push service that brings the SDK's notifications to the host. The host implements it and
 * hands it out through its {@link com.belrazo.binder.ui.app.PartnerServiceFactory}.
 */
public interface PushNotificationProvider {
}
