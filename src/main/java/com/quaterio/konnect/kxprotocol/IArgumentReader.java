/*
 * Reads a packet's arguments one at a time through typed getters, with begin and end calls marking
 * off struct sections and array-of-struct sections.
 */
package com.quaterio.konnect.kxprotocol;

public interface IArgumentReader {
    void begin();

    ArrayOfStructParams beginArrayOfStruct(short numOfElements, byte numOfFields) throws InvalidDataException;

    int[] beginStruct() throws InvalidDataException;

    boolean end() throws InvalidDataException;

    void endArrayOfStruct() throws InvalidDataException;

    boolean getBool() throws InvalidDataException;

    byte getByte() throws InvalidDataException;

    byte getChar() throws InvalidDataException;

    int getInt() throws InvalidDataException;

    String getString() throws InvalidDataException;

    int getUInt() throws InvalidDataException;

    short getUShort() throws InvalidDataException;

    void next() throws InvalidDataException;

    /**
     * Every method except begin declares InvalidDataException, so code that calls through this
     * interface must handle it.
     */
    int peekType() throws InvalidDataException;
}
