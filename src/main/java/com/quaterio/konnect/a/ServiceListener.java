package com.quaterio.konnect.a;

import com.quaterio.konnect.connection.service.KonnectClient;

/**
 * ServiceListener
 */
public interface ServiceListener {
    /**
     * onServiceUnbound
     */
    void onServiceUnbound();

    /**
     * onServiceBound
     *
     * @param service service
     */
    void onServiceBound(KonnectClient service);
}
