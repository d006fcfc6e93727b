/*
 * Keeps one shared location-sampling state machine. An RTC wakeup alarm triggers it. It tries to
 * accept a recent, accurate enough fix and otherwise asks the LocationManager for live GPS and
 * network updates until a fix qualifies or a timeout passes. startNotifications resets the state
 * and sets the screen and walking indices, then runs the first alarm. Each later alarm goes
 * through onGetLocationAlarm, which re-arms itself and calls checkLocationAndNotify, while
 * listener callbacks call the same check under syncLocationMessages. The alarm interval is the sum
 * of a screen-state interval and a walking-state interval, and a change of either state shifts the
 * pending alarm. Strings passed to system services, logs and intents are produced by decodeString
 * from a static byte table.
 */
package fenronor.pd.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import fenronor.pd.service.ServiceLoggingSettings.LogType;

/**
 * One process-wide instance, obtained through getInstance, holds all of this state; public fields
 * and setters let other code read and overwrite it between alarms.
 */
public class HALFLocationProvider {

	/** Intent action name for the HALF **/
	public static final String CUSTOM_INTENT_HALF = "fenronor.pd.service.MobilityService.half";
	
	/**
	 * Candidate fix under test by tryPickLastLocation; filled by setLastLocation,
	 * findLastKnownLocation or loadHALFState, and overwritten with null when no provider has a
	 * last known fix.
	 */
	private Location lastLocation;

	/** the singleton instance **/
	private static HALFLocationProvider instance = null;
	
	/**
	 * movedSinceLastAlarm is rewritten on each accepted fix, and wasTimeout is set when repeated
	 * timeouts start the service; startNotifications replaces the object and resetInfo clears it
	 * in place.
	 */
	public HALFResponse lastHALFResponse = new HALFResponse(null, false, false);
	
	public String Scenario = "";
	
	// Providers, managers and listeners.
	private LocationManager locationManager = null;
	private AlarmManager alarmManager = null;
	private String stopReason = "";

	private double currentBurometerElevation = 0;
	/**
	 * Snapshot of currentBurometerElevation taken when a fix is accepted in the one scenario
	 * matched in tryPickLastLocation, so callers can compare the elevation change since then.
	 */
	private double barometerElevationForGoodEnoughLocation = 0;
	
	private Location lastGoodTargetLocation = null;

	private Location firstPickedLocation = null;
	
	private Location lastGoodEnoughLocation;
	
	/**
	 * Wall-clock milliseconds of the first accepted fix since the last resetInfo; zero means none
	 * yet, which keeps timeouts from starting the service.
	 */
	private long firstPickedLocationTime = 0;
	
	private boolean hasFirstPick = false;
	
	private long lastWalkingDetectedTime = 0;
	private long halfStartTime = 0;
	private long halfFullActivationTime = 0;
	
	/**
	 * Consecutive listener timeouts; cleared only when a fix is accepted, by resetInfo, or through
	 * the setter.
	 */
	private int locationTimeoutCounter = 0;

	// ---------------------------------------------------------------------------------
	// Defaults; the interval arrays are replaced by startNotifications() when the HALF
	// is activated
	// ---------------------------------------------------------------------------------
	private int timeoutSeconds = 15;
	private int maxAccuracy = 50;
	private int minMoveDistance = 5;
	private int nonWalkingIntervalDefault = 120;
	private int walkingIntervalDefault = 60;
	private int screenOffIntervalDefault = 0;
	private int screenOnIntervalDefault = 60;
	/**
	 * With 1 second, a fix counts as fresh only when its Location time is within 1000 ms of the
	 * current wall clock.
	 */
	private int maxLocationAgeSeconds = 1;
	private int sampleCount = 1;
	private int unusedIntervalDefault = 60;
	/**
	 * This array is indexed by walkingState and screenStateIntervals by screenOnState. Both copy
	 * the default ints at construction, so changing those ints later has no effect, and
	 * startNotifications overwrites both entries.
	 */
	private int[] walkingStateIntervals = new int[] {nonWalkingIntervalDefault, walkingIntervalDefault};
	private int[] screenStateIntervals = new int[] {screenOffIntervalDefault, screenOnIntervalDefault};
	/**
	 * Last accepted fix and the reference point for the moved check; resetInfo clears it, so the
	 * first fix of an activation never counts as moved.
	 */
	private Location previousLocation = null;
	
	private boolean providerRunning = false;
	/**
	 * Wall-clock time of the latest startLocationUpdates call, which opens the timeout window;
	 * every call refreshes it even if listeners were already registered.
	 */
	private long lastUpdateRequestTime = 0;
	
	// -----------------------
	// HALF internal variables
	// -----------------------
	private int screenOnState = 0;
	/**
	 * screenOnState and walkingState hold only 0 or 1 so they can index the interval arrays
	 * directly.
	 */
	private int walkingState = 0;
	private long lastAlarmCheckTime = 0;
	/**
	 * Set from SystemClock.elapsedRealtime in the GPS listener, so it counts from boot and must
	 * not be compared with System.currentTimeMillis values.
	 */
	private long lastGpsLocationTime = 0;
	private int currentAlarmIntervalSeconds = 0;
	/**
	 * True between startLocationUpdates and stopLocationUpdates; it prevents double registration
	 * and makes setLastLocation ignore outside fixes while live updates run.
	 */
	private boolean locationUpdatesRequested = false;
	private boolean activateAllStopConditions = false;
	/**
	 * Set when walking stops while the provider runs; resetInfo also sets it true.
	 */
	private boolean stopDetectedWhileFullyActive = false;

