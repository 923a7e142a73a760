/*
 * Appends typed arguments to an outgoing packet. beginArrayOfStruct opens an array-of-struct
 * section and endArrayOfStruct closes it, and every method declares InvalidDataException.
 */
package com.quaterio.konnect.kxprotocol;

public interface IArgumentWriter {
    void appendBoolean(boolean flag) throws InvalidDataException;

    void appendByte(byte data) throws InvalidDataException;

    void appendInt(int data) throws InvalidDataException;

    void appendShort(short data) throws InvalidDataException;

    void appendString(String str) throws InvalidDataException;

    void appendUByte(byte data) throws InvalidDataException;

    void appendUInt(int data) throws InvalidDataException;

    void beginArrayOfStruct(int[] kxTypes, int fieldCount, int elementCount) throws InvalidDataException;

    void endArrayOfStruct() throws InvalidDataException;
}
