package formatting;

import android.content.Context;

import com.acura.cv.cabincontrol.R;

import data.navigation.FavAddressDetails;
import data.navigation.SavedAddress;

import java.util.Locale;

/**
 * Turns the head unit's address parts, distances and durations into display text. Parts that are
 * missing, empty or the literal text "null" are left out.
 */
public final class AddressFormatter {

    /**
     * Distance units by the code the head unit sends (0 kilometres, 1 miles, ...).
     */
    public enum DistanceUnit {
        KILOMETERS, MILES, METERS, FEET, YARDS
    }

    private static final String[] UNIT_SUFFIXES = {" km.", " mi.", " m.", " ft.", " yd."};

    private AddressFormatter() {
    }

    /**
     * "12 Main St, Springfield, IL 62701, USA": house number and street, city, state and postal
     * code, country.
     */
    public static String format(SavedAddress address) {
        return join(", ", join(" ", address.getIcon(), address.getSubtitle()), address.getSummary(),
                join(" ", address.getOwner(), address.getLocalPath()), address.getComment());
    }

    /**
     * Tidies comma-separated address text: "A, null, B " gives "A, B", and null gives "".
     */
    public static String format(String address) {
        return address == null ? "" : join(", ", address.split(","));
    }

    /**
     * Same layout as format(SavedAddress) for a favourite; postal code 0 means none.
     */
    public static String formatAddress(FavAddressDetails address) {
        String postalCode = address.getType() == 0 ? null : String.valueOf(address.getType());
        return join(", ", join(" ", address.getLandmark(), address.getPhone()), address.getState(),
                join(" ", address.getLatitude(), postalCode), address.getAlias());
    }

    /**
     * Minutes as "45 min" or "1 h 5 min".
     */
    public static String formatDuration(Context context, int minutes) {
        return minutes < 60 ? minutes + " min" : (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    /**
     * Minutes left as hours and minutes, e.g. 65 gives "1:05".
     */
    public static String formatTime(Context context, int minutes) {
        return String.format(Locale.getDefault(), "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Unit code as an abbreviation with a leading space, e.g. " km."; an unknown code gives "".
     */
    public static String formatDistanceUnit(Context context, int unit) {
        return unit >= 0 && unit < UNIT_SUFFIXES.length ? UNIT_SUFFIXES[unit] : "";
    }

    /**
     * Unit code as shown after a distance: the app's words for kilometres and miles, the
     * abbreviation for the others.
     */
    public static String formatDistance(Context context, int unit) {
        if (unit == DistanceUnit.KILOMETERS.ordinal()) {
            return " " + context.getString(R.string.killometers);
        } else if (unit == DistanceUnit.MILES.ordinal()) {
            return " " + context.getString(R.string.miles);
        }
        return formatDistanceUnit(context, unit);
    }

    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty() && !part.trim().equals("null")) {
                text.append(text.length() == 0 ? "" : separator).append(part.trim());
            }
        }
        return text.toString();
    }
}
