/*
 * Stores location clusters and per-station counters in a local SQLite database, behind a single
 * shared instance that owns one DatabaseHelper. Clusters are kept as one text field of joined
 * station names, with a separate row per cluster holding latitude, longitude and a sample count.
 * Stations are kept as rows with 24 numbered value columns, where the time argument picks the
 * column. Callers typically feed sightings through addOrUpdateStation, prune with
 * substractFromAllStations or removeIrrelevantStations, and move cluster centres with
 * updateClusterLocation. All SQL text, table and column names, separators and log text are rebuilt
 * at run time by the two decode methods.
 */
package fenronor.pd.service.persistency;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.util.Cluster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds the persistent location cluster data.
 */
public class HomeOfficePersistency {

	// database name, file name and version

	private static final String dbName = "ExampleDB";
	private static final String dbFileName = "example_home_office.db";
	/**
	 * Passed to SQLiteOpenHelper as the schema version; a database stored under a lower version
	 * number triggers onUpgrade on its next open.
	 */
	private static final int dbVersion = 2;

	// encoded string table, read by decode()
	private static final byte[] encodedStrings = {54, -111, 109, -18, 44, 9, -59, 76, 18, 18, 7, 10, -6, 22, -73, 79, 21, 6, 7, -68,
			60, 42, -10, 28, -2, 15, 8, 14, -74, 96, -6, 6, 22, -4, -60, 60, 42, -10, 28, -2, 15, 8, -40, 11, 11, -10,
			26, 10, 7, -8, 11, 26, -37, 53, 6, 7, -35, 52, 9, -16, 42, -10, 28, -2, 15, 8, 14, -74, 7, -25, 82, 19, -74,
			87, 10, 14, -75, 78, 17, 12, 13, 14, 42, -10, 28, -2, 15, 8, -40, -13, 4, -20, 49, 4, -3, 6, 28, -6, -25,
			50, 18, 7, 10, -6, 22, -29, 44, -3, 7, 28, -2, 15, 8, -69, 30, 28, 50, 18, 7, 10, -6, 22, 10, -96, 10, -10,
			28, -2, 15, 8, 14, -48, 7, 24, -40, 50, 18, 7, 10, -6, 22, 10, -74, 22, -4, 15, 17, 1, 1, 18, 16, 7, 1, 3,
			25, 0, 9, 12, 3, 11, -46, 63, 7, 54, -4, 15, 17, 1, -26, 7, 4, 2, 92, -7, 21, 12, -4, -34, -4, 23, 11, 0,
			17, -75, 4, -3, 6, 28, -6, -9, 42, -10, 28, -2, 15, 8, -69, 44, 8, 42, -10, 28, -2, 15, 8, 50, 18, 7, 10,
			-6, 22, -29, 44, -3, 7, 28, -2, 15, 8, 27, 6, 10, 5, 12, -73, 76, 21, 15, 2, 15, -75, 48, 1, 12, 9, -12, 44,
			-20, 36, -3, 6, 28, -6, -9, 42, -10, 28, -2, 15, 8, -69, 42, -10, 28, -2, 15, 8, 14, 7, 24, -40, 50, 18, 7,
			10, -6, 22, 48, 7, 1, -13, 32, 9, 12, 3, 11, 27, 16, 2, 7, 26, -75, 60, 42, -10, 28, -2, 15, 8, -57, -3, 49,
			-15, 5, -3, 49, -14, 4, -3, 49, -13, 3, -3, 49, -12, 2, -3, 49, -11, 1, -3, 49, -10, 0, -3, 49, -9, -1, -3,
			49, -8, -2, -3, 49, -7, -3, -3, 49, -6, -4, -3, 49, -14, 8, 5, -3, 49, -14, 9, 4, -3, 49, -14, 10, 3, -3,
			49, -14, 11, 2, -3, 49, -14, 12, 1, -3, 49, -14, 13, 0, -3, 49, -14, 14, -1, -3, 49, -14, 15, -2, -3, 49,
			-14, 16, -3, -3, 49, -14, 17, -4, -3, 49, -13, 7, 5, -3, 49, -13, 8, 4, -3, 49, -13, 9, 3, -3, 49, -13, 10,
			-10, 79, 21, 6, 7, -68, 60, 42, -10, 28, -2, 15, 8, 14, -74, 27, 16, 2, 7, 26, -75, 49, 27, 16, 2, 7, 26,
			-75, 50, 4, -15, -3, 60, 42, -10, 28, -2, 15, 8, 14, -74, 79, 21, 6, 7, -68, 44, 50, 18, 7, 10, -6, 22, 10,
			-74, 12, 9, -8, 42, -10, 28, -2, 15, 8, -69, 18, 18, 7, 10, -6, 22, -73, 4, -3, 6, 28, -6, -28, 60, 42, -10,
			28, -2, 15, 8, 14, -74, 60, -5, 24, -43, 49, 10, 16, 2, 24, -6, -60, 92, 10, -10, 28, -2, 15, 8, -69, 81,
			16, 15, 6, -47, -5, 16, 2, 7, 26, -43, 19, -1, 47, 21, 6, 7, -36, 44, 50, 18, 7, 10, -6, 22, 10, 27, 16, 2,
			7, 26, -75, 49, -15, 5, -3, 49, -14, 4, -3, 49, -13, 3, -3, 49, -12, 2, -3, 49, -11, 1, -3, 49, -10, 0, -3,
			49, -9, -1, -3, 49, -8, -2, -3, 49, -7, -3, -3, 49, -6, -4, -3, 49, -14, 8, 5, -3, 49, -14, 9, 4, -3, 49,
			-14, 10, 3, -3, 49, -14, 11, 2, -3, 49, -14, 12, 1, -3, 49, -14, 13, 0, -3, 49, -14, 14, -1, 37, -14, 15,
			-2, -3, 49, -14, 16, -3, -3, 49, -14, 17, -4, -3, 49, -13, 7, 5, -3, 49, -13, 8, 4, -3, 49, -13, 9, 3, -3,
			49, -13, 10, -10, 9, 79, 21, 6, 7, -68, 60, 42, -10, 28, -2, 15, 8, 14, -74, 96, -6, 6, 22, -4, -60, 60, 42,
			-10, 28, -2, 15, 8, -40, 11, 42, -10, 28, -2, 15, 8, 14, -74, 77, 6, 28, -10, -78, 50, 18, 7, 10, -6, 22,
			10, 50, 18, 7, 10, -6, 22, -73, 7, 24, -24, 42, -10, 28, -2, 15, 8, -17, 36, 14, -10, 20, -13, 20, 20, 18,
			-7, -60, 13, -7, 22, 16, -80, 7, -25, 82, 19, -74, 78, 17, 12, 13, 14, 12, -3, 7, 28, -2, 15, 8, -69, 7, 24,
			-24, 42, -10, 28, -2, 15, 8, -15, 20, 20, 18, -7, -60, 27, 16, 2, 7, 26, -75, 53, 30, 28, -63, -3, 53, 44,
			8, -57, -3, 55, 48, 1, -68, 79, 21, 6, 7, -68, 44, 50, 18, 7, 10, -6, 22, -29, 44, -3, 7, 28, -2, 15, 8,
			-69, 64, 26, 6, 22, -4, -60, 50, 4, 2};
	/**
	 * Enters the argument arithmetic of several outer decode calls (offset >>> 1, offset + 4,
	 * offset | 0x181 and others), so a different value makes those calls read other parts of the
	 * table.
	 */
	private static int offset = 82;

