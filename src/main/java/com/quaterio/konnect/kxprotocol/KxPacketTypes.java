/*
 * Declares no fields or methods, so it supplies only its type name.
 */
package com.quaterio.konnect.kxprotocol;

public class KxPacketTypes {
}
