/*
 * Shares HVAC plumbing across the climate screens. initialize() registers with the HvacManager
 * from AppServiceLocator and with the activity. It then either asks for a sync or, when one was
 * already requested, replays the cached state through the subclass callbacks in a fixed order.
 * Subclasses must bind their views before calling initialize, because that replay runs
 * synchronously. The send helpers turn the subclass's last known state into commands.
 */
package hmi.hvac;

import app.analytics.ClimateEvents;
import app.remote.AppServiceLocator;
import app.audio.HvacManager;
import app.listeners.SettingsListener;
import com.quaterio.konnect.logging.Logger;
import device.ui.BaseLoadingFragment;
import device.ui.StateListener;

public abstract class HvacBaseFragment extends BaseLoadingFragment implements SettingsListener, StateListener
{
    protected boolean lockedOut; //Rear lock value
    protected HvacManager climateSettings;

    private void initFromSettings() {
        climateSettings = AppServiceLocator.getInstance().getClimateController();
        climateSettings.addListener(this);

        // Request and handle synchronization
        if (!climateSettings.getSyncRequested()) {
            climateSettings.requestSync();
        } else {
            onVisibleChanged(climateSettings.getSystemStatus());  // a/c power
            onToggled(climateSettings.getFullAutocontrol());  // auto
            onModeChanged(climateSettings.getFanAutocontrol());  // fan auto
            onCodeChanged(climateSettings.getFanSpeed()); // fan speed
            onRatioChanged(climateSettings.getTemperature());  // temp value
            onCountChanged(climateSettings.getAirflowMode()); // airflow mode
            onEnabledChanged(climateSettings.getRearLock());  // rear locked
            onLevelChanged(climateSettings.getRecirculation()); // recirculation mode
        }
    }

    protected void initialize() {
        initFromSettings();
        activity.addObserver(this);
    }

    protected void setAirflowMode(int mode) {
        // Advances airflow in the cycle 1 to 4 to 5 to 1: mode 1 sends 4, 4 sends 5 and 5 sends 1,
        // each tracked in analytics; any other mode only logs a warning and sends nothing.
        switch (mode){
            case 1:
                climateSettings.sendByteSetting((byte)4);
                ClimateEvents.trackAirFlowMode(4);
                break;
            case 4:
                climateSettings.sendByteSetting((byte)5);
                ClimateEvents.trackAirFlowMode(5);
                break;
            case 5:
                climateSettings.sendByteSetting((byte)1);
                ClimateEvents.trackAirFlowMode(1);
                break;
            default:
                Logger.logWarn("TermsAndConditionFragment", "Ignore");
        }
    }

    @Override
    public void onEnabledChanged(boolean lockOut)
    {
        this.lockedOut = lockOut;
        // A lock switches the activity to the music player; unlocking only stores the flag.
        if (lockOut) {
            activity.showMusicPlayer();
        }
    }

    public void setPower(boolean state) {
        // Sends the opposite of the given current state, so passing true, meaning on, sends off.
        climateSettings.sendSystemOn(!state);
    }

    public void onAutoToggle(boolean state){
        // Switches full auto on only when it is currently off; when it is already on nothing is
        // sent, so this never turns auto off.
        if(!state)
        climateSettings.sendFullAutocontrol(true);
        if(!state)
        { ClimateEvents.trackAutoMode(true); }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Undoes the listener registration made in initFromSettings.
        climateSettings.removeListener(this);
    }
}
