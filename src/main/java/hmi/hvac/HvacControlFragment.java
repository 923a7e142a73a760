/*
 * Runs the full climate control screen. On tablets TempFragment and FanFragment sit side by side
 * and a fan-off overlay follows power. On phones they sit in a two-page ViewPager with tabs and
 * highlight bars, opening on the page chosen by the isFan argument. The power, auto and airflow
 * controls send commands through the base helpers, using the last state the manager reported. An
 * access overlay follows activeModes, where code 1 shows the bully-mode message and code 2 the
 * locked message, and the smallest code wins.
 */
package hmi.hvac;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.acura.cv.cabincontrol.R;

import app.analytics.ClimateEvents;
import com.quaterio.konnect.logging.Logger;
import device.ui.FragmentListPagerAdapter2;
import device.ui.VisibilityListener;
import utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * HVAC control fragment
 */
public class HvacControlFragment extends HvacBaseFragment implements VisibilityListener {
    private final String tag = HvacControlFragment.class.getName();
    private ViewPager viewPager;
    /**
     * Last auto state from onToggled; read by the auto click, the airflow click and the fan speed
     * toast.
     */
    private boolean autoOn;
    /**
     * Last airflow mode from onCountChanged; setAirflowMode uses it to pick the next mode.
     */
    private int airflowMode;
    private ImageView airflowButton, powerButton;
    private TextView autoLabel;
    private View rootView;
    private TextView messageText;
    /**
     * Last power state from onVisibleChanged; the power button sends its inverse through setPower.
     */
    private boolean powerOn;
    /**
     * Set when opening on the fan page so that the first tab selection skips the slide animation;
     * cleared by that selection.
     */
    private boolean startedOnFan;
    private TabLayout tabLayout;
    private Resources resources;
    /**
     * Phone-only views; they stay null on tablets, where highlightPanel is never reached.
     */
    private ImageView highlightFan, highlightTemp, rectFan, rectTemp;

