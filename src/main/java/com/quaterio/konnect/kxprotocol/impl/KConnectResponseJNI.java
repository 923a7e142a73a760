/*
 * Native entry points for a response handle: release, end, bytes, feature and function IDs, and
 * reader and writer handles.
 */
package com.quaterio.konnect.kxprotocol.impl;

class KConnectResponseJNI {
    public native void deleteResponse(long hResponse);

    public native void end(long hResponse);

    public native byte[] getData(long hSignal);

    public native int getFeatureID(long hSignal);

    public native int getFunctionID(long hSignal);

    public native long getReaderRef(long hResponse);

    public native long getWriterRef(long hResponse);
}
