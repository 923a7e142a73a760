/*
 * A lazily created single instance stores the fan speed and the temperature as ints in the app's
 * default SharedPreferences. A value that was never set reads as 0.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import application.HondaRemoteApplication;

public class PrefsManager {
    private static PrefsManager instance;

    private final String fanSpeedKey = "fan_speed";
    private final String tempKey = "temp";
    private final String sunShadeKey = "sun_shade";
    private final SharedPreferences prefs;
    /**
     * One editor is created in the constructor and reused by every setter.
     */
    private final SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    private PrefsManager() {
        prefs = PreferenceManager.getDefaultSharedPreferences(HondaRemoteApplication.getAppContext());
        editor = prefs.edit();
    }

    /**
     * The first call creates the instance, and later calls return the same one.
     */
    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public void setFanSpeed(int value) {
        editor.putInt(fanSpeedKey, value);
        editor.apply();
        editor.commit();
    }

    public int getFanSpeed() {
        return prefs.getInt(fanSpeedKey, 0);
    }

    public void setTemp(int value) {
        editor.putInt(tempKey, value);
        editor.apply();
        editor.commit();
    }
    public int getTemp() {
        return prefs.getInt(tempKey, 0);
    }

}
