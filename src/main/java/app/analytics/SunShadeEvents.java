/*
 * Sends sun shade open and close actions, each with a count of 1, and forwards sun shade errors
 * with a caller-supplied message under two fixed error codes; no context or shared state is used.
 */
package app.analytics;

import java.util.HashMap;
import java.util.Map;

public class SunShadeEvents {
    public static void trackSunShadeOpen() {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.sun_shade_open_count", 1);
        AdobeTracker.trackAction("Sun_Shade_Open", data);
    }

    public static void trackSunShadeClose() {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.sun_shade _close_count", 1);
        AdobeTracker.trackAction("Sun_Shade_Close", data);
    }

    public static void trackSunShadeError(String errorMessage) {
        AdobeTracker.trackError("error_sun_shade", errorMessage);
    }

    public static void trackSunShadeDetailError(String errorMessage) {
        AdobeTracker.trackError("error_sun_shade_detail", errorMessage);
    }
}
