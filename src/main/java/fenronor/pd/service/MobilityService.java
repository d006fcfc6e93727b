package fenronor.pd.service;

import fenronor.pd.service.camera.SpeedControl;
import fenronor.pd.service.data.GeneralData;
import fenronor.pd.service.data.ParkingData;
import fenronor.pd.service.data.PreferenceData;
import fenronor.pd.service.destination.DestinationCalc;
import fenronor.pd.service.server.UpdateTask;
import fenronor.pd.service.util.DeviceUUID;
import fenronor.pd.service.util.HomeOfficeClustering;
import fenronor.pd.service.util.ServerClient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.format.DateUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The parking-detection service. Every tick of its alarm (AlarmReceiver), and every early tick
 * that MobilityEstimation asks for, it hands the newest location, the accelerometer flags and the
 * phone's state to MainAlgorithm, stores the history, runs the alerts and saves its state. A
 * parking place that MainAlgorithm publishes is recorded in ParkingData and DestinationCalc.
 */
public class MobilityService extends Service implements SensorEventListener, DatabaseHandler.DatabaseHandlerCallback {

	public static final int DEBUG_LOGCAT_OUTPUT = 1;
	public static final int DEBUG_PARK_ALL_OVER = 2;

	/** Broadcast with the parking place (or the walking target) as EXTRA_LOCATION. */
	public static final String ACTION_PARKING_LOCATION = "fenronor.pd.service.PARKING_LOCATION";
	/** Broadcast with EXTRA_LOCATION (the car) and EXTRA_DESTINATION (where the user went). */
	public static final String ACTION_DESTINATION_LOCKED = "fenronor.pd.service.DESTINATION_LOCKED";
	public static final String EXTRA_LOCATION = "location";
	public static final String EXTRA_DESTINATION = "destination";
	/** Set by the "Find my car" shortcut (NavigateToCar) on its start of the service. */
	public static final String EXTRA_SHOW_CAR = "show_car";

	/** Settings: the servers' base address, the debug bits, the log and the sounds. */
	public static final String SETTINGS = "fenronor.pd.service.settings";
	public static final String SETTING_SERVER = "server_address";
	public static final String SETTING_DEBUG = "debug_mode";
	public static final String SETTING_LOGGING = "logging";
	public static final String SETTING_SOUND = "sound";

	private static final int RUN_INTERVAL_S = 15;
	private static final int MAYBE_PARK_BUFFER_SIZE = 60;
	private static final int SPOT_DISTANCE_M = 100;
	private static final int SERVER_TIMEOUT_MS = 30000;
	private static final String CAMERAS_FILE = "cameras.txt";
	private static final String USER_AGENT = "fenronor.pd.service";

	public static Context myContext;
	public static int mDebugMode = 0;
	public static int mExceptions = 0;
	public static String mExceptionStr = "";
	public static String serverUrl = "";

	private static MobilityService instance;
	private static boolean halfRunning = false;
	private static String halfScenario = "";
	private static long halfAlarmTime = 0;
	private static int locationsMainSize, locationsSecondarySize, userStateMainSize, userStateSecondarySize;
	private static long locationsSwapTime, userStateSwapTime;
	private static String accelerometerSamplesToday = "";
	private static boolean soundNotifications = false;
	private static final ArrayList<Location> maybeParkBuffer = new ArrayList<Location>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MainAlgorithm algorithm;
	private MobilityEstimation estimation;
	private AcclerometerLabelling labelling;
	private DatabaseHandler database;
	private GeneralData general;
	private PreferenceData preferenceData;
	private UIData uiData;
	private ParkingData parkingData;
	private LocationAlert locationAlert;
	private GeoFenceAlert geoFenceAlert;
	private SpeedControl speedControl;
	private LocationManager locationManager;
	private SensorManager sensorManager;
	private String deviceId;
	private boolean gpsRequested = false;
	private boolean inTick = false;
	private Location newGpsFix;
	private Location newNetworkFix;
	private Location lastFix;
	private double elevation = 0;
	private int lastReportedHour = -1;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			newGpsFix = location;
			synchronized (maybeParkBuffer) {
				maybeParkBuffer.add(location);
				if (maybeParkBuffer.size() > MAYBE_PARK_BUFFER_SIZE) {
					maybeParkBuffer.remove(0);
				}
			}
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final LocationListener networkListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			newNetworkFix = location;
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myContext = this;
		applySettings();
		deviceId = new DeviceUUID(this).getDeviceId();

