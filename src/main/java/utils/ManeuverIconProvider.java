/*
 * Maps maneuver id strings to icon drawables for turn-by-turn display. The single instance loads
 * every drawable once from the first context it is given and stores it in a HashMap. getIcon is
 * then a plain lookup by exact, case-sensitive id. Many ids share an image: via and waypoint
 * arrivals use the arriving icon, trifurcations reuse the gentle and continue icons, and motorway
 * leave and keep ids reuse the exit and keep icons. toDisplayText turns an id into words for
 * labels.
 */
package utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.acura.cv.cabincontrol.R;

import java.util.HashMap;
import java.util.Map;

public class ManeuverIconProvider {
    /**
     * Each key holds its own Drawable object, created once. getIcon hands out that same object
     * every time, so a change to its state, such as bounds or alpha, is seen by every user of that
     * key.
     */
    private Map<String, Drawable> icons;
    private static ManeuverIconProvider instance;

    /**
     * Loads every drawable up front, so the cost falls on the first getInstance call and each
     * later lookup touches only the map.
     */
    private ManeuverIconProvider(Context context) {
        icons = new HashMap<>();
        icons.put("ARRIVING", context.getDrawable(R.drawable.ic_arriving));
        icons.put("ARRIVING_LEFT", context.getDrawable(R.drawable.ic_arriving_left));
        icons.put("ARRIVING_RIGHT", context.getDrawable(R.drawable.ic_arriving_right));
        icons.put("ARRIVING_VIA", context.getDrawable(R.drawable.ic_arriving));
        icons.put("ARRIVING_VIA_LEFT", context.getDrawable(R.drawable.ic_arriving));
        icons.put("ARRIVING_VIA_RIGHT", context.getDrawable(R.drawable.ic_arriving));
        icons.put("CONTINUE", context.getDrawable(R.drawable.ic_continue));
        icons.put("DRIVE_TO", context.getDrawable(R.drawable.ic_continue));
        icons.put("EXIT_LEFT", context.getDrawable(R.drawable.ic_exit_left));
        icons.put("EXIT_RIGHT", context.getDrawable(R.drawable.ic_exit_right));
        icons.put("KEEP_LEFT", context.getDrawable(R.drawable.ic_keep_left));
        icons.put("KEEP_RIGHT", context.getDrawable(R.drawable.ic_keep_right));
        icons.put("LEFT", context.getDrawable(R.drawable.ic_left));
        icons.put("RIGHT", context.getDrawable(R.drawable.ic_right));
        icons.put("GENTLE_LEFT", context.getDrawable(R.drawable.ic_gentle_left));
        icons.put("GENTLE_RIGHT", context.getDrawable(R.drawable.ic_gentle_right));
        icons.put("SHARP_LEFT", context.getDrawable(R.drawable.ic_sharp_left));
        icons.put("SHARP_RIGHT", context.getDrawable(R.drawable.ic_sharp_right));
        icons.put("TRIFURCATION_LEFT", context.getDrawable(R.drawable.ic_gentle_left));
        icons.put("TRIFURCATION_RIGHT", context.getDrawable(R.drawable.ic_gentle_right));
        icons.put("TRIFURCATION_STRAIGHT", context.getDrawable(R.drawable.ic_continue));
        icons.put("UTURN_LEFT", context.getDrawable(R.drawable.ic_uturn_left));
        icons.put("UTURN_RIGHT", context.getDrawable(R.drawable.ic_uturn_right));
        // Numbered roundabout ids step by 45 from 45 to 360, each with its own drawable. The EURO
        // set has separate drawables for the same steps, and each set also has a GENERIC id.
        icons.put("ROUNDABOUT_45", context.getDrawable(R.drawable.ic_roundabout_45));
        icons.put("ROUNDABOUT_90", context.getDrawable(R.drawable.ic_roundabout_90));
        icons.put("ROUNDABOUT_135", context.getDrawable(R.drawable.ic_roundabout_135));
        icons.put("ROUNDABOUT_180", context.getDrawable(R.drawable.ic_roundabout_180));
        icons.put("ROUNDABOUT_225", context.getDrawable(R.drawable.ic_roundabout_225));
        icons.put("ROUNDABOUT_270", context.getDrawable(R.drawable.ic_roundabout_270));
        icons.put("ROUNDABOUT_315", context.getDrawable(R.drawable.ic_roundabout_315));
        icons.put("ROUNDABOUT_360", context.getDrawable(R.drawable.ic_roundabout_360));
        icons.put("ROUNDABOUT_GENERIC", context.getDrawable(R.drawable.ic_roundabout_generic));
        icons.put("ROUNDABOUT_EURO_45", context.getDrawable(R.drawable.ic_roundabout_euro_45));
        icons.put("ROUNDABOUT_EURO_90", context.getDrawable(R.drawable.ic_roundabout_euro_90));
        icons.put("ROUNDABOUT_EURO_135", context.getDrawable(R.drawable.ic_roundabout_euro_135));
        icons.put("ROUNDABOUT_EURO_180", context.getDrawable(R.drawable.ic_roundabout_euro_180));
        icons.put("ROUNDABOUT_EURO_225", context.getDrawable(R.drawable.ic_roundabout_euro_225));
        icons.put("ROUNDABOUT_EURO_270", context.getDrawable(R.drawable.ic_roundabout_euro_270));
        icons.put("ROUNDABOUT_EURO_315", context.getDrawable(R.drawable.ic_roundabout_euro_315));
        icons.put("ROUNDABOUT_EURO_360", context.getDrawable(R.drawable.ic_roundabout_euro_360));
        icons.put("ROUNDABOUT_EURO_GENERIC", context.getDrawable(R.drawable.ic_roundabout_euro_generic));
        icons.put("FERRY", context.getDrawable(R.drawable.ic_ferry));
        icons.put("ARRIVAL_WAYPOINT", context.getDrawable(R.drawable.ic_arriving));
        icons.put("HEAD_TO", context.getDrawable(R.drawable.ic_continue));
        icons.put("LEAVE_MOTORWAY_RIGHT", context.getDrawable(R.drawable.ic_exit_right));
        icons.put("LEAVE_MOTORWAY_LEFT", context.getDrawable(R.drawable.ic_exit_left));
        icons.put("ENTER_MOTORWAY_RIGHT", context.getDrawable(R.drawable.ic_enter_motorway_right));
        icons.put("ENTER_MOTORWAY_LEFT", context.getDrawable(R.drawable.ic_enter_motorway_left));
        icons.put("MOTORWAY_KEEP_RIGHT", context.getDrawable(R.drawable.ic_keep_right));
        icons.put("MOTORWAY_KEEP_LEFT", context.getDrawable(R.drawable.ic_keep_left));
        icons.put("MERGE_RIGHT", context.getDrawable(R.drawable.ic_merge_right));
        icons.put("MERGE_LEFT", context.getDrawable(R.drawable.ic_merge_left));
        icons.put("COUNTRY_BORDER", context.getDrawable(R.drawable.ic_country_border));
        icons.put("PASS_STATION", context.getDrawable(R.drawable.ic_pass_station));
        icons.put("TRAIN_FERRY", context.getDrawable(R.drawable.ic_ferry));
    }

    /**
     * Only the first context is used; the drawables stay tied to its resources for the life of the
     * process.
     */
    public static ManeuverIconProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ManeuverIconProvider(context);
        }
        return instance;
    }

    /**
     * Returns null for any id not put in the constructor, including the same id in different case.
     */
    public Drawable getIcon(String maneuverId) {
        return icons.get(maneuverId);
    }

    /** The maneuver id as shown words: "KEEP_LEFT" becomes "Keep Left " (with the trailing space). */
    public String toDisplayText(String appManeuverText) {
        return WordCapitalizer.capitalizeWords(appManeuverText, "_");
    }
}
