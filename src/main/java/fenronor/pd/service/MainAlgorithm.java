/*
 * Runs a location and activity state machine that decides whether the user is driving, has just
 * stopped, is parked, is away from the car or is near it, and when GPS should be on. The caller
 * feeds one sample per run() call, and all progress is kept in instance fields between calls.
 * run() keeps two bounded buffers of locations split by accuracy and measures how far they spread
 * to detect travel. It averages slow GPS readings into a parking spot and keeps a counter of
 * approach steps that compares each distance to that spot with the previous one. GPS is requested
 * through gpsOnUntil, an elapsed-realtime deadline read via getGpsControlCommand() and getGpsOn().
 * init() must run before run(), because it creates the buffers and points that run() dereferences.
 */
package fenronor.pd.service;

import fenronor.pd.service.util.Point;

import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Apart from the instance state, the static fields jumpDistanceM, jumpTimeSeconds,
 * currentlyInMaybeParked and mDebugDistance are shared by every instance, so a second
 * MainAlgorithm would see and overwrite the same values.
 */
public class MainAlgorithm {

    /**
     * Values stored in approachReason; -1 means no reason has been set since init() or
     * resetAlgorithmState(). getApproachReasonText() and the status text both branch on these four
     * constants.
     */
    public final static int APPROACH_REASON_APPROACHING = 0;
    public final static int APPROACH_REASON_BT = 2;
    public final static int APPROACH_REASON_CHARGER = 3;
    public final static int APPROACH_REASON_SUDDENLY_NEAR = 1;
    /**
     * Compared directly with run()'s speed argument, so it is in whatever unit the caller passes.
     * Only GPS samples (provider 1) above it count toward driveSpeedCounter.
     */
    public final static double DRIVING_SPEED = 6.0;
    /**
     * Passed to extendGPSTime(), which takes seconds and only starts a new window once the
     * previous deadline lapsed more than 5 s ago.
     */
    public final static int MIN_GPS_ON_DRIVE_PERIOD = 45; // Seconds of GPS to keep on while driving

    /**
     * Buffer entries whose Location time plus this window is before the current wall-clock time
     * are pruned, though each buffer always keeps at least one entry.
     */
    private final static int LOCATION_BUFFER_WINDOW_MS = 15 * 60 * 1000; // How long to keep location history
    /**
     * In state 2 the spot is averaged from at most this many slow GPS samples, and only a full set
     * lets the walking or timeout exit take the averaged-accuracy path.
     */
    private static final int PARK_SAMPLES_REQUIRED = 5; // samples required
    /**
     * State 4 changes to 5 below this distance, but state 5 only changes back above 50 m, so
     * readings between 30 and 50 m leave either state unchanged.
     */
    private static final double NEAR_PARK_DISTANCE_M = 30.0; // distance from park location to consider near
    /**
     * Used only for the flat debug distance (degree difference times this) stored in
     * mDebugDistance[1], never for the value getAbsDistance returns.
     */
    private final static double METERS_PER_DEGREE = 111120.0;
    /**
     * Seconds passed to extendGPSTime() when, in state 4 or 5, the network distance to the spot is
     * inside approachDistance.
     */
    private final static int EXTEND_NEAR_SECONDS = 30; // Seconds to run GPS once we are near a car
    private final static int MOVE_THRESHOLD_M = 50;
    private static final int ARRIVAL_DISTANCE_M = 50;
    private static final int WALKING_CHECK_SECONDS = 180;
    /**
     * driveSpeedCounter must exceed this, so at least six fast GPS samples at changing positions
     * (net of slow ones) are needed before speed alone switches to state 1.
     */
    private static final int DRIVE_SPEED_COUNT_LIMIT = 5;
    private static final double SPEED_SCALE_DEFAULT = 2.0;
    private static final int NOT_DRIVING_WAIT_SECONDS = 120; // driving wait when not still
    private static final int RESTART_WAIT_SECONDS = 90; // driving wait when still
    private static final int WAIT_BEFORE_CAR_SECONDS = 20;
    private static final int MAYBE_PARK_TIMEOUT_SECONDS = 600;
    private final static int MAX_BUFFER_SIZE = 60; // Number of past fixes to keep for the buffered location checking
    /**
     * Also the split point for the accurate buffer, so a location reporting exactly 200 m accuracy
     * goes to accurateLocations.
     */
    private final static int ACCURACY_LIMIT_M = 200; // fixes with accuracy worse than this go to the inaccurate buffer
    /**
     * A new location is appended to a non-empty buffer only when it is newer than the buffer's
     * last entry and more than this far from it. This stops a stationary device from filling the
     * buffer.
     */
    private final static double SAMPLE_DISTANCE_M = 50.0;
    private static final int MAX_PARK_WAIT_SECONDS = 900; // seconds to wait for more points before parking
    /**
     * If the newest travel estimate from the buffers exceeds this many meters, the travel branch
     * of the driving cascade in run() is chosen.
     */
    private static final int CELL_TRAVEL_DRIVING_M = 250;

