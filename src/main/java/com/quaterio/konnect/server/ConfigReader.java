/*
 * Loads the app's bundled assets/config.json into a JSONObject and answers queries on it. Arrays
 * come back as comma-joined strings, and the LogLevel block switches Logger verbosity. The
 * constructor parses the file, and getInstance keeps one shared reader, so the asset is read only
 * once through that path. When the file cannot be read or parsed, config stays null and every
 * query falls back to an empty string or to disabled log levels.
 */
package com.quaterio.konnect.server;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.quaterio.konnect.logging.Logger;

public class ConfigReader {

    private final transient Context context;
    private static transient ConfigReader instance = null;
    private transient JSONObject config;

    public ConfigReader(Context context) {
        this.context = context;
        loadConfig();
    }

    /**
     * Created on the first call and bound to that call's context; contexts passed on later calls
     * are ignored.
     */
    public static ConfigReader getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigReader(context);
        }
        return instance;
    }

    /**
     * Reads the asset line by line, joining the lines with "\n". If opening fails, json stays
     * empty, the JSONObject parse then throws, and config is left null.
     */
    private void loadConfig() {
        String json = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("config.json")));
            String line = "";
            while ((line = reader.readLine()) != null) {
                json = json + line + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the elements of the named array with commas, converting each one with toString; for
     * example, ["a", 3] gives "a,3". A missing property or a non-array value is caught and yields
     * "", and an empty array also yields "".
     */
    public String getArrayAsString(String propertyName) {
        JSONArray jsonArray = null;
        String commaSeparatedArray = "";
        if (config == null) {
            return commaSeparatedArray;
        }
        try {
            jsonArray = config.getJSONArray(propertyName);
            String stringArray[] = new String[jsonArray.length()];
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    stringArray[i] = jsonArray.get(i).toString();
                    commaSeparatedArray += "," + stringArray[i];

                }
                // Every element adds a leading comma, so only the first comma is removed here.
                if (commaSeparatedArray.startsWith(",")) {
                    commaSeparatedArray = commaSeparatedArray.replaceFirst(",", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commaSeparatedArray;
    }

    /**
     * Log2 wins over Log1, so when both are true verbose logging is enabled. A missing key throws
     * a JSONException, which is caught. Flags read before that key keep their values, and the rest
     * stay false; if both end up false, only a warning is logged.
     */
    public void configureLogLevel() {
        boolean isLog1Enabled = false;
        boolean isLog2Enabled = false;
        try {
            if (config != null) {
                JSONObject json = (JSONObject) config.get("LogLevel");
                isLog1Enabled = (Boolean) json.get("Log1");
                isLog2Enabled = (Boolean) json.get("Log2");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isLog2Enabled) {
            Logger.enableVerboseLogging();
            Logger.logDebugAt(DeviceUtils.LOG_TAG, "ConfigReader", "Setting log level 2");
        } else if (isLog1Enabled) {
            Logger.enableLogging();
            Logger.logDebugAt(DeviceUtils.LOG_TAG, "ConfigReader", "Setting log level 1");
        } else {
            Logger.logWarnAt(DeviceUtils.LOG_TAG, "ConfigReader", "Both Log 1 and Log 2 are disabled");
        }
    }

    /**
     * Uses the same comma join as getArrayAsString, but always reads the "Supported_platforms"
     * array.
     */
    public String getSupportedPlatforms(String propertyName) {
        JSONArray jsonArray = null;
        String commaSeparatedSupportedPlatforms = "";
        if (config == null) {
            return commaSeparatedSupportedPlatforms;
        }
        try {
            jsonArray = config.getJSONArray("Supported_platforms");
            String stringArray[] = new String[jsonArray.length()];
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    stringArray[i] = jsonArray.get(i).toString();
                    commaSeparatedSupportedPlatforms += "," + stringArray[i];
                }
                if (commaSeparatedSupportedPlatforms.startsWith(",")) {
                    commaSeparatedSupportedPlatforms = commaSeparatedSupportedPlatforms.replaceFirst(",", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commaSeparatedSupportedPlatforms;
    }
}