	/**
	 * Upper bound on the stored sample count, so the running average in updateClusterLocation
	 * settles to a fixed weight of 1/(max+1) for each new location.
	 */
	private final int maxClusterSize;
	private Context context;
	private DatabaseHelper dbHelper;

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static HomeOfficePersistency instance = null;

	private HomeOfficePersistency(Context context) {
		this.maxClusterSize = 50;
		this.context = context;
		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Only the context from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static HomeOfficePersistency getInstance(Context context) {
		if (instance == null) {
			instance = new HomeOfficePersistency(context);
		}
		return instance;
	}

	/**
	 * Opens the database file and creates or upgrades its schema; every SQL string it runs comes
	 * from its own decode and byte table.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		// encoded string table, read by decode()
		private static final byte[] encodedStrings = {49, 55, -16, 101, -15, 2, -2, 47, -53, 18, -2, -11, 6, 36, -42, 2, 37, -38,
				-20, 14, -11, -2, 0, 50, -36, -42, -10, 1, -2, 14, -14, 37, -36, 11, 1, -20, 10, -7, 0, -28, 8, -12, 16,
				-4, -6, -6, 6, 70, -69, 2, -20, 18, -2, 0, -19, 13, 68, -71, -13, 2, 1, 76, -87, 16, -14, -2, 9, -7, 0,
				77, 11, -88, 14, -2, 5, -6, 71, -88, 13, -4, -1, 75, -69, -2, -15, -2, 1, 2, -11, 88, -66, -12, -1, 75,
				-80, 2, 7, 67, -69, 2, -20, 18, -15, 2, -2, 47, -53, 18, -2, -11, 6, 36, -42, 2, 37, -38, -20, 14, -11,
				-2, 0, 50, -36, -42, -10, 1, -2, 14, -14, -2, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -36,
				-42, -10, 1, -2, 14, -14, 37, -36, 11, 1, -20, 10, -7, 0, 77, -9, -34, 4, 35, -42, -6, -7, 14, -3, 1,
				-14, 49, -49, -3, 8, -5, 11, -18, -8, 56, -44, 5, -21, 56, -13, -33, -22, -20, 83, -51, 12, 3, -12, 43,
				-37, -2, -2, 4, -21, 8, -9, 51, -17, 3, -33, -36, 0, 77, -51, 12, 3, -12, 43, -37, -2, -2, 4, -21, 8,
				-9, 51, -17, 3, -35, -40, 7, 76, -42, -6, -7, 14, -3, 1, -14, 49, -37, -2, -2, 4, -21, 8, -9, 51, -17,
				6, -19, -14, 12, -7, -9, 7, 7, -10, -8, 1, 7, 5, -17, 8, -1, -4, 5, -3, 54, -55, 1, -15, 2, -2, 47, -53,
				18, -2, -11, 6, 36, -42, 2, 37, -38, -20, 14, -11, -2, 0, 50, -52, -34, 18, -20, 10, -7, 0, -6, -46, 12,
				-7, -9, 7, 34, 1, -85, 4, 78, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -36, -42, -10, 1, -2,
				14, -14, -2, 82, -9, -34, 4, 35, -42, -6, -7, 14, -3, 1, -14, 49, -49, -3, 8, -5, 11, -18, -8, 56, -44,
				5, -21, 56, -34, -21, 0, 4, 5, -6, 10, -16, 12, -9, 7, -10, -7, 39, -40, -34, 18, -20, 10, -7, 0, -6,
				82, -53, 14, -20, 3, 42, -19, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -52, -34, 18, -20, 10,
				-7, 0, -6, 82, -9, -44, -34, 18, -20, 10, -7, 0, 77, -53, 14, -20, 3, 39, -29, 23, 15, -42, -6, -7, 14,
				-3, 1, -14, 37, 11, -41, 22, 16, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 21, 17, -42, -6, -7, 14, -3,
				1, -14, 37, 11, -41, 20, 18, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 19, 19, -42, -6, -7, 14, -3, 1,
				-14, 37, -29, 18, 20, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 17, 21, -42, -6, -7, 14, -3, 1, -14, 37,
				11, -41, 16, 22, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 15, 23, -42, -6, -7, 14, -3, 1, -14, 37, 11,
				-41, 14, 24, -42, -6, -7, 14, -3, 1, -14, 37, -29, 22, 0, 15, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41,
				22, -1, 16, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -2, 17, -42, -6, -7, 14, -3, 1, -14, 37, 11,
				-41, 22, -3, 18, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -4, 19, -42, -6, -7, 14, -3, 1, -14, 37,
				-29, 22, -5, 20, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -6, 21, -42, -6, -7, 14, -3, 1, -14, 37,
				11, -41, 22, -7, 22, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -8, 23, -42, -6, -7, 14, -3, 1, -14,
				37, 11, -41, 22, -9, 24, -42, -6, -7, 14, -3, 1, -14, 37, -29, 21, 1, 15, -42, -6, -7, 14, -3, 1, -14,
				37, 11, -41, 21, 0, 16, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 21, -1, 17, -42, -6, -7, 14, -3, 1,
				-14, 37, 11, -41, 21, -2, 18, -42, -6, -7, 14, -3, 1, -14, 40, -19};
		/**
		 * Used by onUpgrade to derive the log tag start (offset & 0x68), so it shapes which bytes
		 * that decode call reads.
		 */
		private static int offset = 180;

		DatabaseHelper(Context context) {
			// Arguments are name, null cursor factory and version, so the helper opens or creates
			// the named database with default cursors.
			super(context, decode(encodedStrings[22], encodedStrings[22] | 0xf0, encodedStrings[437]), null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Three schema statements, run in this order when the database is first created.
			db.execSQL(decode(30, 372, 330));
			db.execSQL(decode(30, 298, encodedStrings[76]));
			db.execSQL(decode(30, 126, 111));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Bitmask test: logging happens only while the logcat bit is set in the service's
			// debug mode.
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				int tagStart = offset & 0x68;
				Log.w(decode(tagStart, tagStart | 0x100, encodedStrings[160]),
						decode(encodedStrings[131], encodedStrings[161], -encodedStrings[39]) + oldVersion
								+ decode(65, 295, encodedStrings[22]) + newVersion
								+ decode(-encodedStrings[8], -encodedStrings[90], -encodedStrings[411]));
			}
			// Three statements run against the existing database before onCreate runs its own
			// three again, so an upgrade always ends with the onCreate statements applied.
			db.execSQL(decode(-encodedStrings[411], 260, encodedStrings[520] + 1));
			db.execSQL(decode(-encodedStrings[411], 98, encodedStrings[520] + 1));
			db.execSQL(decode(-encodedStrings[411], encodedStrings[22], encodedStrings[22] | 0x20));
			onCreate(db);
		}

		// rebuilds a string from the encoded table
		private static String decode(int start, int index, int length) {
			// Output length is length + 4 and the first character is 97 - start; pos starts four
			// bytes past index in this class's own table.
			int value = 97 - start;
			int pos = index + 4;
			byte[] data = encodedStrings;
			int size = length + 4;
			byte[] out = new byte[size];
			int count;
			if (data == null) {
				pos++;
				value = -value + size - 1;
				count = 0;
			} else {
				count = 0;
			}
			while (true) {
				int next = count + 1;
				// Each later character is the previous one minus the next table byte minus one, so
				// the bytes hold running differences, not characters.
				out[count] = (byte) value;
				if (next == size) {
					// The two-argument String constructor takes each byte as a character with high
					// byte 0; intern returns the shared canonical copy.
					return new String(out, 0).intern();
				}
				byte delta = data[pos];
				pos++;
				value = -delta + value - 1;
				count = next;
			}
		}

	}