    private FrameLayout accessDeniedLayout,fanOffLayout;
    /**
     * Overlay codes kept free of duplicates: 1 while the connection is ready but feature 16 status
     * is false, 2 while locked.
     */
    private  ArrayList<Integer> activeModes=new ArrayList<>();
    /**
     * Set up tabs of viewpager
     * @param layout Tablayout
     */
    private void setupTabs(TabLayout layout){
        tabLayout = layout;
        // The tabs mirror the pager pages, and the temperature bar is lit first to match the
        // default page 0.
        tabLayout.setupWithViewPager(viewPager);
        highlightPanel(true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Page 0 slides in from the left and lights the temperature bar; page 1 slides the
                // other way unless this selection comes from opening on the fan page.
                if (tab.getPosition() == 0){
                    viewPager.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.left_to_right));
                    highlightPanel(true);
                }else {
                    if (!startedOnFan)
                        viewPager.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                R.anim.right_to_left_duration));
                    startedOnFan = false;
                    highlightPanel(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Set up the viewpager for tabs
     * @param pager Viewpager object
     */
    private void setupPager(ViewPager pager){
        // Adding order fixes the tab positions: 0 is TempFragment and 1 is FanFragment, matching
        // the checks in onTabSelected.
        FragmentListPagerAdapter2 adapter = new FragmentListPagerAdapter2(getChildFragmentManager());
        adapter.addFragment(new TempFragment());
        adapter.addFragment(new FanFragment());
        pager.setAdapter(adapter);
    }
    private void initFromSettings()
    {
        // Acts on the smallest code: [2, 1] sorts to [1, 2], so the bully message is tried first.
        // If its own checks fail, the overlay keeps its current state instead of falling back to
        // the locked message.
        if(!activeModes.isEmpty()){
            Collections.sort(activeModes);
            switch (activeModes.get(0)){
                case 1 :
                    showBullyMessage();      // Feature availability
                    break;
                case 2 :
                    showLockedMessage();     // Locked
                    break;

            }}else{
            accessDeniedLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Message when bully mode is active
     */
    private void showBullyMessage() {
        // Shows only while the connection is ready, feature 16 status is false and the fragment is
        // attached, which getResources requires.
        if(activity.isConnectionReady()) {
            if ((!(Boolean) activity.getFeatureStatus().get(16)) && isAdded()) {
                accessDeniedLayout.setVisibility(View.VISIBLE);
                messageText.setText(getResources().getString(R.string.bullymode_message));
            }
        }
    }
    /**
     * Highlight selected panel
     * @param isTemp true for temperature
     */
    private void highlightPanel(boolean isTemp){
        // The selected panel gets the white highlight at full opacity; the other gets the
        // transparent background and its rectangle dimmed to 0.3.
        if(isTemp){
            highlightTemp.setBackground(resources.getDrawable(R.drawable.white_highlight_climate));
            highlightTemp.setAlpha(1);
            rectTemp.setAlpha(1f);

            highlightFan.setBackground(resources.getDrawable(R.drawable.transperant_climate));
            rectFan.setAlpha(0.3f);
        }else{
            highlightFan.setBackground(resources.getDrawable(R.drawable.white_highlight_climate));
            highlightFan.setAlpha(1);
            rectFan.setAlpha(1f);

            highlightTemp.setBackground(resources.getDrawable(R.drawable.transperant_climate));
            rectTemp.setAlpha(0.3f);
        }
    }

    /**
     * Message when locked
     */
    private void showLockedMessage(){
        messageText.setText(getResources().getString(R.string.hvac_locked));
        accessDeniedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRatioChanged(double ratio) {

    }

    @Override
    public void onCountChanged(int count) {
        airflowMode = count;
        ImageView imgview = this.airflowButton;
        // Maps the reported mode to an icon: 1 down, 4 both, 5 up. Other values keep the old icon,
        // but they are still stored in airflowMode, where setAirflowMode then ignores them.
        switch (count){
            case 1:
                imgview.setImageResource(R.drawable.airflow_down);
                break;
            case 4:
                imgview.setImageResource(R.drawable.airflow_both);
                break;
            case 5:
                imgview.setImageResource(R.drawable.airflow_up);
                break;
            default:
                Logger.logWarn(tag, "Invalid airflow Mode");
        }
    }

    @Override
    public void onStateChangedByFlag(boolean state, int flag){}

    @Override
    public void onActiveChanged(boolean active) {
            // An inactive state sends the user to the music player.
            if(!active)
                activity.showMusicPlayer();
    }

    @Override
    public void onLevelChanged(int level) {

    }

    @Override
    public void onStateChangedByIndex(int index, boolean state) {
        // Recomputes code 1, adding it when the connection is ready and feature 16 status is false
        // and removing it otherwise, then re-evaluates the overlay.
        if(activity.isConnectionReady()) {
            if (!(Boolean) activity.getFeatureStatus().get(16)) {
                if (!activeModes.contains(1)) {
                    activeModes.add(1);

                }
            } else if (activeModes.contains(1)) {
                activeModes.remove((Integer) 1);
            }
        }else if(activeModes.contains(1)){
            activeModes.remove((Integer) 1);
        }
        initFromSettings();
    }

    @Override
    public void onCodeChanged(short value) {
        // Shows a toast when a fan speed update arrives while auto is on and the screen is
        // visible.
        if (autoOn && isVisible())
            Toast.makeText(getContext(), resources.getString(R.string.auto_mode_on_toast),
                    Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onModeChanged(boolean auto) {

    }

    @Override
    public void onToggled(boolean autoOn) {
        // The auto label is at full opacity when auto is on and at 0.2 when it is off.
        this.autoOn = autoOn;
        autoLabel.setAlpha(autoOn ? 1f : .2f);
    }

    @Override
    public void onVisibleChanged2(boolean power)
    {}
    @Override
    public void onVisibleChanged(boolean power) {
        // Power off dims the power and airflow buttons and the auto label to 0.2 and, on tablets,
        // shows the fan-off overlay. Power on restores the two buttons but leaves the auto label
        // to onToggled.
        this.powerOn = power;
        if (powerOn) {
            if(ScreenUtils.isTablet(getContext()))
                fanOffLayout.setVisibility(View.GONE);
            powerButton.setAlpha(1f);

            airflowButton.setAlpha(1f);
        } else {
            if(ScreenUtils.isTablet(getContext()))
                fanOffLayout.setVisibility(View.VISIBLE);
            powerButton.setAlpha(.2f);

            airflowButton.setAlpha(.2f);

            autoLabel.setAlpha(.2f);
        }

    }
    /**
     * Create view of fragment
     * @param inflater (LayoutInflater)
     * @param container (ViewGroup)
     * @param savedInstanceState (Bundle)
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        resources=getResources();
        // The tablet layout hosts both child fragments directly, so no pager, tabs or highlight
        // views are set up.
        if(ScreenUtils.isTablet(getContext())){
            rootView = inflater.inflate(R.layout.fragment_tablet_climate, container, false);
            fanOffLayout= (FrameLayout)rootView.findViewById(R.id.floff);
            final android.support.v4.app.FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft1 = fm.beginTransaction();
            ft1.replace(R.id.fltemp, new TempFragment()).commit();
            FragmentTransaction ft2 = fm.beginTransaction();
            ft2.replace(R.id.flfan, new FanFragment()).commit();
        }
        else{
            rootView = inflater.inflate(R.layout.fragment_hvac_climate, container, false);
            viewPager = (ViewPager)rootView.findViewById(R.id.hvacviewpager);
            highlightTemp = (ImageView)rootView.findViewById(R.id.highlight_temp);
            highlightFan = (ImageView)rootView.findViewById(R.id.highlight_fan);
            rectTemp = (ImageView)rootView.findViewById(R.id.rect_temp);
            rectFan = (ImageView)rootView.findViewById(R.id.rect_fan);
            // Keeps both pages alive, so switching tabs does not recreate them.
            viewPager.setOffscreenPageLimit(2);
            setupPager(viewPager);
            // Requires an arguments bundle; ClimateDashboardFragment puts isFan in every bundle it
            // passes here.
            boolean fanToStart= getArguments().getBoolean("isFan");
            setupTabs((TabLayout)rootView.findViewById(R.id.tab_layout_hvac));
            // The tabs are linked before the page is chosen, so the tab selection caused by
            // setCurrentItem(1, false) consumes startedOnFan and skips the slide.
            if(fanToStart) {
                startedOnFan=true;
                viewPager.setCurrentItem(1,false);
            }else
                viewPager.setCurrentItem(0);
        }
        accessDeniedLayout = (FrameLayout) rootView.findViewById(R.id.lay_access_denied);
        messageText = (TextView) rootView.findViewById(R.id.tv_msg);

        airflowButton = (ImageView) rootView.findViewById(R.id.ivAirflow);

        powerButton = (ImageView) rootView.findViewById(R.id.btonoff);

        autoLabel = (TextView) rootView.findViewById(R.id.tvauto);

        airflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles from the last reported mode; when auto was on, analytics also records
                // auto mode as off.
                HvacControlFragment.super.setAirflowMode(airflowMode);
                if (autoOn)
                { ClimateEvents.trackAutoMode(false); }
            }
        });

        autoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current auto state; the base sends a command only when auto is off.
                HvacControlFragment.super.onAutoToggle(autoOn);
            }
        });
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles power by passing the current state; analytics records the state from
                // before the toggle.
                HvacControlFragment.super.setPower(powerOn);
                ClimateEvents.trackRearClimate(powerOn);
            }
        });

        // Runs after every view is bound, because the base may replay cached values at once into
        // onVisibleChanged, onToggled and onCountChanged.
        super.initialize();

        return rootView;
    }

    @Override
    public void onEnabledChanged(boolean active) {
        // Recomputes code 1 the same way as onStateChangedByIndex, then sets code 2 from the lock
        // flag. This replaces the base handling, so lockedOut is not updated here.
        if(activity.isConnectionReady()) {
            if (!((Boolean) activity.getFeatureStatus().get(16))) {
                if (!activeModes.contains(1)) {
                    activeModes.add(1);
                }

            } else if (activeModes.contains(1)) {
                activeModes.remove((Integer) 1);
            }
        }else if(activeModes.contains(1)){
            activeModes.remove((Integer)1);
        }
        if(active){
            if(!activeModes.contains(2))
                activeModes.add(2);//Priority2
        }else if(activeModes.contains(2)){
            activeModes.remove((Integer)2);
        }
        initFromSettings();
    }

    /**
     * Each connection-loss callback returns the user to the music player.
     */
    @Override
    public void onDeviceDeleted()
    {
        activity.showMusicPlayer();
    }
    @Override
    public void onReconnecting()
    {
        activity.showMusicPlayer();
    }
    @Override
    public void onConnectionTimedOut()
    {
        activity.showMusicPlayer();
    }
    @Override
    public void onLinkLost()
    {
        activity.showMusicPlayer();
    }

    /**
     * Unregisters the page listener when the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.removePageListener(this);
    }

    /**
     * Resume method of fragment
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registers for page events and re-evaluates the overlay from the current activeModes each
        // time the screen resumes.
        activity.addPageListener(this);
        initFromSettings();

    }
}
