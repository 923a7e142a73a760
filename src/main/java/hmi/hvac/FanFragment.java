/*
 * Shows a five-level fan speed control: a vertical seek bar running from 0 to 800 (200 per level),
 * five numbered labels, a column of tier icons per level and five fan bars. The user picks a level
 * either by tapping a label (onClick) or by dragging: onProgressChanged previews the level while
 * dragging, and onStopTrackingTouch snaps to the nearest multiple of 200 and sends the level
 * through climateSettings. Controller callbacks (onCodeChanged, onVisibleChanged, onModeChanged,
 * onToggled) update fanSpeed, hvacOn, autoMode and remoteMode and redraw through selectTier,
 * setPowerState or applyAutoMode. Each redraw first calls initFromSettings to return every label
 * and icon to its unselected look, so only one tier ends up highlighted. The views are bound in
 * onCreateView, and most redraw paths check isAdded before touching resources.
 */
package hmi.hvac;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.analytics.ClimateEvents;
import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;
import app.remote.AppServiceLocator;
import utils.PrefsManager;
import utils.ScreenUtils;
import utils.VerticalSeekBar;

public class FanFragment extends HvacBaseFragment implements View.OnClickListener, Refreshable, VerticalSeekBar.SeekBarListener {

    private View rootLayout;
    private View leftLinearLayout;
    private View linearLayout;
    private FrameLayout offFrame;
    private RelativeLayout offLayout;

    private VerticalSeekBar seekBar;
    private TextView label5;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;

    private ImageView tier1Main;
    private ImageView tier1Icon1;
    private ImageView tier1Icon2;

    private ImageView tier2Main;
    private ImageView tier2Icon1;
    private ImageView tier2Icon2;
    private ImageView tier2Icon3;
    private ImageView tier2Icon4;


    private ImageView tier3Main;
    private ImageView tier3Icon1;
    private ImageView tier3Icon2;
    private ImageView tier3Icon3;
    private ImageView tier3Icon4;


    private ImageView tier4Main;
    private ImageView tier4Icon1;
    private ImageView tier4Icon2;
    private ImageView tier4Icon3;
    private ImageView tier4Icon4;

    private ImageView tier5Main;
    private ImageView tier5Icon1;
    private ImageView tier5Icon2;

    private ImageView fanBar1;
    private ImageView fanBar2;
    private ImageView fanBar3;
    private ImageView fanBar4;
    private ImageView fanBar5;

    /**
     * Whether the climate system is on; set only by onVisibleChanged and read to choose between
     * the enabled and disabled looks.
     */
    private transient boolean hvacOn;
    /**
     * Last level reported by onCodeChanged, expected in 1..5; 0 or any other value matches no
     * tier, so selectTier and updateFanBars leave the display reset.
     */
    private transient short fanSpeed;
    private boolean autoMode;
    private boolean remoteMode;

    /**
     * Seek bar position in the 0..800 range; the settled level positions are 0, 200, 400, 600 and
     * 800 for levels 1 to 5.
     */
    private int sliderValue;

    /**
     * Each flag records that the matching label's zoom-in has already started during the current
     * drag, so repeated progress events inside one band start it only once.
     */
    private boolean tier5Animated;
    private boolean tier4Animated;
    private boolean tier3Animated;
    private boolean tier2Animated;
    private boolean tier1Animated;

    private Animation zoomInAnim;
    private Animation zoomOutAnim;

    /**
     * Allows pulseLabel to play the zoom-out; the zoom-out's end listener clears it, so the pulse
     * plays once after each point that sets it back to true.
     */
    private boolean zoomEnabled;
    /**
     * Starts true, so the rear-climate event in onVisibleChanged fires only after a tap or drag
     * has recorded hvacOn as false.
     */
    private boolean lastHvacOn = true;

