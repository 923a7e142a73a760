/*
 * Drives a climate summary tile. It mirrors temperature, fan speed and, when features contains
 * 112, the sunshade position, as pushed by two managers: climateSettings from the base class and
 * climateModel from AppServiceLocator. Taps open HvacControlFragment or SunShadeFragment.
 * onCreateView binds every view before calling initialize and initFromSettings, because both may
 * replay cached state straight into the view callbacks. Fan speed drives a RotateAnimation whose
 * period shrinks as the level rises. An access overlay is governed by activeStates, a list of
 * priority codes 1 and 3 where the smallest code present picks the message.
 */
package hmi.hvac;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import app.analytics.AdobeTracker;
import app.remote.AppServiceLocator;
import app.audio.SunshadeManager;
import app.listeners.IndexListener;
import app.listeners.SettingsListener;
import device.ui.ResourceSelectionManager;
import device.ui.VisibilityListener;
import utils.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ClimateDashboardFragment extends HvacBaseFragment implements View.OnClickListener, SettingsListener,
        IndexListener , Refreshable,VisibilityListener {
    private FrameLayout accessDeniedLayout;
    private TextView percentText, shadeText, tempText, fanSpeedText, messageText, degreeLabel;
    private ImageView fanIcon;
    private View rootView, tempFanView, sunroofView;
    protected SunshadeManager climateModel;
    /**
     * Feature codes handed in by the constructor or restored in onCreate; only 112 is checked, and
     * the set must be non-null before onCreateView and onSaveInstanceState run.
     */
    private Set<Integer> features;
    private RelativeLayout tempLayout, tempTextLayout, fanSpeedLayout, fanTextLayout, sunshadeLayout, sunshadeTextLayout;
    /**
     * Last value from onActiveChanged; because code 3 is added only when this is false, it is
     * false whenever 3 is in activeStates.
     */
    private transient boolean accessDenied;
    /**
     * Overlay priority codes kept free of duplicates: 1 comes from onVisibleChanged2 and 3 from
     * onActiveChanged, and updateVisibility acts on the smallest.
     */
    private ArrayList<Integer> activeStates=new ArrayList<>();
    /**
     * Single animation shared by FanSpinner and onVisibleChanged; it is created in onCreateView
     * before initialize, so replayed callbacks find it.
     */
    private RotateAnimation fanRotation;
    private LinearInterpolator interpolator;
    /**
     * Set true in onCreateView and by onStateChangedByFlag; while false the overlay is never made
     * visible, although the message text still changes.
     */
    private boolean connected;
    private ProgressBar connProgress;
    /**
     * With the no-argument constructor features stays null until onCreate restores it from the
     * saved bundle.
     */
    public ClimateDashboardFragment(Set<Integer> features)
    {
        this.features = features;
    }
    public ClimateDashboardFragment()
    {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only refills features from saved state when no constructor supplied it, as when the
        // fragment is rebuilt through the empty constructor.
        if (features == null && savedInstanceState != null)
            features = new HashSet<>(savedInstanceState.getIntegerArrayList("features"));
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves features as a list so onCreate can rebuild the set; features must be non-null
        // here.
        outState.putIntegerArrayList("features", new ArrayList<>(features));
    }
    private void initFromSettings()
    {
        // Registers with the manager returned by getContactsController and requests the rear lock
        // state; onDestroy and onDetach remove this listener again.
        climateModel = AppServiceLocator.getInstance().getContactsController();
        climateModel.addListener(this);
        climateModel.requestRearLock();

    }

    private void showRequestFeature()
    {
        // The overlay is shown only while connected, but the message and the progress spinner are
        // set either way; the spinner is hidden again when onVisibleChanged2 drops code 1.
        if(connected){
            accessDeniedLayout.setVisibility(View.VISIBLE);}
        messageText.setText(getResources().getString(R.string.Request_Feature));
        connProgress.setVisibility(View.VISIBLE);

    }

    private void updateFanSpeed(int level){
        // Posts a FanSpinner to the UI thread so animation changes run there whatever thread
        // delivered the callback; the fragment must be attached for getActivity to be usable.
        getActivity().runOnUiThread(new FanSpinner(level));
    }


    /**
     * Hides the access message when true, otherwise shows the one user message
     * @param isOneUser (boolean)
     */
    private void showOneUserMessage(boolean isOneUser){
        if(isOneUser){
            //hide the one user message
            accessDeniedLayout.setVisibility(View.GONE);
        }else{
            if(connected){
            accessDeniedLayout.setVisibility(View.VISIBLE);}
            messageText.setText(getResources().getString(R.string.one_user_message));
        }
    }
    private void updateVisibility(){
        // Sorting puts the highest priority first: [3, 1] becomes [1, 3], so the feature request
        // message wins over the one-user message. Codes other than 1 and 3 leave the overlay as it
        // is.
        if(!activeStates.isEmpty()){
            Collections.sort(activeStates);
           int state=activeStates.get(0);
            switch(state){
                case 1:
                    showRequestFeature();
                    break;
                case 3:
                    // accessDenied is false whenever code 3 is present, so this call takes the
                    // branch that shows the one-user message.
                    showOneUserMessage(accessDenied);

                    break;
            }
        }else{
            accessDeniedLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onRatioChanged(double amount)
    {

        PrefsManager prefsManager = PrefsManager.getInstance();
        // A zero amount is not stored, so the remembered temperature survives the off display;
        // nonzero values are stored and then read back for display.
        if(amount!=0)
            prefsManager.setTemp((int)amount);
        int temperature=prefsManager.getTemp();
        if((amount==0||amount==0)){
            tempText.setText(getResources().getString(R.string.label_off));
            degreeLabel.setVisibility(View.GONE);
        }
        else
        if(temperature==1) {
            tempText.setText(getResources().getString(R.string.hvac_high_temp));
            degreeLabel.setVisibility(View.GONE);
        }else if(temperature==2){
            tempText.setText(getResources().getString(R.string.hvac_low_temp));
            degreeLabel.setVisibility(View.GONE);
        }else {
            tempText.setText(String.format("" + "%d", prefsManager.getTemp()));
            degreeLabel.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCountChanged(int count){
    }

    @Override
    public void onStateChangedByIndex(int index, boolean state)
    {
    }

    @Override
    public void onToggled(boolean triState){

    }

    @Override
    public void onCodeChanged(short code){
        fanSpeedText.setText(R.string.zero);
        // Stores the code as the fan speed and animates by the stored value. If the system is off,
        // a second FanSpinner with level 0 follows in order and stops the spin. The text shows two
        // digits, for example 3 as "03".
        PrefsManager  prefsManager = PrefsManager.getInstance();
        prefsManager.setFanSpeed(code);
        updateFanSpeed(prefsManager.getFanSpeed());
        if(!climateSettings.getSystemStatus())
            updateFanSpeed(0);

        fanSpeedText.setText(String.format("%02d", prefsManager.getFanSpeed()));
    }

    @Override
    public void onModeChanged(boolean triState)
    {}


    @Override
    public void onStateChangedByFlag(boolean triState, int flag){
        // Flag 7 repeats both registrations, and through the base initialize either a sync request
        // or a replay of the cached values.
        if(flag==7)
        {
            super.initialize();
            initFromSettings();
        }
        // True marks the link as connected and re-evaluates the overlay; false hides the overlay
        // and keeps it hidden until the next true.
        if(triState){
            connected=true;
            updateVisibility();

        }else{
            connected=false;
            accessDeniedLayout.setVisibility(View.GONE);
            }

    }
    @Override
    public void onActiveChanged(boolean active) {
        accessDenied=active;
        if(active){
            // The Integer cast matters: remove(3) with an int would remove by index instead of
            // removing the value 3.
            if(activeStates.contains(3))
                activeStates.remove((Integer)3);
        }else if(!activeStates.contains(3)) {
            activeStates.add(3);
        }
        updateVisibility();
    }
    @Override
    public void onLevelChanged(int level){}

    @Override
    public void onEnabledChanged(boolean level){}


    @Override
    public void onVisibleChanged2(boolean state){
        // Adding code 1 requests the feature-request overlay; clearing it also hides the
        // connection spinner that showRequestFeature made visible.
        if(state){
            if(!activeStates.contains(1))//At Priority 1
                activeStates.add(1);

        }else{
            if(activeStates.contains(1))//At Priority 1
                activeStates.remove((Integer)1);
            connProgress.setVisibility(View.GONE);
        }
        updateVisibility();

    }

    @Override
    public void onIndexSet(int ratio)
    {
        // Sunshade views exist only when 112 is among the features, so otherwise nothing is
        // updated. 100 shows the open label and 0 the closed label, with the percent sign hidden.
        // 1 to 99 show two digits, for example 5 as "05", with the sign; values outside 0 to 100
        // change nothing.
        if(features.contains(112))
        {
            if(ratio==100)
            {
                shadeText.setText(R.string.Open);
                percentText.setVisibility(View.GONE);

            }
            else if(ratio==0)
            {
                shadeText.setText(R.string.Closed);
                percentText.setVisibility(View.GONE);

            }


            else if(ratio >0 && ratio <100)
            {
                percentText.setVisibility(View.VISIBLE);
                shadeText.setText(String.format(Locale.getDefault(), "%02d", ratio));
            }
        }
    }
    @Override
    public void onVisibleChanged(boolean state) {
        // Starts or stops the spin from the manager's system status rather than from the argument;
        // the period stays whatever FanSpinner last set.
        if(climateSettings.getSystemStatus())
            fanIcon.startAnimation(fanRotation);
        else
            fanIcon.clearAnimation();

    }

    /**
     * Connection loss stops the spin; it starts again only on a later fan speed or status
     * callback.
     */
    @Override
    public void onDeviceDeleted()
    {
        fanIcon.clearAnimation();
    }
    @Override
    public void onReconnecting()
    {
        fanIcon.clearAnimation();
    }
    @Override
    public void onConnectionTimedOut()
    {
    }
    @Override
    public void onLinkLost()
    {
       fanIcon.clearAnimation();
    }
    /**
     * Runnable posted by updateFanSpeed. Levels 1 to 5 give one full turn every 900 ms down to 500
     * ms in 100 ms steps; level 3, for example, turns every 700 ms. Any other level, including 0,
     * stops the animation and returns without restarting it.
     */
    private class FanSpinner implements Runnable{
        private int speedLevel;
        FanSpinner(int level){this.speedLevel = level;}
        @Override
        public void run() {
            // A linear interpolator and infinite repeat give a constant-speed, endless spin.
            fanRotation.setInterpolator(interpolator);
            fanRotation.setRepeatCount(Animation.INFINITE);
            switch( this.speedLevel) {
                case 1:
                    fanRotation.setDuration(900);
                    break;
                case 2:
                    fanRotation.setDuration(800);
                    break;
                case 3:
                    fanRotation.setDuration(700);
                    break;
                case 4:
                    fanRotation.setDuration(600);
                    break;
                case 5:
                    fanRotation.setDuration(500);
                    break;
                default:
                    fanIcon.clearAnimation();
                    return;
            }
            fanIcon.startAnimation(fanRotation);
        }
    }

    @Override
    public void refresh(){
        // Reapplies the manager's current fan speed through onCodeChanged, which updates both the
        // text and the spin.
        super.onAttach(getContext());
        onCodeChanged(climateSettings.getFanSpeed());
    }
    /**
     * Listener for cabin control panel
     * @param v (View)
     */
    @Override
    public void onClick(View v) {
        // Taps that ResourceSelectionManager classifies as double clicks are ignored.
        if(!ResourceSelectionManager.getInstance().isDoubleClick()) {
            Bundle bundle = new Bundle();
            // The temperature and fan areas open the same HvacControlFragment; the isFan flag
            // picks which of its tabs it opens on.
            if (v == tempLayout || v == tempTextLayout || v == tempFanView) {
                bundle.putBoolean("isFan", false);
                activity.showFragmentWithTag(new HvacControlFragment(), "hvac_fragmnet", bundle);
                AdobeTracker.trackPageView("climate_main", "climate_hvac", "climate");
            } else if (v == fanSpeedLayout || v == fanTextLayout) {
                bundle.putBoolean("isFan", true);
                activity.showFragmentWithTag(new HvacControlFragment(), "hvac_fragmnet", bundle);
                AdobeTracker.trackPageView("climate_main", "climate_hvac", "climate");
            }
            else if (v == sunshadeLayout || v == sunshadeTextLayout||v==sunroofView){
                // The level is derived from the shown text: the closed label gives 0 and the
                // open label gives 100. Anything else must be plain digits ("05" becomes 5);
                // otherwise parseInt throws.
                String currentSunRoofText = shadeText.getText().toString();
                int shadeLevel;
                if (currentSunRoofText.equals(this.getResources().getString(R.string.Closed))){
                    shadeLevel = 0;
                }else {
                    if (currentSunRoofText.equals(this.getResources().getString(R.string.Open))){
                        shadeLevel = 100;
                    }
                    else{
                        shadeLevel = Integer.parseInt(shadeText.getText().toString());
                    }
                }
                Bundle args = new Bundle();
                args.putInt("sunshade_value",shadeLevel);
                activity.showFragmentWithTag(new SunShadeFragment(), "sunshade_fragmnet", args);
                AdobeTracker.trackPageView("climate_main", "climate_sunshade", "climate");
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                            }

                        }, 200L);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without 112 the other layout is used and shadeText, percentText and the sunshade layouts
        // stay null, so only the common click listeners are attached.
        if (!features.contains(112))
        {
            rootView = inflater.inflate(R.layout.no_sunshade_hvac_dashboard, container, false);
        }
        else
            rootView = inflater.inflate(R.layout.fragment_dashboard_hvac, container, false);

        AnimationUtils.loadAnimation(getContext(),R.anim.fan_rotate);

        sunroofView = (View) rootView.findViewById(R.id.sunroof);

        tempFanView = rootView.findViewById(R.id.tempfan);

        fanIcon = (ImageView) rootView.findViewById(R.id.ivfan);

        fanSpeedText = (TextView) rootView.findViewById(R.id.tv_fan);

        tempText = (TextView) rootView.findViewById(R.id.tv_tmp);


        degreeLabel = (TextView) rootView.findViewById(R.id.degree);

        accessDeniedLayout = (FrameLayout) rootView.findViewById(R.id.lay_access_denied);

        connProgress=(ProgressBar)rootView.findViewById(R.id.accessConn);

        // Starts as connected so that the first overlay evaluation may show the overlay.
        connected=true;

        messageText = (TextView) rootView.findViewById(R.id.tv_msg);

        tempLayout = (RelativeLayout) rootView.findViewById(R.id.rl_real_temp);
        tempTextLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tv_tmp);

        fanSpeedLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fan_speed);
        fanTextLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tv_fan);
        TextView maxFanSpeed = (TextView)rootView.findViewById(R.id.maxSpeed);
        ResourceSelectionManager.resetLastClick();
        // The maximum label matches the top FanSpinner level and reads "/05".
        maxFanSpeed.setText("/"+(String.format("%02d", 5)));
        if (features.contains(112))
        {
            percentText = (TextView) rootView.findViewById(R.id.percent);

            shadeText = (TextView) rootView.findViewById(R.id.tv_shade);

            sunshadeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sunshade);
            sunshadeTextLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tv_sunshade);

            sunshadeLayout.setOnClickListener(this);
            sunshadeTextLayout.setOnClickListener(this);
            sunroofView.setOnClickListener(this);

        }

        tempLayout.setOnClickListener(this);
        tempTextLayout.setOnClickListener(this);
        fanSpeedLayout.setOnClickListener(this);
        fanTextLayout.setOnClickListener(this);
        // Rotates a full 0 to 360 degrees about the view centre; duration, interpolator and repeat
        // are set later by FanSpinner.
        fanRotation = new RotateAnimation(0,360,RotateAnimation.RELATIVE_TO_SELF,0.5f,
                RotateAnimation.RELATIVE_TO_SELF,0.5f);
        interpolator = new LinearInterpolator();
        tempFanView.setOnClickListener(this);
        // Must follow all the view binding above: initialize may replay cached values at once into
        // onCodeChanged, onRatioChanged and onVisibleChanged, which touch these views and
        // fanRotation.
        super.initialize();
        // Registers for refresh calls and as page 16; when tab 2 is selected, feature command 16
        // is sent with 0.
        activity.addHvacListener((Refreshable)this);
        activity.addPage(16, this);
        if (activity.getSelectedTab() == 2)
        {
            activity.sendFeatureCommand(16, 0);
        }
        // Registers with the second manager last, once every view exists.
        initFromSettings();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Unregisters from the activity's refresh list and from climateModel; climateSettings is
        // removed by the base onDetach.
        super.onDestroy();
        activity.removeHvacListener((Refreshable) this);
        climateModel.removeListener(this);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the climateModel listener here too, while the base class removes the
        // climateSettings listener.
        climateModel.removeListener(this);
    }

}
