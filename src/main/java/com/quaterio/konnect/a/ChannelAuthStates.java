/*
 * Lists pairing authorization states; ChannelManager compares pairing result codes against these
 * ordinals, 0 through 5.
 */
package com.quaterio.konnect.a;

/**
 * ChannelAuthStates
 */
public interface ChannelAuthStates {
    public static enum AuthState {
        KCONNECT_AUTH_NOT_STARTED,
        KCONNECT_AUTH_PENDING,
        KCONNECT_AUTH_APPROVE,
        KCONNECT_AUTH_TIMEDOUT,
        KCONNECT_AUTH_REJECT,
        KCONNECT_AUTH_OTHER
    }
}
