package manager;

import android.content.Context;

/**
 * App-wide settings. The app has no screen that changes them: the service runs in the foreground
 * while a client asks for it, as its notification channel and the manifest's connectedDevice type
 * expect.
 */
public class AppSettings {
    private static AppSettings instance;

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean isForegroundServiceEnabled() {
        return true;
    }
}