    // Encoded string table
    private static final byte[] ENCODED_DATA = {70, -78, -36, -59, -3, -62, 60, 14, -9, 13, -13, 5, -7, -25, 23, 15, -37, 31, -2,
            13, -80, -15, 17, -7, -2, 5, -7, 35, 14, 1, -41, 35, 1, 8, -9, -78, 68, -3, 19, -19, 46, -9, 13, -13, 5, -7,
            2, 0, 18, -3, -17, 2, 22, 33, -2, 1, -39, 34, 0, 18, -3, -17, 2, 22, -45, 35, -12, -2, 19, -11, 6, -1, 5,
            -83, 82, -13, 8, 2, 7, -17, -1, 9, 3, -15, 2, -33, 46, -9, 13, -13, 5, -7, -20, 33, -19, 19, -15, 47, 0, 2,
            -3, -14, 2, 5, -72, 65, 2, 17, -11, 13, -21, 19, -11, 6, -1, -78, 68, 5, 10, 1, -19, 13, -11, 2, -69, 13,
            -13, 1, -1, -9, 5, -9, -11, 20, 24, -23, 3, -6, 17, -15, 17, -7, -6, -1, -7, 11, -6, 17, 17, -7, -2, 5, -7,
            -71, 85, -7, -10, 1, 13, -11, 11, -3, 6, -7, -10, -3, -70, 8, 0, 43, 29, -11, 0, -1, -68, 30, -30, 36, 14,
            -9, 13, -13, 5, -7, 24, -12, -3, -11, 0, -1, -27, -9, 6, 0, -6, 8, 31, 41, 3, -45, 35, 15, -59, 0, -12, -8,
            -9, 6, 0, -6, 8, 25, 34, 0, 18, -3, -17, 2, 22, -61, 17, -12, 23, 7, -9, -21, 11, -3, -5, 27, -30, 2, 0, 18,
            -3, -17, 2, 22, -48, 0, -9, 29, 1, -30, 73, -3, -62, 69, -26, 29, -11, 0, -1, -17, 33, -19, 1, 10, -7, -34,
            49, -2, -82, 30, -30, 36, 14, -9, 13, -17, 26, -24, 9, 3, 12, -28, 12, 6, -7, 6, -43, 12, -1, 6, -15, 19,
            -4, 14, -9, 13, -13, 5, -7, -25, 23, 15, -37, 31, -2, 13, -26, -28, 12, -2, -11, 13, 47, 0, 2, -3, -14, 2,
            5, -72, 67, 12, 6, -7, 6, -15, 13, -82, 13, -13, -33, 35, 8, -54, 34, 0, 18, -3, -17, 2, 22, -45, 35, -12,
            -2, 19, -11, 6, -1, 5, -83, 33, 3, 0, 5, 10, 1, -19, 13, -11, 2, -37, 52, -5, -47, 45, -12, 24, -23, 3, -37,
            48, -15, 17, -7, 21, 18, 1, -84, 33, 47, 0, 2, -3, -14, 2, 5, -72, 34, 42, 9, -16, 15, -5, 0, 5, -12, -72,
            13, -13, 34, 7, 0, -24, 30, -17, 21, -17, 7, 47, 0, 2, -3, -14, 2, 5, -72, 80, -15, 17, -7, -2, 5, -7, -71,
            65, 2, 0, 18, -3, -17, 2, 22, -89, 13, -13, 33, -19, 24, -20, -1, -68, 73, 5, -78, 65, -65, 21, -5, -16, 77,
            -8, 15, -15, 13, -82, 82, -17, 3, 5, 12, -2, -83, 70, 9, 3, -82, 84, -12, -3, -69, 80, -15, 18, 1, -84, 19,
            -19, 77, -4, 5, 7, -1, -15, 14, -9, 18, -87, 83, -10, 17, -21, -12, 24, -23, 3, 26, -15, -15, 17, -7, 20,
            -29, 19, -15, 0, -1, 13, 0, -50, 39, 8, 0, -11, -36, 37, 9, 1, 6, -14, 1, -40, 44, 3, -12, -2, 19, -11, 6,
            -1, -46, 55, -22, 18, -51, 38, 9, 6, -7, -10, 47, 0, 2, -3, -14, 2, 5, -72, 68, 1, 15, -15, -2, 2, 15, -84,
            83, 2, -17, 0, 1, 9, -78, 78, -9, -4, 17, -82, 67, -2, 17, -51, 18, 15, -84, 76, 3, -12, 8, -23, 21, 4, -8,
            -69, 84, -5, 23, 19, -4, -84, 39, 41, 3, -83, 33, 34, 17, -11, 13, -21, 19, -11, 6, -1, -78, 13, -13, 10,
            -45, 35, 9, 1, 1, -40, 35, -12, -2, 19, -11, 6, -1, 30, 17, -82, 36, 37, 10, 1, -19, 13, -11, 2, -69, 13,
            -13, 33, -5, 1, -34, 33, 5, -11, -3, 3, -6, -2, 19, -11, 6, -1, 5, 11, 0, -44, 52, -12, -3, -37, 34, 19,
            -15, 0, -1, 13, -50, 44, 3, -12, -2, 19, -11, 6, -1, 5, -51, 55, -18, 13, -13, -37, 35, 5, -3, -2, 8, -6,
            -1, 41, 3, -83, 47, 31, -78, 13, -13, 4, -21, 77, -4, 5, 7, -1, -15, 14, -83, 80, -15, 18, 0, -14, -1, -68,
            83, -10, 5, -11, 2, -69, 45, -12, 24, -23, 3, 26, -15, -15, 17, -7, -6, -1, -36, 83, 1, -19, 19, -15, -69,
            69, 9, 6, -15, 13, -13, -1, 21, 4, -8, 13, -82, 83, -10, 5, -11, 2, -69, 76, -11, 18, 1, -84, 65, 15, 0, 2,
            -3, -14, 2, 5, -72, 13, -13, 9, 3, -51, 79, -1, -78, 36, 14, -9, 13, -13, 5, -7, -39, 13, -13, 70, -5, 18,
            1, -84, 77, -12, 24, -23, 3, -69, 80, -15, 17, -7, -6, -1, 9, 3, -51, 79, -1, -78, 36, 14, -9, 13, -13, 5,
            -7, -39, 13, -13, 76, 3, -1, -7, -71, 33, 34, 0, -3, -8, -68, 83, -10, 17, -21, -2, 18, -14, -69, 41, -8,
            43, -5, 8, 3, -9, 11, -12, 5, -42, 44, -1, 5, 1, -70, 31, -12, 24, -23, 3, 26, -15, -15, 17, -7, -6, -1, 27,
            -12, 1, -19, 19, -15, -11, -26, 29, 1, -30, 73, -3, -62, 0, 69, -22, 10, 11, -1, -2, 5, -7, -16, 10, 18,
            -47, 33, 15, -15, -2, 17, -15, -1, 24, 0, -84, 69, -25, 21, 4, -8, -28, 37, -30, 17, 17, -7, -2, 5, -7, -71,
            30, -30, 45, -12, 23, 7, -18, -12, 24, -23, 3, 26, -15, -15, 17, -7, 20, -8, -22, 8, 11, 11, -8, -22, 11,
            -1, -34, 0, -3, 0, 2, 69, -29, 17, 17, -7, -2, 5, -7, -20, 33, -5, 3, -13, -1, -38, -1, 17, 7, -8, 18, -12,
            1, -19, 1, 10, -7, 26, -24, 9, 3, 12, -13, -13, -4, 3, 15, 12, -11, -5, 16, -30, 21, -17, 13, -17, 6, -2,
            -28, 0, 13, -13, 33, 47, 0, 2, -3, -14, 2, 5, -72, 69, 9, -13, 1, 10, -7, -1, -68, 13, -13, 11, -5, 8, -28,
            33, -19, 19, -15, 10, -47, 33, 14, 1, -11, 5, -13, 19, -11, 6, -1, -44, 33, 17, -47, 37, 10, 1, -19, 13,
            -11, 2, 42, 9, -16, 15, -5, 0, 5, -12, 37, -7, 17, -11, -2, 13, -82, 87, -22, 18, -83, 67, 12, -1, 0, -9,
            -2, 17, -15, -1, -68, 4, -21, 77, -4, 5, 7, -1, -15, 14, -83, 84, -11, 4, -8, 10, 6, -1, -2, 18, -14, -69,
            41, -8, 43, -5, 8, 3, -9, 11, -12, 5, -42, 44, -1, 5, 1, -70, 31, -12, 24, -23, 3, 26, -15, -15, 17, -7, -6,
            -1, 27, -12, 1, -19, 19, -15, -11, -26, 29, 1, -30, 73, -3, -62, 0, 69, -22, 10, 11, -1, -2, 5, -7, -16, 10,
            18, -47, 33, 15, -15, -2, 17, -15, -1, 24, 0, -84, 69, -25, 21, 4, -8, -28, 37, -30, 17, 17, -7, -2, 5, -7,
            -71, 30, -30, 45, -12, 23, 7, -18, -12, 24, -23, 3, 26, -15, -15, 17, -7, 20, -8, -22, 8, 11, 11, -8, -22,
            11, -1, -34, 0, -9, 6, 0, -6, 77, -25, 21, 4, -8, -28, 37, -30, 17, 17, -7, -2, 5, -7, -71, 30, -30, 45,
            -12, 23, 7, -18, -12, 24, -23, 3, 26, -15, -15, 17, -7, -43, 6, 0, -6, 77, -29, 17, 17, -7, -2, 5, -7, -20,
            33, -5, 3, -13, -1, -40, 18, 7, -8, 18, -12, 1, -19, 1, 10, -7, 26, -24, 9, 3, 12, -13, -13, -4, 3, 15, 12,
            -11, -5, 16, -30, 21, -17, 13, -17, 6, -2, -28, 5, -78, 36, 14, -9, 13, -13, 5, -7, -39, 51, 1, -19, 19,
            -15, -2, 18, -14, -69, 41, -8, 43, -5, 8, 3, -9, 11, -12, 5, -42, 44, -1, 5, 1, -70, 24, -5, 17, 13, -25,
            12, -3, -2, 18, -28, -2, 17, 13, -12, 1, -19, 19, -15, -11, -26, 29, 1, -30, 73, -3, -70, 8, 69, -38, 41, 3,
            -50, 53, -21, 8, 3, -3, -8, 1, 10, -7, -40, 0, -12, -8, -9, 29, 1, -30, 73, -3, -62, 69, -44, 33, 17, -47,
            37, 10, 1, -19, 13, -11, 2, -69, 0, 28, -28, 35, -2, 17, 13, -27, 5, 10, 1, -19, 13, -11, 2, 26, -29, -1, 2,
            8, -34, -12, 8, 5, -46, 33, 11, -5, 8, 3, -9, 11, -12, 5, -45, 36, 1, -3, 19, -14, -12, 24, -23, 3, 26, -15,
            -15, 17, -7, 20, -29, 19, -15, 0, -1, 13, 13, -11, -15, 14, 1, 3, -1, -7, 47, 0, 2, -3, -14, 2, 5, -72, 55,
            18, -3, 3, -73, 35, 44, -1, 0, -9, -2, 17, -15, -1, -68, 13, -13, -26, 29, -11, 0, -1, -17, 33, -19, 1, 10,
            -7, -34, 49, -2, 18, -3, 3, -73, 51, 33, -19, 19, -15, -37, 33, -2, 1, -39, 34, 0, 18, -3, -17, 2, 22, -45,
            35, -12, -2, 19, -11, 6, -1, 5, -69, 69, -10, 17, -21, -15, 17, -7, -6, -1, -36, 44, 3, -12, -2, 19, -11, 6,
            -1, 17, 17, -7, -2, 5, -7, -20, 29, -1, 5, 3, -12, -2, 19, -11, 6, -1, -30, 34, -3, 7, -13, -5, 1, 13, 19,
            -15, 0, -1, 13, -50, 51, -10, 17, -21, -7, -35, 35, 1, 8, -9, 12, -12, 38, 35, 15, -88, 52, 21, 4, -8, -69,
            29, -29, 37, -7, 17, -11, -2, 13, -82, 68, 5, 10, -16, 12, -1, 0, -9, -2, 17, -15, -1, 21, 4, -8, -69, 73,
            5, -78, 80, -15, 17, -7, -2, 5, -7, -71, 13, -13, 47, 0, 2, -3, -14, 2, 5, -72, 68, 1, 15, -15, -2, 2, 15,
            -84, 34, 10, 9, -16, 15, -5, 0, 5, -12, -9, -5, 21, 18, 1, -49, 37, -7, 17, -11, -2, -9, 15, 10, 11, -1, -2,
            5, -7, -71, 67, 12, 6, -7, 6, -15, 13, -82, 13, -13, 5, -78, 84, -15, 7, -76, 65, 21, -13, 13, -86, 13, -13,
            7, -8, -30, 23, -29, 43, -15, 13, -17, 19, -11, 6, -1, -2, 18, -14, -69, 41, -8, 43, -5, 8, 3, -9, 11, -12,
            5, -42, 44, -1, 5, 1, -70, 34, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15, -11, -26, 29, 1, -30, 73, -3,
            -70, 8, 69, -25, 21, 4, -8, -28, 37, -30, 17, 17, -7, -2, 5, -7, -71, 30, -30, 45, -4, 5, 17, -15, -15, 17,
            -7, -2, 5, -7, 24, -11, -11, 4, -8, -28, -13, 14, -14, 15, -49, 34, 7, 0, -35, 27, -22, 10, 11, -1, -2, 5,
            -7, -16, 10, 18, -47, 33, 15, -15, -2, 17, -15, -1, 14, 4, 43, -5, 8, -35, 35, -12, -26, 37, -8, 9, -3, -62,
            62, 9, 3, -15, 2, -33, 46, -9, 13, -13, 5, -7, -20, 33, -19, 19, -15, -69, 6, 0, -6, 77, -38, 37, 3, -13,
            -1, 11, -25, 33, -19, 19, -15, -69, 1, 28, -29, 41, -8, 43, -5, 8, 3, -9, 11, -12, 5, -42, 44, -1, 5, 1,
            -70, 22, 14, -9, 13, -13, 5, -7, 24, -12, 1, -19, 19, -15, -28, 9, 3, 47, 0, 2, -3, -14, 2, 5, -72, 50, 35,
            -7, 0, -5, 5, -7, -71, 41, 37, 6, -15, 13, 4, -21, 11, -76, 13, -13, 2, 7, -17, -1, -68, 66, 3, 20, -10, -1,
            -10, -68, 17, -1, 0, 0, -16, 77, -8, 15, -15, 13, 1, 30, 11, 0, -7, -1, -68, 66, 3, -2, -2, 20, -2, -14, 21,
            18, 1, -84, 33, 47, 0, 2, -3, -14, 2, 5, -72, 33, 47, 0, 2, -3, -14, 2, 5, -72, 68, 1, 15, -15, -2, 17, -15,
            -1, -68, 13, -13, 12, -3, -2, 47, 0, 2, -3, -14, 2, 5, -72, 36, 33, 15, -15, -2, 17, -15, -1, -68, 1, 0, 0,
            0, 0, 0, 0, 0, 0, 30, -11, 19, 9, 3, -51, 79, -1, -78, 36, 14, -9, 13, -13, 5, -7, -39, 13, -13, 70, -5, 18,
            1, -84, 66, 10, 9, -16, 15, -5, 0, 5, -12, 9, 3, -51, 79, -1, -78, 55, 10, 11, -1, -2, 5, -7, 1, 14, 1, -11,
            6, -1, -13, 19, -11, 6, -1, -2, 18, -14, -69, 41, -8, 43, -5, 8, 3, -9, 11, -12, 5, -42, 44, -1, 5, 1, -70,
            32, -9, -4, 17, 13, -28, -2, 17, 13, -12, 1, -19, 19, -15, -11, -26, 29, 1, -30, 73, -3, -70, 8, 69, -38,
            41, 3, -50, 53, -21, 8, 3, -3, -8, 1, 10, -7, -40, 0, -12, -8, -9, 29, 1, -30, 73, -3, -62, 69, -44, 33, 17,
            -47, 37, 10, 1, -19, 13, -11, 2, -69, 30, -30, 35, -2, 17, 13, -27, 5, 10, 1, -19, 13, -11, 2, 26, -30, 22,
            -22, 24, -48, 30, -30, 16, -38, 41, 3, -36, 31, 13, -13, 33, 47, 0, 2, -3, -14, 2, 5, -72, 68, 5, 10, -18,
            1, 10, -7, -1, -68, 13, -13, 14, -9, 13, -13, 5, -7, -39, 13, -13, 46, 23, 15, 3, -8, 3, -7, -75, 68, 5, 10,
            1, -19, 13, -11, 2, 41, 3, -45, 35, 15, 13, -13, 7, -9, 0, 33, 5, -84, 80, -15, 17, -7, -2, 5, -7, -71, 85,
            -7, -10, 1, 13, -11, 11, -3, 6, -7, -10, 55, -15, 10, -48, 37, -7, 13, -7, -2, -33, 33, 15, -15, -2, 17,
            -15, -1, 55, -15, 10, -48, 37, -7, 13, -7, -2, -33, 33, 15, -15, -2, 17, -15, -1, -68, 1, -19, 19, -11, 6,
            -1, -13, 17, 7, 14, -9, 13, -13, 5, -7, 24, -12, 1, -19, 19, -15, -9, -70, 76, 3, -12, -2, 19, -11, 6, -1,
            -78, 84, -11, 4, -8, 10, 6, -1, -84, 13, -13, 78, 1, -79, 76, 3, -12, -2, 19, -11, 6, -1, -78, 87, -14, 11,
            -12, 1, 5, -78, 17, 4, -21, 83, -14, -2, 12, -1, -10, 15, 0, -55, 32, 0, -32, 76, 0, 0, 0, -77, -12, 40, 0,
            -14, 51, 0, -51, 57, 0, -25, 21, 4, -8, -28, 37, -30, 17, 17, -7, -2, 5, -7, 41, 3, -32, 33, -2, 10, 11, -1,
            33, 14, 1, -11, 5, -13, 19, -11, 6, -1, -42, 37, 10, 1, -19, 13, -11, 2, -2, 18, -14, -69, 41, -8, 43, -5,
            8, 3, -9, 11, -12, 5, -42, 44, -1, 5, 1, -70, 22, 14, -9, 13, -13, 5, -7, 24, -12, 1, -19, 19, -15, -11,
            -26, 29, 1, -30, 73, -3, -70, 8, 0, 25, 55, -15, 10, -48, 37, -7, 13, -7, -2, -33, 33, 15, -15, -2, 17, -15,
            -1, -68, 29, 0, -29, 84, -2, 3, -16, -69, 92, 0, -92, 33, 34, 0, -12, 10, 11, -1, -24, 33, -19, 19, -15,
            -40, 0, -12, -17, 92, 0, -92, 44, 21, 18, 1, -49, 37, -7, 17, -11, -2, -40, 0, 55, -2, 3, -16, -60, -9, 6,
            0, -6, 8, 33, 42, -48, 37, -7, 17, -11, 2, 5, -7, -71, 29, 0, -29, 70, -5, 11, 7, -14, -60, 0, -32, 20, 24,
            -23, 3, -21, 17, 17, -7, -37, 35, 11, -1, 1, -40, 35, -12, -2, 19, -11, 6, -1, -26, 21, 4, -8, 21, 18, 1,
            -84, 33, 47, 0, 2, -3, -14, 2, 5, -72, 51, 34, -17, 0, 1, 9, -2, 13, -89, 78, -9, -4, 17, -82, 13, -13, 14,
            -9, 13, -13, 5, -7, -39, 13, -13, 36, 46, -9, 13, -17, -69, 48, 31, 4, -10, 11, -11, 6, -1, 1, 5, -84, 78,
            7, -9, 0, -37, 33, -2, 1, -39, 34, 0, 18, -3, -17, 2, 22, -45, 35, -12, -2, 19, -11, 6, -1, 5, -83, 33, 3,
            0, -2, 18, -14, -69, 41, -8, 43, -5, 8, 3, -9, 11, -12, 5, -42, 44, -1, 5, 1, -70, 31, -12, 24, -23, 3, 26,
            -15, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15, -11, -26, 29, 1, -30, 73, -3, -62, 69, -22, 10, 11, -1,
            -2, 5, -7, -16, 10, 18, -47, 33, 15, -15, -2, 17, -15, -1, -39, 0, 41, -5, 11, 7, -14, -69, 6, 0, -6, 77,
            -25, 21, 4, -8, -28, 37, -30, 17, 17, -7, -2, 5, -7, -71, 30, -30, 18, -8, 35, -12, 23, 7, -18, -12, 24,
            -23, 3, 26, -15, -15, 17, -7, 20, -8, -22, 8, 11, 11, -8, -22, 11, -1, -34, 19, -15, 0, -1, 13, -50, 48,
            -15, 17, -7, -2, 5, -7, -39, 55, -22, 18, -51, 46, 1, 5, -52, 36, 1, 15, -15, -2, 17, -15, -1, 34, 0, 18,
            -3, -17, 2, 22, 34, 0, -12, 10, 11, -1, -75, 87, -22, 18, -83, 68, 1, 15, -15, -2, 17, -15, -1, -68, 9, 3,
            -51, 79, -1, -78, 45, 20, 24, -23, 3, -69, 80, -15, 17, -7, -6, -1, 34, -17, 0, 1, 9, -2, 13, -89, 78, -9,
            -4, 17, 3, -12, -2, 19, -11, 6, -1, -78, 84, -11, 4, -8, 10, 6, -1, -84, 13, -13, 78, 1, -79, 76, 3, -12,
            -2, 19, -11, 6, -1, -78, 87, -14, 11, -12, 1, 5, -78, 17, 4, -21, 83, -14, -2, 12, -1, -10, 15, -22, 11, -1,
            -2, 5, -7, 19, 15, 1, -3, -4, -78, 44, 21, 18, 1, -84, 39, 40, 0, -11, -68, 37, 41, 1, 6, -14, 1, -72, 44,
            35, -12, -2, 19, -11, 6, -1, 33, -19, 19, -11, 6, -1, -13, 17, 7, -89, 55, 18, -3, 3, -73, 83, 1, -19, 19,
            -15, -69, 69, 9, 6, -15, 13, -13, -1, -15, 17, -7, 18, -3, 0, -13, 9, 6, -52, 34, 19, -15, 0, -1, 13, -50,
            44, 3, -12, -2, 19, -11, 6, -1, -46, 41, 5, -8, 9, 14, -9, 13, -13, 5, -7, -39, 13, -13, 36, 33, 7, -11, 24,
            -20, -1, -68, 46, 23, 15, 3, -8, 3, -7, -75, 68, 5, 10, 1, -19, 13, -11, 2, 29, -11, 0, -1, 34, 0, -12, 10,
            11, -1, -24, 33, -19, 19, -15, 3, 9, 1, 1, -52, 52, -11, 4, -8, -37, 55, -22, 11, -1, -43, 36, 1, 15, -15,
            -2, 17, -15, -1, -36, 51, -10, 5, -11, 2, -37, 45, -12, 24, -23, 3, -37, 48, -15, 17, -7, -29, 17, 17, -7,
            -2, 5, -7, -20, 33, -5, 3, -13, -1, 47, 0, 2, -3, -14, 2, 5, -36, 33, 15, -15, -2, 17, -11, 6, -1, -33, 35,
            -12, 8, -23, 21, 4, -8, -33, 35, 8, -54, 34, 0, 18, -3, -17, 2, 22, -45, 35, -12, -2, 19, -11, 6, -1, 5,
            -69, 69, -10, 17, -21, 35, 8, -54, 34, 0, 18, -3, -17, 2, 22, -45, 35, -12, -2, 19, -11, 6, -1, 5, -83, 82,
            -13, 8, 2, 7, -17, -1, 37, -78, 45, -12, 24, -23, 3, 26, -15, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15,
            47, 0, 2, -3, -14, 2, 5, -72, 69, 9, -13, 1, 10, -7, -1, -68, 13, -13, 42, -48, 37, -7, 17, -11, 2, 5, -7,
            -11, 4, -8, 14, -9, 13, -13, 5, -7, -39, 13, -13, 34, 50, -21, -15, 31, 4, -20, -28, 37, -7, 17, -11, -2,
            -69, 67, 12, -2, -11, 13, -38, 41, 3, -50, 53, -21, 8, 3, -3, -8, 1, 10, -7, 34, 39, -8, -11, 3, 13, -82,
            79, -9, -70, 76, 3, -12, -2, 19, -11, 6, -1, 5, -57, -26, 47, 0, 2, -3, -14, 2, 5, -72, 68, 1, 15, -15, -2,
            17, -15, -1};

    /**
     * Not final, so the value can be changed at runtime. It is only ORed into offsets passed to
     * decryptString().
     */
    private static int STRING_KEY_BASE = 224;
    /**
     * Mean earth radius in meters, used as the sphere radius that turns the central angle from
     * acos into a distance.
     */
    private static double EARTH_RADIUS_M = 6.371E06;
    /**
     * Static and replaced through setDelayTimes(). While driving, a new coarse location farther
     * than this from the last GPS point requests GPS for 15 s.
     */
    private static int jumpDistanceM = 250;
    /**
     * Static and replaced through setDelayTimes(). While driving, GPS is requested for 15 s once
     * no GPS sample has arrived for this many seconds. A value of 0 or less turns this check off.
     */
    private static int jumpTimeSeconds = 120;
    /**
     * Two minutes in milliseconds. Compared with the time since the location provider reported
     * full activation in one of run()'s stop checks.
     */
    private static int HALF_FULL_ACTIVATION_MS = 120000;
    /**
     * Written as a side effect of every getAbsDistance() call: index 0 holds the great-circle
     * meters and index 1 the flat degree-based estimate. It is static, so it holds the result of
     * the most recent call from any instance.
     */
    public static double[] mDebugDistance = new double[2];
    /**
     * Static marker read via getCurrentlyInMAYBE_PARKED(): -1 after reset, 0 when run() enters
     * state 1, and 1 when it enters state 2.
     */
    private static int currentlyInMaybeParked = -1;