		general = GeneralData.getInstance(this);
		general.ReadFromFile(this);
		loadCounters();
		preferenceData = new PreferenceData();
		preferenceData.loadFromString(general.getString("preferenceData", ""));
		uiData = new UIData();
		uiData.loadFromString(general.getString("uiData", ""));
		parkingData = new ParkingData();
		parkingData.ReadFromFile();
		labelling = new AcclerometerLabelling(this);
		labelling.loadFromPreferences(accelerometerSamplesToday);

		algorithm = new MainAlgorithm();
		algorithm.init();
		restoreAlgorithmState();
		estimation = new MobilityEstimation();
		estimation.init();
		database = new DatabaseHandler(this, this);
		locationAlert = new LocationAlert(this);
		geoFenceAlert = new GeoFenceAlert(this);
		speedControl = new SpeedControl(this, CAMERAS_FILE);
		restoreHALFState();
		instance = this;

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		Sensor pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if (pressure != null) {
			sensorManager.registerListener(this, pressure, SensorManager.SENSOR_DELAY_NORMAL);
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (getNetworkProviderExistAndEnabled() && hasLocationPermission()) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, RUN_INTERVAL_S * 1000L, 0, networkListener);
		}
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, "service created", algorithm.getState());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (halfRunning && System.currentTimeMillis() >= halfAlarmTime) {
			// HALF's alarm is due: it looks for a location before the tick reads it.
			HALFLocationProvider.getInstance().onGetLocationAlarm();
		}
		if (intent != null && intent.getBooleanExtra(EXTRA_SHOW_CAR, false)) {
			showCar();
		}
		runMainLoop(0);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		locationManager.removeUpdates(networkListener);
		setGps(false);
		HALFLocationProvider.getInstance().stopNotifications();
		cancelMainAlarm();
		forceSaveStateData();
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
			elevation = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]);
			return;
		}
		estimation.estimate(event.values[0], event.values[1], event.values[2]);
		// Driving samples are labelled 1 and walking ones 0; the rest are not collected.
		int label = algorithm.getState() == 1 ? 1 : estimation.getWalkState() == 1 ? 0 : -1;
		labelling.add(event.values[0], event.values[1], event.values[2], event.timestamp, label);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** The history tables were swapped: yesterday's locations go to the location-history server. */
	@Override
	public void onLocationDatabaseSwap() {
		final List<Location> history = database.getSecondaryLocationsHistory(locationsSecondarySize);
		if (history == null || history.isEmpty()) {
			return;
		}
		final StringBuilder data = new StringBuilder();
		for (Location loc : history) {
			data.append(loc.getTime()).append(',').append(loc.getLatitude()).append(',').append(loc.getLongitude())
					.append(',').append(loc.getAccuracy()).append(',').append(loc.getProvider()).append('\n');
		}
		sendInBackground(ServerClient.LOCATION_HISTORY_SERVER_ADDR, data.toString());
	}

	// ---------------------------------------------------------------- the main loop

	private void runMainLoop(int reason) {
		if (inTick) {
			return;
		}
		inTick = true;
		try {
			tick(reason);
		} finally {
			inTick = false;
		}
		scheduleMainAlarm();
	}

	private void tick(int reason) {
		Location fix = newGpsFix != null ? newGpsFix : newNetworkFix;
		Location halfFix = HALFLocationProvider.getInstance().getLastLocation();
		if (halfFix != null && (fix == null || halfFix.getTime() > fix.getTime()) && (lastFix == null || halfFix.getTime() > lastFix.getTime())) {
			fix = halfFix;
		}
		newGpsFix = null;
		newNetworkFix = null;
		int provider = fix == null ? 0 : LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 2;
		Location position = fix != null ? fix : lastFix;
		double lat = position == null ? -1000.0 : position.getLatitude();
		double lng = position == null ? -1000.0 : position.getLongitude();
		double altitude = position == null ? 0 : position.getAltitude();
		double speed = fix == null ? 0 : fix.getSpeed();
		float accuracy = fix == null ? 10000 : fix.getAccuracy();
		int stateBefore = algorithm.getState();
		boolean still = estimation.getMovement() == 0 && estimation.getSlightMovement() == 0;
		boolean screenOn = isScreenOn();

		algorithm.run(still, screenOn, false, isWifiConnceted(), estimation.getDriveState(), estimation.getWalkState(),
				estimation.getStepCount(), 0, lat, lng, altitude, speed, provider, 0, accuracy,
				estimation.getDriveState() == 1, (int) speed, fix, false, 0, 0, estimation.getAxisChangeDiffSum(),
				isOnPhone(), 0, false, getGpsProviderExistAndEnabled() ? 1 : 0, elevation, altitude, 0, 0, "",
				reason, estimation.getSumDrive(), halfScenario, 0, 0);

		int state = algorithm.getState();
		estimation.decMovement();
		estimation.decJumpMovement();
		estimation.decDriving();
		estimation.decSumDrive();
		estimation.decWalking();
		if (estimation.getAxisChangeDetected()) {
			estimation.gotAxisChangeDetected();
		}
		setGps(algorithm.getGpsControlCommand() == 1);
		if (HALFLocationProvider.getInstance().isProviderRunning()) {
			HALFLocationProvider.getInstance().setScreenOn(screenOn);
		}
		if (state != stateBefore) {
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, "state", stateBefore, state);
			if (state == 1) {
				endParking();
			}
		}

		if (fix != null) {
			lastFix = fix;
			Location stored = new Location(fix);
			Bundle extras = new Bundle();
			extras.putLong(DatabaseHandler.CLIENT_TIME_EXTRA, System.currentTimeMillis());
			stored.setExtras(extras);
			database.addLocations(Collections.singletonList(stored));
			locationsMainSize++;
			if (!locationAlert.isEmpty()) {
				locationAlert.run(0, true, false, false, false, false, fix, 0);
			}
			if (provider == 1 && fix.hasSpeed() && fix.getSpeed() > 0) {
				speedControl.checkAlert(this, lat, lng, (int) (fix.getSpeed() * 3.6), fix.hasBearing() ? (int) fix.getBearing() : -1, false);
			}
		}
		database.addUserState(new UserState("state=" + state + ";walk=" + estimation.getWalkState()
				+ ";drive=" + estimation.getDriveState() + ";still=" + still + ";provider=" + provider));
		userStateMainSize++;

		List<String> stations = scanStations();
		if (!geoFenceAlert.isEmpty()) {
			geoFenceAlert.run(stations);
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour != lastReportedHour && position != null && !stations.isEmpty()) {
			lastReportedHour = hour;
			HomeOfficeClustering.reportStationsPerHour(this, stations, hour, position);
		}
		if (!labelling.isEmpty() && getInternetConnectionStatus()) {
			sendInBackground(ServerClient.ACCELEROMETER_LABELING_SERVER_ADDR, labelling.getData());
		}

		uiData.setAlgorithmState(state);
		uiData.setAlgoStatus(algorithm.getStatus());
		uiData.setApproachStatusString(algorithm.getApproachStatus());
		uiData.setUndergroundStatusString(algorithm.getUndergroundParkingStatus());
		uiData.setParkingSpotLat(algorithm.getParkingSpotLat());
		uiData.setParkingSpotLong(algorithm.getParkingSpotLong());
		uiData.setParkingAccuracy(algorithm.getParkingAccuracy());
		uiData.setDistanceFromParkingSpot(algorithm.getDistanceFromCar());
		forceSaveStateData();
	}

	/** A parking place published by MainAlgorithm: kept in ParkingData and DestinationCalc. */
	private void recordParking(Location parking) {
		if (parkingData.getParkingDetected() && parkingData.getCurrentParkingStartTime() == parking.getTime()) {
			return;
		}
		int count = parkingData.getParkingPlaceCounter();
		int index = -1;
		ParkingDB.ParkingPlaceData data = new ParkingDB.ParkingPlaceData();
		float[] distance = new float[1];
		for (int i = 0; i < count && index < 0; i++) {
			parkingData.getParkingData(i, data);
			Location.distanceBetween(data.PatkingLat, data.PatkingLong, parking.getLatitude(), parking.getLongitude(), distance);
			if (distance[0] <= SPOT_DISTANCE_M) {
				index = i;
			}
		}
		if (index < 0) {
			index = count;
			data = new ParkingDB.ParkingPlaceData();
			data.PatkingLat = (float) parking.getLatitude();
			data.PatkingLong = (float) parking.getLongitude();
			parkingData.setParkingPlaceCounter(count + 1);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(parking.getTime());
		data.TotalParkingsAtThisSpot++;
		data.DayOfParkingAtThisSpot[c.get(Calendar.DAY_OF_WEEK) - 1]++;
		data.HourOfParkingAtThisSpot[c.get(Calendar.HOUR_OF_DAY)]++;
		data.CurrentParkingStartTime = parking.getTime();
		data.CurrentParkingStartHour = c.get(Calendar.HOUR_OF_DAY);
		parkingData.setParkingData(data, index);
		parkingData.setCurrentParkingIndex(index);
		parkingData.setCurrentParkingStartTime(parking.getTime());
		parkingData.setCurrentParkingStartHour(data.CurrentParkingStartHour);
		parkingData.setParkingDetected(true);
		parkingData.SaveToFile();
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, "parking recorded", index, parking.getLatitude(), parking.getLongitude());

		final int latE6 = (int) (parking.getLatitude() * 1e6);
		final int lonE6 = (int) (parking.getLongitude() * 1e6);
		final Timestamp time = new Timestamp(parking.getTime());
		new Thread(new Runnable() {
			@Override
			public void run() {
				DestinationCalc.getInstance(deviceId, myContext).addParkingEvent(latE6, lonE6, time, myContext);
			}
		}).start();
	}

	/** The car drives off: the length of the stay (in hours, 0 to 9) is counted at its spot. */
	private void endParking() {
		if (!parkingData.getParkingDetected()) {
			return;
		}
		int index = parkingData.getCurrentParkingIndex();
		ParkingDB.ParkingPlaceData data = parkingData.getParkingData(index, new ParkingDB.ParkingPlaceData());
		long hours = (System.currentTimeMillis() - parkingData.getCurrentParkingStartTime()) / DateUtils.HOUR_IN_MILLIS;
		data.LengthOfParkingAtThisSpot[(int) Math.min(Math.max(hours, 0), data.LengthOfParkingAtThisSpot.length - 1)]++;
		parkingData.setParkingData(data, index);
		parkingData.setParkingDetected(false);
		parkingData.SaveToFile();
	}

	/** The user asks for the car: open a map at it, or say that no place is known. */
	private void showCar() {
		if (algorithm.getState() >= 3 && algorithm.getParkingSpotLat() != -1000.0) {
			Uri uri = Uri.parse("geo:0,0?q=" + algorithm.getParkingSpotLat() + "," + algorithm.getParkingSpotLong());
			Intent map = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (map.resolveActivity(getPackageManager()) != null) {
				startActivity(map);
				return;
			}
		}
		startActivity(new Intent(this, NoParkingMessage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	// ---------------------------------------------------------------- helpers

	private void applySettings() {
		SharedPreferences settings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		mDebugMode = settings.getInt(SETTING_DEBUG, 0);
		soundNotifications = settings.getBoolean(SETTING_SOUND, false);
		serverUrl = settings.getString(SETTING_SERVER, getString(getResourseIdByName(getPackageName(), "string", "pd_server_address")));
		ServerClient.setPARKING_SERVER_ADDR(serverUrl + "parking/");
		ServerClient.setKEEP_ALIVE_ADDR(serverUrl + "keepalive/");
		ServerClient.setTRAFFIC_SERVER_ADDR(serverUrl + "traffic/");
		ServerClient.setWIFI_STATIONARY_ADDR(serverUrl + "wifi/");
		ServerClient.setLOCATION_HISTORY_SERVER_ADDR(serverUrl + "history/");
		ServerClient.setCALENDAR_LOCATION_SERVER_ADDR(serverUrl + "calendar/");
		ServerClient.setACCELEROMETER_LABELING_SERVER_ADDR(serverUrl + "accelerometer/");

		boolean logging = settings.getBoolean(SETTING_LOGGING, false);
		NotificationLogManager log = NotificationLogManager.getInstance();
		log.init("pd_log.txt", "/fenronor.pd");
		List<ServiceLoggingSettings> types = new ArrayList<ServiceLoggingSettings>();
		for (ServiceLoggingSettings.LogType type : ServiceLoggingSettings.LogType.values()) {
			types.add(new ServiceLoggingSettings(type));
		}
		log.setSettings(types);
		log.setGeneralNotificationsState(logging);
		log.setAlgorithmStateChange(logging);
		log.setWifiStateChange(logging);
		log.setAccelerometerChange(logging);
		log.setHalfNotificationsState(logging);
		log.setEnabled(logging);
	}

	private void restoreAlgorithmState() {
		if (!general.getBoolean("stateSaved", false)) {
			return;
		}
		algorithm.set_state(preferenceData.getDataStateVarsAlgorithmState(), preferenceData.getDataStateVarsLastAlgorithmState(),
				(float) preferenceData.getDataStateVarsParkingSpotLat(), (float) preferenceData.getDataStateVarsParkingSpotLong(),
				0, 0, preferenceData.getDataStateVarsParkingStored(), preferenceData.getDataStateVarsParkingTime(),
				preferenceData.getDataStateVarsMaxDistanceFromCar(), preferenceData.getDataStateVarsWalkingWasDetected(),
				preferenceData.getDataStateVarsLastKnownDistanceFromCar(), general.getInt("networkDistance", -1), 0,
				general.getBoolean("drivingDistanceEnabled", false), general.getLong("drivingDistance", 0),
				general.getInt("parkingAccuracy", 0), general.getLong("lockTime", -1),
				general.getDouble("parkingAltitude", 0), general.getDouble("parkingElevation", 0),
				general.getLong("maybeParkTime", 0), general.getBoolean("walkingAfterMaybePark", false), general.getDouble("parkingLocationAltitude", 0));
	}

	private void restoreHALFState() {
		if (halfRunning) {
			HALFLocationProvider.getInstance().loadHALFState(halfScenario, true, null, null, 0, general.getLong("halfStartTime", 0),
					0L, null, null, null, 0, "", 0);
			HALFLocationProvider.getInstance().restartAlarm();
		}
	}

	private void loadCounters() {
		locationsMainSize = general.getInt("locationsMainSize", 0);
		locationsSecondarySize = general.getInt("locationsSecondarySize", 0);
		userStateMainSize = general.getInt("userStateMainSize", 0);
		userStateSecondarySize = general.getInt("userStateSecondarySize", 0);
		locationsSwapTime = general.getLong("locationsSwapTime", 0);
		userStateSwapTime = general.getLong("userStateSwapTime", 0);
		halfRunning = general.getBoolean("halfRunning", false);
		halfScenario = general.getString("halfScenario", "");
		halfAlarmTime = general.getLong("halfAlarmTime", 0);
		accelerometerSamplesToday = general.getString("accelerometerSamples", "");
	}

	private void saveState() {
		preferenceData.setDataStateVarsAlgorithmState(algorithm.getState());
		preferenceData.setDataStateVarsLastAlgorithmState(algorithm.getState());
		preferenceData.setDataStateVarsParkingSpotLat(algorithm.getParkingSpotLat());
		preferenceData.setDataStateVarsParkingSpotLong(algorithm.getParkingSpotLong());
		preferenceData.setDataStateVarsParkingTime(algorithm.getParkingTime());
		preferenceData.setDataStateVarsParkingStored(algorithm.getParkingStored());
		preferenceData.setDataStateVarsMaxDistanceFromCar(algorithm.getMaxDistanceFromCar());
		preferenceData.setDataStateVarsWalkingWasDetected(algorithm.getWalkingWasDetected());
		preferenceData.setDataStateVarsLastKnownDistanceFromCar(algorithm.getLastKnownDistanceFromCar());
		preferenceData.setDataStateVarsTotalOnTime(algorithm.getTotalOnTime());
		preferenceData.setDataStateVarsTotalGpsTime(algorithm.getTotalGpsOnTime());
		preferenceData.setDataLastActivityTime(System.currentTimeMillis());
		general.setString("preferenceData", preferenceData.saveToString());
		general.setString("uiData", uiData.saveToString());
		general.setBoolean("stateSaved", true);
		general.setInt("networkDistance", algorithm.getLastKnownNetworkDistanceFromCar());
		general.setBoolean("drivingDistanceEnabled", algorithm.drivingDistanceEnabled);
		general.setLong("drivingDistance", algorithm.getDrivingDistance());
		general.setInt("parkingAccuracy", algorithm.getParkingAccuracy());
		general.setLong("lockTime", algorithm.getLockTime());
		general.setDouble("parkingAltitude", algorithm.getParkingAltitude());
		general.setDouble("parkingElevation", algorithm.getParkingElevation());
		general.setLong("maybeParkTime", algorithm.getMaybeParkFitstLocationTime());
		general.setBoolean("walkingAfterMaybePark", algorithm.isWalkingDetectedFirstTimeAfterMaybePark());
		general.setDouble("parkingLocationAltitude", algorithm.getParkingLocationAltitude());
	}

	private void saveCounters() {
		general.setInt("locationsMainSize", locationsMainSize);
		general.setInt("locationsSecondarySize", locationsSecondarySize);
		general.setInt("userStateMainSize", userStateMainSize);
		general.setInt("userStateSecondarySize", userStateSecondarySize);
		general.setLong("locationsSwapTime", locationsSwapTime);
		general.setLong("userStateSwapTime", userStateSwapTime);
		general.setBoolean("halfRunning", halfRunning);
		general.setString("halfScenario", halfScenario);
		general.setLong("halfAlarmTime", halfAlarmTime);
		general.setLong("halfStartTime", HALFLocationProvider.getInstance().getHALFStartTime());
		general.setString("accelerometerSamples", accelerometerSamplesToday);
	}

	private void setGps(boolean on) {
		if (on == gpsRequested || locationManager == null) {
			return;
		}
		if (on) {
			if (!getGpsProviderExistAndEnabled() || !hasLocationPermission()) {
				return;
			}
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, gpsListener);
		} else {
			locationManager.removeUpdates(gpsListener);
		}
		gpsRequested = on;
	}

	private PendingIntent mainAlarmIntent() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		return PendingIntent.getBroadcast(this, 1234567, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void scheduleMainAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RUN_INTERVAL_S * 1000L, mainAlarmIntent());
	}

	private void cancelMainAlarm() {
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(mainAlarmIntent());
	}

	private List<String> scanStations() {
		List<String> stations = new ArrayList<String>();
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			List<ScanResult> results = wifi == null ? null : wifi.getScanResults();
			if (results != null) {
				for (ScanResult result : results) {
					stations.add(result.BSSID);
				}
			}
		} catch (SecurityException e) {
			// No wifi permission: no stations.
		}
		return stations;
	}

	private boolean hasLocationPermission() {
		return checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isScreenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isInteractive();
	}

	private boolean isOnPhone() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return audio != null && audio.getMode() == AudioManager.MODE_IN_CALL;
	}

	/** Posts the data to the server at the address, away from the main thread. */
	private void sendInBackground(final String address, final String data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerClient.postDataToServer(myContext, address, data, deviceId, USER_AGENT, SERVER_TIMEOUT_MS);
			}
		}).start();
	}

	// ---------------------------------------------------------------- the members the other classes call

	/** Sends one log line, built by UpdateTask for this device, to the server. */
	public static void SendLogToServer(String msg) {
		if (myContext == null) {
			return;
		}
		final UpdateTask task = new UpdateTask(new DeviceUUID(myContext).getDeviceId(), serverUrl);
		task.setValue(msg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.run();
				ServerClient.getDataFromServer(serverUrl + "log/", task.getResult(), USER_AGENT, SERVER_TIMEOUT_MS);
			}
		}).start();
	}

	public static int getResourseIdByName(String packageName, String type, String name) {
		return myContext.getResources().getIdentifier(name, type, packageName);
	}

	public static void playSound(int tone) {
		new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(tone, 200);
	}

	public static boolean getSoundNotificationStatus() {
		return soundNotifications;
	}

	/** An early tick, on the main thread. */
	public static void startMainLoop(final int reason) {
		final MobilityService service = instance;
		if (service != null) {
			service.handler.post(new Runnable() {
				@Override
				public void run() {
					service.runMainLoop(reason);
				}
			});
		}
	}

	public static int getAlgorithmState() {
		return instance == null ? 0 : instance.algorithm.getState();
	}

	public static void forceSaveStateData() {
		MobilityService service = instance;
		if (service == null) {
			return;
		}
		service.saveState();
		service.saveCounters();
		service.general.SaveToFile(service);
	}

	public static void setAcclelerometerSamplesCollectedToday(String state) {
		accelerometerSamplesToday = state;
	}

	public static ArrayList<Location> getMaybeParkBuffer() {
		synchronized (maybeParkBuffer) {
			return new ArrayList<Location>(maybeParkBuffer);
		}
	}

	/** MainAlgorithm publishes the parking place, or the place the user walked to. */
	public static void sendUpdateLocationIntent(Location location) {
		MobilityService service = instance;
		if (service == null) {
			return;
		}
		if (location.getLatitude() == service.algorithm.getParkingSpotLat() && location.getLongitude() == service.algorithm.getParkingSpotLong()) {
			service.recordParking(location);
		}
		service.sendBroadcast(new Intent(ACTION_PARKING_LOCATION).setPackage(service.getPackageName()).putExtra(EXTRA_LOCATION, location));
	}

	public static void sendDestinationLockedIntent(Location parking, Location destination) {
		if (myContext != null) {
			myContext.sendBroadcast(new Intent(ACTION_DESTINATION_LOCKED).setPackage(myContext.getPackageName())
					.putExtra(EXTRA_LOCATION, parking).putExtra(EXTRA_DESTINATION, destination));
		}
	}

	public static boolean isConnectedToCharger() {
		if (myContext == null) {
			return false;
		}
		Intent battery = myContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	public static boolean getInternetConnectionStatus() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnceted() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork() {
		if (myContext == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Whether the wifi this phone is on is a portable hotspot (Android reports those as metered). */
	public static boolean isConnectedToPortableHotspot() {
		if (!isWifiConnceted()) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.isActiveNetworkMetered();
	}

	/** Driving while connected to wifi happens only on a hotspot. */
	public static boolean DrivingDuringWifiConnection() {
		return isConnectedToPortableHotspot();
	}

	public static boolean getGpsProviderExistAndEnabled() {
		return providerEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean getNetworkProviderExistAndEnabled() {
		return providerEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private static boolean providerEnabled(String name) {
		if (myContext == null) {
			return false;
		}
		LocationManager lm = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.getAllProviders().contains(name) && lm.isProviderEnabled(name);
	}

	public static boolean isHALFRunning() {
		return halfRunning;
	}

	public static void setHALFRunning(boolean running) {
		halfRunning = running;
	}

	public static String getHALFScenario() {
		return halfScenario;
	}

	public static void setHALFScenario(String scenario) {
		halfScenario = scenario == null ? "" : scenario;
	}

	public static long getHALFAlarmTime() {
		return halfAlarmTime;
	}

	public static void setHALFAlarmTime(long time) {
		halfAlarmTime = time;
	}

	public static int getLocationsHistoryMainTableSize() {
		return locationsMainSize;
	}

	public static void setLocationsHistoryMainTableSize(int size) {
		locationsMainSize = size;
	}

	public static int getLocationsHistorySecondaryTableSize() {
		return locationsSecondarySize;
	}

	public static void setLocationsHistorySecondaryTableSize(int size) {
		locationsSecondarySize = size;
	}

	public static int getUserStateHistoryMainTableSize() {
		return userStateMainSize;
	}

	public static void setUserStateHistoryMainTableSize(int size) {
		userStateMainSize = size;
	}

	public static int getUserStateHistorySecondaryTableSize() {
		return userStateSecondarySize;
	}

	public static void setUserStateHistorySecondaryTableSize(int size) {
		userStateSecondarySize = size;
	}

	public static long getLastTimeLocationsHistoryTableWasSwapped() {
		return locationsSwapTime;
	}

	public static void setLastTimeLocationsHistoryTableWasSwapped(long time) {
		locationsSwapTime = time;
	}

	public static long getLastTimeUserStateHistoryTableWasSwapped() {
		return userStateSwapTime;
	}

	public static void setLastTimeUserStateHistoryTableWasSwapped(long time) {
		userStateSwapTime = time;
	}

	/** The history tables were dropped: their counters start again. */
	public static void resetHistoryTables() {
		locationsMainSize = 0;
		locationsSecondarySize = 0;
		userStateMainSize = 0;
		userStateSecondarySize = 0;
		locationsSwapTime = 0;
		userStateSwapTime = 0;
	}
}
