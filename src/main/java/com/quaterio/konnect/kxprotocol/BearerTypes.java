/*
 * Bearer kinds, each tied to a numeric code from 0x00 to 0x08, with KONNECT_BEARER_COUNT last.
 */
package com.quaterio.konnect.kxprotocol;

public enum BearerTypes {

    KONNECT_BEARER_NULL(0x00),
    KONNECT_BEARER_USB(0x01),
    KONNECT_BEARER_BT(0x02),
    KONNECT_BEARER_NET_CONNECTIONLESS(0x03),
    KONNECT_BEARER_NET_CONNECTED(0x04),
    KONNECT_BEARER_NET_WEBSOCKETS(0x05),
    KONNECT_BEARER_IPC_PIPE(0x06),
    KONNECT_BEARER_IPC_TUNNEL(0x07),
    KONNECT_BEARER_COUNT(0x08);

    /**
     * Set once by the constructor from the value declared on each constant.
     */
    private int code;

    BearerTypes(final int code) {
        this.code = code;
    }

}
