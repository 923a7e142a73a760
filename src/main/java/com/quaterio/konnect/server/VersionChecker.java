/*
 * Decides whether a chip or version is allowed by the whitelists in config.json. When it is not
 * allowed, the code records in compareResult how it compares with the configured version, and
 * getResult reports that code afterwards. isSupported first checks the key against
 * Supported_platforms, and then isVersionAllowed checks both whitelists and falls back to
 * compareVersions. The codes are 0 for equal, 1 when the configured version is newer, 2 when the
 * current version is newer, and 3 when the platform is not listed.
 */
package com.quaterio.konnect.server;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class VersionChecker {

    private final transient Context context;
    /**
     * The value is kept between checks. Each version comparison resets it, so equal versions
     * report 0.
     */
    private transient int compareResult = 0;
    private static transient VersionChecker instance = null;

    public VersionChecker(Context context) {
        this.context = context;
    }

    /**
     * Compares the dot-separated numeric parts of currentVersion with the first array entry,
     * treating missing parts as 0. For example, "1.10" against "1.9.2" stops at 10 > 9 and gives
     * 2, while "2.0" against "2.0.0" gives 0.
     */
    private int compareVersions(String[] whitelistedArray, String currentVersion) {
        String referenceVersion = whitelistedArray[0];
        String[] arrL = currentVersion.split("\\.");
        String[] arrS = referenceVersion.split("\\.");
        int i = 0;
        compareResult = 0;
        while (i < arrL.length || i < arrS.length) {
            int versionL = 0;
            int versionS = 0;
            if (arrL.length > i) {
                versionL = Integer.parseInt(arrL[i]);

            }
            if (arrS.length > i) {
                versionS = Integer.parseInt(arrS[i]);
            }
            if (versionL > versionS) {
                // current version is newer than the configured one
                compareResult = 2;
                break;
            } else if (versionL < versionS) {
                // configured version is newer than the current one
                compareResult = 1;
                break;
            } else {
                i++;
            }
        }
        return compareResult;
    }

    public static VersionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new VersionChecker(context);
        }
        return instance;
    }

    /**
     * Requires an exact match against the comma-split parts, with no trimming, so the part " b" in
     * "a, b" does not match the token "b".
     */
    private boolean containsToken(String components, String token) {
        String[] componentArray = components.split(",");
        boolean comp = false;
        if (componentArray != null) {
            for (int i = 0; i < componentArray.length; i++) {
                if (componentArray[i].equals(token)) {
                    comp = true;
                    break;
                }
            }

        }
        return comp;
    }

    public int getResult() {
        return compareResult;
    }

    /**
     * The key serves both as the platform name looked up in Supported_platforms and as the
     * property that holds its whitelist.
     */
    public boolean isSupported(String whitelistedChips, String currentChip, String key) {
        List supportedPlatforms = Arrays.asList(ConfigReader.getInstance(context).getSupportedPlatforms(key).split(","));
        boolean isVersionUpdateAvailable = false;
        if (supportedPlatforms.size() > 0) {
            if (supportedPlatforms.contains(String.valueOf(key))) {
                isVersionUpdateAvailable = isVersionAllowed(whitelistedChips, currentChip, key);
            } else {
                // platform is not supported
                compareResult = 3;
            }
        }
        return isVersionUpdateAvailable;
    }

    /**
     * Returns true when "ANDROID_" plus the app's version name is in whitelistedChips, or when
     * currentChip is listed under key. Otherwise, currentChip is compared as a version against the
     * first configured entry.
     */
    public boolean isVersionAllowed(String whitelistedChips, String currentChip, String key) {
        ConfigReader configReader = ConfigReader.getInstance(context);
        String androidChipset = "ANDROID_" + DeviceUtils.getVersionName(context);
        String configProp = configReader.getArrayAsString(key);
        boolean inAndroidWhitelistChipset = containsToken(whitelistedChips, androidChipset);
        boolean inWhiteList = containsToken(configReader.getArrayAsString(key), currentChip);
        if (!inAndroidWhitelistChipset && !inWhiteList) {
            compareResult = compareVersions(configProp.split(","), currentChip);
            return false;
        }
        return true;
    }
}