    /**
     * An elapsed-realtime timestamp in ms. It is pinned to now while driveState is 0 and also on
     * activity 1, on boot and on some state changes, so its age measures how long driveState has
     * been 1 without interruption.
     */
    public long mDriveCounter;
    /**
     * The driveState from the previous run(), used to detect the 0 to 1 edge.
     */
    public int mLastDriveState;

    /**
     * An elapsed-realtime deadline in ms. In states 4 and 5 the near-car GPS extension waits until
     * it has passed, and it is set from how far the last accurate GPS sample was outside
     * approachDistance.
     */
    private long nextGpsOnTime;
    /**
     * Set to 1 whenever the approach point moves, and cleared by the first getApproachChange()
     * call that reads it.
     */
    private int approachChangeFlag;
    /**
     * The globalState at the end of the previous run(), used to spot the 4 to 5 transition.
     */
    private int lastState;
    private int parkingStoredCount; // Count of samples used for the parking spot calculation
    /**
     * Locations with accuracy worse than ACCURACY_LIMIT_M, in arrival order, newest last. They
     * feed the all-pairs spread estimate and the network distance to the spot.
     */
    Vector<Location> inaccurateLocations;
    /**
     * Locations with accuracy of at most ACCURACY_LIMIT_M, newest last. The travel estimate
     * compares only the newest entry against the older ones.
     */
    Vector<Location> accurateLocations;
    /**
     * In state 2 this holds a sum of sample accuracies, which is divided by sampleCount when state
     * 3 is entered. After that, -1 means no GPS sample was stored and -2 marks underground
     * parking. Any negative value blocks isParkAllowed() and the approach counter.
     */
    private int parkingAccuracy;
    /**
     * Set to 1 only when the state moves from 4 to 5 more than 180 s after parking, and cleared
     * when state 5 falls back to 4.
     */
    private int approachingToCarState;
    /**
     * The distance to the spot from this run's GPS sample, or -1 when this run had no GPS sample
     * or the parking accuracy is negative.
     */
    private double distanceFromCar;
    /**
     * Recomputed every run in states 4 and 5. It is 1 when an approach condition held this run,
     * which starts the 10-minute timerSinceApproach window.
     */
    private int approachingToCarState2;
    /**
     * The distance at which the approach point was last recorded. -1 means no approach point is
     * being tracked.
     */
    private double approachStartDistance;
    /**
     * A running sum of per-run approach steps, each clamped to ±3 m. It is kept at or above -15,
     * capped at distanceFromCar, and decays by 5% per run when farther than 1.5 ×
     * approachDistance.
     */
    private double approachingToCarCounter;
    /**
     * Only assigned by set_state() and resetAlgorithmState(), and read through
     * getMaxDistanceFromCar().
     */
    private double maxDistanceFromCar;
    private double previousDistance;
    /**
     * The elapsed-realtime ms when state 2 was entered. getParkCandidateTime1() reports its age in
     * seconds.
     */
    private long parkCandidateTime;
    private long gpsOnUntil; // requested GPS time (system)
    /**
     * The spread in meters between buffered locations after subtracting their accuracies. Inside
     * run() it first holds the estimate from this run's new locations only, then is overwritten
     * with the largest spread over both buffers.
     */
    private double cellTravel;
    /**
     * Increases by one on each run() in which the GPS deadline is still in the future, so it
     * counts runs rather than a measured duration.
     */
    private long gpsOnTimeTotal;
    /**
     * Only assigned in set_state(). Before that it is 0, so the percentage and total-time getters
     * measure from the start of the elapsed-realtime clock.
     */
    private long startTime;
    /**
     * Raised by fast GPS samples that moved, lowered by slow ones and floored at 0. Reset to 0 on
     * activity 1 and in state 1.
     */
    private int driveSpeedCounter; // Speed counter to determine if actually driving
    /**
     * A wall-clock ms stamp from the last resetLocationBuffers(). Locations whose time is not
     * after it are never added to either buffer.
     */
    private long lastResetTime;
    private long timeInParking; // in seconds, updated on every run
    /**
     * The first slow GPS point of the current parking attempt. distanceToPark is measured from it
     * while the spot is being averaged.
     */
    private Point firstParkPoint;
    /**
     * Lat -1000 marks that no spot is known, which disables the network-distance update.
     * drivingDistancePoint may refer to this same object after parking or a state reset, so
     * changing its fields moves both.
     */
    private Point parkingSpot;
    private Point approachPoint;
    private Point drivingDistancePoint;
    /**
     * Only set to the -1000 sentinel by resetAlgorithmState(), and never read by the code shown.
     */
    private Point approachStartPoint;
    private long lockTime;
    private Point driveStartPoint;
    private double distanceToPark; // Distance to parking location
    /**
     * The last GPS distance to the spot truncated to int, or -1 after reset.
     */
    private int lastKnownDistance;
    private long parkingTime; // System time when parked
    /**
     * The distance from the newest coarse location to the spot minus that location's accuracy,
     * floored at 0 once computed. -1 means unknown.
     */
    private int lastKnownNetworkDistance;
    /**
     * Cleared at the start of the state switch each run, and set to 1 only in the run where the
     * first parking sample is stored.
     */
    private int newParkingSpotAcquired;
    private boolean walkingWasDetected;
    /**
     * An elapsed-realtime deadline set 10 minutes ahead whenever an approach condition holds. 0
     * means no approach window, which the Bluetooth-style reason requires.
     */
    private long timerSinceApproach;
    private int approachReason; // See reason constants
    /**
     * The current state: 0 idle after reset, 1 driving, 2 collecting the parking spot, 3 freshly
     * parked, 4 away from the spot, 5 near the spot.
     */
    private int globalState;
    /**
     * Kept between 0 and 15. It rises on runs with more than 12 driving counts or activity 1, and
     * falls otherwise. A positive value gates the near-car GPS extension and approach detection.
     */
    private int drivingConfirmCount;
    private String parkReason = "";
    private String maybeParkReason = "";
    private int calcMaybeParkAccuracy = 0;
    private boolean undergroundParking = false;
    private double parkingLocationAltitude = 0.0;
    private double parkingAltitude = 0.0;
    private double parkingElevation = 0.0;
    private double halfBarometerElevation = 0.0;
    private boolean barTrigger = false;
    private boolean barApproach = false;
    private boolean wifiApproach = false;
    private boolean wifiNearCarApproach = false;
    private boolean debugSoundPlayed = false;
    /**
     * The coordinates of the previous run(), used so a fast sample only counts toward
     * driveSpeedCounter when the position changed. -1000 can never match a real coordinate.
     */
    private double lastLat = -1000.0;
    private double lastLong = -1000.0;
    /**
     * Set when travel over 250 m was seen without a GPS reading, so a later run with driving
     * evidence still turns GPS on. Cleared once GPS is extended or no spread remains.
     */
    private boolean needAcc = false;
    /**
     * Running sums for averaging the parking spot. They are reset to the first sample when state 2
     * stores it, and set_state() seeds them with the restored spot as one sample.
     */
    private double sumLat = -1000.0;
    private double sumLong = -1000.0;
    private double sampleCount = 0.0;
    private double sumAltitude = 0.0;
    /**
     * While true, the GPS extensions depend on their conditions. If it were false, both extension
     * checks in run() would always pass.
     */
    private boolean extendAlways = true;
    private boolean networkOn = false;
    private boolean approach = false;
    private boolean wifiState = false;
    /**
     * The approach radius in meters. Approach steps are counted within 1.5 times it and an
     * approach is declared within it.
     */
    private int approachDistance = 100;
    /**
     * Only appended to the status text. It does not affect timing inside this class.
     */
    private int runInterval = 15;
    /**
     * Recomputed by the driving cascade on each run() outside state 1, and read through
     * getDrivingGps().
     */
    boolean drivingGps = false;
    boolean drivingDistanceEnabled = false;
    /**
     * Meters summed from straight segments between successive GPS points while driving, plus the
     * final segment to the parking spot.
     */
    private long drivingDistance = 0L;
    private long lastDriveFixTime = 0L; // last time we actually got a GPS fix while driving
    /**
     * The target location taken from the location provider when its notifications stop outside
     * state 1. It is also returned by getHALFDestinationLocation().
     */
    private Location halfDestinationLocation = null;
    /**
     * Wall-clock ms of the first parking sample. Buffer lookback only considers maybe-park entries
     * newer than this.
     */
    private long maybeParkFirstLocationTime = 0L;
    /**
     * Latched when walking is first seen in state 2, and cleared after one buffer lookback.
     */
    private boolean walkingDetectedAfterMaybePark = false;
    String statusText = "";
    String approachStatus = "";
    String stateText = "";
    /**
     * The still flag from the previous run. A run that follows a still run may leave state 1 even
     * without walking or boot.
     */
    private boolean previousStill = false;
    /**
     * A one-shot request from setForceDrivingState(). It is consumed, and cleared, on the next
     * run() that starts outside state 1.
     */
    private boolean forceDrivingState = false;

    /**
     * Returns the same value as getState().
     */
    public int getGlobalState() {
        return globalState;
    }

    public void setForceDrivingState(boolean val) {
        forceDrivingState = val;
    }

    /**
     * This method initializes the algorithm variables when the service is starting
     */
    public void init() {
        approachingToCarState = 0;
        approachingToCarState2 = 0;
        approachingToCarCounter = 0.0;
        parkingStoredCount = 0;
        parkingAccuracy = 0;
        lastResetTime = 0L;
        gpsOnUntil = 0L;
        driveSpeedCounter = 0;
        firstParkPoint = new Point(0.0, 0.0);
        approachStartPoint = new Point(0.0, 0.0);
        driveStartPoint = new Point(0.0, 0.0);
        approachPoint = new Point(0.0, 0.0);
        // These two start at the -1000 sentinel: the first driving GPS point adds no distance, and
        // the network distance stays unknown until a spot exists.
        drivingDistancePoint = new Point(-1000.0, -1000.0);
        parkingSpot = new Point(-1000.0, -1000.0);
        drivingConfirmCount = 0;
        // The drive timer starts at now, so getDrivingCounter() begins near 0.
        mDriveCounter = SystemClock.elapsedRealtime();
        mLastDriveState = 0;
        distanceFromCar = -1.0;
        approachStartDistance = -1.0;
        previousDistance = 0.0;
        parkCandidateTime = 0L;
        lastKnownNetworkDistance = -1;
        distanceToPark = 10000.0;
        newParkingSpotAcquired = 0;
        walkingWasDetected = false;
        approachReason = -1;
        approachChangeFlag = 0;
        networkOn = false;
        nextGpsOnTime = 0L;
        inaccurateLocations = new Vector<>();
        accurateLocations = new Vector<>();
        drivingDistanceEnabled = false;
        resetLocationBuffers();
    }

    /**
     * This method sets the current state variables when the service was restarted and a state was persisted
     */
    public void set_state(int curState, int lastState, float lat, float lon, long checkTs, long startTs, int parkingStored,
            long pts, int maxDist, boolean walkingDetected, int apporachDist, int netApproachDist, int timerApproach,
            boolean drivingDistanceEnabled, long drivingDistance, int parkingAccuracy, long lockTime,
            double parkAltitude, double parkElevation, long maybeParkTime, boolean walkingAfterMaybePark,
            double parkingLocationAltitude) {
        globalState = curState;
        this.lastState = lastState;
        parkingSpot = new Point(lat, lon);
        maybeParkFirstLocationTime = maybeParkTime;
        walkingDetectedAfterMaybePark = walkingAfterMaybePark;
        // The running average is seeded with the saved spot as a single sample, so later samples
        // average against it, whatever parkingStored says.
        sumLat = lat;
        sumLong = lon;
        sumAltitude = parkingLocationAltitude;
        sampleCount = 1.0;
        // Restarting startTime and zeroing gpsOnTimeTotal makes the GPS percentage count from the
        // restore.
        startTime = SystemClock.elapsedRealtime();
        gpsOnTimeTotal = 0L;
        parkingStoredCount = parkingStored;
        // pts is wall-clock ms, so the time in parking survives the restart and is converted to
        // seconds here.
        timeInParking = (System.currentTimeMillis() - pts) / 1000L;
        parkingTime = pts;
        maxDistanceFromCar = maxDist;
        walkingWasDetected = walkingDetected;
        lastKnownDistance = apporachDist;
        lastKnownNetworkDistance = netApproachDist;
        timerSinceApproach = timerApproach;
        nextGpsOnTime = 0L;
        this.drivingDistanceEnabled = drivingDistanceEnabled;
        this.drivingDistance = drivingDistance;
        this.parkingAccuracy = parkingAccuracy;
        this.lockTime = lockTime;
        this.parkingAltitude = parkAltitude;
        this.parkingElevation = parkElevation;
        this.parkingLocationAltitude = parkingLocationAltitude;
    }

    public boolean isNetworkOn() {
        return networkOn;
    }

    public String getStatus() {
        return statusText;
    }

    public String getUndergroundParkingStatus() {
        // The first part depends only on undergroundParking, and lockTime is appended after a
        // separator.
        String status;
        status = undergroundParking ? decryptString(143, ENCODED_DATA[365], ENCODED_DATA[48]) : decryptString(2242, ENCODED_DATA[40], ENCODED_DATA[52]);
        status = status + decryptString(1578, ENCODED_DATA[47], ENCODED_DATA[9]) + lockTime;
        return status;
    }

    public String getApproachStatus() {
        return approachStatus;
    }

    boolean isParkAllowed() {
        // Parking-related actions require the approach feature to be on (or the debug bit to be
        // set), no connected Wi-Fi, and a non-negative parking accuracy, so -1 and -2 both block
        // them.
        return (approach || (MobilityService.mDebugMode & MobilityService.DEBUG_PARK_ALL_OVER) > 0) && !wifiState && parkingAccuracy >= 0;
    }

    boolean isNearCarByNetwork() {
        // Inside the radius only when a network distance has been computed, since -1 means
        // unknown.
        return lastKnownNetworkDistance != -1 && lastKnownNetworkDistance < approachDistance;
    }