	private boolean gpsFixed = false;
	private boolean gpsProviderEnabled = false;
	private boolean networkProviderEnabled = false;
	
	private LocationListener networkLocationListener = null;
	private LocationListener gpsLocationListener = null;
	
	private Location locationAt5MinutesAgo = null;
	private Location locationAt3MinutesAgo = null;
	
	/**
	 * Needs MobilityService.myContext, since it fetches Android system services.
	 */
	private HALFLocationProvider() {
		// If MobilityService.myContext is null, the getSystemService calls below throw
		// NullPointerException and no instance is created.
		this.screenOnState = 0;
		this.walkingState = 0;
		this.gpsFixed = false;
		this.lastLocation = null;
	
		// - for use by other HALF functions, initialize the android related objects
		locationManager = (LocationManager)MobilityService.myContext.getSystemService(decodeString(bytes[281], bytes[43], bytes[145]));
		
		// Get the Alarm Manager.
		alarmManager = (AlarmManager) MobilityService.myContext.getSystemService(decodeString(313, bytes[33], bytes[709]));
		
		// Listeners are built once and reused, so removeUpdates in stopLocationUpdates receives
		// the same objects that were registered.
		createLocationListeners();
	}

	public void startNotifications(int screenOnDefault, int screenOffDefault, int walkingDefault, int nonWalkingDefault, String scenario, boolean screenOn, boolean walking){
		
		this.lastHALFResponse = new HALFResponse(null, false, false);
		// resetInfo sets providerRunning false, so the setScreenOn and setWalking calls below
		// update the state indices without rescheduling any alarm.
		this.resetInfo(scenario);
		setScreenOn(screenOn);
		setWalking(walking);
		activateAllStopConditions = false;
		// Walking at start activates all stop conditions at once, which also stamps the
		// full-activation time and forces MobilityService to save state.
		if (walking) {
			this.setActivateAllStopConditions(true);
		}

		screenStateIntervals[0] = screenOffDefault;
		screenStateIntervals[1] = screenOnDefault;
		
		walkingStateIntervals[0] = nonWalkingDefault;
		walkingStateIntervals[1] = walkingDefault;
		
		Scenario = scenario;
		halfStartTime = System.currentTimeMillis();
		// Recomputed here because setScreenOn and setWalking above ran against the old arrays.
		// Example: screen off with screenOffDefault 0, not walking with nonWalkingDefault 120,
		// gives 0 + 120 = 120 seconds.
		currentAlarmIntervalSeconds = screenStateIntervals[screenOnState] + walkingStateIntervals[walkingState];
		this.setIsProviderRunning(true);
		NotificationLogManager.getInstance().log(LogType.HALF, decodeString(483, bytes[130], -bytes[4]));

		MobilityService.setHALFRunning(true);
		MobilityService.setHALFScenario(scenario);
		// Runs the first check right away instead of waiting a full interval; this also arms the
		// next alarm.
		onGetLocationAlarm();
		
	}
	
	
	public void stopNotifications(){
		// Acts only while running, so repeat calls do nothing; the alarm is cancelled before live
		// updates are removed.
		if (providerRunning) {
			scheduleAlarm(0);
			stopLocationUpdates();
			this.setIsProviderRunning(false);

			MobilityService.setHALFRunning(false);
			MobilityService.setHALFScenario("");
			NotificationLogManager.getInstance().log(LogType.HALF, decodeString(bytes[393], bytes[57], -bytes[4]));
		}
	}
	
	
	/**
	 * Returns singleton
	 */
	public static HALFLocationProvider getInstance() {
		// Created lazily without locking; the first caller builds the instance and all callers
		// share its state.
		if (instance == null) {
			instance = new HALFLocationProvider();
		}
		return instance;
	}
	

	/**
	 * Re-arms the next alarm before checking, so the chain continues whether or not a fix is
	 * found. A true result means a held or last known fix was accepted; on this path
	 * checkLocationAndNotify does not start the service, so the caller acts on the return value.
	 * Otherwise live updates are requested and the listeners take over.
	 */
	public boolean onGetLocationAlarm() {
		scheduleAlarm(currentAlarmIntervalSeconds);
		lastAlarmCheckTime = System.currentTimeMillis();
		this.setIsProviderRunning(true);
		if (checkLocationAndNotify(true)) {
			return true;
		} else {
			startLocationUpdates();
			return false;
		}
	}
	
