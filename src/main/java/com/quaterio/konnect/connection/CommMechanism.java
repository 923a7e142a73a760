/*
 * Lists communication transports; the ordinal of COMM_MECHANISM_COUNT equals the number of entries
 * before it.
 */
package com.quaterio.konnect.connection;

public enum CommMechanism {
	COMM_MECHANISM_NONE, COMM_MECHANISM_DBUS, COMM_MECHANISM_UDP, COMM_MECHANISM_IAP, COMM_MECHANISM_WEBSOCKETS, COMM_MECHANISM_P2P, COMM_MECHANISM_TCP, COMM_MECHANISM_COUNT
}
