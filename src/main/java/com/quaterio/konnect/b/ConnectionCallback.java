package com.quaterio.konnect.b;

/**
 * ConnectionCallback
 */
public interface ConnectionCallback {
    /**
     * onError
     *
     * @param t t
     */
    void onError(Throwable t);

    /**
     * onData
     *
     * @param bytes bytes
     */
    void onData(byte[] bytes);

    /**
     * onConnected
     */
    void onConnected();

    /**
     * onDisconnected
     */
    void onDisconnected();
}
