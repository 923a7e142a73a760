/*
 * Static facade over the Adobe Mobile SDK that the event classes in this package call to send
 * states, actions and errors. init must run first: it sets up the SDK with privacy status unknown,
 * optionally swaps in the debug config, and loads or creates a persistent visitor id. Setters
 * store vehicle, firmware and connection values in static fields, and the addVisitorId,
 * addBaseContext and addFullContext helpers layer them into outgoing maps. Every send and
 * lifecycle call is gated by the enabled flag, while optIn and optOut change the SDK privacy
 * status.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdobeTracker {
    /**
     * Read only inside init, so it must be set before init for the asset config to be loaded.
     */
    public static boolean debugMode;
    /**
     * When false, maps are still built by callers but nothing reaches the SDK.
     */
    public static boolean enabled = true;
    private static Context appContext;
    private static String visitorId = "";
    /**
     * Starts null, unlike the other context fields, so errors sent before setFcbVersion carry a
     * null version.
     */
    private static String fcbVersion;
    private static String vin = "";
    private static String model = "";
    private static String modelYear = "";
    private static String modelTrim = "";
    private static String connectionState = "Disconnected";
    private static String connectionMode = "Wi-Fi NONE";

    public static void init(Context context) {
        Config.setContext(context);
        Config.setDebugLogging(false);
        // Privacy starts unknown; CountryDetector later settles it through optIn or optOut.
        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
        if (debugMode){
            try {
                Config.overrideConfigStream(context.getAssets().open("ADBMobileConfigBloodhound.json"));
            } catch (IOException e) {
                e.getMessage();
            }
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The id lives in default SharedPreferences under "visitor_id", so it survives restarts;
        // commit writes it synchronously before init returns.
        visitorId = preferences.getString("visitor_id", null);
        if (visitorId == null) {
            visitorId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("visitor_id", visitorId);
            editor.commit();
        }
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void optIn() {
        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
    }

    public static void optOut() {
        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
    }

    public static void startLifecycle(Activity app) {
        if (enabled) Config.collectLifecycleData(app);
    }

    public static void stopLifecycle(Activity app) {
        if (enabled) Config.pauseCollectingLifecycleData();
    }

    public static void setFcbVersion(String fcb) {
        fcbVersion = fcb;
    }

    public static void setVehicleInfo(String vin, String model, String modelYear, String modelTrim) {
        AdobeTracker.vin = vin;
        AdobeTracker.model = model;
        AdobeTracker.modelYear = modelYear;
        AdobeTracker.modelTrim = modelTrim;
    }

    public static void setConnectionState(String state) {
        connectionState = state;
    }

    public static void setConnectionMode(String mode) {
        connectionMode = mode;
    }

    public static void trackPageView(String linkName, String page, String siteSection) {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.link_name", linkName);
        data.put("ahm.page_name", page);
        data.put("ahm.site_section", siteSection);
        data.put("ahm.page_timestamp", System.currentTimeMillis());
        if (enabled) Analytics.trackState(page, data);
    }

    /**
     * The caller's map is changed in place: "a.action" is added to it before sending, and nothing
     * is added when tracking is disabled.
     */
    public static void trackAction(String action, Map<String, Object> actionData) {
        if (enabled) {
            actionData.put("a.action", action);
            Analytics.trackAction(action, actionData);
        }
    }

    public static void trackError(String errorCode, String errorMessage) {
        if (enabled) {
            // Errors get the visitor id and connection fields plus firmware version and VIN, but
            // not the model fields that addFullContext adds.
            Map<String, Object> errorData = addBaseContext(new HashMap<String, Object>());
            errorData.put("ahm.error_code", errorCode);
            errorData.put("ahm.error_message", errorMessage);
            errorData.put("ahm.fcb_version", fcbVersion);
            errorData.put("ahm.vin", vin);
            Analytics.trackAction("Error_Event", errorData);
        }
    }

    public static Map<String, Object> addVisitorId(Map<String, Object> data) {
        data.put("ahm.visitor_id", visitorId);
        return data;
    }

    /**
     * Each helper mutates and returns the same map, so calls nest: base context is the visitor id
     * plus connection state and mode, which are "Disconnected" and "Wi-Fi NONE" until their
     * setters run.
     */
    public static Map<String, Object> addBaseContext(Map<String, Object> data) {
        data = addVisitorId(data);
        data.put("ahm.connection_state", connectionState);
        data.put("ahm.connection_mode", connectionMode);
        return data;
    }

    public static Map<String, Object> addFullContext(Map<String, Object> data) {
        data = addBaseContext(data);
        data.put("ahm.model", model);
        data.put("ahm.model_year", modelYear);
        data.put("ahm.model_trim", modelTrim);
        data.put("ahm.vin", vin);
        data.put("ahm.fcb_version", fcbVersion);
        return data;
    }
}