	private boolean tryPickLastLocation() {
		boolean res = false;
		
		// A fix is accepted only if it is no older than maxLocationAgeSeconds and its accuracy is
		// at most maxAccuracy metres. With the defaults, a fix 800 ms old at 30 m passes, while
		// one 3 s old or at 65 m fails.
		if (lastLocation != null && lastLocation.getTime() >= System.currentTimeMillis() - maxLocationAgeSeconds * 1000 && lastLocation.getAccuracy() <= maxAccuracy) {
		
			// Only the first accepted fix after resetInfo is recorded, together with its pick
			// time.
			if (firstPickedLocation == null) {
				firstPickedLocation = lastLocation;
				firstPickedLocationTime = System.currentTimeMillis();
				hasFirstPick = true;
				NotificationLogManager.getInstance().log(LogType.HALF, decodeString(169, bytes[54], bytes[43]), decodeString(bytes[33], bytes[66], bytes[35]), firstPickedLocation.getLatitude(), decodeString(458, bytes[37], bytes[35]), firstPickedLocation.getLongitude(), decodeString(320, bytes[43], bytes[66]), firstPickedLocation.getAccuracy(), decodeString(145, bytes[16], bytes[218]), (System.currentTimeMillis() - firstPickedLocation.getTime())/1000L);
				String provider = firstPickedLocation.getProvider();
				String providerName = provider == null ? decodeString(618, bytes[37], bytes[194]) : provider;
				NotificationLogManager.getInstance().log(LogType.GENERAL, decodeString(628, bytes[13], bytes[66]), decodeString(547, bytes[66], bytes[145]), firstPickedLocation.getLatitude(), decodeString(346, bytes[37], bytes[145]), firstPickedLocation.getLongitude(), decodeString(635, bytes[43], bytes[709]), firstPickedLocation.getAccuracy(), decodeString(bytes[16], bytes[37], bytes[415]), firstPickedLocation.getTime(), decodeString(443, bytes[23], bytes[709]), 2, decodeString(257, bytes[10], bytes[145]), providerName, decodeString(593, bytes[112], bytes[656]), decodeString(596, bytes[37], bytes[27]), decodeString(507, bytes[16], bytes[88]), 1, decodeString(435, bytes[6], bytes[88]), 0);
			}
			
			// Moved means more than minMoveDistance metres from the previous accepted fix; with 5
			// m, a shift of 7 m sets the flag and one of 4 m clears it.
			if (previousLocation != null && lastLocation.distanceTo(previousLocation) > minMoveDistance) {
				lastHALFResponse.movedSinceLastAlarm = true;
			} else {
				lastHALFResponse.movedSinceLastAlarm = false;
			}
			previousLocation = lastLocation;
			// The 3- and 5-minute slots are seeded only when empty; other code replaces them
			// through the setters.
			if (locationAt5MinutesAgo == null) {
				locationAt5MinutesAgo = lastLocation;
			}
			if (locationAt3MinutesAgo == null) {
				locationAt3MinutesAgo = lastLocation;
			}
			lastGoodEnoughLocation = lastLocation;
			// Only in this one scenario does an accepted fix become the target location and freeze
			// the barometer elevation.
			if (Scenario.equalsIgnoreCase(decodeString(380, bytes[130], bytes[40]))) {
				lastGoodTargetLocation = lastLocation;
				barometerElevationForGoodEnoughLocation = currentBurometerElevation;
			}

			NotificationLogManager.getInstance().log(LogType.HALF, decodeString(545, bytes[69], bytes[656]), decodeString(bytes[84], bytes[43], bytes[634]), decodeString(455, bytes[37], bytes[415]), decodeString(bytes[33], bytes[66], bytes[35]), lastLocation.getLatitude(), decodeString(491, bytes[23], bytes[35]), lastLocation.getLongitude(), decodeString(320, bytes[43], bytes[66]), lastLocation.getAccuracy(), decodeString(145, bytes[16], bytes[218]), System.currentTimeMillis() - lastLocation.getTime());
			
			// Any accepted fix ends a run of timeouts.
			locationTimeoutCounter = 0;
			res = true;
			
		} else {
			// A rejected fix is only logged; lastLocation keeps it.
			if (lastLocation != null) {
				NotificationLogManager.getInstance().log(LogType.HALF, decodeString(545, bytes[69], bytes[656]), decodeString(bytes[84], bytes[43], bytes[634]), decodeString(242, bytes[33], -bytes[79]), decodeString(bytes[33], bytes[66], bytes[35]), lastLocation.getLatitude(), decodeString(491, bytes[23], bytes[35]), lastLocation.getLongitude(), decodeString(320, bytes[43], bytes[66]), lastLocation.getAccuracy(), decodeString(145, bytes[16], bytes[218]), System.currentTimeMillis() - lastLocation.getTime());
			} else {
				NotificationLogManager.getInstance().log(LogType.HALF, decodeString(545, bytes[69], bytes[656]), decodeString(bytes[84], bytes[43], bytes[634]), decodeString(242, bytes[33], -bytes[79]), decodeString(615, bytes[69], bytes[145]));
			}
		}
		
		return res;
	}
	
	/**
	 * Restores persisted fields without arming alarms, registering listeners or touching the
	 * screen and walking states. lastTimeGPSLocationWasDetected is unboxed, so passing null throws
	 * NullPointerException.
	 */
	public void loadHALFState(String scenario, boolean isProviderRunning, Location firstPickedLocation, Location 
			lastLocation,long lastWalkingDetectedTime, long halfStartTime, Long lastTimeGPSLocationWasDetected, Location locationAt3MinutesAgo, 
			Location locationAt5MinutesAgo, Location lastGoodTargetLocation, int locationTimeoutCounter, String stopReason, double prevElevationWhenGoodEnoughLocationWasDetected) {
		
		this.Scenario = scenario;
		this.providerRunning = isProviderRunning;
 		this.firstPickedLocation = firstPickedLocation; 
		this.lastLocation = lastLocation;
		this.lastWalkingDetectedTime = lastWalkingDetectedTime;
		this.halfStartTime = halfStartTime;
		this.lastGpsLocationTime = lastTimeGPSLocationWasDetected;
		this.locationAt3MinutesAgo = locationAt3MinutesAgo;
		this.locationAt5MinutesAgo = locationAt5MinutesAgo;
		this.lastGoodTargetLocation = lastGoodTargetLocation;
		this.locationTimeoutCounter = locationTimeoutCounter;
		this.stopReason = stopReason;
		this.barometerElevationForGoodEnoughLocation = prevElevationWhenGoodEnoughLocationWasDetected;
	}
	
