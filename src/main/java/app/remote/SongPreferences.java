/*
 * Stores one boolean under the key IsSongAdded in the default shared preferences, behind a lazily
 * created single instance.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SongPreferences {
	static private SongPreferences instance = null;
	private static SharedPreferences prefs = null;

	private SongPreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The context is used only on the first call; later calls ignore the argument.
	 */
	public static SongPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new SongPreferences(context);
		}
		return instance;
	}

	public void setSongAdded(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("IsSongAdded", value);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();

	}

	public boolean isSongAdded() {
		// Returns false when the key was never written.
		boolean value = prefs.getBoolean("IsSongAdded", false);
		return value;

	}
}
