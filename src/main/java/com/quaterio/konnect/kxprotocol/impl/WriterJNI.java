/*
 * Native writer functions. Each takes as hData the writer handle held by ArgumentWriterImpl, which
 * passes every append and array-of-struct call here unchanged.
 */
package com.quaterio.konnect.kxprotocol.impl;

class WriterJNI {

    public native void appendBoolean(long hData, boolean nData);

    public native void appendByte(long hData, byte nData);

    public native void appendByteArray(long hData, byte[] nData);

    public native void appendDouble(long hData, double nData);

    public native void appendFloat(long hData, float nData);

    public native void appendInt(long hData, int nData);

    public native void appendShort(long hData, short nData);

	public native void appendString(long hData, String strData);

    public native void appendUByte(long hData, byte nData);

    public native void appendUInt(long hData, int nData);

    public native void appendUShort(long hData, short nData);

    /**
     * Takes the field type codes with explicit field and element counts rather than working them
     * out from the array.
     */
    public native void beginArrayOfStruct(long hData, int[] nFieldType, int nFieldCount, int nElementCount);

    public native void endArrayOfStruct(long hData);

    public native int getNumberOfArgs(long hData);
}
