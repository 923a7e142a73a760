/*
 * A pair of transport calls: incoming buffers arrive by handle and length, and outgoing buffers
 * are sent by handle.
 */
package com.quaterio.konnect.kxprotocol;

public interface IBearer {
    void onReceive(long bufferHandle, int bufferLength);

    void send(int bufferHandle, byte[] buffer);
}
