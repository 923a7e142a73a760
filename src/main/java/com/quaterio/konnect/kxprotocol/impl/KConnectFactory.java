/*
 * Package-private binding to the native protocol functions. init returns a native handle, and
 * every other method takes that handle first in order to create, rebuild, register, receive or
 * send packets. Packets pass between Java and native code only as long handles or raw byte arrays.
 */
package com.quaterio.konnect.kxprotocol.impl;

import com.quaterio.konnect.kxprotocol.IBearer;

class KConnectFactory {

    private final KConnectManager serviceType;

    public KConnectFactory(final KConnectManager serviceType) {
        this.serviceType = serviceType;
    }

    public native void configureEncryptionKey(long nativeHandle, int key);

    public native long createNewRequest(long nativeHandle, short nFeatureId, short nFunctionId, short nMsgId, short nSrcAddr);

    public native long createNewResponse(long nativeHandle, long hRequest);

    public native long createNewSignal(long nativeHandle, short nFeatureId, short nFunctionId, short nMsgId);

    /**
     * Receives the factory itself, the bearer and the payload type, and returns the handle that
     * every later call on this class needs.
     */
    public native long init(KConnectFactory factory, IBearer bearerInterface, int ptype);

    public native void onReceive(long nativeHandle, byte[] arrBuf);

    /**
     * Each reCreate method takes a buffer and its length and returns a handle to a packet rebuilt
     * from those bytes.
     */
    public native long reCreateNewRequest(long nativeHandle, byte[] arrBuf, int nBufLen);

    public native long reCreateNewResponse(long nativeHandle, byte[] arrBuf, int nBufLen);

    public native long reCreateNewSignal(long nativeHandle, byte[] arrBuf, int nBufLen);

    public native void registerForFactory(long nativeHandle, int nFeatureId, int nFunctionId);

    public native void send(long nativeHandle, int bearerHandle, long dataHandle);
}
