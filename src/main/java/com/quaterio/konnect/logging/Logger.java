/*
 * Static wrappers around android.util.Log. Debug messages are written only after enableLogging or
 * enableVerboseLogging; warnings and errors are always written, and logInfo discards its input.
 * The methods ending in At join their first two arguments into the tag, so ("T", "KonnectClient")
 * gives "T:KonnectClient"; the others prefix "KIVI." to the first argument.
 */
package com.quaterio.konnect.logging;

import android.util.Log;

public class Logger {
	/**
	 * Starts false, so debug output stays off until an enable method runs.
	 */
	private static boolean enabled;
	private static boolean verbose;

	public static void enableLogging() {
		enabled = true;
		verbose=false;
	}

	public static void enableVerboseLogging() {
		enabled = true;
		verbose=true;
	}

	public static void logDebug(String clientClz, String method) {
		final String logData = "KIVI." + (clientClz);
		if (enabled){
		Log.d(logData, method);}
	}

	public static void logDebugAt(String clientClz, String classNimethodName,
			String method) {
		final String logData = clientClz + ":" + classNimethodName;
		if (enabled){
		Log.d(logData, method);}
	}

	public static void logInfo(String client, String method) {
		
	}
    
	public static void logErrorAt(String clientClz, String classNimethodName,
			String method) {
		final String logData = clientClz + ":" + classNimethodName;
		Log.e(logData, method);
	}
   
    public static void logError(String client, String method) {
		final String logData = "KIVI." + (client);
		Log.e(logData, method);
	}
    public static void logWarnAt(String clientClz, String classNimethodName,
			String method) {
		final String logData = clientClz + ":" + classNimethodName;
		Log.w(logData, method);
	}

	public static void logWarn(String clientClz, String method) {
		final String logData = "KIVI." + (clientClz);
		Log.w(logData, method);
	}

}
