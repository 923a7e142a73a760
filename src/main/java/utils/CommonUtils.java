/*
 * Static helpers used across the app: integer parsing, locale-aware number text, clock-style
 * durations, a device identifier with fallbacks, UI-thread toasts, showing and hiding the soft
 * keyboard, telephony detection and opening this app's system settings page. The methods keep no
 * state and can be called in any order. formatNumberString relies on formatInt and
 * stripTrailingZero for its two numeric cases.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quaterio.konnect.logging.Logger;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class CommonUtils {
    /**
     * Log tag passed to Logger by the keyboard and number-format methods.
     */
    private static final String TAG = "utils.f";

    /**
     * Returns 0 for any text Integer.parseInt rejects, including null, so a caller can't tell bad
     * input from a real zero.
     */
    public static int parseIntSafe(final String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            Log.e("", "Error while parsing int");
        }
        return 0;
    }

    public static String formatInt(final int value) {
        return String.format(Locale.getDefault(), "%d", value);
    }

    /**
     * Renders elapsed time as mm:ss below one hour and as hh:mm:ss from one hour up, in the
     * default locale; for example, 75000 gives 01:15 and 3723000 gives 01:02:03.
     */
    public static String formatDuration(final long milliseconds) {
        // Zero and negative durations both come out as 00:00.
        if (milliseconds <= 0) {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(0) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(0) % TimeUnit.MINUTES.toSeconds(1));
        } else if (milliseconds < 3600000) {
            // Minutes and seconds are each taken modulo 60, so 3599999 ms shows 59:59.
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
        } else {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
        }
    }

    /**
     * @return device id of the phone
     */
        public static final String getDeviceId(final Context context) {
        // Returns the Wi-Fi MAC address when it is usable, and otherwise the secure ANDROID_ID
        // string.
        final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= 23)
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED)
                ;

        String device_id = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();


        // The same lookup is made once more when the first read is null or the literal text
        // "null".
        if (null == device_id || device_id.equals("null")) {
            device_id = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        }

        // Android returns this fixed MAC when the real address is hidden, and none with Wi-Fi off,
        // so ANDROID_ID is used instead.
        if (null == device_id || device_id.equals("02:00:00:00:00:00")) {
            device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return device_id;
    }

    /**
     * Posts the toast through runOnUiThread, so this can be called from a background thread; the
     * toast uses the short duration.
     */
    public static void showToast(final Activity dt, final String display) {
        dt.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(dt, display, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the soft keyboard
     *
     * @param host -> Activity to hide keyboard for
     */
     public static final void hideKeyboard(final android.support.v4.app.FragmentActivity host) {
        Logger.logInfo(TAG, "Hiding Keyboard");
        //Try and obtain the view to hide keyboard for
        final View currentFocus = host.getCurrentFocus();
        // Does nothing when no view in the activity holds focus, because there is then no window
        // token to hide the keyboard from.
        if (currentFocus != null) {
            currentFocus.clearFocus();
            final InputMethodManager inputMethodManager = (InputMethodManager) host.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Returns true if the device supports a telephony radio (e.g. LTE)
     * @return false if device does not have telephony, true if device has telephony
     */
    public static boolean hasTelephony(final Activity activity) {
        // Stays false when the activity has no PackageManager.
        boolean retval = false;
        final PackageManager packageManager = activity.getPackageManager();
        if (packageManager != null) {
            retval = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
        return retval;
    }

    /**
     * The context is not used; the platform default typeface is returned every time.
     */
    public static Typeface getDefaultTypeface(final Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * Returns the input untouched when it contains a comma or the locale language is Arabic.
     * Otherwise, whole values go through formatInt and other values are rounded to one decimal in
     * the default locale. For example, "3.0" gives "3", "2.46" gives "2.5", and "2.04" rounds to
     * "2.0" and then becomes "2".
     */
    public static String formatNumberString(String numberValue) {
        final String language = Locale.getDefault().getLanguage();
        if (numberValue.contains(",") || language.equals("ar")) {
            return numberValue;
        } else {
            // This value is also returned when the text can't be parsed as a float, so unparseable
            // input becomes "0".
            String finalNumberString = "0";
            try {
                final Float floatValue = Float.parseFloat(numberValue);
                if ((floatValue % 1 == 0)) {  //is integer ?
                    numberValue = formatInt(floatValue.intValue());
                } else {  // is one decimal float ?
                    finalNumberString = String.format(Locale.getDefault(), "%.1f", floatValue);
                    finalNumberString = stripTrailingZero(finalNumberString);
                    numberValue = finalNumberString;
                }
            } catch (NumberFormatException nfe) {
                Logger.logError(TAG, nfe.getMessage());
                numberValue = finalNumberString;
            }
            return numberValue;
        }
    }

    /**
     * Shows the soft keyboard
     *
     * @param host -> Activity to show keyboard for
     */
     public static final void showKeyboard(final android.support.v4.app.FragmentActivity host) {
        Logger.logInfo(TAG, "Showing Keyboard");
        //Try and obtain the view to show keyboard for
        final View currentFocus = host.getCurrentFocus();
        if (currentFocus != null) {
            // The focused view is asked for focus again before showSoftInput acts on it; with
            // nothing focused, no keyboard is shown.
            currentFocus.requestFocus();
            final InputMethodManager inputMethodManager = (InputMethodManager) host.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(currentFocus, 0);
        }
    }

    /**
     * @param str number string to remove a trailing ".0" from
     * @return string without trailing zero
     */
    private static String stripTrailingZero(String str) {
        // Splits on the dot and drops a fractional part only when it is exactly "0", so "2.0"
        // gives "2", while "2.5" and text without a dot come back unchanged.
        final StringTokenizer st = new StringTokenizer(str, ".");
        String lastAfter = null;
        final String beforeDot = st.nextToken();
        if (st.hasMoreElements()) {
            lastAfter = st.nextToken();
        }
        if (lastAfter != null && lastAfter.equals("0")) { //if value contains zero after decimal , we need to remove 0
            str = beforeDot;
        }
        return str;
    }

     public static final void openAppSettings(final Context context) {
            Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
            appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; the other two
            // flags keep the settings screen out of history and out of the recents list.
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(appSettingsIntent);
        }
}