    private final int level5 = 5;
    private final int level4 = 4;
    private final int level3 = 3;
    private final int level2 = 2;
    private final int level1 = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppServiceLocator.getInstance().getClimateController().addListener(this);
    }

    /*set the fan tier icons if total tier stick is 3*/
    private void setTierIcons3(int sliderVal, ImageView tierToHighlight1, ImageView tierToHighlight2,
                               ImageView tierToHighlight3) {

        // Splits level 1's 100-wide drag band into three steps, e.g. progress 10 marks the main
        // icon pink, 40 lights the first dot and 80 the second.
        if (sliderVal < 20) {
            tierToHighlight1.setImageResource(R.drawable.fan_pink_rect);
        } else if (sliderVal < 60 && sliderVal >= 20) {
            tierToHighlight2.setImageResource(R.drawable.fan_stick_on);
        } else if (sliderVal >= 60) {
            tierToHighlight3.setImageResource(R.drawable.fan_stick_on);
        }
    }

    /*set the fan tier icons if total tier stick is 5*/
    private void setTierIcons5(int sliderVal, ImageView tierToHighlight1, ImageView tierToHighlight2,
                               ImageView tierToHighlight3, ImageView tierToHighlight4, ImageView tierToHighlight5) {

        // Expects an offset of 0..199 within a level's band, split into five 40-wide steps; the
        // middle step (80..119) marks the main icon pink, e.g. progress 250 on level 2 gives
        // offset 150, which lights the fourth icon.
        if (sliderVal < 40) {
            tierToHighlight1.setImageResource(R.drawable.fan_stick_on);
        } else if (sliderVal < 80 && sliderVal >= 40) {
            tierToHighlight2.setImageResource(R.drawable.fan_stick_on);
        } else if (sliderVal < 120 && sliderVal >= 80) {
            tierToHighlight3.setImageResource(R.drawable.fan_pink_rect);
        } else if (sliderVal < 160 && sliderVal >= 120) {
            tierToHighlight4.setImageResource(R.drawable.fan_stick_on);
        } else if (sliderVal < 200 && sliderVal >= 160) {
            tierToHighlight5.setImageResource(R.drawable.fan_stick_on);
        }
    }

    private void resetLabel(TextView label) {
        label.clearAnimation();
    }

    private boolean isTierLocked(int tier, boolean autoMode, boolean remoteMode) {
        // A level counts as locked only when it is the level already reported and auto or remote
        // mode is on; this keeps the UI from highlighting or resending that level while the
        // controller owns the fan.
        return fanSpeed == tier && (autoMode || remoteMode);
    }

    /*animation when user touch the fan level*/
    private void pulseLabel(TextView label) {

        if (zoomEnabled) {
            label.startAnimation(zoomOutAnim);
        }
    }

    private void initFromSettings() {

        // getResources() throws when the fragment is not attached, so the reset is skipped in that
        // case.
        if (!isAdded()) {
            return;
        }

        // Every label goes back to the normal size at half opacity, and every main icon to the off
        // stick with dots beside it; highlight code then raises one tier on top of this state.
        label1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text));
        label1.setAlpha(0.5f);

        label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text));
        label2.setAlpha(0.5f);

        label3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text));
        label3.setAlpha(0.5f);

        label4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text));
        label4.setAlpha(0.5f);

        label5.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text));
        label5.setAlpha(0.5f);

        tier1Main.setImageResource(R.drawable.fan_stick_off);
        tier1Icon2.setImageResource(R.drawable.fan_dot);
        tier1Icon1.setImageResource(R.drawable.fan_dot);

        tier2Icon1.setImageResource(R.drawable.fan_dot);
        tier2Icon2.setImageResource(R.drawable.fan_dot);
        tier2Main.setImageResource(R.drawable.fan_stick_off);
        tier2Icon3.setImageResource(R.drawable.fan_dot);
        tier2Icon4.setImageResource(R.drawable.fan_dot);


        tier3Icon1.setImageResource(R.drawable.fan_dot);
        tier3Icon2.setImageResource(R.drawable.fan_dot);
        tier3Main.setImageResource(R.drawable.fan_stick_off);
        tier3Icon3.setImageResource(R.drawable.fan_dot);
        tier3Icon4.setImageResource(R.drawable.fan_dot);


        tier4Icon1.setImageResource(R.drawable.fan_dot);
        tier4Icon2.setImageResource(R.drawable.fan_dot);
        tier4Main.setImageResource(R.drawable.fan_stick_off);
        tier4Icon3.setImageResource(R.drawable.fan_dot);
        tier4Icon4.setImageResource(R.drawable.fan_dot);


        tier5Icon1.setImageResource(R.drawable.fan_dot);
        tier5Icon2.setImageResource(R.drawable.fan_dot);
        tier5Main.setImageResource(R.drawable.fan_stick_off);

    }

    /*restore the fan speed level*/
    private void selectTier(int tier) {

        if (!isAdded()) {
            return;
        }

        // Resets everything first so the previously selected tier does not stay highlighted.
        initFromSettings();

        // Maps the level to its settled slider position, e.g. level 3 gives 400; any value outside
        // 1..5 returns here with the display reset and the seek bar unmoved.
        switch (tier) {
            case level1:
                sliderValue = 0;
                break;
            case level2:
                sliderValue = 200;
                break;
            case level3:
                sliderValue = 400;
                break;
            case level4:
                sliderValue = 600;
                break;
            case level5:
                sliderValue = 800;
                break;
            default:
                return;
        }

        // Moving the seek bar before updateTier matters because updateTier reads sliderValue to
        // decide which label to enlarge.
        seekBar.setProgress(sliderValue);

        updateFanBars(tier);
        updateTier();
    }

    /**
     * Works out the level from sliderValue, highlights its main icon and label, and returns it;
     * onStopTrackingTouch sends the returned value as the new fan speed.
     */
    private short updateTier() {

        label1.clearAnimation();/*reset the level-1 animation*/
        label2.clearAnimation();/*reset the level-2 animation*/
        label3.clearAnimation();/*reset the level-3 animation*/
        label4.clearAnimation();/*reset the level-4 animation*/
        label5.clearAnimation();/*reset the level-5 animation*/

        // Clearing the drag flags means the next drag starts each label's zoom-in again.
        tier1Animated = false;
        tier2Animated = false;
        tier3Animated = false;
        tier4Animated = false;
        tier5Animated = false;

        short currentTier = 0;
        /*animation updates when user touch the fan level*/
        if (sliderValue <= 0) {

            // When the level is locked the level is returned before any highlight is drawn, so the
            // display keeps the reset look from earlier steps.
            if (isTierLocked(level1, autoMode, remoteMode)) {
                return level1;
            }

            currentTier = 1;

            tier1Main.setImageResource(R.drawable.fan_pink_rect);

            label1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zoom_text));

            pulseLabel(label1);

            label1.setAlpha(1);
        } else if (sliderValue > 180 && sliderValue < 220) {

            if (isTierLocked(level2, autoMode, remoteMode)) {
                return level2;
            }

            currentTier = 2;

            tier2Main.setImageResource(R.drawable.fan_pink_rect);

            label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zoom_text));

            pulseLabel(label2);

            label2.setAlpha(1);
        }
        else if (sliderValue > 380 && sliderValue < 420) {

            if (isTierLocked(level3, autoMode, remoteMode)) {
                return level3;
            }
            currentTier = 3;

            tier3Main.setImageResource(R.drawable.fan_pink_rect);

            label3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zoom_text));
            pulseLabel(label3);
            label3.setAlpha(1);

        } else if (sliderValue > 580 && sliderValue < 620) {

            if (isTierLocked(level4, autoMode, remoteMode)) {
                return level4;
            }

            currentTier = 4;

            tier4Main.setImageResource(R.drawable.fan_pink_rect);

            label4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zoom_text));

            pulseLabel(label4);
            label4.setAlpha(1);

        }
        else if (sliderValue >= 800) {
            if (isTierLocked(level5, autoMode, remoteMode)) {
                return level5;
            }
            currentTier = 5;

            tier5Main.setImageResource(R.drawable.fan_pink_rect);

            label5.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zoom_text));

            pulseLabel(label5);
            label5.setAlpha(1);
        }

        return currentTier;
    }

    /**
     * Fan bars fill from fanBar5 downward: level n makes n bars fully opaque and dims the rest to
     * 0.1, e.g. level 3 lights bars 3, 4 and 5.
     */
    private void updateFanBars(int tier) {

        // While the system is off all five bars are dimmed whatever the level.
        if (!hvacOn) {
            fanBar1.setAlpha(0.1f);
            fanBar2.setAlpha(0.1f);
            fanBar3.setAlpha(0.1f);
            fanBar4.setAlpha(0.1f);
            fanBar5.setAlpha(0.1f);
        } else {
            ImageView currentTier = null;
            switch (tier) {
                case level1:
                    // A locked level returns without changing bar alpha or marking the main icon.
                    if (isTierLocked(tier, remoteMode, autoMode)) {
                        return;
                    }
                    fanBar1.setAlpha(0.1f);
                    fanBar2.setAlpha(0.1f);
                    fanBar3.setAlpha(0.1f);
                    fanBar4.setAlpha(0.1f);
                    fanBar5.setAlpha(1f);
                    currentTier = tier1Main;
                    break;
                case level2:
                    if (isTierLocked(tier, remoteMode, autoMode)) {
                        return;
                    }
                    fanBar1.setAlpha(0.1f);
                    fanBar2.setAlpha(0.1f);
                    fanBar3.setAlpha(0.1f);
                    fanBar4.setAlpha(1f);
                    fanBar5.setAlpha(1f);
                    currentTier = tier2Main;
                    break;
                case level3:
                    if (isTierLocked(tier, remoteMode, autoMode)) {
                        return;
                    }
                    fanBar1.setAlpha(0.1f);
                    fanBar2.setAlpha(0.1f);
                    fanBar3.setAlpha(1f);
                    fanBar4.setAlpha(1f);
                    fanBar5.setAlpha(1f);
                    currentTier = tier3Main;
                    break;
                case level4:
                    if (isTierLocked(tier, remoteMode, autoMode)) {
                        return;
                    }
                    fanBar1.setAlpha(0.1f);
                    fanBar2.setAlpha(1f);
                    fanBar3.setAlpha(1f);
                    fanBar4.setAlpha(1f);
                    fanBar5.setAlpha(1f);
                    currentTier = tier4Main;
                    break;
                case level5:
                    if (isTierLocked(tier, remoteMode, autoMode)) {
                        return;
                    }
                    fanBar1.setAlpha(1f);
                    fanBar2.setAlpha(1f);
                    fanBar3.setAlpha(1f);
                    fanBar4.setAlpha(1f);
                    fanBar5.setAlpha(1f);
                    currentTier = tier5Main;
                    break;
                // Levels outside 1..5, such as a fanSpeed of 0, only log and leave the bars as
                // they were.
                default:
                    Logger.logDebug("TermsAndConditionFragment", "HAVC Off");
                    return;
            }
            // Marks the selected tier's main icon pink after the bars are set.
            currentTier.setImageResource(R.drawable.fan_pink_rect);
        }
    }

    /*activate the fan speed level*/
    private void setPowerState(boolean isOn) {
        if (!isAdded()) {
            return;
        }
        // Both branches redraw from fanSpeed, so a level received while the system was off shows
        // up once it turns on.
        if (isOn) {
            this.enableFan();
        } else {
            this.disableFan();
        }
    }

    private void enableFan() {
        if (!isAdded()) {
            return;
        }
        // Hides the off overlay, restores the seek bar thumb to full opacity and re-enables the
        // pulse before selectTier redraws the stored level.
        offFrame.setVisibility(View.GONE);
        offLayout.setVisibility(View.GONE);
        zoomEnabled = true;
        seekBar.getThumb().mutate().setAlpha(255);
        this.selectTier(fanSpeed);
    }

    private void disableFan() {

        // A thumb alpha of 80 out of 255 shows the seek bar as inactive.
        seekBar.getThumb().mutate().setAlpha(80);

        label1.clearAnimation();
        label2.clearAnimation();
        label3.clearAnimation();
        label4.clearAnimation();
        label5.clearAnimation();
        initFromSettings();

        // Leaves the last reported level's label at full opacity so the stored speed stays
        // readable while off.
        switch (fanSpeed) {
            case level1:
                label1.setAlpha(1f);
                break;
            case level2:
                label2.setAlpha(1f);
                break;
            case level3:
                label3.setAlpha(1f);
                break;
            case level4:
                label4.setAlpha(1f);
                break;
            case level5:
                label5.setAlpha(1f);
                break;
            default:
                Logger.logDebug("TermsAndConditionFragment", "HAVC Off");
        }
        // The off overlay is shown only on non-tablet screens.
        if (!ScreenUtils.isTablet(activity.getApplicationContext())) {
            offFrame.setVisibility(View.VISIBLE);
            offLayout.setVisibility(View.VISIBLE);
        }
        // Both callers reach this point with hvacOn false, so updateFanBars dims all five bars.
        this.updateFanBars(fanSpeed);
    }

    private void applyAutoMode() {
        // In auto or remote mode every tier and bar is drawn unselected and the thumb is dimmed;
        // no level is highlighted.
        if (autoMode || remoteMode) {

            Logger.logInfo("TermsAndConditionFragment", "onAutoModeChanged true");

            seekBar.getThumb().mutate().setAlpha(80);

            label1.clearAnimation();
            label2.clearAnimation();
            label3.clearAnimation();
            label4.clearAnimation();
            label5.clearAnimation();
            initFromSettings();

            fanBar1.setAlpha(0.1f);
            fanBar2.setAlpha(0.1f);
            fanBar3.setAlpha(0.1f);
            fanBar4.setAlpha(0.1f);
            fanBar5.setAlpha(0.1f);


        } else {
            Logger.logInfo("TermsAndConditionFragment", "onAutoModeChanged false");
            // Leaving auto and remote mode while the system is off falls back to the disabled look
            // instead of showing a level.
            if (!hvacOn) {
                disableFan();
                return;
            }
            // Mirrors enableFan without hiding the off overlay.
            zoomEnabled = true;
            seekBar.getThumb().mutate().setAlpha(255);
            selectTier(fanSpeed);
        }
    }

    @Override
    public void onClick(View v) {

        // Records the power state at the moment of the tap; onVisibleChanged compares against it
        // to decide on the rear-climate event.
        lastHvacOn = hvacOn;
        zoomEnabled = true;
        int newLevel = 0;

        // Each label maps to its level; a tap on the already locked level returns without
        // redrawing, sending or tracking.
        switch (v.getId()) {
            case R.id.tvone:
                newLevel = level1;

                if (isTierLocked(newLevel, autoMode, remoteMode)) {
                    return;
                }

                // Redraws before sending, so the UI shows the new level without waiting for the
                // controller's reply through onCodeChanged.
                this.selectTier(newLevel);
                climateSettings.sendFanSpeed((short) newLevel);
                ClimateEvents.trackFanSpeed(newLevel);
                break;

            case R.id.tvtwo:
                newLevel = level2;

                if (isTierLocked(newLevel, autoMode, remoteMode)) {
                    return;
                }
                this.selectTier(newLevel);
                climateSettings.sendFanSpeed((short) newLevel);
                ClimateEvents.trackFanSpeed(newLevel);
                break;

            case R.id.tvthree:
                newLevel = level3;

                if (isTierLocked(newLevel, autoMode, remoteMode)) {
                    return;
                }

                this.selectTier(newLevel);
                climateSettings.sendFanSpeed((short) newLevel);
                ClimateEvents.trackFanSpeed(newLevel);
                break;

            case R.id.tvfour:
                newLevel = level4;

                if (isTierLocked(newLevel, autoMode, remoteMode)) {
                    return;
                }

                this.selectTier(newLevel);
                climateSettings.sendFanSpeed((short) newLevel);
                ClimateEvents.trackFanSpeed(newLevel);
                break;

            case R.id.tvfive:
                newLevel = level5;

                if (isTierLocked(newLevel, autoMode, remoteMode)) {
                    return;
                }

                this.selectTier(newLevel);
                climateSettings.sendFanSpeed((short) newLevel);
                ClimateEvents.trackFanSpeed(newLevel);
                break;
        }

        // Choosing a speed by hand while remote mode is on is also recorded as auto mode turned
        // off.
        if (remoteMode) { /*set Auto mode to false in case user selects the fan speed*/
            ClimateEvents.trackAutoMode(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fan, container, false);

        linearLayout = view.findViewById(R.id.linearlayout);
        leftLinearLayout = view.findViewById(R.id.leftlinearlayout);

        rootLayout = view.findViewById(R.id.relativelayout);
        offFrame = (FrameLayout) view.findViewById(R.id.floff);
        offLayout = (RelativeLayout) view.findViewById(R.id.rloff);
        seekBar = (VerticalSeekBar) view.findViewById(R.id.seek);

        label1 = (TextView) view.findViewById(R.id.tvone);
        label1.setOnClickListener(this);

        label2 = (TextView) view.findViewById(R.id.tvtwo);
        label2.setOnClickListener(this);

        label3 = (TextView) view.findViewById(R.id.tvthree);
        label3.setOnClickListener(this);

        label4 = (TextView) view.findViewById(R.id.tvfour);
        label4.setOnClickListener(this);

        label5 = (TextView) view.findViewById(R.id.tvfive);
        label5.setOnClickListener(this);

        // Labels show two-digit numbers, e.g. 5 is shown as "05".
        label5.setText(String.format("%02d", 5));
        label4.setText(String.format("%02d", 4));
        label3.setText(String.format("%02d", 3));
        label2.setText(String.format("%02d", 2));
        label1.setText(String.format("%02d", 1));
        seekBar.setListener(this);

        tier1Main = (ImageView) view.findViewById(R.id.ivone_main);
        tier1Icon1 = (ImageView) view.findViewById(R.id.ivone_one);
        tier1Icon2 = (ImageView) view.findViewById(R.id.ivone_two);

        tier2Icon1 = (ImageView) view.findViewById(R.id.ivtwo_one);
        tier2Icon2 = (ImageView) view.findViewById(R.id.ivtwo_two);
        tier2Main = (ImageView) view.findViewById(R.id.ivtwo_main);
        tier2Icon3 = (ImageView) view.findViewById(R.id.ivtwo_three);
        tier2Icon4 = (ImageView) view.findViewById(R.id.ivtwo_four);

        tier3Icon1 = (ImageView) view.findViewById(R.id.ivthree_one);
        tier3Icon2 = (ImageView) view.findViewById(R.id.ivthree_two);
        tier3Main = (ImageView) view.findViewById(R.id.ivthree_main);
        tier3Icon3 = (ImageView) view.findViewById(R.id.ivthree_three);
        tier3Icon4 = (ImageView) view.findViewById(R.id.ivthree_four);

        tier4Icon1 = (ImageView) view.findViewById(R.id.ivfour_one);
        tier4Icon2 = (ImageView) view.findViewById(R.id.ivfour_two);
        tier4Main = (ImageView) view.findViewById(R.id.ivfour_main);
        tier4Icon3 = (ImageView) view.findViewById(R.id.ivfour_three);
        tier4Icon4 = (ImageView) view.findViewById(R.id.ivfour_four);

        tier5Icon1 = (ImageView) view.findViewById(R.id.ivfive_one);
        tier5Icon2 = (ImageView) view.findViewById(R.id.ivfive_two);
        tier5Main = (ImageView) view.findViewById(R.id.ivfive_main);
        activity.addHvacListener((Refreshable) FanFragment.this);
        fanBar1 = (ImageView) view.findViewById(R.id.fan1);
        fanBar2 = (ImageView) view.findViewById(R.id.fan2);
        fanBar3 = (ImageView) view.findViewById(R.id.fan3);
        fanBar4 = (ImageView) view.findViewById(R.id.fan4);
        fanBar5 = (ImageView) view.findViewById(R.id.fan5);

        zoomInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        zoomOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
        zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoomEnabled = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Runs 300 ms later, by which time the root layout has been measured and
        // getHeight()/getWidth() return real sizes; the left column gets the root height minus
        // 200, the label column minus 40, and the seek bar the full height.
        rootLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();

                RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();

                RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) leftLinearLayout.getLayoutParams();


                lparams.height = (rootLayout.getHeight() - 200);
                lparams.width = rootLayout.getWidth();

                rparams.height = rootLayout.getHeight();


                params.height = (rootLayout.getHeight() - 40);

                params.width = rootLayout.getWidth();

                seekBar.setLayoutParams(rparams);

                linearLayout.setLayoutParams(params);
                leftLinearLayout.setLayoutParams(lparams);
                seekBar.postInvalidate();
            }
        }, 300);

        // Called last, after every view field and animation has been assigned.
        super.initialize();
        return view;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Sets the range to 0..800 when touch begins, which keeps the band and snapping arithmetic
        // below valid.
        seekBar.setMax(800);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stores the raw position so onStopTrackingTouch can snap it.
        sliderValue = progress;

        /*pass the progress value and update the fan level*/
        initFromSettings();
        // Drag bands are 200 wide and centred on the level positions, except that level 1 takes
        // 0..99 and level 5 takes 700 and up; e.g. progress 450 falls in level 3.
        if (progress < 100) {/*if value is less than 100, then activate the level-1 icons*/

            if (!tier1Animated) {
                label1.startAnimation(zoomInAnim);
                tier1Animated = true;
            }
            tier2Animated = false;
            tier3Animated = false;
            tier4Animated = false;
            tier5Animated = false;
            resetLabel(label2);
            resetLabel(label3);
            resetLabel(label4);
            resetLabel(label5);
            label1.setAlpha(1);
            setTierIcons3(progress, tier1Main, tier1Icon1, tier1Icon2);
            updateFanBars(1);
        } else if (progress >= 100 && progress < 300) {

            if (!tier2Animated) {
                label2.startAnimation(zoomInAnim);
                tier2Animated = true;
            }
            label2.setAlpha(1);
            tier1Animated = false;
            tier3Animated = false;
            tier4Animated = false;
            tier5Animated = false;
            resetLabel(label1);
            resetLabel(label3);
            resetLabel(label4);
            resetLabel(label5);
            // Subtracting the band's start gives setTierIcons5 an offset of 0..199, e.g. progress
            // 150 becomes 50, which lights tier2Icon2.
            setTierIcons5(progress - 100, tier2Icon1, tier2Icon2, tier2Main, tier2Icon3, tier2Icon4);
            updateFanBars(2);
        } else if (progress >= 300 && progress < 500) {

            if (!tier3Animated) {
                label3.startAnimation(zoomInAnim);
                tier3Animated = true;

            }
            tier1Animated = false;
            tier2Animated = false;
            tier4Animated = false;
            tier5Animated = false;
            resetLabel(label1);
            resetLabel(label2);
            resetLabel(label4);
            resetLabel(label5);
            label3.setAlpha(1);
            label1.clearAnimation();
            setTierIcons5(progress - 300, tier3Icon1, tier3Icon2, tier3Main, tier3Icon3, tier3Icon4);
            updateFanBars(3);
        } else if (progress >= 500 && progress < 700) {
            if (!tier4Animated) {
                label4.startAnimation(zoomInAnim);
                tier4Animated = true;
            }
            tier1Animated = false;
            tier2Animated = false;
            tier3Animated = false;
            tier5Animated = false;
            resetLabel(label1);
            resetLabel(label2);
            resetLabel(label3);
            resetLabel(label5);
            label4.setAlpha(1);
            label1.clearAnimation();
            setTierIcons5(progress - 500, tier4Icon1, tier4Icon2, tier4Main, tier4Icon3, tier4Icon4);
            updateFanBars(4);
        } else if (progress >= 700) {
            if (!tier5Animated) {
                label5.startAnimation(zoomInAnim);
                tier5Animated = true;
            }
            tier1Animated = false;
            tier2Animated = false;
            tier3Animated = false;
            tier4Animated = false;
            resetLabel(label1);
            resetLabel(label2);
            resetLabel(label3);
            resetLabel(label4);
            label5.setAlpha(1);
            label1.clearAnimation();
            // Level 5 has only three icons: below 720 the first dot, 720..759 the second dot, and
            // 760 or more the pink main icon.
            updateFanBars(5);
            ImageView tierToHighlight = null;
            int iconResource = R.drawable.fan_stick_on;
            if (progress < 720) {
                tierToHighlight = tier5Icon1;
            } else if (progress >= 720 && progress < 760) {
                tierToHighlight = tier5Icon2;
            } else if (progress >= 760) {
                tierToHighlight = tier5Main;
                iconResource = R.drawable.fan_pink_rect;
            } else {
                return;
            }
            tierToHighlight.setImageResource(iconResource);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        /*once user stop tracking, then set the fan level with neutral position*/
        lastHvacOn = hvacOn;

        // Re-enables the pulse so updateTier can zoom the settled label once.
        zoomEnabled = true;
        initFromSettings();
        seekBar.setMax(800);
        int divisor = 200;
        int remainder = sliderValue % divisor;

        // Snaps to the nearest multiple of 200, with exact halfway points rounding down, e.g. 530
        // has remainder 130 and becomes 600 (level 4), while 300 has remainder 100 and becomes 200
        // (level 2).
        if (remainder > (divisor / 2)) {

            /** round value to next nearest neutral value*/
            sliderValue = sliderValue + (divisor - remainder);
        } else {

            /*round value to previous nearest neutral value*/
            sliderValue = sliderValue - remainder;
        }

        this.seekBar.setProgress(sliderValue);
        short newLevel = updateTier();

        // Dropping onto the locked level sends nothing and logs no event.
        if (isTierLocked(newLevel, autoMode, remoteMode)) {
            return;
        }

        climateSettings.sendFanSpeed(newLevel);
        /*set fan tracking*/
        ClimateEvents.trackFanSpeed(newLevel);
        if (remoteMode) {
            ClimateEvents.trackAutoMode(false);
        }
    }

    @Override
    public void onCodeChanged(short speed) {

        /*update the level only auto mode off*/
        if (!autoMode && !remoteMode) {

            fanSpeed = speed;

            zoomEnabled = true;

            if (hvacOn) {

                // Only nonzero speeds are saved, so a reported 0 does not overwrite the stored
                // preference.
                if (speed != 0) {

                    PrefsManager.getInstance().setFanSpeed(speed);
                }
                // When the system is off, the new speed is kept in fanSpeed and drawn later by
                // enableFan.
                this.selectTier(fanSpeed);
            }
        }
    }

    @Override
    public void onToggled(boolean enabled) {
        // Remote mode and auto mode both go through applyAutoMode, which treats either flag as
        // locking the control.
        remoteMode = enabled;
        applyAutoMode();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView(); the callbacks above write to the view fields that
        // belong to the view being released.
        climateSettings.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        /*destroy fragment */
        activity.removeHvacListener((Refreshable) FanFragment.this);

        super.onDestroy();
    }

    @Override
    public void onModeChanged(boolean on) {
        // Storing the flag before applyAutoMode matters because applyAutoMode reads autoMode and
        // remoteMode together.
        autoMode = on;
        applyAutoMode();
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        // setPowerState picks enableFan or disableFan, both of which redraw from the stored
        // fanSpeed.
        hvacOn = visible;
        setPowerState(hvacOn);
        // The rear-climate event is logged only when the system turns on and the last tap or drag
        // had recorded it as off.
        if (lastHvacOn != visible) {
            if (visible) {
                ClimateEvents.trackRearClimate(true);
            }
        }


    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void onLevelChanged(int level) {

    }

    @Override
    public void onRatioChanged(double value) {

    }

    @Override
    public void onStateChangedByIndex(int index, boolean enabled) {

    }

    @Override
    public void onStateChangedByFlag(boolean enabled, int flag) {

    }

    @Override
    public void onCountChanged(int count) {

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
}
