/*
 * Keeps one shared object that, after initialize has run, owns one instance of each audio-package
 * manager and a RemoteControlManager wired to all of them. getInstance creates the object lazily.
 * Every getter returns null until initialize has been called, and a second initialize call
 * replaces each manager with a new one. The BullymodeManager is built early because AudioManager,
 * HvacManager, ResManager and RemoteControlManager all receive that same instance. The
 * AppRatingManager, ResManager and SessionRecordHandler are reachable only through
 * RemoteControlManager, since no getter here returns them.
 */
package app.remote;

import application.HondaRemoteApplication;

import app.audio.AppRatingManager;
import app.audio.AudioManager;
import app.audio.BullymodeManager;
import app.audio.ConnectionMonitor;
import app.audio.ConnectivityManager;
import app.audio.HvacManager;
import app.audio.ManagementManager;
import app.audio.NavigationManager;
import app.audio.ResManager;
import app.audio.SessionRecordHandler;
import app.audio.SunshadeManager;
import app.listeners.ScoreListener;

public final class AppServiceLocator {
	/**
	 * Field names differ from the types they hold: for instance, connectionMonitor is the
	 * BullymodeManager and screenController is the AppRatingManager. The getters follow the field
	 * names, not the types.
	 */
	private BullymodeManager connectionMonitor;
	private AudioManager notificationController;
	private HvacManager climateController;
	private ResManager settingsController;
	private SunshadeManager contactsController;
	private ConnectionMonitor vehicleStatusMonitor;
	private NavigationManager phoneController;
	private ManagementManager navigationController;
	private SessionRecordHandler messageController;
	private ConnectivityManager radioController;
	private RemoteControlManager remoteControlManager;
	private ScoreListener screenController;

	private static AppServiceLocator instance = null;
	private static Object LOCK = new Object();

	private AppServiceLocator() {
	}

	public static AppServiceLocator getInstance() {
		// Creation happens under LOCK, so two threads making the first call at the same time get
		// the same object.
		synchronized (LOCK) {
			if (instance == null) {
				instance = new AppServiceLocator();
			}
		}
		return instance;
	}

	/**
	 * Every manager takes the application context, so the application object must already exist.
	 * RemoteControlManager is built last because its constructor needs the other eleven managers.
	 */
	public void initialize() {

		screenController = new AppRatingManager(HondaRemoteApplication.getAppContext());
		connectionMonitor = new BullymodeManager(HondaRemoteApplication.getAppContext());
		notificationController = new AudioManager(HondaRemoteApplication.getAppContext(), connectionMonitor);
		phoneController = new NavigationManager(HondaRemoteApplication.getAppContext());
		climateController = new HvacManager(HondaRemoteApplication.getAppContext(), connectionMonitor);
		settingsController = new ResManager(HondaRemoteApplication.getAppContext(), connectionMonitor);
		contactsController = new SunshadeManager(HondaRemoteApplication.getAppContext());
		vehicleStatusMonitor = new ConnectionMonitor(HondaRemoteApplication.getAppContext());
		navigationController = new ManagementManager(HondaRemoteApplication.getAppContext());
		messageController = new SessionRecordHandler(HondaRemoteApplication.getAppContext());
		radioController = new ConnectivityManager(HondaRemoteApplication.getAppContext());
		// Arguments follow the constructor's parameter order, not the field order here: the
		// SunshadeManager comes last, after the ConnectivityManager.
		remoteControlManager = new RemoteControlManager(HondaRemoteApplication.getAppContext(), screenController, connectionMonitor,
				notificationController, phoneController, climateController, settingsController, vehicleStatusMonitor,
				navigationController, messageController, radioController, contactsController);

	}

	/**
	 * Returns null until initialize has run.
	 */
	public BullymodeManager getConnectionMonitor() {
		return connectionMonitor;
	}

	public AudioManager getNotificationController() {
		return notificationController;
	}

	public NavigationManager getPhoneController() {
		return phoneController;
	}

	public HvacManager getClimateController() {
		return climateController;
	}

	public SunshadeManager getContactsController() {
		return contactsController;
	}

	public ConnectionMonitor getVehicleStatusMonitor() {
		return vehicleStatusMonitor;
	}

	public ManagementManager getNavigationController() {
		return navigationController;
	}

	public ConnectivityManager getRadioController() {
		return radioController;
	}

	public RemoteControlManager getRemoteControlManager() {
		return remoteControlManager;
	}
}
