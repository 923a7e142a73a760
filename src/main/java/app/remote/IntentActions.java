/*
 * Builds two action name constants by appending a suffix to this class's package name, app.remote.
 */
package app.remote;

public class IntentActions {
	public static final String IVI_DISCONNECTED_ACTION = IntentActions.class.getPackage().getName()
			+ ".IVI_DISCONNECTED";
	
	public static final String ASK_TO_ADD_SONG_ACTION = IntentActions.class.getPackage().getName()
			+ ".ASK_TO_ADD_SONG ";

}
