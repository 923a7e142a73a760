/*
 * Native entry points for a request, each taking the request handle. They release or end the
 * request, return its bytes, IDs and argument count, and supply reader and writer handles.
 */
package com.quaterio.konnect.kxprotocol.impl;

class KConnectRequestJNI {

    public native void deleteRequest(long hRequest);

    public native void end(long hRequest);

    public native byte[] getData(long hRequest);

    public native int getFeatureID(long hRequest);

    public native int getFunctionID(long hRequest);

    public native int getNumberOfArguments(long hRequest);

    public native long getReaderRef(long hRequest);

    public native int getRequestID(long hRequest);

    public native long getWriterRef(long hRequest);
}
