/*
 * Callbacks that RemoteControlManager drives on each manager it maps by feature id.
 */
package app.remote;

import com.quaterio.konnect.kxprotocol.IArgumentReader;

public interface RemoteEventListener {
	void start();

	void handleRequest(int functionId, IArgumentReader reader);

	void onConnected();

	void onDisconnected();
}