	/**
	 * Appends the decoded separator after every station and then drops the last character; an
	 * empty list returns the empty string.
	 */
	private String joinStations(List<String> stations) {
		String result = "";

		if (stations.size() > 0) {
			for (int i = 0; i < stations.size(); i++) {
				result += stations.get(i)
						+ decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90);
			}

			// Cuts one character off the end, the tail of the separator added after the final
			// station.
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	private List<String> splitStations(String stations) {
		List<String> list = new ArrayList<String>();
		// String.split takes its argument as a regular expression; an empty stored text splits to
		// a one-element list holding "", and trailing empty pieces are dropped.
		String[] values = stations.split(decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90));

		for (int i = 0; i < values.length; ++i) {
			list.add(values[i]);
		}

		return list;
	}

	/**
	 * Writes one new cluster row holding only the joined station text; the database assigns its
	 * row ID.
	 */
	public void addCluster(List<String> stations) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String stationsS = joinStations(stations);

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135),
					decode(encodedStrings[57], encodedStrings[155], encodedStrings[155] | 0x85) + stationsS);
		}
		ContentValues values = new ContentValues();
		values.put(decode(-encodedStrings[177], -encodedStrings[177] | 0xd5, 137), stationsS);

		db.insert(decode(encodedStrings[99], 684, 137), null, values);
	}

	public void addCluster(List<String> stations, Location loc) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String stationsS = joinStations(stations);

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135),
					decode(encodedStrings[57], encodedStrings[155], encodedStrings[155] | 0x85) + stationsS);
		}
		ContentValues values = new ContentValues();
		values.put(decode(-encodedStrings[177], -encodedStrings[177] | 0xd5, 137), stationsS);

		// new compound statement with updating clusters locations table
		// as well:
		// On cluster creation, update the cluster location to :
		// lon = loc.getLon(); lat = loc.getLat(); num = 1;

		long id = db.insert(decode(encodedStrings[99], 684, 137), null, values);

		// insert returned the new cluster's row ID, or -1 if it failed, and that ID keys the
		// location row; a null location leaves the cluster with no location row.
		if (loc != null) {
			values = new ContentValues();
			values.put(decode(encodedStrings[4], offset + 4, 143), id);
			values.put(decode(offset >>> 1, encodedStrings[2] + 1, 142), loc.getLatitude());
			values.put(decode(offset >>> 1, 193, 142), loc.getLongitude());
			// A new cluster starts with one sample, matching the first-sample branch of
			// updateClusterLocation.
			values.put(decode(39, 227, 142), 1);
			db.insert(decode(encodedStrings[99], 201, 130), null, values);
		}

	}

	/**
	 * Replaces the whole station text of one cluster with the joined list.
	 */
	public void updateCluster(int clusterID, List<String> stations) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String stationsS = joinStations(stations);
		ContentValues values = new ContentValues();
		values.put(decode(-encodedStrings[177], -encodedStrings[177] | 0xd5, 137), stationsS);

		// The WHERE clause is a decoded prefix with the numeric ID appended directly.
		int rowsAffected = db.update(decode(encodedStrings[99], 684, 137), values,
				decode(encodedStrings[4], 166, 142) + clusterID, null);
	}

	/**
	 * Reads the stored centre first, then writes the new one through the Cluster overload; loc
	 * must not be null since it is dereferenced in both branches.
	 */
	public void updateClusterLocation(int clusterID, Location loc) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cluster cluster = loadCluster(clusterID);
		double num = cluster.getNum();
		// With n samples the new centre is loc/(n+1) + old*n/(n+1); for example n = 1, old lat
		// 10.0, new 12.0 gives 0.5*12 + 0.5*10 = 11.0 and n becomes 2.
		if (num != 0) {
			// Calc weighted Avg for lat lon :
			// location_lat = (1.0/(num+1)) * loc.getLat() + (num/(num+1))
			// * location_lat;
			// location_lon = (1.0/(num+1)) * loc.getLon() + (num/(num+1))
			// * location_lon;;
			double newLat = (1.0 / (num + 1)) * loc.getLatitude()
					+ ((num / (num + 1)) * cluster.getLat());
			double newLon = (1.0 / (num + 1)) * loc.getLongitude()
					+ ((num / (num + 1)) * cluster.getLon());

			cluster.setLat(newLat);
			cluster.setLon(newLon);

			// update Num ( max 50) :

			int sampleSavedNum = (int) (num + 1);
			// Once n reaches 50 it stays there, so each later location moves the centre by a fixed
			// 1/51 share of the gap.
			sampleSavedNum = Math.min(sampleSavedNum, maxClusterSize);

			cluster.setNum(sampleSavedNum);

		} else {
			// first case where num == 0 --> set location_lat = loc.getLat()
			// , location_lon = loc.getLon(), num =1 ...

			cluster.setLat(loc.getLatitude());
			cluster.setLon(loc.getLongitude());
			// A count of zero, or a cluster with no location row, takes the new location as the
			// centre outright.
			cluster.setNum(1);
		}
		// This writes through update, which changes only an existing location row; a cluster that
		// never had one matches no row.
		updateClusterLocation(cluster);
	}

	/**
	 * Writes latitude, longitude and count from the Cluster object to the location row matching
	 * its ID.
	 */
	public void updateClusterLocation(Cluster cluster) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(decode(offset >>> 1, encodedStrings[2] + 1, 142), cluster.getLat());
		values.put(decode(offset >>> 1, 193, 142), cluster.getLon());
		values.put(decode(39, 227, 142), cluster.getNum());

		int rowsAffected = db.update(decode(encodedStrings[99], 201, 130), values,
				decode(encodedStrings[4], 166, 142) + cluster.getClusterID(), null);
	}

	public void addStation(String station, int time) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[715], 450, 134) + station
					+ decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90) + time);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(decode(-encodedStrings[177], 195, 138), station);
		// The column name is a decoded prefix followed by the time index, so time chooses which of
		// the numbered value columns starts at 1.
		values.put(decode(encodedStrings[4] + 1, encodedStrings[43], 144) + time, 1);

		db.insert(decode(-encodedStrings[177], -encodedStrings[177] | 0xd5, 137), null, values);
	}

	/**
	 * Both reads happen before the decision; getStationValue returns -1 when no row matches the
	 * station.
	 */
	public void addOrUpdateStation(String station, int time) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[715], 229, offset | 0x2c) + station
					+ decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90) + time);
		}
		int currentValue = getStationValue(station, time);
		int stationAllVals = getStationTotalValue(station);
		// An unknown station gets a fresh row with 1 in this time column.
		if (currentValue == -1) {
			addStation(station, time);
		} else {
			currentValue++;
			// The increment is written only while the station's total is below 167; for example a
			// total of 166 still updates, taking it to 167, and every later call leaves the row
			// unchanged.
			if (stationAllVals < 167) {
				updateStation(station, time, currentValue);
			}
		}
	}

	/**
	 * Logs the arguments under the debug flag, then runs one statement built from decoded
	 * fragments, time twice and the threshold.
	 */
	public void substractFromAllStations(int time, double didntSeeAtLeast) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135),
					decode(encodedStrings[171], -encodedStrings[42], -encodedStrings[42] | 0x50) + time
							+ decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90)
							+ didntSeeAtLeast);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The numbers are spliced into the statement text; a double prints in Java's form, so 2
		// appears as 2.0.
		String updateSQL = decode(encodedStrings[271], offset | 0x181, 124) + time
				+ decode(encodedStrings[776] + 1, encodedStrings[73], 142) + time
				+ decode(72, encodedStrings[155], encodedStrings[155] | 0x90) + didntSeeAtLeast;
		db.execSQL(updateSQL);
	}

	/**
	 * Expects the map shape that getStationsData returns: station name to time index to count.
	 */
	public void removeIrrelevantStations(Map<String, Map<Integer, Integer>> rawData) {
		for (String station : rawData.keySet()) {
			Map<Integer, Integer> values = rawData.get(station);
			int sum = 0;
			for (int time : values.keySet()) {
				sum += values.get(time);
			}
			// if the station was seen only once - remove:
			if (sum == 1) {
				// Only a total of exactly 1 counts as seen once; a station whose counts sum to 0
				// stays. Removal drops the station row and then strips the name from every
				// cluster.
				removeStation(station);
				removeStationFromCluster(station);
			}
		}
	}

	public void removeStation(String station) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[78], 487, 130) + station);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The station name is bound to the ? placeholder, so every row with that name is deleted.
		db.delete(decode(-encodedStrings[177], -encodedStrings[177] | 0xd5, 137),
				decode(-encodedStrings[177], 195, 138) + " = ?", new String[] { station });
	}

	/**
	 * Loads every cluster and rewrites only those that list the station.
	 */
	public void removeStationFromCluster(String station) {
		List<Cluster> clusterList = getClusters();
		for (int i = 0; i < clusterList.size(); i++) {
			List<String> stationsList = clusterList.get(i).getStations();
			if (stationsList.contains(station)) {
				// List.remove(Object) takes out the first match only, so a name listed twice in
				// one cluster keeps its second copy.
				stationsList.remove(station);
				updateCluster(clusterList.get(i).getClusterID(), stationsList);
			}
		}
	}

	/**
	 * Stores the value of a station at the given time.
	 * 
	 * @param station
	 *            The station name.
	 * @param time
	 *            The time column index.
	 * @param value
	 *            The value to store.
	 */
	public void updateStation(String station, int time, int value) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135),
					decode(encodedStrings[155], encodedStrings[155] | 0xb4, 131) + station
							+ decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90) + time
							+ decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90) + value);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Sets one time column to the given value on every row whose station equals the name,
		// leaving the other columns unchanged.
		values.put(decode(encodedStrings[4] + 1, encodedStrings[43], 144) + time, value);

		int rowsAffected = db.update(decode(-encodedStrings[177], -encodedStrings[177] | 0xd5, 137), values,
				decode(-encodedStrings[177], 195, 138) + " = ?", new String[] { station });
	}

	public List<Cluster> getClusters() {

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[27], 128, 133));
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Cluster> clusterList = new ArrayList<Cluster>();

		// Column 0 is read as the cluster ID and column 1 as the joined station text.
		Cursor cursor = db.rawQuery(decode(-encodedStrings[177], 417, -encodedStrings[1]), null);
		cursor.moveToFirst();
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		while (!cursor.isAfterLast()) {

			int clusterID = cursor.getInt(0);
			String stationsS = cursor.getString(1);

			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[8], 460, 137) + clusterID
						+ decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90) + stationsS);
			}
			List<String> stations = splitStations(stationsS);
			Cluster cluster = new Cluster(clusterID, stations);
			// Runs one extra location query per cluster, so the clusters come back with centre and
			// count filled.
			fillCluster(cluster);
			clusterList.add(cluster);
			cursor.moveToNext();
		}
		cursor.close();
		return clusterList;
	}

	/**
	 * Builds a Cluster with no station list and fills only centre and count; used by
	 * updateClusterLocation.
	 */
	private Cluster loadCluster(int clusterID) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135),
					decode(encodedStrings[27], encodedStrings[27] | 0xf0, 135));
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cluster cluster = new Cluster(clusterID, null);

		Cursor cursor = db.rawQuery(decode(-encodedStrings[177], 756, offset | 0xc) + clusterID, null);
		cursor.moveToFirst();

		// If several rows match, the last row's values win; with none, the fields keep what the
		// Cluster constructor set.
		while (!cursor.isAfterLast()) {
			double cluster_lat = cursor.getDouble(0);
			double cluster_lon = cursor.getDouble(1);
			int cluster_num = cursor.getInt(2);
			cluster.setLat(cluster_lat);
			cluster.setLon(cluster_lon);
			cluster.setNum(cluster_num);
			cursor.moveToNext();
		}

		cursor.close();
		return cluster;
	}

	/**
	 * Same location query as loadCluster, but it fills an existing Cluster whose ID and stations
	 * are already set.
	 */
	private void fillCluster(Cluster cluster) {

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[155],
					encodedStrings[155] | 0x59, encodedStrings[155] | 0x59 | 0x22));
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The cluster ID is appended to the decoded query text, not bound as a parameter.
		Cursor cursor = db.rawQuery(decode(-encodedStrings[177], 756, offset | 0xc) + cluster.getClusterID(), null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			double cluster_lat = cursor.getDouble(0);
			double cluster_lon = cursor.getDouble(1);
			int cluster_num = cursor.getInt(2);
			cluster.setLat(cluster_lat);
			cluster.setLon(cluster_lon);
			cluster.setNum(cluster_num);
			cursor.moveToNext();
		}
		cursor.close();
	}

	public Map<String, Map<Integer, Integer>> getStationsData() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, Map<Integer, Integer>> stations = new HashMap<String, Map<Integer, Integer>>();

		Cursor cursor = db.rawQuery(decode(-encodedStrings[177], 272, encodedStrings[17]), null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Map<Integer, Integer> times = new HashMap<Integer, Integer>();
			String station = cursor.getString(0);
			// Column 0 is the station name and columns 1 to 24 are read as the counts for time
			// indexes 0 to 23.
			for (int col = 0; col < 24; col++) {
				times.put(col, cursor.getInt(col + 1));
			}
			// HashMap key: if two rows carry the same station name, the later row replaces the
			// earlier.
			stations.put(station, times);
			cursor.moveToNext();
		}
		cursor.close();
		return stations;
	}

	// get the station day-time value
	public int getStationValue(String station, int time) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[27], 741, 129) + station
					+ decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90) + time);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;
		// -1 marks a station with no row, which addOrUpdateStation uses to choose insert over
		// update.
		int val = -1;

		// The time index is spliced between two decoded fragments, while the station is bound
		// through the ? placeholder.
		String query = decode(-encodedStrings[177], 410, 137) + time
				+ decode(offset + 3, encodedStrings[43], offset | 0x21);

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135),
					decode(encodedStrings[90], encodedStrings[90] | 0x2ca, 139) + query);
		}
		cursor = db.rawQuery(query, new String[] { station });
		cursor.moveToFirst();

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[8], encodedStrings[8] | 0xc5,
					(encodedStrings[8] | 0xc5) & 0x3ac) + cursor.getCount());
		}
		// With several matching rows the value from the last one is returned.
		if (cursor.getCount() > 0) {
			while (!cursor.isAfterLast()) {
				val = cursor.getInt(0);
				cursor.moveToNext();
			}
		}
		cursor.close();

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[153], 174, 138) + val);
		}
		return val;
	}

	// get the station total-day value
	public int getStationTotalValue(String station) {
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[27], 698, 124) + station);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// -1 is kept only when no row matches; any match resets the total to 0 before summing
		// column 0 across all returned rows.
		int totalVal = -1;
		Cursor cursor;

		String query = decode(-encodedStrings[177], 527, encodedStrings[155]);
		String[] values = new String[] { station };
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135),
					decode(encodedStrings[90], encodedStrings[90] | 0x2ca, 139) + query);
		}
		cursor = db.rawQuery(query, values);
		cursor.moveToFirst();

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[8], encodedStrings[8] | 0xc5,
					(encodedStrings[8] | 0xc5) & 0x3ac) + cursor.getCount());
		}
		if (cursor.getCount() > 0) {
			totalVal = 0;
			while (!cursor.isAfterLast()) {
				totalVal += cursor.getInt(0);
				cursor.moveToNext();
			}
		}
		cursor.close();

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decode(encodedStrings[4] + 1, 263, 135), decode(encodedStrings[153], 174, 138) + totalVal);
		}
		return totalVal;
	}

	/**
	 * Empty means the query returns no rows; any row at all makes it false.
	 */
	public boolean isEmpty() {
		boolean empty = true;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;

		cursor = db.rawQuery(decode(-encodedStrings[177], -encodedStrings[177] | 0x1d8, offset | 0x29), null);
		cursor.moveToFirst();
		try {
			// The log text differs by branch; only the row count decides the result.
			if (cursor.getCount() > 0) {
				if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
					Log.i(decode(encodedStrings[4] + 1, 263, 135),
							decode(encodedStrings[92], encodedStrings[801], 130));
				}
				empty = false;
			} else {
				if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
					Log.i(decode(encodedStrings[4] + 1, 263, 135),
							decode(encodedStrings[92], offset | 0x281, 134));
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
			// Do nothing
		}
		cursor.close();

		return empty;
	}

	/**
	 * Builds a text dump: a block for each cluster with its stations and centre, followed by a
	 * decoded heading.
	 */
	public String printTable() {

		StringBuffer strBuf = new StringBuffer();
		List<Cluster> clusterList = getClusters();
		Map<String, Map<Integer, Integer>> stationsData = getStationsData();

		// Clusters and station data are both read before any text is built, so each costs its own
		// queries even when the station part is skipped.
		strBuf.append(decode(encodedStrings[99], 112, 136));
		for (int i = 0; i < clusterList.size(); i++) {
			Cluster cluster = clusterList.get(i);
			List<String> stations = cluster.getStations();
			strBuf.append(decode(encodedStrings[99], encodedStrings[99] | 0x281, 137) + cluster.getClusterID()
					+ decode(107, encodedStrings[155], encodedStrings[155] | 0x90));
			for (int j = 0; j < stations.size(); j++) {
				String station = stations.get(j);
				strBuf.append(station + decode(offset + 3, encodedStrings[155], encodedStrings[155] | 0x90));
			}
			strBuf.append(decode(107, encodedStrings[155], encodedStrings[155] | 0x90));
			strBuf.append(decode(encodedStrings[5], encodedStrings[5] | 0x2d4, (encodedStrings[5] | 0x2d4) & 0x1aa)
					+ cluster.getLat() + decode(-encodedStrings[14], encodedStrings[155], encodedStrings[155] | 0x90)
					+ cluster.getLon());
			strBuf.append(decode(107, encodedStrings[155], encodedStrings[155] | 0x90));
		}

		strBuf.append(decode(-encodedStrings[177], 671, 131));
		// Per-station, per-time lines are added only while the logcat debug bit is set; otherwise
		// the dump ends after the heading.
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			for (String station : stationsData.keySet()) {
				Map<Integer, Integer> times = stationsData.get(station);
				for (int time : times.keySet()) {
					strBuf.append(decode(encodedStrings[171], 120, 136) + station
							+ decode(offset + 3, (offset + 3) | 0x1a0, 139) + time
							+ decode(offset + 3, 168, 138) + String.valueOf(times.get(time))
							+ decode(107, encodedStrings[155], encodedStrings[155] | 0x90));
				}
			}
		}

		return strBuf.toString();
	}

	// rebuilds a string from the encoded table
	private static String decode(int start, int index, int length) {
		// Output length is 145 - length, so a length argument of 140 yields 5 characters; the
		// first character is 117 - start.
		int pos = index + 4;
		byte[] data = encodedStrings;
		int size = 145 - length;
		int value = 117 - start;
		byte[] out = new byte[size];
		int last = size - 1;
		int count;
		if (data == null) {
			value = pos + last - 9;
			pos++;
			count = 0;
		} else {
			count = 0;
		}
		while (true) {
			out[count] = (byte) value;
			int next = count + 1;
			if (count == last) {
				// Stops after writing the character at index size - 1; the two-argument String
				// constructor sets each high byte to 0.
				return new String(out, 0).intern();
			}
			// Each later character is the previous one plus the next table byte minus 9, a
			// different running-difference rule from DatabaseHelper's decode.
			value = data[pos] + value - 9;
			pos++;
			count = next;
		}
	}

}
