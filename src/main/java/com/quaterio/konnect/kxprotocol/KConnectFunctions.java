/*
 * Function identifiers whose ordinals run 0 through 6. KCONNECT_FX_COUNT has ordinal 6, the number
 * of entries before it.
 */
package com.quaterio.konnect.kxprotocol;

public enum KConnectFunctions {
    KONNECT_FX_CHAEK_COMAPTIBILITY,
    KCONNECT_FX_PAIR_AND_CONNECT,
    KCONNECT_FX_REQUEST_CHANNEL,
    KCONNECT_FX_HEARTBEAT,
    KCONNECT_FX_DISCONNECT,
    KCONNECT_FX_REQUEST_CONNECT,
    KCONNECT_FX_COUNT;
}
