package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.data.GeneralData;
import fenronor.pd.service.data.ParkingData;
import fenronor.pd.service.data.PreferenceData;
import fenronor.pd.service.server.UpdateTask;
import fenronor.pd.service.util.DeviceUUID;
import fenronor.pd.service.util.ServerClient;
import fenronor.pd.service.persistency.DestinationPersistency;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MobilityServiceTest {

    private static final double START_LAT = 32.0800, START_LON = 34.7800;

    private Application app;
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ServiceController<MobilityService> controller;
    private Process server;
    private String serverUrl;
    private int startId = 0;
    private long fixTime;
    private long sensorTime = 0;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service's singletons outlive one test's application: start each test afresh.
        for (Class<?> type : new Class<?>[]{GeneralData.class, HALFLocationProvider.class, DestinationPersistency.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        MobilityService.resetHistoryTables();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        fixTime = System.currentTimeMillis();

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File db = File.createTempFile("pd_server", ".db");
        db.deleteOnExit();
        server = new ProcessBuilder("python3", "stubs/pd_server.py", Integer.toString(port), db.getPath())
                .redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        serverUrl = "http://127.0.0.1:" + port + "/";
        app.getSharedPreferences(MobilityService.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(MobilityService.SETTING_SERVER, serverUrl).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.destroy();
    }

    @Test
    public void driveStopAndWalkAwayRecordsTheParkingPlace() throws Exception {
        // The opt-in dialog's accept button starts the service.
        Robolectric.buildActivity(StartActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MobilityService.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildService(MobilityService.class, start).create().startCommand(0, ++startId);

        // Driving: network fixes 400 m apart turn the GPS on, then fast GPS fixes.
        double lat = START_LAT;
        network(lat, START_LON);
        vibrate();
        tick();
        lat += 0.0036;
        network(lat, START_LON);
        vibrate();
        tick();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        for (int i = 0; i < 12 && MobilityService.getAlgorithmState() != 1; i++) {
            lat += 0.002;
            network(lat, START_LON);
            gps(lat, START_LON, 15f);
            vibrate();
            tick();
        }
        assertEquals(1, MobilityService.getAlgorithmState());

        // The car stops: no movement at all.
        for (int i = 0; i < 120; i++) {
            sample(0f, 0f, 9.8f);
        }
        network(lat, START_LON);
        tick();
        assertEquals(1, MobilityService.getAlgorithmState());

        // The driver walks away from the car.
        double parkedLat = lat;
        walk();
        tick();
        assertEquals(2, MobilityService.getAlgorithmState());
        for (int i = 0; i < 6 && MobilityService.getAlgorithmState() == 2; i++) {
            lat += 0.00003;
            gps(lat, START_LON, 1.2f);
            walk();
            tick();
        }
        assertEquals(3, MobilityService.getAlgorithmState());

        // The parking place is in the service's store, next to where the car stopped.
        ParkingData parkingData = new ParkingData();
        parkingData.ReadFromFile();
        assertEquals(1, parkingData.getParkingPlaceCounter());
        assertTrue(parkingData.getParkingDetected());
        ParkingDB.ParkingPlaceData place = parkingData.getParkingData(0, new ParkingDB.ParkingPlaceData());
        float[] distance = new float[1];
        Location.distanceBetween(parkedLat, START_LON, place.PatkingLat, place.PatkingLong, distance);
        assertTrue("parked " + distance[0] + " m away", distance[0] < 30);
        assertEquals(1, place.TotalParkingsAtThisSpot);

        // and DestinationCalc keeps it as a destination.
        DestinationPersistency destinations = DestinationPersistency.getInstance(app);
        for (int i = 0; i < 100 && destinations.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, destinations.getParkingSpots().size());
        // The fixes of the way are in the location history.
        assertTrue(new DatabaseHandler(app, null).getLocationsHistory(100).size() >= 10);

        // The "Find my car" shortcut opens a map at the car.
        ComponentName maps = new ComponentName("maps", "maps.Map");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        Robolectric.buildActivity(NavigateToCar.class).setup();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++startId);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        String[] at = map.getDataString().replace("geo:0,0?q=", "").split(",");
        assertEquals(place.PatkingLat, Double.parseDouble(at[0]), 1e-5);
        assertEquals(place.PatkingLong, Double.parseDouble(at[1]), 1e-5);
    }

    @Test
    public void bootStartsTheService() {
        new StartOnBoot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MobilityService.class.getName(), start.getComponent().getClassName());
    }

    @Test
    public void unlockOnlyStartsTheServiceAndTheCarShortcutWithoutAParkingPlaceSaysSo() {
        controller = Robolectric.buildService(MobilityService.class).create().startCommand(0, ++startId);
        new StartOnUser().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++startId);
        assertNull(shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(NavigateToCar.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MobilityService.class.getName(), start.getComponent().getClassName());
        controller.withIntent(start).startCommand(0, ++startId);
        assertEquals(NoParkingMessage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yesterdaysLocationsGoToTheHistoryServer() throws Exception {
        controller = Robolectric.buildService(MobilityService.class).create().startCommand(0, ++startId);
        network(START_LAT, START_LON);
        tick();
        // A day later the history tables swap and the old one is sent.
        MobilityService.setLastTimeLocationsHistoryTableWasSwapped(System.currentTimeMillis() - 25 * 3600 * 1000L);
        network(START_LAT + 0.01, START_LON);
        tick();
        String deviceId = new DeviceUUID(app).getDeviceId();
        String history = "";
        for (int i = 0; i < 100 && history.isEmpty(); i++) {
            Thread.sleep(100);
            history = ServerClient.getDataFromServer(serverUrl + "history/", deviceId, "", 5000);
        }
        String[] rows = history.trim().split("\n");
        assertEquals(1, rows.length);
        assertEquals(START_LAT, Double.parseDouble(rows[0].split(",")[1]), 1e-9);
    }

    @Test
    public void accelerometerSamplesCloserThanTheMinimumIntervalAreSkipped() {
        AcclerometerLabelling labelling = new AcclerometerLabelling(app);
        labelling.add(0f, 0f, 9.8f, 1_000_000_000L, 1);
        labelling.add(0f, 0f, 9.8f, 1_010_000_000L, 1);
        labelling.add(0f, 0f, 9.8f, 1_020_000_000L, 1);
        assertEquals(2, labelling.getSamplingCounter());
    }

    @Test
    public void halfKeepsItsAlarmWhenTheShorterIntervalIsAlmostDue() {
        controller = Robolectric.buildService(MobilityService.class).create();
        HALFLocationProvider half = HALFLocationProvider.getInstance();
        half.startNotifications(60, 0, 60, 120, "", false, false);
        // Walking cuts the interval from 120 s to 60 s while the alarm is due in 60.5 s.
        MobilityService.setHALFAlarmTime(System.currentTimeMillis() + 60_500);
        half.setWalking(true);
        assertNotNull(alarm(1234568));
    }

    @Test
    public void halfStopsItsLiveUpdatesOnATimeout() throws Exception {
        controller = Robolectric.buildService(MobilityService.class).create();
        HALFLocationProvider half = HALFLocationProvider.getInstance();
        half.startNotifications(60, 0, 60, 120, "", false, false);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // 20 s later only a poor fix has come.
        Field requested = HALFLocationProvider.class.getDeclaredField("lastUpdateRequestTime");
        requested.setAccessible(true);
        requested.set(half, System.currentTimeMillis() - 20_000);
        shadowOf(locationManager).simulateLocation(location(LocationManager.NETWORK_PROVIDER, START_LAT, START_LON, 300f));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aNewHalfActivationTakesItsOwnThreeMinuteLocation() {
        controller = Robolectric.buildService(MobilityService.class).create();
        HALFLocationProvider half = HALFLocationProvider.getInstance();
        gps(START_LAT, START_LON, 0f);
        half.startNotifications(60, 0, 60, 120, "", false, false);
        half.stopNotifications();
        gps(START_LAT + 0.01, START_LON, 0f);
        half.startNotifications(60, 0, 60, 120, "", false, false);
        assertEquals(START_LAT + 0.01, half.getLocationAt3MinutesAgo().getLatitude(), 1e-9);
    }

    @Test
    public void parkingSamplesAverageTheirAltitudeAndAccuracy() {
        controller = Robolectric.buildService(MobilityService.class).create();
        MainAlgorithm algorithm = new MainAlgorithm();
        algorithm.init();
        algorithm.set_state(2, 1, -1000f, -1000f, 0, 0, 0, System.currentTimeMillis(), 0, false, -1, -1, 0,
                false, 0, 0, -1, 0, 0, 0, false, 0);
        for (int i = 0; i < 3; i++) {
            run(algorithm, START_LAT, START_LON, 0.5);
        }
        assertEquals(100.0, algorithm.getParkingLocationAltitude(), 1e-9);
        assertEquals(8, algorithm.getCalcMaybeParkAccuracy());
    }

    @Test
    public void drivingDistanceCountsWestOfGreenwich() {
        controller = Robolectric.buildService(MobilityService.class).create();
        MainAlgorithm algorithm = new MainAlgorithm();
        algorithm.init();
        algorithm.SetDrivingDistance(true);
        double lat = 40.0;
        for (int i = 0; i < 9; i++) {
            lat += 0.002;
            run(algorithm, lat, -74.0, 15.0);
        }
        assertEquals(1, algorithm.getGlobalState());
        assertTrue(algorithm.getDrivingDistance() > 400);
    }

    @Test
    public void estimationNeedsSustainedTiltAndWalksAgainAfterAReset() {
        controller = Robolectric.buildService(MobilityService.class).create();
        MobilityEstimation estimation = new MobilityEstimation();
        estimation.init();
        for (int i = 0; i < 25; i++) {
            estimation.estimate(-8.5f, 0f, 5f);
        }
        assertTrue(estimation.getDrivePosition());
        // One dip among level samples is no tilt.
        for (int i = 0; i < 16; i++) {
            estimation.estimate(0.5f, 0.5f, 9.8f);
        }
        estimation.estimate(-8.5f, 0f, 5f);
        for (int i = 0; i < 10; i++) {
            estimation.estimate(0.5f, 0.5f, 9.8f);
        }
        assertFalse(estimation.getDrivePosition());

        // A walk fills the step ring; after the reset a new walk counts as from a fresh start.
        for (int i = 0; i < 75; i++) {
            estimation.estimate(0.5f, 0.5f, i % 2 == 0 ? 14.8f : 5.8f);
        }
        estimation.resetmSumWalk();
        estimation.decWalking();
        for (int i = 0; i < 30; i++) {
            estimation.estimate(0.5f, 0.5f, i % 2 == 0 ? 14.8f : 5.8f);
        }
        assertEquals(1, estimation.getWalkState());
    }

    @Test
    public void theHistoryTablesKeepTheAltitudeAndYesterdaysUserStates() {
        DatabaseHandler database = new DatabaseHandler(app, null);
        Location fix = location(LocationManager.GPS_PROVIDER, START_LAT, START_LON, 8f);
        fix.setAltitude(120);
        Bundle extras = new Bundle();
        extras.putLong(DatabaseHandler.CLIENT_TIME_EXTRA, System.currentTimeMillis());
        fix.setExtras(extras);
        database.addLocations(Collections.singletonList(fix));
        MobilityService.setLocationsHistoryMainTableSize(1);
        assertEquals(120, database.getLocationsHistory(1).get(0).getAltitude(), 1e-9);

        // A day later the user-state tables swap (the location tables did not): yesterday's state
        // is still read, from the secondary table.
        database.addUserState(new UserState("state=3"));
        MobilityService.setUserStateHistoryMainTableSize(1);
        MobilityService.setLastTimeUserStateHistoryTableWasSwapped(System.currentTimeMillis() - 25 * 3600 * 1000L);
        database.addUserState(new UserState("state=0"));
        MobilityService.setUserStateHistoryMainTableSize(1);
        List<UserState> states = database.getUserStateHistory(5);
        assertEquals(2, states.size());
        assertEquals("state=3", states.get(1).toString());
    }

    @Test
    public void theSavedStateLoadsBackAndUnsetValuesReadTheirDefault() {
        UIData saved = new UIData();
        saved.setDebugText("parked");
        UIData ui = new UIData();
        // A status text that holds an entry terminator.
        ui.setAlgoStatus(saved.saveToString() + "near home");
        ui.setState(3);
        ui.setParkingTime(42);
        UIData loaded = new UIData();
        loaded.loadFromString(ui.saveToString());
        assertEquals(3, loaded.getState());
        assertEquals(42, loaded.getParkingTime());

        PreferenceData preferences = new PreferenceData();
        assertEquals(preferences.getDataStateVarsMaxDistanceFromCar(), preferences.getDataStateVarsMinimalDistanceFromCar());
    }

    @Test
    public void aLogLineIsBuiltForTheServer() {
        UpdateTask task = new UpdateTask("device", serverUrl);
        task.setValue("started");
        task.run();
        assertNotNull(task.getResult());
    }

    /** One GPS reading of accuracy 8 at altitude 100 through the algorithm, as the service's tick passes it. */
    private void run(MainAlgorithm algorithm, double lat, double lon, double speed) {
        Location fix = location(LocationManager.GPS_PROVIDER, lat, lon, 8f);
        fix.setSpeed((float) speed);
        algorithm.run(false, false, false, false, 0, 0, 0, 0, lat, lon, 100.0, speed, 1, 0, 8f, false, (int) speed, fix,
                false, 0, 0, 0, false, 0, false, 1, 0, 100.0, 0, 0, "", 0, 0, "", 0, 0);
    }

    /** The scheduled alarm with this request code, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the service's alarm through AlarmReceiver and runs every start that results. */
    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm main = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == 1234567) {
                main = alarm;
            }
        }
        assertNotNull(main);
        new AlarmReceiver().onReceive(app, shadowOf(main.operation).getSavedIntent());
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            controller.withIntent(started).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void network(double lat, double lon) {
        Location loc = location(LocationManager.NETWORK_PROVIDER, lat, lon, 20f);
        shadowOf(locationManager).simulateLocation(loc);
    }

    private void gps(double lat, double lon, float speed) {
        Location loc = location(LocationManager.GPS_PROVIDER, lat, lon, 8f);
        loc.setSpeed(speed);
        shadowOf(locationManager).simulateLocation(loc);
    }

    private Location location(String provider, double lat, double lon, float accuracy) {
        Location loc = new Location(provider);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(accuracy);
        fixTime = Math.max(System.currentTimeMillis(), fixTime + 1);
        loc.setTime(fixTime);
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return loc;
    }

    /** A car's small vibrations. */
    private void vibrate() {
        for (int i = 0; i < 40; i++) {
            sample(0.3f, 0.2f, i % 2 == 0 ? 10.6f : 9.0f);
        }
    }

    /** Steps: a strong swing every other sample. */
    private void walk() {
        for (int i = 0; i < 30; i++) {
            sample(0.5f, 0.5f, i % 2 == 0 ? 14.8f : 5.8f);
        }
    }

    private void sample(float x, float y, float z) {
        sensorTime += 200_000_000L;
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).setTimestamp(sensorTime).build());
    }
}
