/*
 * Checked exception that the reader and writer interfaces declare for bad argument data; it can be
 * built with or without a message.
 */
package com.quaterio.konnect.kxprotocol;

public class InvalidDataException extends Exception {

    public InvalidDataException() {

    }

    public InvalidDataException(String detailedMessage) {
        super(detailedMessage);
    }

}