	public void notifyHALFAlarm() {
	}
	
	/**
	 * Returns the current screen-on state
	 */
	public boolean isScreenOn() {
		
		return screenOnState == 1;
	}
	
	public boolean isWalking() {
		return walkingState == 1;
	}

	/**
	 * Returns the last location seen by the HALF.
	 */
	public Location getLastLocation() {
		return lastLocation;
	}
	
	public Location getFirstPickedLocation() {
		return firstPickedLocation;
	}
	
	public boolean isGPSFixed() {
		return gpsFixed;
	}
	
	/**
	 * Sets the screen-on state
	 */
	public void setScreenOn(boolean value) {
		// Acts only on a real change, so repeated calls neither log nor move the alarm.
		if (screenOnState != (value ? 1 : 0)) {
			screenOnState = (value ? 1 : 0);
			NotificationLogManager.getInstance().log(LogType.HALF, decodeString(267, bytes[13], bytes[643]), decodeString(570, bytes[43], bytes[643]), value);
			recalculateAlarm();
		}
	}

	public void setWalking(boolean value) {
		// Same change-only rule; the walking time is stamped when walking starts and zeroed when
		// it stops.
		if (walkingState != (value ? 1 : 0)) {
			walkingState = (value ? 1 : 0);
			if (value) {
				lastWalkingDetectedTime = System.currentTimeMillis();
			} else {
				lastWalkingDetectedTime = 0;
				if (providerRunning) {
					stopDetectedWhileFullyActive = true;
				}
			}
			NotificationLogManager.getInstance().log(LogType.HALF, decodeString(309, bytes[27], bytes[643]), decodeString(343, bytes[23], bytes[88]), value);
			recalculateAlarm();
		}
	}

	/**
	 * Shifts the pending alarm by the interval change, measured from the stored next alarm time,
	 * instead of restarting the full interval.
	 */
	private void recalculateAlarm() {
		
		long currentTime = System.currentTimeMillis();
		int oldInterval = currentAlarmIntervalSeconds;
		currentAlarmIntervalSeconds = screenStateIntervals[screenOnState] + walkingStateIntervals[walkingState];
		if (providerRunning) {
			int currentIntervalSeconds;
			// Example: the old interval is 60 + 60 = 120 s. The screen turns off with screenOff 0,
			// so the new interval is 0 + 60 = 60 s and the change is -60. If the alarm is due in
			// 90 s, it moves to 90 - 60 = 30 s.
			int changeInterval = (currentAlarmIntervalSeconds - oldInterval);
			long nextAlarmTime = MobilityService.getHALFAlarmTime();
			// Growth example: old 60, new 120 and 20 s left gives 60 + 20 = 80 seconds.
			if (changeInterval > 0) {
				// New interval is bigger than old one, need to extend the current wake up.
				currentIntervalSeconds = changeInterval + (int)(nextAlarmTime - currentTime) / 1000;
			} else {
				// If the shortened alarm time has already passed, it fires in 1 second; for
				// example, an alarm due in 40 s with a change of -60.
				if (nextAlarmTime + (changeInterval * 1000) <= currentTime) {
					currentIntervalSeconds = 1;
				} else {
					// New interval is smaller than old one, need to shorten the current wake up.
					currentIntervalSeconds = changeInterval + (int)(nextAlarmTime - currentTime) / 1000;
				}
			}
			
			// Math.max keeps at least 1 second, because 0 would cancel the alarm in scheduleAlarm.
			scheduleAlarm(Math.max(currentIntervalSeconds, 1));
		}
	}
	
	/**
	 * seconds * 1000 is int arithmetic before widening to long, so seconds must stay below about
	 * 2,147,483 for the product to fit.
	 */
	private void scheduleAlarm(int seconds) {
		long currentTime = System.currentTimeMillis();
		long nextAlarmTime = currentTime + seconds * 1000;
		NotificationLogManager.getInstance().log(LogType.HALF, decodeString(offset | 0x80, bytes[16], bytes[17]), decodeString(329, bytes[27], bytes[17]), nextAlarmTime, decodeString(131, bytes[10], bytes[17]), nextAlarmTime - currentTime);
		Intent intent = new Intent(MobilityService.myContext, AlarmReceiver.class);
		intent.putExtra(decodeString(423, bytes[112], bytes[66]), 1234568);
		intent.putExtra(decodeString(465, bytes[43], -bytes[4]), Scenario);
		// The request code is fixed and FLAG_CANCEL_CURRENT is set, so each call cancels the
		// earlier PendingIntent for this code and only the latest alarm from this method can fire.
		// The scenario travels with the intent as an extra.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(MobilityService.myContext, 1234568, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// An interval of 0 seconds cancels the alarm.
		if (seconds == 0) {
			// Cancelling still stores the current time as the alarm time, which recalculateAlarm
			// would later treat as already passed.
			alarmManager.cancel(alarmIntent);
		} else {
			// RTC_WAKEUP uses wall-clock time and wakes the device; set may deliver late because
			// the system can batch alarms.
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
		}
		
		// Save the time that we will be woken up by the alarm.
		MobilityService.setHALFAlarmTime(nextAlarmTime);
	}
	
	public void restartAlarm() {
		// Re-arms a full interval counted from now, dropping any shift recalculateAlarm made.
		scheduleAlarm(currentAlarmIntervalSeconds);
	}
	
