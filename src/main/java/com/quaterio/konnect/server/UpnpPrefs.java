/*
 * Stores one device id string in the private "UpnpValues" SharedPreferences file; getDeviceId
 * returns null until saveDeviceId has stored a value.
 */
package com.quaterio.konnect.server;

import android.content.Context;
import android.content.SharedPreferences;

public class UpnpPrefs {

    private static final String PREFERENCE = "UpnpValues";


    public static void saveDeviceId(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("deviceId", value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        return sp.getString("deviceId", null);
    }

}
