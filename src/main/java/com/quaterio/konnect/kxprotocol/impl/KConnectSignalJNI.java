/*
 * Native entry points for a signal handle. They release it with deleteSignal and end it, and
 * return its bytes, its feature, function and request IDs, its argument count, and reader and
 * writer handles.
 */
package com.quaterio.konnect.kxprotocol.impl;

class KConnectSignalJNI {

    public native void deleteSignal(long hSignal);

    public native void end(long hSignal);

    public native byte[] getData(long hSignal);

    public native int getFeatureID(long hSignal);

    public native int getFunctionID(long hSignal);

    public native int getNumberOfArguments(long hSignal);

    public native long getReaderRef(long hSignal);

    public native int getRequestID(long hSignal);

    public native long getWriterRef(long hSignal);
}
