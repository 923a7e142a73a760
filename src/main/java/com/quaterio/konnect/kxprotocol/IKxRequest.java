/*
 * Request packets; it declares the ID getters again without changing their contract.
 */
package com.quaterio.konnect.kxprotocol;

public interface IKxRequest extends IKXPacket {
    @Override
    int getFeatureID();

    @Override
    int getFunctionID();
}
