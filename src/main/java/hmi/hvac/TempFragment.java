/*
 * Shows the temperature knob and its text label. onRatioChanged stores nonzero values through
 * PrefsManager, moves the knob to the stored value, and writes either a degree reading or the high
 * or low string into offLabel; setSunshadePosition feeds the same path. onVisibleChanged records
 * the power state, enables or disables the knob and, on non-tablet screens, toggles the off
 * overlays. initFromSettings then picks the visible labels from that state and the current label
 * text. The fragment registers as an HVAC listener in onActivityCreated and unregisters in
 * onDestroy.
 */
package hmi.hvac;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import utils.PrefsManager;
import utils.ScreenUtils;

public class TempFragment extends HvacBaseFragment implements View.OnTouchListener, Refreshable, SunshadeListener {


    private transient Knob tempKnob;
    private FrameLayout offLayout;
    private TextView degreeText;
    private TextView offLabel;
    private RelativeLayout offButtonLayout;
    /**
     * Holds the last value passed to onVisibleChanged; it stays false until that first call.
     */
    private boolean powerOn;
    RelativeLayout upTempButton;
    RelativeLayout downTempButton;

    private void initFromSettings() {

        // When on, the degree text shows only beside a numeric reading, not beside the high or low
        // string.
        boolean visible = this.powerOn;
        if (visible) {
            this.offLabel.setVisibility(View.VISIBLE);
            if (!this.offLabel.getText().toString().equals(this.getResources().getString(R.string.hvac_high_temp)) && !this.offLabel.getText().toString().equals(this.getResources().getString(R.string.hvac_low_temp))) {
                this.degreeText.setVisibility(View.VISIBLE);
            } else {
                this.degreeText.setVisibility(View.GONE);
            }
        } else {
            // When off, the label text is reset to the off string even though it is hidden. A
            // later power-on shows that string, with the degree text, until onRatioChanged writes
            // new text.
            this.offLabel.setText(this.getResources().getString(R.string.off));
            this.offLabel.setVisibility(View.GONE);
            this.degreeText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRatioChanged(double ratio) {
        PrefsManager prefsManager = PrefsManager.getInstance();
        // A ratio of 0.0 is not stored, so the label then shows the temperature stored earlier.
        // Other values are truncated, so 72.6 is stored as 72.
        if (ratio != 0.0) {
            prefsManager.setTemp((int) ratio);
        }
        this.tempKnob.setActualState(prefsManager.getTemp());
        String label;
        // The values 1.0 and 2.0 select the high and low strings and hide the degree text; setTemp
        // has already stored 1 or 2 by this point.
        if (ratio == 1.0) {
            label = getResources().getString(R.string.hvac_high_temp);
            degreeText.setVisibility(View.GONE);
        } else if (ratio == 2.0) {
            label = getResources().getString(R.string.hvac_low_temp);
            degreeText.setVisibility(View.GONE);
        } else {
            label = String.valueOf(prefsManager.getTemp());
        }

        if (!label.equals(getResources().getString(R.string.hvac_high_temp)) && !label.equals(getResources().getString(R.string.hvac_low_temp))) {
            // A numeric label of "1" or "2" leaves offLabel unchanged. For example, ratio 0.0 with
            // a stored value of 72 gives " 72°", with a leading space and the degree sign
            // appended.
            if (!label.equals("1") && !label.equals("2")) {
                offLabel.setText(String.format(" %d", prefsManager.getTemp()));
                offLabel.append("\u00b0");
            }
        } else {
            offLabel.setText(label);
        }
    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onStateChangedByIndex(int value, boolean elapsed) {

    }

    @Override
    public void onToggled(boolean value) {

    }

    @Override
    public void onStateChangedByFlag(boolean powerTime, int powerplant) {

    }

    @Override
    public void onLevelChanged(int level) {

    }

    @Override
    public void onModeChanged(boolean mode) {

    }

    @Override
    public void onCodeChanged(short value) {

    }

    @Override
    public void setSunshadePosition(int position) {
        // The int widens to double, so position 1 or 2 shows the high or low string, and 0 only
        // redisplays the stored reading.
        onRatioChanged(position);
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        this.powerOn = visible;
        this.tempKnob.setInteractive(visible);
        this.initFromSettings();
        // On tablets the off overlays are left as they are.
        if (!ScreenUtils.isTablet(this.activity.getApplicationContext())) {
            if (visible) {
                this.offLayout.setVisibility(View.GONE);
                this.offButtonLayout.setVisibility(View.GONE);
            } else {
                this.offLayout.setVisibility(View.VISIBLE);
                this.offButtonLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void onConnectionTimedOut() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onLinkLost() {

    }

    @Override
    public void onDeviceDeleted() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Registered once the activity exists; the matching removal is in onDestroy.
        this.activity.addHvacListener((Refreshable) this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temp, container, false);
        tempKnob = (Knob) view.findViewById(R.id.tempKnob);
        tempKnob.setCallback(this);

        offLayout = (FrameLayout) view.findViewById(R.id.fl_off);
        offButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_off);
        offLabel = (TextView) view.findViewById(R.id.txtFlOff);
        degreeText = (TextView) view.findViewById(R.id.txtDegree);
        upTempButton = (RelativeLayout) view.findViewById(R.id.rlUpTempPress);
        downTempButton = (RelativeLayout) view.findViewById(R.id.rlDownTempPress);

        // Called only after every view field above has been assigned.
        super.initialize();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from climateSettings before calling through to the superclass.
        climateSettings.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.activity.removeHvacListener((Refreshable) this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the touched view's own handling still
        // runs.
        return false;
    }

}
