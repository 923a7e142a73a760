package com.quaterio.konnect.a;

/**
 * Interface to receive convenient callback to facilitate UI updates under respective respective
 * methods
 * onChannelsReceived - set of channel ids can be sent which can be used for further communication
 * onCompatibilityResult - Response as to whether the specified version is compatible or not compatible
 * onAuthStateChanged - Response to the connection request
 * onConnectionRequested -   Response to the connection request received from the client
 */
public interface ChannelListener {
    /**
     * onConnectionRequested
     */
    void onConnectionRequested();

    /**
     * onChannelsReceived
     *
     * @param clientId   clientId
     * @param channelIds channelIds
     */
    void onChannelsReceived(int clientId, int[] channelIds);

    /**
     * onAuthStateChanged
     *
     * @param pendingAuthApproved pendingAuthApproved
     */
    void onAuthStateChanged(ChannelAuthStates.AuthState pendingAuthApproved);

    /**
     * onCompatibilityResult
     *
     * @param result         result
     * @param protocol       protocol
     * @param channelVersion channelVersion
     * @param version        version
     */
    void onCompatibilityResult(boolean result, String protocol, String channelVersion, String version);
}
