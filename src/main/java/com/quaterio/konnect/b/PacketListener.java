package com.quaterio.konnect.b;

import com.quaterio.konnect.kxprotocol.IKXPacket;

/**
 * PacketListener
 */
public interface PacketListener {
    /**
     * onPacketReceived
     *
     * @param packet packet
     * @param status status
     */
    void onPacketReceived(IKXPacket packet, int status);
}
