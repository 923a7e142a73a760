/*
 * Drives an action-bar layout view: the constructor finds its back, next, title and subtitle child
 * views by id, makes the back area call the activity's onBackPressed and loads a font asset for
 * the title and button texts. The other methods restyle those views, and a static helper colors
 * the system status bar.
 */
package device.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

public class ActionBarController implements View.OnClickListener {


    /**
     * Titles of 19 or more characters keep their first 15 and gain this suffix; a 20-character
     * title becomes 18 characters.
     */
    private final transient String ellipsis = "...";
    private final transient int maxTitleLength = 19;
    private final transient int truncateLength = 15;
    private View rootView = null;
    private final transient RelativeLayout backLayout;
    private final transient RelativeLayout nextLayout;
    private final transient TextView titleView;
    private final transient TextView subtitleView;
    private final transient ImageView nextIcon;
    private final transient TextView nextText;
    private final transient TextView backText;
    private final transient ImageView backIcon;
    private final transient Activity activity;


    /**
     * rootView must contain every one of these ids; a missing back layout or title view makes the
     * constructor fail with a NullPointerException.
     */
    public ActionBarController(View rootView, Activity activity) {
        this.rootView = rootView;
        this.activity = activity;
        /* Initializes the child views of the rootView */
        backLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlActionBack);
        nextLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlActionNext);
        titleView = (TextView) this.rootView.findViewById(R.id.tvActionbarTitle);
        subtitleView = (TextView) this.rootView.findViewById(R.id.tvActionbarSubTitle);
        nextIcon = (ImageView) this.rootView.findViewById(R.id.ivActionNext);
        nextText = (TextView) this.rootView.findViewById(R.id.tvActionNext);
        backText = (TextView) this.rootView.findViewById(R.id.tvActionBack);
        backIcon = (ImageView) this.rootView.findViewById(R.id.ivActionBack);
        backLayout.setOnClickListener(this);
        titleView.setTypeface(Typeface.createFromAsset(
                this.activity.getAssets(), "fonts/Roboto-Regular.ttf"));
        applyTypeface();
    }

    /**
     * Does nothing below Lollipop. Clearing the translucent flag and adding the
     * system-bar-background flag are required for setStatusBarColor to take effect.
     */
    public static void setStatusBarColor(Activity activity, int resourceId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(resourceId));
        }
    }

    /**
     * Loads the font asset again on every call and applies it to the back and next texts only; the
     * title gets its font in the constructor.
     */
    public void applyTypeface() {
        Typeface boldTypeface = Typeface.createFromAsset(
                this.activity.getAssets(), "fonts/Roboto-Regular.ttf");

        backText.setTypeface(boldTypeface);
        nextText.setTypeface(boldTypeface);
    }

    /**
     * @param resourceId - actionbackground image id
     */

    public void setBackIcon(int resourceId) {

        backIcon.setImageResource(resourceId);
    }

    /**
     * @param title - title text to be set
     */
    public void setTitle(String title) {

        /* check whether the length exceeds limit and truncate */
        if (title.length() >= maxTitleLength) {
            title = title.substring(0, truncateLength) + ellipsis;
        }
        titleView.setText(title);
    }

    /**
     * hide the action Bar with next text and icon
     */
    public void hideNextButton() {

        // INVISIBLE keeps the next area's space in the layout, unlike GONE.
        nextLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * @param color - resource id of background color
     */
    public void setBackground(int color) {
        rootView.setBackgroundColor(activity.getResources().getColor(color));
    }

    /**
     * @param resourceId - ID of color resource
     */
    public void setTextColor(int resourceId) {
        int color = this.activity.getResources().getColor(resourceId);
        titleView.setTextColor(color);
        subtitleView.setTextColor(color);
        nextText.setTextColor(color);
        backText.setTextColor(color);
    }

    /**
     * Only the back layout registers this listener, so every click is treated as back navigation.
     */
    @Override
    public void onClick(View arg0) {

        activity.onBackPressed();
    }
}
