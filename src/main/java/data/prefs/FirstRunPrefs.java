/*
 * Keeps a first-run int flag in the private SharedPreferences file "FirstRunning". The value is
 * read once, when the singleton is first built. getInstance uses the given context only on its
 * first call.
 */
package data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunPrefs {
    private static FirstRunPrefs instance = null;
    private final SharedPreferences prefs;
    private int firstRunFlag;

    private FirstRunPrefs(Context context) {
        prefs = context.getSharedPreferences("FirstRunning", Context.MODE_PRIVATE);
        firstRunFlag = prefs.getInt("IsFirstRunnig", 0);
    }

    public static FirstRunPrefs getInstance(Context context) {
        if (instance == null)
            instance = new FirstRunPrefs(context);
        return instance;
    }

    public int getFirstRunFlag() {
        return firstRunFlag;
    }

    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("IsFirstRunnig", firstRunFlag);
        // commit writes synchronously on the calling thread, so the new flag is on disk when this
        // method returns.
        editor.commit();
    }
}
