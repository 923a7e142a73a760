package com.quaterio.konnect.kxprotocol;

public interface IArgumentReader {
    void begin();

    /**
     * ArgumentReaderImpl returns the element and field counts that the native reader reports.
     */
    ArrayOfStructParams beginArrayOfStruct(short numOfElements, byte numOfFields);

    int[] beginStruct();

    boolean end();

    void endArrayOfStruct();

    boolean getBool();

    byte getByte();

    byte getChar();

    int getInt();

    String getString();

    int getUInt();

    short getUShort();

    void next();

    int peekType();
}
