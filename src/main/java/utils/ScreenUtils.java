package utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen util class for display size checks.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics;

    private static int widthPixels;
    private static int heightPixels;

    private static float xdpi;
    private static float ydpi;

    private static float widthInches;
    private static float heightInches;

    private static double diagonalInches;

    /**
     * Computes the screen diagonal once and caches it
     * @param context used to read the display metrics
     * @return true if the screen diagonal is larger than 7 inches
     */
    public static boolean isTablet(Context context) {

        // Computed once per process from the first context. Later rotations or other contexts
        // reuse the cached diagonal.
        if (metrics == null) {

            //Setup metrics
            metrics = context.getResources().getDisplayMetrics();

            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;

            xdpi = metrics.xdpi;
            ydpi = metrics.ydpi;

            widthInches = widthPixels / xdpi;
            heightInches = heightPixels / ydpi;

            // For example, 1200x1920 px at 240 dpi is 5 x 8 in, which gives about 9.43 in.
            diagonalInches = Math.sqrt(widthInches*widthInches + heightInches*heightInches);
        }

        // Strictly greater, so exactly 7 inches counts as a phone.
        return diagonalInches > 7.0;
    }


}
