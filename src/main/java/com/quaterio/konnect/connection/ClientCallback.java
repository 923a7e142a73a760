/*
 * Receives pairing, connection, capability, authentication and close events from the connection
 * client, and supplies a replacement IP address.
 */
package com.quaterio.konnect.connection;

public interface ClientCallback {
	void onPaired();

	void onClosed();

	String getIpAddress();

	void onPairingResult(boolean success, String operatingSystem,
			String categoryName, String displayName);

	void onConnected2();

	void onConnectionFailed();

	void onCapabilitiesReceived(int[] channels);

	void onAuthError(int errorType);
}
