package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.provider.ContactsHeadViewProvider;
import com.belrazo.binder.ui.provider.PushNotificationProvider;

public interface PartnerServiceFactory {

    /**
     * Get a google contacts provider.
     *
     * @return null if not setup, or the google contacts provider.
     */
    ContactServiceProvider getGoogleContactsProvider();


    /**
     * Get a device contacts provider.
     *
     * @return null if not setup, or the device contacts provider.
     */
    ContactServiceProvider getDeviceContactsProvider();

    /**
     * Get cloud storage provider
     * @return null if not setup or the cloud storage provider
     */
    CloudStorageServiceProvider getCloudStorageProvider();

    /**
     * Get push notification provider
     * @return null if not setup or this provider
     */
    PushNotificationProvider getPushNotificationProvider();

    /**
     * Get header view provider of the contacts view
     *
     * @return null if not setup, or the contacts header view provider.
     */
    ContactsHeadViewProvider getContactsHeadViewProvider();
}
