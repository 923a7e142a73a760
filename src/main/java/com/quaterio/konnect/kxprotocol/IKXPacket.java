/*
 * Shared packet calls: feature and function IDs, an argument reader and explicit deletion.
 */
package com.quaterio.konnect.kxprotocol;

public interface IKXPacket {
    void delete();

    int getFeatureID();

    int getFunctionID();

    IArgumentReader getReader();
}
