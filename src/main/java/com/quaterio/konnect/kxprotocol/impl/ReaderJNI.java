/*
 * Native reader functions. Each takes as hData the reader handle that a packet supplies, and
 * ArgumentReaderImpl calls them one for one.
 */
package com.quaterio.konnect.kxprotocol.impl;

import com.quaterio.konnect.kxprotocol.ArrayOfStructParams;

class ReaderJNI {

    public native void begin(long hData);

    /**
     * Returns an ArrayOfStructParams object that native code creates.
     */
    public native ArrayOfStructParams beginArrayOfStruct(long hData);

    public native int[] beginStruct(long hData);

    public native boolean end(long hData);

    public native void endArrayOfStruct(long hData);

    public native void endStruct(long hData);

    /**
     * Raw bytes of an array argument; ArgumentReaderImpl.getEncodedArray turns these into Base64
     * text for script.
     */
    public native byte[] getArray(long hData);

    public native boolean getBool(long hData);

    public native byte getByte(long hData);

    public native byte getChar(long hData);

    public native double getDouble(long hData);

    public native float getFloat(long hData);

    public native int getInt(long hData);

    public native byte getNumberOfArrayFields(long hData);

    public native short getNumberOfElementsOfArray(long hData);

    public native short getShort(long hData);

    public native String getString(long hData);

    public native int getUInt(long hData);

    public native short getUShort(long hData);

    public native void next(long hData);

    /**
     * Returns the type code as a plain int.
     */
    public native int peekType(long hData);

}