	// Save last location, unless location updates were requested.
	public void setLastLocation (Location loc) {
		// While live updates run, externally supplied fixes are dropped; the listener path reads
		// last known fixes itself.
		if (!locationUpdatesRequested) {
			lastLocation = loc;
			tryPickLastLocation();
		}
	}
	
	// Sets whether the GPS has a fix.
	public void setGPSFixed (boolean gpsFixed) {
		this.gpsFixed = gpsFixed;
	}
	
	private void startLocationUpdates() {
		
		lastUpdateRequestTime = System.currentTimeMillis();
		
		if (!locationUpdatesRequested) {
			
			if (MobilityService.getGpsProviderExistAndEnabled()) {
				// A zero minimum time and distance asks for every update the provider delivers.
				locationManager.requestLocationUpdates(decodeString(493, bytes[66], bytes[308]), 0, 0, gpsLocationListener);
			}
			
			if (MobilityService.getNetworkProviderExistAndEnabled()) { 
				locationManager.requestLocationUpdates(decodeString(335, bytes[112], bytes[194]), 0, 0, networkLocationListener);
			}
			// Set even when neither provider is enabled and nothing was registered; no callbacks
			// then arrive, and only the next alarm retries.
			locationUpdatesRequested = true;
			NotificationLogManager.getInstance().log(LogType.HALF, decodeString(183, bytes[16], -bytes[4]), decodeString(300, bytes[61], bytes[23]), MobilityService.getGpsProviderExistAndEnabled(), decodeString(224, bytes[482], bytes[10]), MobilityService.getNetworkProviderExistAndEnabled());
		}
	}
	
	private void stopLocationUpdates() {
		if (locationUpdatesRequested) {
			// Both listeners are removed, whichever of them were registered.
			locationManager.removeUpdates(gpsLocationListener);
			locationManager.removeUpdates(networkLocationListener);
			locationUpdatesRequested = false;
			NotificationLogManager.getInstance().log(LogType.HALF, decodeString(520, bytes[35], -bytes[4]));

		}
	}
	
