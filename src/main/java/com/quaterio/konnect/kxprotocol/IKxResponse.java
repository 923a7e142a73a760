/*
 * Marks response packets and adds nothing to IKXPacket.
 */
package com.quaterio.konnect.kxprotocol;

public interface IKxResponse extends IKXPacket {

}
