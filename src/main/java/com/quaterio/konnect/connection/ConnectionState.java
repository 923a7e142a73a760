/*
 * Enumerates connectivity stages, from started through searching, connecting, awaiting a response,
 * connected and reconnect, to stopped.
 */
package com.quaterio.konnect.connection;

public enum ConnectionState {
	STATE_CONNECTIVITY_STARTED, STATE_SEARCHING_NW, STATE_CONNECTING_P2P,
	STATE_CONNECTING_AP,STATE_CONNECTING_REMOTE, STATE_AWAITING_DRIVER_RESPONSE,
	STATE_CONNECTED_TO_REMOTE,STATE_RECONNECT,STATE_CONNECTIVITY_STOPPED, 
	
}
