package com.quaterio.konnect.kxprotocol;

public interface IArgumentWriter {
    void appendBoolean(boolean flag);

    void appendByte(byte data);

    void appendInt(int data);

    void appendShort(short data);

    void appendString(String str);

    void appendUByte(byte data);

    void appendUInt(int data);

    /**
     * fieldCount travels beside kxTypes instead of being taken from its length.
     */
    void beginArrayOfStruct(int[] kxTypes, int fieldCount, int elementCount);

    void endArrayOfStruct();
}