	private void createLocationListeners() {
		gpsLocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// GPS counts as fixed when updates arrive less than 3 seconds apart.
				if (SystemClock.elapsedRealtime() - lastGpsLocationTime < 3000) {
					// The first update ever, or the first after a gap of 3 s or more, reports no
					// fix. Updates at 10.0 s and 11.5 s give a 1.5 s gap and a fix.
					gpsFixed = true;
				}
				else {
					gpsFixed = false;
				}
				
				lastGpsLocationTime = SystemClock.elapsedRealtime();
				// The shared lock keeps the GPS and network callbacks from running the check at
				// the same time.
				synchronized (syncLocationMessages) {
					// The delivered location is not used; the check reads last known fixes from
					// the LocationManager instead.
					checkLocationAndNotify(false);
				}
			}
			public void onProviderDisabled(String provider) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		
		networkLocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				synchronized (syncLocationMessages) {
					checkLocationAndNotify(false);
				}
			}
			public void onProviderDisabled(String provider) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
	}
	

	/**
	 * Public and static, so other code can hold the same lock around its own location work.
	 */
	static public Object syncLocationMessages = new Object();

	/**
	 * Returns whether a fix was accepted. On the listener path it also starts MobilityService on
	 * success or on repeated timeouts, and it stops live updates whenever it decides.
	 */
	private boolean checkLocationAndNotify(boolean searchLastKnown) {
		
		long currentTime = System.currentTimeMillis();
		NotificationLogManager.getInstance().log(LogType.HALF, decodeString(563, bytes[19], bytes[88] - 1), decodeString(275, bytes[23], bytes[33]), searchLastKnown ? decodeString(116, bytes[33], bytes[66]) : decodeString(587, bytes[57], bytes[35]));
		
		Intent intent = new Intent();
		intent.setAction(decodeString(417, bytes[75], bytes[709]));
		intent.setClass(MobilityService.myContext, MobilityService.class);
		NotificationLogManager.getInstance().log(LogType.GENERAL, decodeString(696, -bytes[3], -bytes[4]));
		boolean startService = false;
		boolean foundLocation = false; 
		// The alarm path first tests the fix already held; the listener path goes straight to
		// refreshing from the providers.
		if (searchLastKnown) {
			foundLocation = tryPickLastLocation(); 
		}
		if (foundLocation == false) {
			findLastKnownLocation();
			foundLocation = tryPickLastLocation();
		}
		
		if (foundLocation) {
			startService = true;
			intent.putExtra(decodeString(452, bytes[27], bytes[27]), decodeString(362, bytes[19], bytes[35]));
			stopLocationUpdates();
		} else if (!searchLastKnown && ((currentTime - lastUpdateRequestTime) / 1000) > timeoutSeconds) {
			// Timeouts are counted only on the listener path, once more than timeoutSeconds whole
			// seconds have passed since updates were requested. With 15, a callback at 15.9 s
			// gives 15 and waits, while one at 16.0 s counts. The counter is not reset here, so
			// every timeout after the third also starts the service once a fix has been picked.
			locationTimeoutCounter += 1;
			NotificationLogManager.getInstance().log(LogType.HALF, decodeString(563, bytes[19], bytes[88] - 1), decodeString(bytes[183], bytes[218], bytes[145]), locationTimeoutCounter);
			// Only from the third timeout on, and only if a location was picked in this
			// activation, does a timeout start the service; otherwise the live updates stop and
			// the alarm is rescheduled with the full interval.
			if (locationTimeoutCounter > 2 && firstPickedLocationTime > 0) {
				
				startService = true;
				lastHALFResponse.wasTimeout = true;
				
				intent.putExtra(decodeString(452, bytes[27], bytes[27]), decodeString(526, bytes[112], bytes[218]));
				stopLocationUpdates();
			} else {
				stopLocationUpdates();
				// Replaces the alarm armed in onGetLocationAlarm with a full interval counted from
				// now.
				scheduleAlarm(currentAlarmIntervalSeconds);
			}
		}		
		
		NotificationLogManager.getInstance().log(LogType.HALF, decodeString(563, bytes[19], bytes[88] - 1), decodeString(195, bytes[6], bytes[194]), startService);
		
		// The alarm path never starts the service here; it returns foundLocation to
		// onGetLocationAlarm instead.
		if (startService && !searchLastKnown){
			MobilityService.myContext.startService(intent);
		}
		
		return foundLocation;
	}
	
	private void findLastKnownLocation() {
		// Update the providers.
		gpsProviderEnabled = locationManager.isProviderEnabled(decodeString(493, bytes[66], bytes[308]));
		// Enabled flags are re-read on every call, so a provider switched on or off between alarms
		// is taken into account.
		networkProviderEnabled = locationManager.isProviderEnabled(decodeString(335, bytes[112], bytes[194]));
			
		// Provider is enable, try to get last location.
		Location lastKnownLocationGPS = null;
		// Only enabled providers are asked; an exception leaves that candidate null.
		if (gpsProviderEnabled) 
			try
			{
				lastKnownLocationGPS = locationManager.getLastKnownLocation(decodeString(493, bytes[66], bytes[308]));
			}
			catch(Exception e){
				// Ignored; no last known location from this provider.
			}
			
		Location lastKnownLocationNet = null;
		if (networkProviderEnabled) 
			try
			{
			lastKnownLocationNet = locationManager.getLastKnownLocation(decodeString(335, bytes[112], bytes[194]));
			}
			catch(Exception e){
				// Ignored; no last known location from this provider.
			}
		
		// GPS is the default choice. The network fix wins in only two cases. In the first, it is
		// both newer and more accurate. In the second, it is older and more accurate, and its
		// accuracy gain in metres is smaller than its age gap in seconds. Equal accuracy or equal
		// time keeps GPS.
		Location bestLocation = lastKnownLocationGPS;
		if (lastKnownLocationNet != null)
		{
			if (lastKnownLocationGPS == null) {
				bestLocation = lastKnownLocationNet;
			}
			else { // both location are not null - one from GPS and one from Net
				// Whole seconds from an int-cast millisecond difference, compared directly with
				// the metre difference. Example: GPS at 20 m and network at 10 m but 15 s older
				// gives 10 < 15, so network wins; network at 5 m and 10 s older gives 15, not
				// below 10, so GPS stays.
				double timeDelta = Math.abs((int)(lastKnownLocationNet.getTime() - lastKnownLocationGPS.getTime()) / 1000);
				double accuracyDelta = Math.abs(lastKnownLocationNet.getAccuracy() - lastKnownLocationGPS.getAccuracy());
				
				if ((lastKnownLocationNet.getAccuracy() < lastKnownLocationGPS.getAccuracy()) && (lastKnownLocationNet.getTime() > lastKnownLocationGPS.getTime())) {
					bestLocation = lastKnownLocationNet;
				} 
				else if ((lastKnownLocationNet.getAccuracy() > lastKnownLocationGPS.getAccuracy()) && (lastKnownLocationNet.getTime() < lastKnownLocationGPS.getTime())) {
    					bestLocation = lastKnownLocationGPS;
				}
				else if ((lastKnownLocationNet.getAccuracy() < lastKnownLocationGPS.getAccuracy()) && (lastKnownLocationNet.getTime() < lastKnownLocationGPS.getTime()) && (accuracyDelta < timeDelta)){
						bestLocation = lastKnownLocationNet;
					}
				else if ((lastKnownLocationNet.getAccuracy() > lastKnownLocationGPS.getAccuracy()) && (lastKnownLocationNet.getTime() > lastKnownLocationGPS.getTime()) && (accuracyDelta > timeDelta)){
						bestLocation = lastKnownLocationGPS;
					}
			} 
		}
		
        // Stored even when null, so the following tryPickLastLocation rejects instead of reusing
        // an older candidate.
        lastLocation = bestLocation;
		
		if (lastLocation != null) {
			NotificationLogManager.getInstance().log(LogType.HALF, decodeString(-bytes[3], bytes[347], bytes[308]), decodeString(bytes[33], bytes[66], bytes[35]), lastLocation.getLatitude(), decodeString(458, bytes[37], bytes[35]), lastLocation.getLongitude(), decodeString(320, bytes[43], bytes[66]), lastLocation.getAccuracy(), decodeString(145, bytes[16], bytes[218]), (System.currentTimeMillis() - lastLocation.getTime())/1000L);
		}
	}

	
	/**
	 * An inner class, so each instance is bound to this provider; reset clears all four fields in
	 * place, so references held elsewhere see the cleared values.
	 */
	public class HALFResponse {
		public Location lastLocation = null;
		public boolean gpsFixed = false;
		public boolean movedSinceLastAlarm = false;
		public boolean wasTimeout = false;
		
		/**
		 * wasTimeout is not a parameter and starts false.
		 */
		public HALFResponse(Location loc, boolean gpsFixed, boolean moved) {
			lastLocation = loc;
			this.gpsFixed = gpsFixed;
			movedSinceLastAlarm = moved;
		}
		
		public void reset() {
			lastLocation = null;
			gpsFixed = false;
			movedSinceLastAlarm = false;
			wasTimeout = false;
		}
	}
	
	public String getScenario(){
		return Scenario;
	}
	public void setScenario(String value){
		this.Scenario = value;
	}
	public boolean isProviderRunning() {
		return providerRunning ;
	}

	/**
	 * Logs on every call, even without a change; providerRunning gates recalculateAlarm and
	 * stopNotifications.
	 */
	public void setIsProviderRunning(boolean value) {
		NotificationLogManager.getInstance().log(LogType.HALF,decodeString(bytes[66], bytes[347], bytes[88]), value);
		this.providerRunning = value;
	}
	
	public long getHALFStartTime(){
		return halfStartTime;
	}
	
	public boolean isActivateAllStopConditions() {
		return activateAllStopConditions;
	}
	
	public void setActivateAllStopConditions(boolean allConds) {
		
		// Stamped on every call, including calls that turn the conditions off.
		halfFullActivationTime = System.currentTimeMillis();
		activateAllStopConditions = allConds;
		MobilityService.forceSaveStateData();
	}

	/**
	 * Boot-relative milliseconds from SystemClock.elapsedRealtime, unless restored by
	 * loadHALFState.
	 */
	public long getLastTimeGPSLocationWasDetected(){
		return lastGpsLocationTime;
	}
	
	public long getLastTimeWalkingDetected(){
		return lastWalkingDetectedTime;
	}
	
	public Location getLocationAt3MinutesAgo(){
		return locationAt3MinutesAgo;
	}
	
	public void setLocationAt3MinutesAgo(Location newLoc){
		this.locationAt3MinutesAgo = newLoc;
	}
	
	public Location getLocationAt5MinutesAgo(){
		return locationAt5MinutesAgo;
	}
	public void setLocationAt5MinutesAgo(Location newLoc){
		this.locationAt5MinutesAgo = newLoc;
	}
	public Location getLastGoodTargetLocation(){
		return lastGoodTargetLocation;
	}
	public void setLastGoodTargetLocation(Location newLoc){
		this.lastGoodTargetLocation = newLoc;
	}
	
	public Location getLastGoodEnoughLocation(){
		return lastGoodEnoughLocation;
	}
	public void setLastGoodEnoughLocation(Location newLoc){
		this.lastGoodEnoughLocation = newLoc;
	}
	
	public int getLocationTimeoutCounter(){
		return locationTimeoutCounter;
	}
	public void setLocationTimeoutCounter(int counter){
		this.locationTimeoutCounter = counter;
	}
	
	public long getFirstPickedLocationTime() {
		return firstPickedLocationTime;
	}
	
	public String getStopReason(){
		return stopReason;
	}
	public void setStopReason(String newStopReason){
		this.stopReason = newStopReason;
	}
	
	public long getHALFFullActivationTime() {
		return halfFullActivationTime;
	}

	public void setHALFFullActivationTime(long time){
		halfFullActivationTime = time;
	}
	
	public boolean getStopDetectedWhileHALFWasFullyActive() {
		return stopDetectedWhileFullyActive;
	}
	
	public double getCurrentBurometerElevation(){
		return currentBurometerElevation;
	}
	
	public double getBarometerElevationForGoodEnoughLocation(){
		return barometerElevationForGoodEnoughLocation;
	}
	
	public void setCurrentBurometerElevation(double elevation){
		currentBurometerElevation = elevation;
	}
	public void setStopDetectedWhileHALFWasFullyActive(boolean activeState) {
		stopDetectedWhileFullyActive = activeState;
	}

	/**
	 * Clears per-activation state but does not cancel the alarm, remove listeners or change the
	 * screen and walking states. scenario must be non-null, because equalsIgnoreCase is called on
	 * it.
	 */
	public void resetInfo(String scenario){
		// The target location survives resets made for other scenarios.
		if(scenario.equalsIgnoreCase(decodeString(380, bytes[130], bytes[40]))){
			lastGoodTargetLocation = null;
		}
		previousLocation = null;
		this.setIsProviderRunning(false);
		// - reset to default state
		lastLocation = null;
		lastGoodEnoughLocation = null;
		firstPickedLocation = null;
		locationAt5MinutesAgo = null;
		locationAt3MinutesAgo = null;
		gpsFixed = false;
	    gpsProviderEnabled = false;
		networkProviderEnabled = false;
		lastWalkingDetectedTime = 0;
		halfStartTime = 0;
	    lastAlarmCheckTime = 0;
	    lastGpsLocationTime = 0;
	    currentAlarmIntervalSeconds = 0;
		locationTimeoutCounter = 0;
		firstPickedLocationTime = 0;
		// Unlike the other flags, this one is set true on reset.
		stopDetectedWhileFullyActive = true;
		
		if (lastHALFResponse != null) {
			lastHALFResponse.reset();
		}
		
	}
	

	//////////////////////////////////////////////////////////////////
	//             Encoding/ Decoding Functions and Params             //
	//////////////////////////////////////////////////////////////////
	private static byte bytes[] = 
	{70,-78,-36,-59,-18,-9,10,68,-65,-13,13,-6,-8,8,57,-66,12,54,-69,
	14,-13,-4,13,6,-2,55,-26,7,-11,6,-6,-35,12,2,-19,11,-6,1,30,-34,3,
	-7,13,5,-1,-13,68,-21,-18,2,-1,5,2,-18,22,-5,-6,15,-9,-6,-11,23,7,-11,6,-2,0,-18,3,
	17,-2,-22,-43,5,-8,35,-35,12,26,-37,8,-9,-1,1,9,11,-18,-1,40,-35,12,2,-19,11,-6,1,
	78,-73,-10,83,-78,-7,9,0,7,-11,6,-12,1,-6,15,-19,4,-35,12,2,-19,11,-6,1,78,-79,1,
	28,-19,2,-2,-4,-13,17,16,-15,13,0,-9,31,-31,7,-13,10,-8,7,23,-23,-18,43,-35,12,2,
	-19,11,-6,1,11,-19,-5,3,2,-8,40,-50,3,0,13,-9,-6,40,-35,12,2,-19,11,-6,1,-21,-4,
	8,-10,-6,1,-33,5,-1,80,-76,3,-10,-1,15,-9,9,-13,-1,-10,45,-35,-9,-1,-1,40,-35,12,
	2,-19,11,-6,1,-9,-3,-35,1,7,-2,-11,-1,17,-1,-33,19,-17,-2,84,-46,-33,-5,11,3,-3,
	6,2,-19,11,-6,1,-5,-16,-2,-9,13,-17,9,-6,-35,1,7,2,-3,16,7,-11,6,-12,-19,-14,-2,
	9,-8,-11,5,-8,28,-33,19,-19,15,-10,47,-33,-14,-1,11,-5,13,-19,11,-6,1,-43,11,-17,
	5,36,5,-13,13,-6,-8,8,57,-66,12,54,-69,14,-13,-4,13,6,-2,55,-31,-34,13,-7,-3,3,-11,
	-5,38,-18,-13,-4,13,6,-2,55,-58,7,-11,6,-33,-14,-1,11,-5,13,-19,11,-6,1,42,-37,-10,
	-1,19,-13,11,-2,-35,12,2,-19,11,-6,1,45,-53,21,-8,-3,11,-1,-10,7,-3,1,7,-10,28,-10,
	-11,1,2,-5,7,9,-15,-3,8,-3,7,22,-10,6,-16,5,28,-21,-4,8,-34,0,-18,3,17,-2,-22,-11,
	11,-17,5,14,-15,29,-10,-11,1,2,-5,7,-41,-3,35,-34,3,-7,13,5,-1,-13,45,-51,15,-10,
	-1,51,-45,10,31,-41,13,-1,-10,7,1,-30,-11,0,7,1,68,-66,-23,14,-15,33,-16,-15,13,0,
	-9,31,-31,-3,12,2,-19,11,-6,1,30,-34,3,-7,13,5,-1,-13,5,-11,-7,14,22,-10,6,-16,5,
	47,-43,11,-17,5,25,-21,-4,8,-23,-15,-3,8,-3,7,27,-34,3,-7,13,5,-1,-13,45,-51,15,-10,
	-1,51,-45,10,31,-41,13,-1,-10,7,1,-1,-5,11,3,-19,38,-18,-13,-4,13,6,-2,-33,19,-17,-2,
	84,-76,3,-10,-1,15,-9,9,-13,-1,-35,-9,-1,-1,84,-48,-25,6,-8,6,1,68,-44,-35,12,2,-19,11,
	-6,1,78,-51,-18,-15,-21,-4,8,69,-66,-3,-1,-9,-3,13,69,-78,-1,-8,22,-10,6,-16,5,28,-21,-4,
	8,69,-13,13,-78,-1,-8,-43,11,-17,5,-13,13,-6,-8,8,57,-66,12,54,-69,14,-13,-4,13,6,-2,55,
	-31,-34,13,-7,-3,3,-11,-5,38,-18,-13,-4,13,6,-2,-3,12,2,-19,11,-6,1,26,-21,-4,8,-10,-6,1,
	49,-44,-6,7,-6,15,-13,2,-15,50,-35,-14,-1,40,-21,-18,-1,41,-35,-1,-8,9,34,-35,12,2,-19,11,-6,1,
	-3,12,2,-19,11,-6,1,-33,5,-1,80,-46,-33,-5,11,3,-3,6,2,-19,11,-6,1,-5,11,-4,8,13,-15,-1,3,4,9,1,
	-21,-19,-10,35,-34,3,-7,13,5,-1,-13,32,-35,7,0,5,-5,7,71,-83,14,-15,84,-84,5};
	
	/**
	 * Used as the start position only by the log call in scheduleAlarm; decodeString's own offset
	 * parameter shadows it.
	 */
	private static int offset = 110; 

	/**
	 * Builds len + 3 bytes. The first is 65 + key, and each later one is the previous value minus
	 * the table entry at a running index starting at 700 - offset. That index and the len + 2
	 * entries it reads must stay inside the table, or ArrayIndexOutOfBoundsException is thrown.
	 */
	static private String decodeString(int offset, int len, int key) { 
		    byte[] returnBytes = new byte[len + 3]; 
		            byte[] class_bytes = bytes; 
		    int i = 700 - offset;  
		    int b = 65+key; 
		    if (class_bytes == null) {
		      b = i + -b;
		      i++;
		    }
		    
		    int j = 0; 
		    while (true) { 
		      returnBytes[j] = (byte) b; 
		      if (j == returnBytes.length - 1) 
		    break; 
		      b = b + (-class_bytes[i]); 
		      i++; 
		      j++; 
		    } 
		    
		    // The String(byte[], int) constructor turns each byte into one char with a zero high
		    // byte; intern makes equal results share one instance.
		    return (new String(returnBytes, 0)).intern(); 
		  }
	
	
}
