/*
 * Caches three network strings in memory and stores them in the private SharedPreferences file
 * NetworkDetails. The constructor loads all three, with null for any key never stored, and each
 * setter updates its field and then writes its key with a synchronous commit.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the last P2P name, AP name and connected MAC id
 */
public class NetworkPrefs {

    /**
     * getInstance creates one shared copy on the first call, and any Context passed on later calls
     * is ignored. The public constructor can still create separate copies.
     */
    private static NetworkPrefs instance;
    private final SharedPreferences prefs;

    private String connectedMacId;
    private String p2pName;
    private String apName;

    public NetworkPrefs(Context context) {
        prefs = context.getSharedPreferences("NetworkDetails", Context.MODE_PRIVATE);

        p2pName = prefs.getString("LastP2PName", null);
        apName = prefs.getString("LastApName", null);
        connectedMacId = prefs.getString("LastConnectedMacId", null);
    }

    public static NetworkPrefs getInstance(Context context) {

        if (instance == null) {
            instance = new NetworkPrefs(context);
        }
        return instance;
    }


    public String getP2PName() {
        return p2pName;
    }

    public void setConnectedMacId(String connectedMacId) {
        this.connectedMacId = connectedMacId;

        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("LastConnectedMacId", connectedMacId);

        edit.commit();
    }

    public void setP2PName(String p2pName) {
        this.p2pName = p2pName;

        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("LastP2PName", p2pName);

        edit.commit();
    }

}
