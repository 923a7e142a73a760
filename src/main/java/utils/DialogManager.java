/*
 * Builds custom alert dialogs from one inflated layout and keeps them in a process-wide registry
 * keyed by int. A caller gets a DialogBuilder from createDialog and fills its title, message,
 * icon, route rows and buttons. It then registers the builder with addDialog to get a key, and
 * shows and dismisses the dialog through showDialog and dismissDialog with that key. The registry
 * is a LinkedHashMap held by a lazily created singleton. Dismissing a showing dialog removes its
 * entry, and dismissAll runs that same path for every key.
 */
package utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DialogManager {

    /**
     * Wraps one non-cancelable AlertDialog and the views of its inflated layout. Every setter
     * edits those views directly, so calls made after the dialog is shown still change what it
     * displays.
     */
    public static class DialogBuilder {
        private transient Context context;
        private transient AlertDialog dialog;
        private transient ImageView icon;
        private transient TextView title;
        private transient TextView message;
        private transient TextView currentLocationText;
        private transient TextView routeByText;
        private transient TextView destinationText;
        private transient LinearLayout routeCategoryLayout;
        private transient TextView singleMessage;
        private transient LinearLayout messageLayout;
        private transient LinearLayout singleMessageLayout;
        private transient TextView positiveButton;
        private transient TextView negativeButton;
        private transient View horizontalDivider;
        private transient View verticalDivider;

        /**
         * All views are looked up here once and kept in fields. The setters rely on these fields
         * being non-null, so every id used must exist in the inflated layout.
         */
        public DialogBuilder(final Context context) {

            Log.e("DialogBuilder", "Dialog is created successfully...");
            this.context = context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.dialog_custom, null);
            builder.setView(layout);

            icon = (ImageView) layout.findViewById(R.id.ivContent);

            title = (TextView) layout.findViewById(R.id.tvTitle);

            message = (TextView) layout.findViewById(R.id.tvMsg);

            positiveButton = (TextView) layout.findViewById(R.id.tvPositive);
            negativeButton = (TextView) layout.findViewById(R.id.tvNegative);

            horizontalDivider = layout.findViewById(R.id.vwHorizontalDivider);
            verticalDivider = layout.findViewById(R.id.vwVerticalDivider);

            singleMessage = (TextView) layout.findViewById(R.id.tvMsgOnly);
            messageLayout = (LinearLayout) layout.findViewById(R.id.llMessageLayout);
            singleMessageLayout = (LinearLayout) layout.findViewById(R.id.llSingleMessageLayout);
            routeCategoryLayout = (LinearLayout) layout.findViewById(R.id.routeCategoryLayout);
            currentLocationText = (TextView) layout.findViewById(R.id.currentLocationTitle);
            routeByText = (TextView) layout.findViewById(R.id.routeByTitle);
            destinationText = (TextView) layout.findViewById(R.id.DestinationTitle);
            // Title and message take the shared default typeface, while the two buttons get the
            // Roboto medium asset through applyTypeface.
            Typeface typeface = CommonUtils.getDefaultTypeface(context);
            message.setTypeface(typeface);
            title.setTypeface(typeface);
            applyTypeface();
            dialog = builder.create();
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Back presses and outside taps do not close it. The buttons are plain TextViews with
            // no built-in dismiss, so a caller must close it from its listeners or through
            // dismissDialog.
            dialog.setCancelable(false);

        }

        /**
         * Loads the font asset afresh on each call and applies it to the two buttons only.
         */
        public void applyTypeface() {

            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            positiveButton.setTypeface(typeface);
            negativeButton.setTypeface(typeface);
        }

        /**
         * Like setTitle and setMessage, this shows the icon/title/message block and hides the
         * single-message block. setSingleMessage does the reverse, so whichever of them runs last
         * decides which block is shown.
         */
        public void setIconResource(int icon) {
            messageLayout.setVisibility(View.VISIBLE);
            singleMessageLayout.setVisibility(View.GONE);
            this.icon.setVisibility(View.VISIBLE);
            this.icon.setBackgroundResource(icon);
        }

        public void setTitle(String title) {
            messageLayout.setVisibility(View.VISIBLE);
            singleMessageLayout.setVisibility(View.GONE);
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(title);
        }

        /**
         * Each of the three route rows (current location, route by, destination) reveals the
         * shared route category layout and wires its own click listener. None of them changes
         * which message block is visible.
         */
        public void setCurrentLocation(String title, View.OnClickListener onclickListener) {
            routeCategoryLayout.setVisibility(View.VISIBLE);
            this.currentLocationText.setVisibility(View.VISIBLE);
            this.currentLocationText.setText(title);
            this.currentLocationText.setOnClickListener(onclickListener);
        }

        /**
         * Each turn is 360 degrees over 900 ms with a linear interpolator, so back-to-back turns
         * join at constant speed. No method in this class stops the loop.
         */
        public void startIconRotation() {

            // Restarts itself when finished so the icon keeps spinning
            Runnable endAction = new Runnable() {
                @Override
                public void run() {
                    icon.animate().rotationBy(360).withEndAction(this).setDuration(900).setInterpolator(new LinearInterpolator()).start();
                }
            };

            icon.animate().rotationBy(360).withEndAction(endAction)
                    .setDuration(900).setInterpolator(new LinearInterpolator()).start();

        }

        /**
         * Only the vertical divider is recolored; the horizontal one keeps its layout color.
         */
        public void setDividerColor(int color) {
            verticalDivider.setBackgroundColor(color);
        }


        public void setMessage(String message) {
            messageLayout.setVisibility(View.VISIBLE);
            singleMessageLayout.setVisibility(View.GONE);
            this.message.setVisibility(View.VISIBLE);
            this.message.setText(message);
        }

        public void setRouteBy(String title, View.OnClickListener onclickListener) {
            routeCategoryLayout.setVisibility(View.VISIBLE);
            this.routeByText.setVisibility(View.VISIBLE);
            this.routeByText.setText(title);
            this.routeByText.setOnClickListener(onclickListener);
        }


        /**
         * Switches the icon to the loading drawable at its natural size. Unlike setIconResource,
         * it leaves the visibility of the message blocks alone.
         */
        public void showLoadingIcon() {
            this.icon.setVisibility(View.VISIBLE);
            this.icon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.icon.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.icon.setBackgroundResource(R.drawable.sp_img);

        }

        public void setMessageColor(int color) {

            this.message.setTextColor(color);
        }

        /**
         * Shows only the single-line block. A title, icon or message set earlier stays in the
         * block that is now hidden.
         */
        public void setSingleMessage(String message) {
            messageLayout.setVisibility(View.GONE);
            singleMessageLayout.setVisibility(View.VISIBLE);
            this.singleMessage.setVisibility(View.VISIBLE);
            this.singleMessage.setText(message);
        }

        public void setDestination(String title, View.OnClickListener onclickListener) {
            routeCategoryLayout.setVisibility(View.VISIBLE);
            this.destinationText.setVisibility(View.VISIBLE);
            this.destinationText.setText(title);
            this.destinationText.setOnClickListener(onclickListener);
        }

        /**
         * Returns the same dialog object, built once in the constructor, on every call.
         */
        public Dialog getDialog() {
            return dialog;
        }

        public void setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveButton.setVisibility(View.VISIBLE);
            this.positiveButton.setText(text);
            this.positiveButton.setOnClickListener(listener);
        }

        /**
         * Also reveals the horizontal divider, which setPositiveButton never touches.
         */
        public void setNegativeButton(String text, View.OnClickListener listener) {
            this.horizontalDivider.setVisibility(View.VISIBLE);
            this.negativeButton.setVisibility(View.VISIBLE);
            this.negativeButton.setText(text);
            this.negativeButton.setOnClickListener(listener);
        }
    }

    private final transient String tag = "DialogManager";
    private static transient DialogManager instance;
    /**
     * Maps each key returned by addDialog to its builder, in insertion order.
     */
    private Map<Integer, DialogBuilder> dialogs;

    /**
     * Creates the instance and its map on first use. After clearInstance, the next call starts a
     * new, empty registry.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
            instance.initDialogMap();
        }

        return instance;
    }

    private void initDialogMap() {
        dialogs = new LinkedHashMap<Integer, DialogBuilder>() {
        };
    }

    /**
     * The key is the builder's hashCode, which DialogBuilder does not override. Registering the
     * same builder again returns the same key and leaves a single entry.
     */
    public int addDialog(DialogBuilder dialog) {
        int key = dialog.hashCode();
        dialogs.put(key, dialog);
        return key;
    }

    /**
     * Only constructs the builder; it is not in the registry until addDialog is called.
     */
    public DialogBuilder createDialog(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * Unknown keys, including ones already removed by dismissDialog, only log a warning.
     */
    public void showDialog(int key) {
        Logger.logInfo(tag, "In show");
        if (dialogs.containsKey(key)) {
            dialogs.get(key).getDialog().show();
        } else {
            Logger.logWarn(tag, "No matching key found in Dialog Map");
        }
    }

    /**
     * Drops the static reference only; the old map's dialogs are not dismissed here.
     */
    public void clearInstance() {
        this.instance = null;
    }

    /**
     * An entry is removed only when its dialog is showing. A registered dialog that was never
     * shown, or was closed some other way, stays in the map and keeps hasDialogs true.
     */
    public void dismissDialog(int key) {
        Logger.logInfo(tag, "In dismiss");
        if (dialogs.containsKey(key)) {
            DialogBuilder temp = dialogs.get(key);
            if (temp.getDialog().isShowing()) {
                temp.getDialog().dismiss();
                Logger.logInfo(tag, "Removing dialog fro map");
                dialogs.remove(key);
            }
        } else {
            Logger.logWarn(tag, "No matching key found in Dialog Map");
        }
    }

    /**
     * True while any entry remains, including dialogs that are registered but not showing.
     */
    public boolean hasDialogs() {
        return !dialogs.isEmpty();
    }

    public void dismissAll() {
        Logger.logInfo(tag, "In dismissAll");
        // Iterates a copy of the keys because dismissDialog removes entries during the loop, which
        // would break an iterator over the live key set. The HashSet copy does not keep insertion
        // order, so dialogs may be dismissed in any order.
        Iterator<Integer> iterator = new HashSet<Integer>(dialogs.keySet()).iterator();

        while (iterator.hasNext()) {
            Integer next = iterator.next();
            dismissDialog(next);
        }
    }
}