    /**
     * Called once per sample. Each call rebuilds the status texts, updates the speed and activity
     * counters, files the location into a buffer, estimates travel and requests GPS, runs the
     * state transitions and the location-provider stop checks, then updates distances and the
     * approach counter. Many steps depend on values set earlier in the same call, so the order
     * matters.
     */
    public void run(boolean still, boolean screenOn, boolean cell, boolean wifi, int driveState, int activityType, int numDriving,
            int numParking, double lat, double lng, double altitude, double speed, int provider, int driveCount, float accuracy,
            boolean driving, int avgSpeed, Location location, boolean boot, int extraState1, int extraState2, int activityCount,
            boolean onPhone, int gpsOnCount, boolean autoResetEnabled, long gpsFixFlag, double elevation, double altitude1,
            int nearCarSignal, int nearCarConfirmed, String lastChargingTime, int logValue1, int logValue2, String halfScenario,
            int logValue3, int logValue4) {

        // Both status strings are rebuilt from scratch on every call and extended as the run goes
        // on.
        statusText = runInterval + decryptString(677, ENCODED_DATA[15], ENCODED_DATA[47]) + approachDistance + decryptString(677, ENCODED_DATA[15], ENCODED_DATA[47]) + approach + decryptString(2237, ENCODED_DATA[47], ENCODED_DATA[46]);
        approachStatus = decryptString(3219, ENCODED_DATA[53], ENCODED_DATA[48]) + approach + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);
        approachStatus += decryptString(ENCODED_DATA[2502] + 1, ENCODED_DATA[53], ENCODED_DATA[175]) + approachDistance + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);
        approachStatus += decryptString(1894, ENCODED_DATA[53], ENCODED_DATA[229]) + runInterval + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);
        approachStatus += decryptString(1449, ENCODED_DATA[53], ENCODED_DATA[211]) + wifiState + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);
        approachStatus += decryptString(399, ENCODED_DATA[53], ENCODED_DATA[229]) + parkingAccuracy + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);

        // A fresh Point is built every run because it may be stored as firstParkPoint or
        // drivingDistancePoint. Reusing one object would move those stored points too.
        Point curr = new Point(-1000.0, -1000.0);
        curr.Lat = lat;
        curr.Long = lng;

        // driving speed detection
        if (speed > DRIVING_SPEED && provider == 1) {
            if (lastLat != lat || lastLong != lng) {
                driveSpeedCounter++;
            }
        } else if (speed < 3.0 && provider == 1) {
            driveSpeedCounter--;
            if (driveSpeedCounter < 0) {
                driveSpeedCounter = 0;
            }
        }
        // Updated on every run, including non-GPS ones, so the moved-position test compares with
        // the last coordinates passed in, whatever their source.
        lastLong = lng;
        lastLat = lat;

        int confirmedActivity;
        // Runs with more than 12 driving counts or activity 1 push drivingConfirmCount up. Only on
        // the 16th such net increase does it clamp to 15 and force the confirmed activity to 1.
        // Any other run lowers it by one and passes activityType through.
        if (numDriving <= 12 && activityType != 1) {
            if (drivingConfirmCount > 0) {
                drivingConfirmCount--;
            }
            confirmedActivity = activityType;
        } else {
            drivingConfirmCount++;
            if (drivingConfirmCount > 15) {
                drivingConfirmCount = 15;
                confirmedActivity = 1;
            } else {
                confirmedActivity = activityType;
            }
        }
        // A still device is always treated as activity 0, so still suppresses the walking handling
        // below.
        int effectiveActivity = still ? 0 : confirmedActivity;

        // The time driveState must stay 1 before the driveState-only branch turns GPS on: 90 s
        // when still, 120 s otherwise.
        int threshhold = still ? RESTART_WAIT_SECONDS : NOT_DRIVING_WAIT_SECONDS;

        // On the 0 to 1 edge of driveState the drive timer restarts, and while driveState is 0 it
        // stays pinned to now.
        if (driveState == 1 && mLastDriveState == 0) {
            // first row of driving
            mDriveCounter = SystemClock.elapsedRealtime();
        }
        mLastDriveState = driveState;

        if (mLastDriveState == 0) {
            mDriveCounter = SystemClock.elapsedRealtime();
        }

        // Counts this run as GPS time if the deadline set in an earlier run is still active.
        if (gpsOnUntil > SystemClock.elapsedRealtime()) {
            gpsOnTimeTotal += 1L;
        }

        // In state 1 a GPS sample ends the general GPS request. The driving-distance block later
        // in this run may set a new 15 s deadline.
        if (globalState == 1 && provider == 1) {
            gpsOnUntil = SystemClock.elapsedRealtime() - 1000L;
        }

        // extend gps to check distance
        if (provider == 1 && accuracy < 50.0F && (globalState == 4 || globalState == 5)) {
            int dist = (int) getAbsDistance(curr, parkingSpot) - approachDistance;
            if (dist < 0) {
                dist = 0;
            }

            // dist / 2 is integer division before scaling, so 401 m beyond the radius still gives
            // 200 000 ms.
            long gpsToTime = dist / 2 * 1000L;
            if (timerSinceApproach > SystemClock.elapsedRealtime() && gpsToTime < 60000L) {
                gpsToTime = 60000L;
            }

            nextGpsOnTime = gpsToTime + SystemClock.elapsedRealtime();
        }

        approachStatus += decryptString(576, ENCODED_DATA[40], ENCODED_DATA[369]) + (nextGpsOnTime - SystemClock.elapsedRealtime()) / 1000L + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);

        // Set to 1 only when a location is appended to a non-empty buffer. The first entry of an
        // empty buffer does not raise them, so travel needs two buffered locations.
        int haveNewInvalidLocation = 0;
        int haveNewValidLocation = 0;
        // Locations are split at ACCURACY_LIMIT_M. Each buffer accepts a location only if it is
        // newer than lastResetTime, and a non-empty buffer also requires it to be newer than the
        // last entry and more than 50 m away from it.
        if (location != null && location.getAccuracy() > ACCURACY_LIMIT_M) {
            if (inaccurateLocations.size() == 0) {
                if (location.getTime() > lastResetTime) {
                    inaccurateLocations.add(location);
                }
            } else if (location.getTime() > lastResetTime) {
                Location last = inaccurateLocations.lastElement();
                if (location.getTime() > last.getTime() && getAbsDistance(location, last) > SAMPLE_DISTANCE_M) {
                    inaccurateLocations.add(location);
                    haveNewInvalidLocation = 1;
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(320, ENCODED_DATA[444], ENCODED_DATA[134]), decryptString(ENCODED_DATA[14], ENCODED_DATA[57], ENCODED_DATA[9]), location.getLatitude(), location.getLongitude(), location.getTime(), location.getAccuracy());
                }
            }
        } else if (location != null && location.getAccuracy() <= ACCURACY_LIMIT_M) {
            if (accurateLocations.size() == 0) {
                if (location.getTime() > lastResetTime) {
                    accurateLocations.add(location);
                }
            } else if (location.getTime() > lastResetTime) {
                Location last = accurateLocations.lastElement();
                if (location.getTime() > last.getTime() && getAbsDistance(location, last) > SAMPLE_DISTANCE_M) {
                    accurateLocations.add(location);
                    haveNewValidLocation = 1;
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(2648, ENCODED_DATA[444], ENCODED_DATA[211]), decryptString(ENCODED_DATA[14], ENCODED_DATA[57], ENCODED_DATA[9]), location.getLatitude(), location.getLongitude(), location.getTime(), location.getAccuracy());
                }
            }
        }

        // Pruning drops the oldest entries while the first is older than 15 minutes or the buffer
        // holds more than 60, but it stops at one entry so the next location always has a base to
        // compare with.
        if (inaccurateLocations.size() > 1) {
            Location first = inaccurateLocations.firstElement();
            int oldSize = inaccurateLocations.size();
            while ((first.getTime() + LOCATION_BUFFER_WINDOW_MS < System.currentTimeMillis()) || (inaccurateLocations.size() > MAX_BUFFER_SIZE)) {
                inaccurateLocations.remove(0);
                if (inaccurateLocations.size() == 1) {
                    break;
                }
                first = inaccurateLocations.firstElement();
            }
            if (oldSize != inaccurateLocations.size()) {
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(3172, ENCODED_DATA[516], ENCODED_DATA[229]), decryptString(818, ENCODED_DATA[768], ENCODED_DATA[78]), oldSize, decryptString(475, ENCODED_DATA[557], ENCODED_DATA[78]), inaccurateLocations.size());
            }
        }

        if (accurateLocations.size() > 1) {
            int oldSize = accurateLocations.size();
            Location first = accurateLocations.firstElement();
            while ((first.getTime() + LOCATION_BUFFER_WINDOW_MS < System.currentTimeMillis()) || (accurateLocations.size() > MAX_BUFFER_SIZE)) {
                accurateLocations.remove(0);
                if (accurateLocations.size() == 1) {
                    break;
                }
                first = accurateLocations.firstElement();
            }
            if (oldSize != accurateLocations.size()) {
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(ENCODED_DATA[260], ENCODED_DATA[2385], ENCODED_DATA[1390]), decryptString(818, ENCODED_DATA[768], ENCODED_DATA[78]), oldSize, decryptString(475, ENCODED_DATA[557], ENCODED_DATA[78]), accurateLocations.size());
            }
        }

        // Travel estimation and the driving GPS decision run only outside state 1. In state 1
        // needAcc is simply cleared.
        boolean forceDriving = false;
        if (globalState != 1) {
            // -9999 marks that no pair was compared, which stays below every real spread.
            double maxDistance = -9999.0;
            double maxDistanceInaccurate = -9999.0;
            // Every ordered pair of coarse locations is compared, so 60 entries mean 3600 distance
            // calls. Each distance is reduced by both accuracies to give a lower bound on real
            // movement, so a pair 900 m apart with 400 m and 300 m accuracy counts as 200 m.
            if (inaccurateLocations.size() > 1) {
                for (int i = 0; i < inaccurateLocations.size(); i++) {
                    for (int j = 0; j < inaccurateLocations.size(); j++) {
                        double distTemp = getAbsDistance(inaccurateLocations.get(i), inaccurateLocations.get(j)) - inaccurateLocations.get(i).getAccuracy() - inaccurateLocations.get(j).getAccuracy();
                        if (!(maxDistanceInaccurate > distTemp)) {
                            maxDistanceInaccurate = distTemp;
                        }
                    }
                }
            }

            // In the accurate buffer only the newest location is compared with each older one,
            // again less both accuracies.
            if (accurateLocations.size() > 1) {
                for (int j = 0; j < accurateLocations.size() - 1; j++) {
                    double distTemp = getAbsDistance(accurateLocations.lastElement(), accurateLocations.get(j)) - accurateLocations.lastElement().getAccuracy() - accurateLocations.get(j).getAccuracy();
                    if (!(maxDistance > distTemp)) {
                        maxDistance = distTemp;
                    }
                }
            }

            // The driving decision uses only buffers that gained a location this run. For example,
            // a new accurate location 300 m net from an older one gives 300, which is over 250 and
            // selects the travel branch.
            cellTravel = 0.0;
            if (haveNewValidLocation != 0) {
                cellTravel = maxDistance;
            }
            if (haveNewInvalidLocation != 0) {
                cellTravel = cellTravel > maxDistanceInaccurate ? cellTravel : maxDistanceInaccurate;
            }

            // The branches form a cascade in which the first match sets stateText and decides
            // drivingGps, so reordering them changes which evidence wins.
            drivingGps = false;
            boolean stillCellDriving = false;
            // The cell, driving and still flags together skip GPS and instead force the switch to
            // state 1 further down in this run.
            if (cell && driving && still) {
                stateText = decryptString(3249, ENCODED_DATA[177], ENCODED_DATA[1390]);
                stillCellDriving = true;
            } else if (cellTravel > CELL_TRAVEL_DRIVING_M) {
                stateText = decryptString(2207, ENCODED_DATA[177], ENCODED_DATA[211]);
                // Without a GPS reading the travel is remembered in needAcc, so a later run with
                // drive evidence turns GPS on through the needAcc branch.
                if (gpsFixFlag == 1L) {
                    drivingGps = true;
                } else {
                    needAcc = true;
                }
                // && binds tighter than ||, so this reads driveState == 1 or (activityCount > 50
                // and onPhone).
                if (driveState == 1 || activityCount > 50 && onPhone) {
                    drivingGps = true;
                }
            } else if ((driveState == 1 || activityCount > 50 && onPhone) && needAcc) {
                stateText = decryptString(3022, ENCODED_DATA[177], ENCODED_DATA[53]);
                drivingGps = true;
            } else if (cellTravel > 0.0 && (still || cell)) {
                stateText = decryptString(2618, ENCODED_DATA[177], ENCODED_DATA[14]);
                drivingGps = true;
            } else if ((driveState == 1 || activityCount > 50 && onPhone) && globalState == 2) {
                stateText = decryptString(STRING_KEY_BASE | 0x219, ENCODED_DATA[504], ENCODED_DATA[53]);
                drivingGps = true;
            } else if (driveState == 1 && SystemClock.elapsedRealtime() - mDriveCounter > threshhold * 1000) {
                stateText = decryptString(794, ENCODED_DATA[504], ENCODED_DATA[134]);
                if (!screenOn) {
                    drivingGps = true;
                }
            } else if (driveState == 1 && cell) {
                stateText = decryptString(STRING_KEY_BASE | 0x706, ENCODED_DATA[504], ENCODED_DATA[175]);
                drivingGps = true;
            }

            // A connected Wi-Fi blocks driving GPS unless it is a portable hotspot or driving
            // during a Wi-Fi connection is allowed.
            boolean wifiOkay = true;
            if (wifiState && !MobilityService.isConnectedToPortableHotspot() && !MobilityService.DrivingDuringWifiConnection()) {
                wifiOkay = false;
            }

            // Parsed as (drivingGps && wifiOkay) || !extendAlways. extendGPSTime() leaves a
            // deadline that is active or lapsed within 5 s unchanged, so calling it every run does
            // not push GPS forward forever.
            if (drivingGps && wifiOkay || !extendAlways) {
                needAcc = false;
                extendGPSTime(MIN_GPS_ON_DRIVE_PERIOD);
            }

            // cellTravel is now replaced with the larger spread over both whole buffers, whether
            // or not they changed. That value is what getCellTravel() and the final log report,
            // and if it is not positive the pending needAcc request is dropped.
            cellTravel = maxDistanceInaccurate > maxDistance ? maxDistanceInaccurate : maxDistance;
            if (cellTravel <= 0.0) {
                needAcc = false;
            }
            forceDriving = stillCellDriving;
        } else {
            needAcc = false;
        }

        // Runs only when a spot exists and some location is buffered. For example, a coarse
        // location 700 m from the spot with 500 m accuracy gives a network distance of 200 m.
        if (parkingSpot.Lat != -1000.0 && (accurateLocations.size() > 0 || inaccurateLocations.size() > 0)) {
            if (inaccurateLocations.size() > 0) {
                lastKnownNetworkDistance = (int) getAbsDistance(inaccurateLocations.lastElement(), parkingSpot);
                lastKnownNetworkDistance -= inaccurateLocations.lastElement().getAccuracy();
            }

            lastKnownNetworkDistance = Math.max(0, lastKnownNetworkDistance);

            if (isParkAllowed()) {
                statusText += decryptString(989, ENCODED_DATA[47], ENCODED_DATA[369]);
            } else {
                statusText += decryptString(2185, ENCODED_DATA[47], ENCODED_DATA[52]);
            }
        }
        approachStatus += decryptString(1665, ENCODED_DATA[525], ENCODED_DATA[22]) + drivingConfirmCount + decryptString(2177, ENCODED_DATA[47], ENCODED_DATA[82]) + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);
        approachStatus += decryptString(677, ENCODED_DATA[504], ENCODED_DATA[33]) + (gpsOnUntil - SystemClock.elapsedRealtime()) / 1000L + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);

        // In states 4 and 5 with driving confirmation and parking allowed, GPS is extended for 30
        // s once nextGpsOnTime has passed and the network distance is inside the approach radius.
        // The debug sound plays at most once per waiting period.
        if (drivingConfirmCount > 0 && (globalState == 4 || globalState == 5) && isParkAllowed()) {
            statusText += decryptString(1682, ENCODED_DATA[244], ENCODED_DATA[9]);
            if (nextGpsOnTime > SystemClock.elapsedRealtime()) {
                if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0 && !debugSoundPlayed) {
                    MobilityService.playSound(8);
                    debugSoundPlayed = true;
                }
            } else {
                debugSoundPlayed = false;
                if (lastKnownNetworkDistance < approachDistance && lastKnownNetworkDistance != -1 || !extendAlways) {
                    extendGPSTime(EXTEND_NEAR_SECONDS);
                    stateText = decryptString(2052, ENCODED_DATA[504], ENCODED_DATA[9]);
                }
            }
        }

        // Activity 1 marks walking, restarts the drive timer and speed counter, and, outside
        // states 1 and 2, collapses the buffers so travel from before the walk is not counted
        // again.
        if (effectiveActivity == 1) {
            walkingWasDetected = true;
            mDriveCounter = SystemClock.elapsedRealtime();
            driveSpeedCounter = 0;
            if (globalState != 1 && globalState != 2) {
                resetLocationBuffers();
            }
        }
        if (boot) {
            // Reset the accumulated drive counter at boot
            mDriveCounter = SystemClock.elapsedRealtime();
        }

        // Entering state 1 has three triggers: a fast and accurate GPS sample once
        // driveSpeedCounter exceeds 5, the cell-while-still case, and the external request. Coming
        // from 0, 4 or 5 the approach and parking progress is reset, while from 2 or 3 it is kept.
        if (globalState != 1) {
            if (speed > DRIVING_SPEED && provider == 1 && accuracy < 50.0F && driveSpeedCounter > DRIVE_SPEED_COUNT_LIMIT) {
                if (globalState == 5 || globalState == 4 || globalState == 0) {
                    resetAlgorithmState();
                }
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 1, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(161, ENCODED_DATA[244], 116), decryptString(STRING_KEY_BASE | 0xb0f, ENCODED_DATA[1299], ENCODED_DATA[575]), speed, decryptString(2232, ENCODED_DATA[504], ENCODED_DATA[11]), provider, decryptString(2823, ENCODED_DATA[53], ENCODED_DATA[78]), accuracy, decryptString(1474, ENCODED_DATA[444], ENCODED_DATA[7]), driveSpeedCounter);
                globalState = 1;
                currentlyInMaybeParked = 0;
            }

            if (forceDriving) {
                if (globalState == 5 || globalState == 4 || globalState == 0) {
                    resetAlgorithmState();
                }
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 1, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(ENCODED_DATA[47], ENCODED_DATA[244], ENCODED_DATA[22]), decryptString(283, ENCODED_DATA[36], ENCODED_DATA[38]), forceDriving);
                globalState = 1;
                currentlyInMaybeParked = 0;
            }
            // The external request is consumed here whether or not it caused a change.
            if (forceDrivingState && globalState != 1) {
                if (globalState == 5 || globalState == 4 || globalState == 0) {
                    resetAlgorithmState();
                }
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 1, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(1823, ENCODED_DATA[244], ENCODED_DATA[247]), decryptString(ENCODED_DATA[444], ENCODED_DATA[0], ENCODED_DATA[983]), forceDrivingState);
                globalState = 1;
                currentlyInMaybeParked = 0;
            }
            forceDrivingState = false;

            // Stop notifications if travelled sufficient distance
            if (HALFLocationProvider.getInstance().isProviderRunning()) {
                if (HALFLocationProvider.getInstance().getScenario().equalsIgnoreCase(decryptString(2410, ENCODED_DATA[177], ENCODED_DATA[48]))) {

                    long now = System.currentTimeMillis();
                    Location first = HALFLocationProvider.getInstance().getFirstPickedLocation();
                    Location last = HALFLocationProvider.getInstance().getLastGoodEnoughLocation();

                    // Each stop condition ends with break stopCheck, so at most one stop reason is
                    // set per run.
                    stopCheck:
                    {
                        if (HALFLocationProvider.getInstance().isActivateAllStopConditions()) {
                            if (HALFLocationProvider.getInstance().lastHALFResponse != null
                                    && HALFLocationProvider.getInstance().lastHALFResponse.wasTimeout) {
                                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF, decryptString(625, ENCODED_DATA[1299], ENCODED_DATA[983]), decryptString(1944, ENCODED_DATA[27], ENCODED_DATA[9]), decryptString(2320, ENCODED_DATA[768], ENCODED_DATA[1906]));
                                HALFLocationProvider.getInstance().setStopReason(decryptString(2880, ENCODED_DATA[569], ENCODED_DATA[97]));
                                HALFLocationProvider.getInstance().stopNotifications();
                                break stopCheck;
                            }
                            // Stops once the first and last locations are at least 1000 m apart
                            // after subtracting both accuracies.
                            if (first != null && last != null && first.distanceTo(last) - (first.getAccuracy() + last.getAccuracy()) >= 1000.0F) {
                                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF, decryptString(625, ENCODED_DATA[1299], ENCODED_DATA[983]), decryptString(1944, ENCODED_DATA[27], ENCODED_DATA[9]), decryptString(1921, ENCODED_DATA[444], ENCODED_DATA[14]));
                                HALFLocationProvider.getInstance().setStopReason(decryptString(1921, ENCODED_DATA[444], ENCODED_DATA[14]));
                                HALFLocationProvider.getInstance().stopNotifications();
                                break stopCheck;
                            }
                            // At least every 180 s of location time the 3-minute reference moves
                            // to the latest location. If the user is not walking and has moved 50
                            // m or less net of accuracies, the provider stops. For example, 80 m
                            // apart with 20 m and 15 m accuracy gives 45 m, which stops it.
                            Location last3Minutes = HALFLocationProvider.getInstance().getLocationAt3MinutesAgo();

                            if (last3Minutes != null && last != null && (last.getTime() - last3Minutes.getTime()) / 1000L >= 180L) {
                                HALFLocationProvider.getInstance().setLocationAt3MinutesAgo(last);

                                if (!HALFLocationProvider.getInstance().isWalking()
                                        && last3Minutes.distanceTo(last) - (last3Minutes.getAccuracy() + last.getAccuracy()) <= 50.0F) {
                                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF, decryptString(625, ENCODED_DATA[1299], ENCODED_DATA[983]), decryptString(1944, ENCODED_DATA[27], ENCODED_DATA[9]), decryptString(426, ENCODED_DATA[1299], ENCODED_DATA[260]));
                                    HALFLocationProvider.getInstance().setStopReason(decryptString(426, ENCODED_DATA[1299], ENCODED_DATA[260]));
                                    HALFLocationProvider.getInstance().stopNotifications();
                                    break stopCheck;
                                }
                            }
                            if (halfScenario.equalsIgnoreCase(decryptString(STRING_KEY_BASE | 0x81b, ENCODED_DATA[1299], ENCODED_DATA[81]))
                                    && System.currentTimeMillis() - HALFLocationProvider.getInstance().getHALFFullActivationTime() >= HALF_FULL_ACTIVATION_MS
                                    && HALFLocationProvider.getInstance().getStopDetectedWhileHALFWasFullyActive()) {
                                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF, decryptString(625, ENCODED_DATA[1299], ENCODED_DATA[983]), decryptString(1944, ENCODED_DATA[27], ENCODED_DATA[9]), decryptString(2964, ENCODED_DATA[1299], ENCODED_DATA[1390]));
                                HALFLocationProvider.getInstance().setStopReason(decryptString(2964, ENCODED_DATA[1299], ENCODED_DATA[1390]));
                                HALFLocationProvider.getInstance().stopNotifications();
                                break stopCheck;
                            }
                        }

                        // Reached only when no condition above stopped the provider. In state 1 it
                        // always stops, otherwise it stops once more than 900 s have passed since
                        // parkingTime.
                        if (globalState == 1) {
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF, decryptString(625, ENCODED_DATA[1299], ENCODED_DATA[983]), decryptString(1944, ENCODED_DATA[27], ENCODED_DATA[9]), decryptString(1285, ENCODED_DATA[244], ENCODED_DATA[15]));
                            HALFLocationProvider.getInstance().setStopReason(decryptString(ENCODED_DATA[177], ENCODED_DATA[177], ENCODED_DATA[70]));
                            HALFLocationProvider.getInstance().stopNotifications();
                        } else {
                            long timeSinceParking = (now - parkingTime) / 1000L;
                            if (timeSinceParking > 60 * 15) {
                                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF, decryptString(625, ENCODED_DATA[1299], ENCODED_DATA[983]), decryptString(1944, ENCODED_DATA[27], ENCODED_DATA[9]), decryptString(685, ENCODED_DATA[22], ENCODED_DATA[260]));
                                HALFLocationProvider.getInstance().setStopReason(decryptString(685, ENCODED_DATA[22], ENCODED_DATA[260]));
                                HALFLocationProvider.getInstance().stopNotifications();
                            }
                        }
                    }

                    // start arrival notification
                    if (!HALFLocationProvider.getInstance().isProviderRunning() && globalState != 1) {

                        String stop = decryptString(2239, ENCODED_DATA[557], ENCODED_DATA[82]);
                        halfDestinationLocation = HALFLocationProvider.getInstance().getLastGoodTargetLocation();
                        halfBarometerElevation = parkingElevation;

                        if (halfDestinationLocation != null) {

                            Bundle extra = new Bundle();
                            extra.putString(decryptString(126, ENCODED_DATA[461], ENCODED_DATA[82]), decryptString(2065, ENCODED_DATA[36], ENCODED_DATA[145]));
                            halfDestinationLocation.setExtras(extra);

                            MobilityService.sendUpdateLocationIntent(halfDestinationLocation);

                            Location parking = new Location(decryptString(2992, ENCODED_DATA[411], ENCODED_DATA[82]));
                            parking.setLatitude(parkingSpot.Lat);
                            parking.setLongitude(parkingSpot.Long);
                            // Non-positive accuracies, including 0 and the -1 and -2 markers, are
                            // replaced by 10 m so the Location carries a usable accuracy.
                            parking.setAccuracy(parkingAccuracy > 0 ? parkingAccuracy : 10.0F);
                            parking.setTime(parkingTime);

                            String destinationProvider = halfDestinationLocation.getProvider();
                            if (destinationProvider == null) {
                                destinationProvider = decryptString(123, ENCODED_DATA[557], ENCODED_DATA[82]);
                            }

                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(1813, ENCODED_DATA[53], ENCODED_DATA[118]), decryptString(STRING_KEY_BASE | 0x704, ENCODED_DATA[569], ENCODED_DATA[46]), halfDestinationLocation.getLatitude(), decryptString(1446, ENCODED_DATA[569], ENCODED_DATA[82]), halfDestinationLocation.getLongitude(), decryptString(ENCODED_DATA[383], ENCODED_DATA[105], ENCODED_DATA[78]), halfDestinationLocation.getAccuracy(), decryptString(3246, ENCODED_DATA[461], ENCODED_DATA[82]), halfDestinationLocation.getTime(), decryptString(STRING_KEY_BASE | 0x312, ENCODED_DATA[105], ENCODED_DATA[33]), globalState, decryptString(1547, ENCODED_DATA[569], ENCODED_DATA[15]), destinationProvider, decryptString(277, ENCODED_DATA[314], ENCODED_DATA[70]), decryptString(140, ENCODED_DATA[2385], ENCODED_DATA[82]), decryptString(597, ENCODED_DATA[244], ENCODED_DATA[7]), 0, decryptString(STRING_KEY_BASE | 0x31a, ENCODED_DATA[244], ENCODED_DATA[274]), 1);
                            MobilityService.sendDestinationLockedIntent(parking, halfDestinationLocation);
                            stop = decryptString(2641, ENCODED_DATA[557], ENCODED_DATA[78]);
                        }

                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF, decryptString(625, ENCODED_DATA[1299], ENCODED_DATA[983]), decryptString(2933, ENCODED_DATA[1906], ENCODED_DATA[17]), stop);
                    }

                } else if (HALFLocationProvider.getInstance().getScenario().equalsIgnoreCase(decryptString(3123, ENCODED_DATA[53], ENCODED_DATA[983]))) {
                    if (HALFLocationProvider.getInstance().lastHALFResponse.wasTimeout || !HALFLocationProvider.getInstance().lastHALFResponse.movedSinceLastAlarm) {
                        timerSinceApproach = 0L;
                        HALFLocationProvider.getInstance().stopNotifications();
                    }

                    Location last5Minutes = HALFLocationProvider.getInstance().getLocationAt5MinutesAgo();
                    Location last = HALFLocationProvider.getInstance().getLastGoodEnoughLocation();
                    // Every 5 minutes of location time, the distance to the spot then is compared
                    // with the distance now. If the user got less than 50 m closer (moving away
                    // counts as well), notifications stop. For example, 400 m to 370 m is 30 m, so
                    // it stops.
                    if (last5Minutes != null && last != null && last.getTime() - last5Minutes.getTime() >= 300000L) {

                        Location parking = new Location(decryptString(1537, ENCODED_DATA[365], ENCODED_DATA[118]));
                        parking.setLatitude(parkingSpot.Lat);
                        parking.setLongitude(parkingSpot.Long);
                        parking.setAccuracy(this.parkingAccuracy);

                        if ((double) last5Minutes.distanceTo(parking) - last.distanceTo(parking) < 50.0) {
                            timerSinceApproach = 0L;
                            HALFLocationProvider.getInstance().stopNotifications();
                        }
                        HALFLocationProvider.getInstance().setLocationAt5MinutesAgo(last);
                    }
                }
            }
        }

        // Driving distance accumulation and GPS activation on jumps while driving
        if (drivingDistanceEnabled && globalState == 1) {
            if (haveNewInvalidLocation != 0) {
                if (drivingDistancePoint.Lat != -1000.0 && inaccurateLocations.size() > 0) {
                    if (getAbsDistance(inaccurateLocations.get(inaccurateLocations.size() - 1), drivingDistancePoint) > jumpDistanceM) {
                        gpsOnUntil = SystemClock.elapsedRealtime() + 15000L;
                    }
                } else {
                    gpsOnUntil = SystemClock.elapsedRealtime() + 15000L;
                }
            }
            if (lastDriveFixTime < SystemClock.elapsedRealtime() - jumpTimeSeconds * 1000 && jumpTimeSeconds > 0) {
                gpsOnUntil = SystemClock.elapsedRealtime() + 15000L;
            }
            // Each GPS sample adds the straight distance from the previous GPS point, so the total
            // follows the route only as finely as the samples do. Points 120 m apart add 120.
            if (provider == 1) {
                lastDriveFixTime = SystemClock.elapsedRealtime();
                if (drivingDistancePoint.Lat != -1000.0) {
                    drivingDistance += (long) getAbsDistance(drivingDistancePoint, curr);
                }
                drivingDistancePoint = curr;
            }
        }

        newParkingSpotAcquired = 0;
        // parkingAltitude 0 means no barometer reference. In states 4 and 5, leaving a ±7 m band
        // sets barTrigger, and coming back within ±3 m afterwards sets barApproach. For example,
        // with the reference at 100 m, 110 m triggers and 101 m then approaches.
        if (parkingAltitude != 0.0) {
            parkingElevation = elevation - parkingAltitude;
            if (globalState == 4 || globalState == 5) {
                if (parkingElevation > 7.0 || parkingElevation < -7.0) {
                    barTrigger = true;
                }
                if (barTrigger && parkingElevation < 3.0 && parkingElevation > -3.0) {
                    barApproach = true;
                }
            }
        } else {
            parkingElevation = 0.0;
            barTrigger = false;
            barApproach = false;
        }

        // The Wi-Fi, barometer and near-car flags survive only in states 3 to 5. Outside them they
        // are cleared every run.
        if (globalState != 3 && globalState != 4 && globalState != 5) {
            wifiApproach = false;
            barApproach = false;
            barTrigger = false;
            wifiNearCarApproach = false;
        } else {
            if (wifi) {
                wifiApproach = true;
            }
            // If lastChargingTime does not parse, date keeps the current time and the offset makes
            // the charging time one minute ago.
            SimpleDateFormat format = new SimpleDateFormat(decryptString(2370, ENCODED_DATA[36], ENCODED_DATA[38]));
            Date date = new Date();
            long offset = 0L;
            try {
                date = format.parse(lastChargingTime);
            } catch (ParseException e) {
                offset = -60000L;
            }
            long chargingTime = offset + date.getTime();
            // The near-car flag needs both signals to be 1 and a charging time within the last 600
            // s.
            if (nearCarSignal == 1 && nearCarConfirmed == 1 && (System.currentTimeMillis() - chargingTime) / 1000L < 600L) {
                wifiNearCarApproach = true;
            }
        }

        switch (globalState) {
            case 1: {
                // Every run in state 1 clears the parking clocks and sample count before deciding
                // whether to leave.
                timeInParking = 0L;
                lockTime = -1L;
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(2308, ENCODED_DATA[177], ENCODED_DATA[274]), decryptString(3139, ENCODED_DATA[444], ENCODED_DATA[33]), lockTime);

                parkingStoredCount = 0;
                driveSpeedCounter = 0;
                // Parsed as (!boot && activity not 1 && !previousStill) || still. The state is
                // left only when the device is not still now and at least one of boot, walking, or
                // a still previous run holds. For example, still on one run and moving on the next
                // enters state 2.
                if (!boot && effectiveActivity != 1 && !previousStill || still) {
                    break;
                }
                maybeParkReason = (boot ? decryptString(STRING_KEY_BASE | 0x809, ENCODED_DATA[53], ENCODED_DATA[48]) : "") + (effectiveActivity == 1 ? decryptString(2830, ENCODED_DATA[53], ENCODED_DATA[133]) : "") + (previousStill ? decryptString(1049, ENCODED_DATA[27], ENCODED_DATA[369]) : "") + decryptString(1591, ENCODED_DATA[27], ENCODED_DATA[38]);
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 2, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(2428, ENCODED_DATA[314], 135), decryptString(2264, ENCODED_DATA[53], ENCODED_DATA[22]), boot, decryptString(STRING_KEY_BASE | 0xb13, ENCODED_DATA[53], ENCODED_DATA[145]), effectiveActivity, decryptString(1654, ENCODED_DATA[516], ENCODED_DATA[81]), previousStill, decryptString(3237, ENCODED_DATA[197], ENCODED_DATA[81]), still);
                globalState = 2;

                HALFLocationProvider.getInstance().startNotifications(60, 0, 60, 120, decryptString(2410, ENCODED_DATA[177], ENCODED_DATA[48]), screenOn, effectiveActivity == 1);

                currentlyInMaybeParked = 1;
                walkingWasDetected = false;

                timeInParking = 0L; // reset park time
                // GPS is requested for a minute to collect parking samples, but a slow GPS sample
                // below shortens it to 10 s from now.
                gpsOnUntil = SystemClock.elapsedRealtime() + 60000L; // keep gps on for the next minute

                stateText = decryptString(2850, ENCODED_DATA[504], ENCODED_DATA[48]);

                parkCandidateTime = SystemClock.elapsedRealtime();
                // parkingTime is wall clock, so later time-in-parking values can be restored
                // across restarts, while parkCandidateTime uses the elapsed clock.
                parkingTime = System.currentTimeMillis();

                parkingElevation = 0.0;
                halfBarometerElevation = 0.0;
                // The current elevation becomes the barometer reference that parkingElevation is
                // measured from.
                parkingAltitude = elevation;

                barApproach = false;
                barTrigger = false;

                // A slow GPS sample at entry is stored at once as the first of the
                // PARK_SAMPLES_REQUIRED samples, with distanceToPark 0.
                if (provider == 1 && speed < 2.0) {

                    lockTime = 0L;
                    firstParkPoint = curr;

                    parkingStoredCount = 1;
                    sumLat = curr.Lat;
                    sumLong = curr.Long;
                    sumAltitude = altitude;
                    sampleCount = 1.0;
                    newParkingSpotAcquired = 1;
                    maybeParkFirstLocationTime = System.currentTimeMillis();

                    parkingSpot.Lat = curr.Lat;
                    parkingSpot.Long = curr.Long;
                    parkingAccuracy = (int) accuracy;
                    parkingLocationAltitude = altitude;
                    calcMaybeParkAccuracy = (int) accuracy;

                    gpsOnUntil = SystemClock.elapsedRealtime() + 10000L;

                    distanceToPark = 0.0;

                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(1813, ENCODED_DATA[53], ENCODED_DATA[118]), decryptString(STRING_KEY_BASE | 0x704, ENCODED_DATA[569], ENCODED_DATA[46]), parkingSpot.Lat, decryptString(1446, ENCODED_DATA[569], ENCODED_DATA[82]), parkingSpot.Long, decryptString(ENCODED_DATA[383], ENCODED_DATA[105], ENCODED_DATA[78]), parkingAccuracy, decryptString(3246, ENCODED_DATA[461], ENCODED_DATA[82]), -1, decryptString(STRING_KEY_BASE | 0x312, ENCODED_DATA[105], ENCODED_DATA[33]), 2, decryptString(1547, ENCODED_DATA[569], ENCODED_DATA[15]), decryptString(123, ENCODED_DATA[557], ENCODED_DATA[82]), decryptString(277, ENCODED_DATA[314], ENCODED_DATA[70]), decryptString(129, ENCODED_DATA[359], ENCODED_DATA[145]), decryptString(1695, ENCODED_DATA[557], ENCODED_DATA[9]), 1);
                }
                break;
            }

            case 2: {
                timeInParking = (System.currentTimeMillis() - parkingTime) / 1000L;
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(3199, ENCODED_DATA[197], ENCODED_DATA[133]), decryptString(2389, ENCODED_DATA[444], ENCODED_DATA[9]), timeInParking, decryptString(3277, ENCODED_DATA[444], ENCODED_DATA[9]), provider, decryptString(STRING_KEY_BASE | 0xb0f, ENCODED_DATA[1299], ENCODED_DATA[575]), speed, decryptString(3110, ENCODED_DATA[444], ENCODED_DATA[9]), parkingStoredCount, decryptString(2180, ENCODED_DATA[444], ENCODED_DATA[11]), gpsOnUntil);
                // The first walking seen in state 2 latches the flag that allows one buffer
                // lookback.
                if (!walkingDetectedAfterMaybePark && walkingWasDetected) {
                    walkingDetectedAfterMaybePark = true;
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(STRING_KEY_BASE | 0xb1e, ENCODED_DATA[529], ENCODED_DATA[2385]));
                }

                // Only slow GPS samples count. The first sets lockTime to the seconds since
                // parking and starts the sums. Up to four more are added, with the spot as the
                // mean, so samples at lat 10.0000 and 10.0002 give 10.0001, and accuracies 10 and
                // 14 give a sum of 24 and calcMaybeParkAccuracy of 12.
                if (provider == 1 && speed < 2.0) {
                    if (parkingStoredCount == 0) {
                        lockTime = timeInParking;
                        maybeParkFirstLocationTime = System.currentTimeMillis();
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(562, ENCODED_DATA[1299], ENCODED_DATA[7]), timeInParking);
                        parkingStoredCount = 1;
                        firstParkPoint = curr;
                        sumLat = curr.Lat;
                        sumLong = curr.Long;
                        sumAltitude = altitude;
                        sampleCount = 1.0;
                        newParkingSpotAcquired = 1;
                        parkingSpot.Lat = curr.Lat;
                        parkingSpot.Long = curr.Long;
                        parkingAccuracy = (int) accuracy;
                        parkingLocationAltitude = altitude;
                        calcMaybeParkAccuracy = (int) accuracy;
                        gpsOnUntil = SystemClock.elapsedRealtime() + 10000L;
                    } else if (parkingStoredCount < PARK_SAMPLES_REQUIRED) {
                        // average the parking spot over the stored samples
                        sumLat += curr.Lat;
                        sumLong += curr.Long;
                        sumAltitude += altitude;
                        sampleCount += 1.0;
                        parkingStoredCount++;
                        parkingAccuracy += (int) accuracy;
                        parkingSpot.Lat = sumLat / sampleCount;
                        parkingSpot.Long = sumLong / sampleCount;
                        parkingLocationAltitude = sumAltitude / sampleCount;
                        calcMaybeParkAccuracy = (int) (parkingAccuracy / sampleCount);
                        // A new 10 s GPS window is started only when the last one lapsed more than
                        // 2 s ago.
                        if (gpsOnUntil < SystemClock.elapsedRealtime() - 2000L) {
                            gpsOnUntil = SystemClock.elapsedRealtime() + 10000L;
                        }
                    }
                    distanceToPark = getAbsDistance(curr, firstParkPoint);
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(1813, ENCODED_DATA[53], ENCODED_DATA[118]), decryptString(STRING_KEY_BASE | 0x704, ENCODED_DATA[569], ENCODED_DATA[46]), curr.Lat, decryptString(1446, ENCODED_DATA[569], ENCODED_DATA[82]), curr.Long, decryptString(ENCODED_DATA[383], ENCODED_DATA[105], ENCODED_DATA[78]), accuracy, decryptString(3246, ENCODED_DATA[461], ENCODED_DATA[82]), -1, decryptString(STRING_KEY_BASE | 0x312, ENCODED_DATA[105], ENCODED_DATA[33]), 2, decryptString(1547, ENCODED_DATA[569], ENCODED_DATA[15]), decryptString(123, ENCODED_DATA[557], ENCODED_DATA[82]), decryptString(277, ENCODED_DATA[314], ENCODED_DATA[70]), decryptString(129, ENCODED_DATA[359], ENCODED_DATA[145]), decryptString(1695, ENCODED_DATA[557], ENCODED_DATA[9]), parkingStoredCount);
                }

                // Look back in the maybe-park buffer for a better parking spot once walking was detected
                int bufferIndex = -1;
                if (walkingDetectedAfterMaybePark && parkingStoredCount >= PARK_SAMPLES_REQUIRED) {
                    Location parking = new Location("");
                    parking.setLatitude(parkingSpot.Lat);
                    parking.setLongitude(parkingSpot.Long);
                    parking.setAccuracy(parkingAccuracy);
                    ArrayList<Location> maybeParkBuffer = MobilityService.getMaybeParkBuffer();
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(1562, ENCODED_DATA[57], ENCODED_DATA[118]), maybeParkBuffer.size(), decryptString(2563, ENCODED_DATA[444], ENCODED_DATA[270]), maybeParkFirstLocationTime);
                    int index = maybeParkBuffer.size() - 1;
                    while (index > 0 && maybeParkBuffer.get(index).getTime() > maybeParkFirstLocationTime) {
                        Location candidate = maybeParkBuffer.get(index);
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(2995, ENCODED_DATA[27], ENCODED_DATA[229]), candidate.getLatitude(), candidate.getLongitude(), candidate.getAccuracy(), candidate.getTime());
                        double candidateDistance = parking.distanceTo(candidate);
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(344, ENCODED_DATA[177], ENCODED_DATA[369]), candidateDistance);
                        if (candidateDistance > 100.0 && candidate.getAccuracy() <= 50.0F) {
                            if ((System.currentTimeMillis() - candidate.getTime()) / 1000L > 20L) {
                                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(STRING_KEY_BASE | 0x102, ENCODED_DATA[359], ENCODED_DATA[365]));
                                parkingSpot.Lat = candidate.getLatitude();
                                parkingSpot.Long = candidate.getLongitude();
                                parkingAccuracy = (int) candidate.getAccuracy();
                                walkingDetectedAfterMaybePark = false;
                                bufferIndex = index;
                                break;
                            }
                            // A qualifying location 20 s old or less is only remembered. Since the
                            // scan goes backwards, the last one remembered is the oldest of these
                            // recent candidates.
                            bufferIndex = index;
                        }
                        index--;
                    }
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(641, ENCODED_DATA[53], ENCODED_DATA[177]));
                    // The flag is still set only if the scan ended without an immediate pick. In
                    // that case the remembered candidate becomes the spot.
                    if (walkingDetectedAfterMaybePark && bufferIndex != -1) {
                        parkingSpot.Lat = maybeParkBuffer.get(bufferIndex).getLatitude();
                        parkingSpot.Long = maybeParkBuffer.get(bufferIndex).getLongitude();
                        parkingAccuracy = (int) maybeParkBuffer.get(bufferIndex).getAccuracy();
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(1425, ENCODED_DATA[359], ENCODED_DATA[369]), decryptString(STRING_KEY_BASE | 0x513, ENCODED_DATA[365], ENCODED_DATA[7]), parkingSpot.Lat, parkingSpot.Long, parkingAccuracy);
                    }
                    walkingDetectedAfterMaybePark = false;
                }

                // Underground parking is assumed when GPS was requested but, after 20 s in this
                // state, no GPS sample has been stored.
                if (provider != 1 && timeInParking > 20L && parkingStoredCount == 0 && !undergroundParking && gpsOnUntil > SystemClock.elapsedRealtime()) {
                    undergroundParking = true;
                }

                // With a full sample set, walking or more than 900 s moves to state 3. The
                // accuracy sum becomes the mean, for example 60 over 5 samples gives 12.
                // drivingDistancePoint then refers to the parkingSpot object itself.
                if ((walkingWasDetected || timeInParking > MAX_PARK_WAIT_SECONDS) && parkingStoredCount >= PARK_SAMPLES_REQUIRED) {
                    parkingAccuracy = (int) (parkingAccuracy / sampleCount);
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 3, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(825, ENCODED_DATA[314], 164), decryptString(1793, ENCODED_DATA[444], ENCODED_DATA[48]), walkingWasDetected, decryptString(2389, ENCODED_DATA[444], ENCODED_DATA[9]), timeInParking, decryptString(3110, ENCODED_DATA[444], ENCODED_DATA[9]), parkingStoredCount);
                    parkReason = new StringBuilder().append(walkingWasDetected ? decryptString(2927, ENCODED_DATA[1060], ENCODED_DATA[70]) : "")
                            .append(timeInParking > MAX_PARK_WAIT_SECONDS ? decryptString(1070, ENCODED_DATA[22], ENCODED_DATA[22]) : "")
                            .append(decryptString(3290, ENCODED_DATA[274], ENCODED_DATA[369])).append(parkingStoredCount).toString();
                    globalState = 3;
                    gpsOnUntil = SystemClock.elapsedRealtime() + 10000L;
                    if (drivingDistancePoint.Lat != -1000.0) {
                        drivingDistance += (long) getAbsDistance(drivingDistancePoint, parkingSpot);
                    }
                    drivingDistancePoint = parkingSpot;
                    if (undergroundParking) {
                        parkingAccuracy = -2;
                    }
                }

                // This exit needs fewer than PARK_SAMPLES_REQUIRED samples, so it can never fire
                // in the same run as the full-sample exit. It also needs more than 60 s in this
                // state.
                if ((walkingWasDetected || timeInParking > MAX_PARK_WAIT_SECONDS) && timeInParking > 60L && parkingStoredCount < PARK_SAMPLES_REQUIRED) {
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 3, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(1087, ENCODED_DATA[314], 198), decryptString(1793, ENCODED_DATA[444], ENCODED_DATA[48]), walkingWasDetected, decryptString(2389, ENCODED_DATA[444], ENCODED_DATA[9]), timeInParking, decryptString(3110, ENCODED_DATA[444], ENCODED_DATA[9]), parkingStoredCount);
                    parkReason = new StringBuilder().append(walkingWasDetected ? decryptString(2927, ENCODED_DATA[1060], ENCODED_DATA[70]) : "")
                            .append(timeInParking > MAX_PARK_WAIT_SECONDS ? decryptString(1070, ENCODED_DATA[22], ENCODED_DATA[22]) : "")
                            .append(decryptString(3290, ENCODED_DATA[274], ENCODED_DATA[369])).append(parkingStoredCount).toString();
                    globalState = 3;
                    // With some samples, GPS is cut off and the accuracy sum is averaged. With
                    // none, the accuracy becomes -1 (or -2 underground) and the spot is taken from
                    // the newest buffered location.
                    if (parkingStoredCount > 0) {
                        gpsOnUntil = SystemClock.elapsedRealtime() - 1000L;
                        parkingAccuracy = (int) (parkingAccuracy / sampleCount);
                        if (drivingDistancePoint.Lat != -1000.0) {
                            drivingDistance += (long) getAbsDistance(drivingDistancePoint, parkingSpot);
                        }
                        drivingDistancePoint = parkingSpot;
                        if (undergroundParking) {
                            parkingAccuracy = -2;
                        }
                    } else {
                        parkingAccuracy = -1;
                        if (undergroundParking) {
                            parkingAccuracy = -2;
                        }
                        // take the newest buffered location as parking spot
                        if (accurateLocations.size() > 0 || inaccurateLocations.size() > 0) {
                            long lastAccurateTime;
                            if (accurateLocations.size() > 0) {
                                parkingSpot.Lat = accurateLocations.lastElement().getLatitude();
                                parkingSpot.Long = accurateLocations.lastElement().getLongitude();
                                lastAccurateTime = accurateLocations.lastElement().getTime();
                            } else {
                                lastAccurateTime = 0L;
                            }
                            // A coarse location replaces the accurate one only if it is newer. For
                            // example, an accurate one at t=100 and a coarse one at t=120 gives
                            // the coarse position.
                            if (inaccurateLocations.size() > 0 && inaccurateLocations.lastElement().getTime() > lastAccurateTime) {
                                parkingSpot.Lat = inaccurateLocations.lastElement().getLatitude();
                                parkingSpot.Long = inaccurateLocations.lastElement().getLongitude();
                            }
                        }
                    }
                    // The buffer is only logged when the lookback did not pick an entry this run.
                    // The loop stops above index 1, so the first two entries are never listed.
                    if (globalState == 3 && bufferIndex == -1) {
                        ArrayList<Location> maybeParkBuffer = MobilityService.getMaybeParkBuffer();
                        String bufferText = "";
                        for (int index = maybeParkBuffer.size() - 1; index > 1 && maybeParkBuffer.get(index).getTime() > maybeParkFirstLocationTime; index--) {
                            bufferText = bufferText + maybeParkBuffer.get(index).getLatitude()
                                    + decryptString(STRING_KEY_BASE | 0x513, ENCODED_DATA[1829] + 1, ENCODED_DATA[47])
                                    + maybeParkBuffer.get(index).getLongitude()
                                    + decryptString(STRING_KEY_BASE | 0x513, ENCODED_DATA[1829] + 1, ENCODED_DATA[47])
                                    + maybeParkBuffer.get(index).getAccuracy()
                                    + decryptString(STRING_KEY_BASE | 0x513, ENCODED_DATA[1829] + 1, ENCODED_DATA[47])
                                    + maybeParkBuffer.get(index).getTime() + decryptString(677, ENCODED_DATA[274], ENCODED_DATA[47]);
                        }
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(1425, ENCODED_DATA[359], ENCODED_DATA[369]), decryptString(STRING_KEY_BASE | 0xa09, ENCODED_DATA[57], ENCODED_DATA[175]), bufferText);
                    }
                    if (drivingDistancePoint.Lat != -1000.0) {
                        drivingDistance += (long) getAbsDistance(drivingDistancePoint, parkingSpot);
                    }
                    drivingDistancePoint = parkingSpot;
                    gpsOnUntil = SystemClock.elapsedRealtime() - 1000L;
                }

                // Without walking, more than 30 minutes in this state returns to state 0 with both
                // resets and GPS off.
                if (!walkingWasDetected && timeInParking > 1800L) {
                    mDriveCounter = SystemClock.elapsedRealtime();
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 0, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(2673, ENCODED_DATA[314], 120), decryptString(1793, ENCODED_DATA[444], ENCODED_DATA[48]), walkingWasDetected, decryptString(2389, ENCODED_DATA[444], ENCODED_DATA[9]), timeInParking);
                    globalState = 0;
                    gpsOnUntil = SystemClock.elapsedRealtime() - 1000L;
                    resetAlgorithmState();
                    resetLocationBuffers();
                }

                // On entering state 3 the spot is broadcast, with the 10 m fallback for
                // non-positive accuracy.
                if (globalState == 3) {
                    Location parking = new Location(decryptString(2992, ENCODED_DATA[411], ENCODED_DATA[82]));
                    parking.setLatitude(parkingSpot.Lat);
                    parking.setLongitude(parkingSpot.Long);
                    parking.setAccuracy(parkingAccuracy > 0 ? parkingAccuracy : 10.0F);
                    parking.setTime(parkingTime);
                    Bundle extra = new Bundle();
                    extra.putString(decryptString(126, ENCODED_DATA[461], ENCODED_DATA[82]), decryptString(ENCODED_DATA[22], ENCODED_DATA[411], ENCODED_DATA[70]));
                    parking.setExtras(extra);
                    MobilityService.sendUpdateLocationIntent(parking);
                }
                break;
            }

            case 3:
                timeInParking = (System.currentTimeMillis() - parkingTime) / 1000L;
                if (provider == 1) {
                    distanceToPark = getAbsDistance(curr, parkingSpot);
                }
                // After 180 s in parking, state 3 moves to 5 and the buffers are collapsed so old
                // travel is not counted.
                if (timeInParking > 180L) {
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 5, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(1708, ENCODED_DATA[314], -ENCODED_DATA[2227]), decryptString(2389, ENCODED_DATA[444], ENCODED_DATA[9]), timeInParking);
                    globalState = 5;
                    mDriveCounter = SystemClock.elapsedRealtime();
                    resetLocationBuffers();
                }
                break;

            case 4:
                timeInParking = (System.currentTimeMillis() - parkingTime) / 1000L;
                // Distances are only refreshed from GPS samples, so without GPS distanceToPark
                // keeps its last value.
                if (provider == 1) {
                    distanceToPark = getAbsDistance(curr, parkingSpot);
                    if (distanceToPark < NEAR_PARK_DISTANCE_M) {
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 5, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(1300, ENCODED_DATA[314], 106), decryptString(3277, ENCODED_DATA[444], ENCODED_DATA[9]), provider, decryptString(1030, ENCODED_DATA[444], ENCODED_DATA[145]), distanceToPark);
                        globalState = 5;
                    }
                }
                break;

            case 5:
                timeInParking = (System.currentTimeMillis() - parkingTime) / 1000L;
                if (provider == 1) {
                    distanceToPark = getAbsDistance(curr, parkingSpot);
                    // The 50 m exit threshold is higher than the 30 m entry threshold, so a sample
                    // at 40 m never switches between 4 and 5.
                    if (distanceToPark > 50.0) {
                        approachingToCarState = 0;
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE, decryptString(1653, ENCODED_DATA[461], ENCODED_DATA[29]), 4, decryptString(1990, ENCODED_DATA[0], ENCODED_DATA[82]), globalState, decryptString(2076, ENCODED_DATA[314], 101), decryptString(3277, ENCODED_DATA[444], ENCODED_DATA[9]), provider, decryptString(1030, ENCODED_DATA[444], ENCODED_DATA[145]), distanceToPark);
                        globalState = 4;
                    }
                }
                break;

            default:
                break;
        }

        previousStill = still;
        statusText += stateText;
        statusText += decryptString(2237, ENCODED_DATA[47], ENCODED_DATA[46]);
        // Only a GPS sample with a non-negative parking accuracy updates the distance history. The
        // first such sample sets previousDistance equal to the current distance, so the first
        // approach step is 0.
        if (provider == 1 && parkingAccuracy >= 0) {
            if (distanceFromCar == -1.0) {
                previousDistance = distanceToPark;
                distanceFromCar = distanceToPark;
            } else {
                previousDistance = distanceFromCar;
                distanceFromCar = distanceToPark;
            }
            lastKnownDistance = (int) distanceToPark;
        } else {
            distanceFromCar = -1.0;
        }

        approachStatus += decryptString(1610, ENCODED_DATA[356], ENCODED_DATA[22]) + timeInParking + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);
        approachStatus += decryptString(611, ENCODED_DATA[27], ENCODED_DATA[7]) + distanceFromCar + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);

        // Outside states 4 and 5, or with a negative accuracy, the counter is reset every run.
        if (globalState != 4 && globalState != 5 || parkingAccuracy < 0) {
            approachingToCarCounter = 0.0;
        } else {
            // approachDistance * 3 / 2 uses integer math, so a 101 m radius gives 151 m. Within
            // that band, each good GPS sample with driving confirmation adds the clamped decrease
            // in distance, so moving from 120 m to 110 m adds 3, not 10.
            if (distanceFromCar < approachDistance * 3 / 2 && provider == 1) {
                if (provider == 1 && accuracy < 100.0F && drivingConfirmCount > 0) {
                    double approachStep = previousDistance - distanceFromCar;
                    if (approachStep > 3.0) {
                        approachStep = 3.0;
                    } else if (approachStep < -3.0) {
                        approachStep = -3.0;
                    }
                    approachingToCarCounter += approachStep;
                }
            } else {
                approachingToCarCounter *= 0.95;
            }

            // The floor limits how far a walk away can drag the counter down, so a later approach
            // needs at most about 15 m of extra steps to recover.
            if (approachingToCarCounter < -15.0) {
                approachingToCarCounter = -15.0;
            }

            approachStatus += decryptString(302, ENCODED_DATA[53], ENCODED_DATA[48]) + approachingToCarCounter + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);
            // An approach needs a GPS sample inside the radius and a counter above both 7.5 and
            // half the distance. For example, at 20 m a counter of 12 passes, while at 60 m it
            // must exceed 30.
            if (provider == 1 && distanceFromCar < approachDistance && approachingToCarCounter > distanceFromCar / 2.0 && approachingToCarCounter > 7.5) {
                approachingToCarState2 = 1;
                approachReason = APPROACH_REASON_APPROACHING;
                approachStatus += decryptString(1993, ENCODED_DATA[53], ENCODED_DATA[229]);
            } else {
                approachingToCarState2 = 0;
            }
            // The counter is capped at the current distance, so at 8 m a counter that reached 14
            // is cut to 8.
            if (approachingToCarCounter > distanceFromCar && distanceFromCar != -1.0) {
                approachingToCarCounter = distanceFromCar;
            }

            if (approachingToCarCounter == 0.0) {
                approachingToCarState2 = 0;
            }
        }

        // Because lastState is from the previous run, this sees the 4 to 5 change in the same run
        // it happens, and only after more than 180 s in parking.
        if (lastState == 4 && globalState == 5 && timeInParking > 180L) {
            approachingToCarState = 1;
        }
        if ((globalState == 4 || globalState == 5) && parkingAccuracy >= 0) {
            // Inside an active approach window, a GPS sample under 15 m with driving confirmation
            // counts as suddenly near.
            if (timeInParking > 180L && timerSinceApproach > SystemClock.elapsedRealtime() && drivingConfirmCount > 0 && provider == 1 && distanceFromCar < 15.0) {
                approachingToCarState2 = 1;
                approachReason = APPROACH_REASON_SUDDENLY_NEAR;
                approachStatus += decryptString(530, ENCODED_DATA[53], ENCODED_DATA[2100]);
            }

            // This reason fires only when no approach window exists (timer 0) and the cell
            // argument is set, more than 180 s after parking.
            if (timeInParking > 180L && timerSinceApproach == 0L && cell) {
                approachingToCarState2 = 1;
                approachReason = APPROACH_REASON_BT;
                approachStatus += decryptString(1627, ENCODED_DATA[53], ENCODED_DATA[270]);
            }
        }

        approachStatus += decryptString(734, ENCODED_DATA[356], ENCODED_DATA[229]) + (timerSinceApproach - SystemClock.elapsedRealtime()) / 1000L + decryptString(1030, ENCODED_DATA[17], ENCODED_DATA[47]);

        // approachReason persists across runs until resetAlgorithmState(), so the status keeps
        // reporting the last reason.
        if (approachReason == APPROACH_REASON_BT) {
            statusText += decryptString(365, ENCODED_DATA[516], ENCODED_DATA[211]);
        } else if (approachReason == APPROACH_REASON_SUDDENLY_NEAR) {
            statusText += decryptString(2589, ENCODED_DATA[516], ENCODED_DATA[170]);
        } else if (approachReason == APPROACH_REASON_APPROACHING) {
            statusText += decryptString(1957, ENCODED_DATA[516], ENCODED_DATA[53]);
        }

        // Each run with an approach condition pushes the 10-minute window forward. The approach
        // point is recorded only when none is being tracked and this run has a GPS sample.
        if (approachingToCarState2 == 1) { // approaching condition has been met
            timerSinceApproach = SystemClock.elapsedRealtime() + 600000L;
            if (approachStartDistance == -1.0 && provider == 1) {
                approachStartDistance = distanceFromCar;
                approachChangeFlag = 1;
                approachPoint.Lat = curr.Lat;
                approachPoint.Long = curr.Long;
            }
        }

        // The approach point moves when the distance changes by more than 10 m, for example 80 m
        // to 68 m. If either distance is not positive, tracking resets to -1.
        if (approachStartDistance > 0.0 && distanceFromCar > 0.0) {
            if (Math.abs(approachStartDistance - distanceFromCar) > 10.0 && provider == 1) {
                approachStartDistance = distanceFromCar;
                approachChangeFlag = 1;
                approachPoint.Lat = curr.Lat;
                approachPoint.Long = curr.Long;
            }
        } else {
            approachStartDistance = -1.0;
        }

        lastState = globalState;

        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(1406, ENCODED_DATA[359], ENCODED_DATA[38]), decryptString(2402, ENCODED_DATA[504], ENCODED_DATA[11]), stateText, decryptString(390, ENCODED_DATA[27], ENCODED_DATA[81]), cellTravel, decryptString(1488, ENCODED_DATA[525], ENCODED_DATA[81]), wifiState, decryptString(1811, ENCODED_DATA[177], ENCODED_DATA[46]), logValue1, decryptString(2407, ENCODED_DATA[525], ENCODED_DATA[82]), logValue2, decryptString(3147, ENCODED_DATA[444], ENCODED_DATA[211]), inaccurateLocations.size(), decryptString(1497, ENCODED_DATA[444], ENCODED_DATA[270]), accurateLocations.size(), decryptString(1892, ENCODED_DATA[504], ENCODED_DATA[46]), logValue3, decryptString(1663, ENCODED_DATA[40], ENCODED_DATA[46]), logValue4);
    }

    /**
     * Keeps only the newest location of each buffer and marks the reset time
     */
    private void resetLocationBuffers() {
        // Each buffer keeps its newest location as the base for the next 50 m comparison. The new
        // lastResetTime rejects anything timestamped before now, though the kept location itself
        // stays.
        if (inaccurateLocations.size() > 0) {
            Location last = inaccurateLocations.lastElement();
            inaccurateLocations.removeAllElements();
            inaccurateLocations.add(last);
        }
        if (accurateLocations.size() > 0) {
            Location last = accurateLocations.lastElement();
            accurateLocations.removeAllElements();
            accurateLocations.add(last);
        }
        lastResetTime = System.currentTimeMillis();
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decryptString(STRING_KEY_BASE | 0x617, ENCODED_DATA[74], ENCODED_DATA[118]));
    }

    /**
     * Clears approach, parking-progress, barometer and distance counters but leaves globalState,
     * parkingAccuracy and the spot's coordinates to the caller. drivingDistancePoint is pointed at
     * parkingSpot, so the next drive distance counts from the spot.
     */
    private void resetAlgorithmState() {
        approachingToCarState = 0;
        approachingToCarState2 = 0;
        approachingToCarCounter = 0.0;
        previousDistance = 0.0;
        distanceToPark = 10000.0;
        parkingStoredCount = 0;
        timeInParking = 0L;
        parkCandidateTime = 0L;
        maxDistanceFromCar = -1.0;
        lastKnownDistance = -1;
        lastKnownNetworkDistance = -1;
        timerSinceApproach = 0L;
        approachReason = -1;
        approachChangeFlag = 0;
        undergroundParking = false;
        driveStartPoint.Lat = -1000.0;
        driveStartPoint.Long = -1000.0;
        approachStartPoint.Lat = -1000.0;
        approachStartPoint.Long = -1000.0;
        lastLat = -1000.0;
        lastLong = -1000.0;
        needAcc = false;
        drivingDistancePoint = parkingSpot;
        drivingDistance = 0L;
        parkingAltitude = 0.0;
        parkingElevation = 0.0;
        parkingLocationAltitude = 0.0;
        halfBarometerElevation = 0.0;
        barTrigger = false;
        barApproach = false;
        maybeParkReason = "";
        calcMaybeParkAccuracy = 0;
    }

    /**
     * Get the distance between two locations
     */
    public static double getAbsDistance(Location l1, Location l2) {
        return getAbsDistance(new Point(l1.getLatitude(), l1.getLongitude()), new Point(l2.getLatitude(), l2.getLongitude()));
    }

    /**
     * Returns distance between a location and a point in meters
     */
    public static double getAbsDistance(Location l, Point p) {
        return getAbsDistance(new Point(l.getLatitude(), l.getLongitude()), p);
    }

    /**
     * Returns distance in meters between two Latitude and Longitude Points
     */
    public static double getAbsDistance(Point Point1, Point Point2) {
        double Lat1 = Point1.Lat / 180 * Math.PI;
        double Lat2 = Point2.Lat / 180 * Math.PI;

        double Lon1 = Point1.Long / 180 * Math.PI;
        double Lon2 = Point2.Long / 180 * Math.PI;

        double distance = Math.cos(Lat1) * Math.cos(Lat2) * Math.cos(Lon2 - Lon1) + Math.sin(Lat1) * Math.sin(Lat2);
        if (distance > 1) distance = 1.0d;
        if (distance < -1) distance = -1.0d;

        distance = (Math.acos(distance)) * EARTH_RADIUS_M;

        double dLat = Point1.Lat - Point2.Lat;
        double dLong = Point1.Long - Point2.Long;
        double deltaDistance = Math.sqrt(dLat * dLat + dLong * dLong) * METERS_PER_DEGREE;
        mDebugDistance[1] = deltaDistance;
        mDebugDistance[0] = Math.abs(distance);
        return StrictMath.abs(distance);
    }

    /**
     * Computes the same two distances as getAbsDistance without clamping and only stores them in
     * mDebugDistance.
     */
    public static void CalcDebugDistance(Point Point1, Point Point2) {
        double Lat1 = Point1.Lat / 180 * Math.PI;
        double Lat2 = Point2.Lat / 180 * Math.PI;

        double Lon1 = Point1.Long / 180 * Math.PI;
        double Lon2 = Point2.Long / 180 * Math.PI;

        double distance = Math.acos(Math.cos(Lat1) * Math.cos(Lat2) * Math.cos(Lon2 - Lon1) + Math.sin(Lat1) * Math.sin(Lat2)) * EARTH_RADIUS_M;

        double dLat = Point1.Lat - Point2.Lat;
        double dLong = Point1.Long - Point2.Long;

        double deltaDistance = Math.sqrt(dLat * dLat + dLong * dLong) * METERS_PER_DEGREE;
        mDebugDistance[1] = deltaDistance;
        mDebugDistance[0] = Math.abs(distance);
    }

    /**
     * Returns the shared static array itself, so its contents change on the next distance call.
     */
    public static double[] getDebugDistance() {
        return mDebugDistance;
    }

    public int getState() {
        return globalState;
    }

    public int getApproachingToCarState() {
        return approachingToCarState;
    }

    public int getApproachingToCarState2() {
        return approachingToCarState2;
    }

    /**
     * The cast truncates toward zero, and the unknown marker -1 stays -1.
     */
    public int getDistanceFromCar() {
        return (int) distanceFromCar;
    }

    /**
     * @return 1 once after the approach start point changed, else 0
     */
    public int getApproachChange() {
        if (approachChangeFlag == 1) {
            approachChangeFlag = 0;
            return 1;
        } else {
            return 0;
        }
    }

    public int getMaxDistanceFromCar() {
        return (int) maxDistanceFromCar;
    }

    /**
     * Returns 1 while the deadline is in the future and 0 otherwise, which is the GPS on/off
     * command derived from all the requests above.
     */
    public int getGpsControlCommand() {
        return gpsOnUntil > SystemClock.elapsedRealtime() ? 1 : 0;
    }

    /**
     * @return the number of seconds until gps will be cut off
     */
    public long getGpsOn() {
        // Negative once the deadline has passed. Integer division truncates toward zero, so 1.9 s
        // left reads as 1.
        return (gpsOnUntil - SystemClock.elapsedRealtime()) / 1000;
    }

    public int getApproachingToCarCounter() {
        return (int) approachingToCarCounter;
    }

    /**
     * gpsOnTimeTotal counts runs, and this divides it by seconds since startTime, treating 0
     * seconds as 1 to avoid dividing by zero. For example, 30 counted runs over 120 s gives 25.
     */
    public int getGpsOnTimePercent() {
        long current = (SystemClock.elapsedRealtime() - startTime) / 1000;
        if (current == 0) {
            current = 1;
        }

        return (int) (gpsOnTimeTotal * 100 / current);
    }

    /**
     * @return Total time gps was on
     */
    public long getTotalGpsOnTime() {
        return gpsOnTimeTotal;
    }

    /**
     * @return Total time
     */
    public long getTotalOnTime() {
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    public double getParkingSpotLat() {
        return parkingSpot.Lat;
    }

    public double getParkingSpotLong() {
        return parkingSpot.Long;
    }

    /**
     * @return Approach Latitude where approach was detected
     */
    public double getApproachLat() {
        return approachPoint.Lat;
    }

    /**
     * @return Approach Longitude where approach was detected
     */
    public double getApproachLong() {
        return approachPoint.Long;
    }

    public int getParkingStored() {
        return parkingStoredCount;
    }

    /**
     * @return how many seconds the car is in parking
     */
    public long getTimeInParking() {
        return timeInParking;
    }

    public long getParkingTime() {
        return parkingTime;
    }

    public long getLockTime() {
        return lockTime;
    }

    public double getParkingAltitude() {
        return parkingAltitude;
    }

    public double getParkingElevation() {
        return parkingElevation;
    }

    public boolean getBarApproach() {
        return barApproach;
    }

    public boolean getWifiApproach() {
        return wifiApproach;
    }

    public boolean getWifiNearCarApproach() {
        return wifiNearCarApproach;
    }

    public void ResetBarometer() {
        barApproach = false;
        barTrigger = false;
    }

    public void ResetWifiApproach() {
        wifiApproach = false;
    }

    public void ResetWifiNearCarApproach() {
        wifiNearCarApproach = false;
    }

    public boolean getBarTrigger() {
        return barTrigger;
    }

    public int getParkingAccuracy() {
        return parkingAccuracy;
    }

    public long getDrivingCounter() {
        // Seconds since mDriveCounter was last pinned, which is how long driveState has stayed 1
        // since the last interruption.
        return (SystemClock.elapsedRealtime() - mDriveCounter) / 1000;
    }

    public int getLastKnownDistanceFromCar() {
        return lastKnownDistance;
    }

    public int getLastKnownNetworkDistanceFromCar() {
        return lastKnownNetworkDistance;
    }

    public int getNewParkingSpotAquired() {
        return newParkingSpotAcquired;
    }

    public boolean getWalkingWasDetected() {
        return walkingWasDetected;
    }

    public long getTimerSinceApproach1() {
        return timerSinceApproach;
    }

    public int getApproachReason() {
        return approachReason;
    }

    /**
     * Maps approachReason to text, with a separate text for -1 or any other value.
     */
    public String getApproachReasonText() {
        if (approachReason == APPROACH_REASON_BT) {
            return decryptString(1041, ENCODED_DATA[57], ENCODED_DATA[33]);
        }
        if (approachReason == APPROACH_REASON_SUDDENLY_NEAR) {
            return decryptString(2868, ENCODED_DATA[1299], ENCODED_DATA[274]);
        }
        if (approachReason == APPROACH_REASON_APPROACHING) {
            return decryptString(STRING_KEY_BASE | 0xc0f, ENCODED_DATA[53], ENCODED_DATA[983]);
        }
        return decryptString(1572, ENCODED_DATA[154], ENCODED_DATA[70]);
    }

    public long getNextGpsOnTime1() {
        // Clamped at 0 so a lapsed near-car check reads as due now rather than negative.
        long gpsOn = nextGpsOnTime - SystemClock.elapsedRealtime();
        if (gpsOn < 0) {
            gpsOn = 0;
        }
        return gpsOn;
    }

    /**
     * Reads the static marker, so every instance sees the same value.
     */
    public int getCurrentlyInMAYBE_PARKED() {
        return currentlyInMaybeParked;
    }

    public void resetCurrentlyInMAYBE_PARKED() {
        currentlyInMaybeParked = -1;
    }

    public int getParkAccuracy() {
        return parkingAccuracy;
    }

    public double getCellTravel() {
        return cellTravel;
    }

    public boolean getDrivingGps() {
        return drivingGps;
    }

    public boolean getNeedAcc() {
        return needAcc;
    }

    public long getParkCandidateTime1() {
        // Before any state 2 entry parkCandidateTime is 0, so this reports seconds since the
        // elapsed-realtime clock started.
        return (SystemClock.elapsedRealtime() - parkCandidateTime) / 1000;
    }

    public void setApproach(boolean approach) {
        this.approach = approach;
    }

    /**
     * Disabling also clears the total. Enabling does not reset drivingDistancePoint, so the first
     * GPS sample may add a segment from an earlier point.
     */
    public void SetDrivingDistance(boolean enabled) {
        this.drivingDistanceEnabled = enabled;
        if (!enabled)
            drivingDistance = 0;
    }

    public void setWifiState(boolean wifi) {
        this.wifiState = wifi;
    }

    public Boolean getWifiState() {
        return wifiState;
    }

    public void setApproachDistance(int approachDistance) {
        this.approachDistance = approachDistance;
    }

    public void setRunInterval(int runInterval) {
        this.runInterval = runInterval;
    }

    long getDrivingDistance() {
        return drivingDistance;
    }

    /**
     * The -1000 latitude marks that no spot is known and stops the network-distance update. If
     * drivingDistancePoint refers to the same Point, it becomes the sentinel too, so the next GPS
     * point adds no distance.
     */
    public void resetParking() {
        parkingSpot.Lat = -1000;
        parkingSpot.Long = -1000;
        parkingStoredCount = 0;
    }

    public Location getHALFDestinationLocation() {
        return halfDestinationLocation;
    }

    /**
     * Writes the static fields, so the values apply to every instance.
     */
    void setDelayTimes(int distanceDelay, int timeDelay) {
        jumpDistanceM = distanceDelay;
        jumpTimeSeconds = timeDelay;
    }

    public String getMaybeParkReason() {
        return maybeParkReason;
    }

    public int getCalcMaybeParkAccuracy() {
        return calcMaybeParkAccuracy;
    }

    public String getParkReason() {
        return parkReason;
    }

    public double getParkingLocationAltitude() {
        return parkingLocationAltitude;
    }

    public void setParkReason(String parkReason) {
        this.parkReason = parkReason;
    }

    public double getHALFBarometerElevation() {
        return halfBarometerElevation;
    }

    public long getMaybeParkFitstLocationTime() {
        return maybeParkFirstLocationTime;
    }

    public void setMaybeParkFitstLocationTime(long maybeParkFitstLocationTime) {
        this.maybeParkFirstLocationTime = maybeParkFitstLocationTime;
    }

    public boolean isWalkingDetectedFirstTimeAfterMaybePark() {
        return walkingDetectedAfterMaybePark;
    }

    public void setWalkingDetectedFirstTimeAfterMaybePark(boolean walkingDetectedAfterMaybePark) {
        this.walkingDetectedAfterMaybePark = walkingDetectedAfterMaybePark;
    }

    /**
     * Extends the GPS on time, unless GPS is still requested
     * @param t Time in seconds
     */
    public void extendGPSTime(int t) {
        if (gpsOnUntil < SystemClock.elapsedRealtime() - 5000) {
            gpsOnUntil = SystemClock.elapsedRealtime() + (t * 1000);
        }
    }

    /**
     * Builds a string of length + 1 chars. The first byte is start + 32, and each next byte adds
     * the signed value of ENCODED_DATA at offset + 4, offset + 5 and so on, wrapping modulo 256.
     * The String(byte[], int) constructor with high byte 0 maps each byte to one char from 0 to
     * 255, and intern() makes equal results the same instance.
     */
    private static String decryptString(int offset, int start, int length) {
        byte[] data = ENCODED_DATA;
        int index = -1;
        int value = start + 32;
        int position = offset + 4;
        int size = length + 1;
        byte[] result = new byte[size];
        int last = size - 1;
        if (data == null) {
            value = position + value;
            position++;
        }
        // The loop writes the current byte and returns once index reaches the last slot, so
        // exactly length + 1 bytes are produced and length deltas are read.
        while (true) {
            index++;
            result[index] = (byte) value;
            if (index == last) {
                return new String(result, 0).intern();
            }
            value += data[position];
            position++;
        }
    }
}
