/*
 * Authentication states: not started, pending, approve, timed out, reject and other.
 */
package com.quaterio.konnect.kxprotocol;

public enum KxAuth {
    CONNECT_AUTH_NOT_STARTED, KCONNECT_AUTH_PENDING, KCONNECT_AUTH_APPROVE,
    KCONNECT_AUTH_TIMEDOUT, KCONNECT_AUTH_REJECT, KCONNECT_AUTH_OTHER;
}
