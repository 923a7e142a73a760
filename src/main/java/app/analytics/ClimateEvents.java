/*
 * Turns climate control changes into AdobeTracker actions, each carrying the new setting and a
 * count. Air flow codes and booleans are first converted to fixed upper-case strings, so the
 * values sent do not depend on resources or device language.
 */
package app.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ClimateEvents {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void trackTemperature(String temp) {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.climate_control_temp_setting", temp);
        // Each call reports a count of 1; no running total is kept here.
        data.put("ahm.climate_control_temp_setting_count", 1);
        AdobeTracker.trackAction("Climate_Control_Temperature", data);
    }

    public static void trackFanSpeed(int fanSpeed) {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.climate_control_fan_setting", fanSpeed);
        data.put("ahm.climate_control_fan_setting_count", 1);
        AdobeTracker.trackAction("Climate_Control_Fan_Speed", data);
    }

    public static void trackAirFlowMode(int airFlowMode) {
        String flowString="";
        // Codes 1, 4 and 5 map to LOWER, BOTH and UPPER; any other code is sent as an empty
        // string.
        switch (airFlowMode) {
            case 1:
                flowString="LOWER";
                break;
            case 4:
                flowString="BOTH";
                break;
            case 5:
                flowString="UPPER";
                break;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.air_flow_mode_setting", flowString);
        data.put("ahm.air_flow_mode_setting_count", 1);
        AdobeTracker.trackAction("Climate_Control_Air_Flow", data);
    }

    public static void trackRearClimate(boolean toggle) {
        String toggleValue = "";
        // Both branches assign, so the value sent is always "ON" or "OFF", never the empty initial
        // string.
        if (toggle) {
            toggleValue = "ON";
        } else {
            toggleValue = "OFF";
        }
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.rear_climate_setting", toggleValue);
        data.put("ahm.rear_climate_setting_count", 1);
        AdobeTracker.trackAction("Climate_Control_Rear", data);
    }

    public static void trackAutoMode(boolean toggle) {
        String toggleValue = "";
        if (toggle) {
            toggleValue = "ON";
        } else {
            toggleValue = "OFF";
        }
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.climate_control_auto_mode_setting", toggleValue);
        data.put("ahm.climate_control_auto_mode_setting_count", 1);
        AdobeTracker.trackAction("Climate_Control_Auto", data);
    }
}
