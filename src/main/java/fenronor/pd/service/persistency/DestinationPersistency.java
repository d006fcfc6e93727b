package fenronor.pd.service.persistency;

import fenronor.pd.service.destination.DestinationHistogram;
import fenronor.pd.service.util.GeneralUtil;
import fenronor.pd.service.util.Point;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the destination histograms, one row per parking spot. A spot is found by position: the
 * nearest stored spot within MATCH_DISTANCE metres.
 */
public class DestinationPersistency extends SQLiteOpenHelper {

	private static final String DB_NAME = "destinations.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "destinations";
	private static final double MATCH_DISTANCE = 1000;

	private static DestinationPersistency instance;

	public static synchronized DestinationPersistency getInstance(Context context) {
		if (instance == null) {
			instance = new DestinationPersistency(context.getApplicationContext());
		}
		return instance;
	}

	private DestinationPersistency(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL, lon REAL, hist TEXT, recent INTEGER, address TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public synchronized boolean isEmpty() {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			return !c.moveToFirst() || c.getInt(0) == 0;
		} finally {
			c.close();
		}
	}

	public synchronized List<Point> getParkingSpots() {
		List<Point> spots = new ArrayList<Point>();
		for (DestinationHistogram h : getAll()) {
			spots.add(new Point(h.getLat(), h.getLon()));
		}
		return spots;
	}

	/** Every stored histogram, in the order of getAddresses. */
	public synchronized List<DestinationHistogram> getAll() {
		return query(null);
	}

	public synchronized List<String> getAddresses() {
		List<String> addresses = new ArrayList<String>();
		Cursor c = getReadableDatabase().query(TABLE, new String[]{"address"}, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				addresses.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return addresses;
	}

	public synchronized void addDestinationHistogram(double lat, double lon, float[] hist, Timestamp recent) {
		ContentValues values = values(hist, recent);
		values.put("lat", lat);
		values.put("lon", lon);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public synchronized DestinationHistogram getDestinationHistogramFor(double lat, double lon) {
		long id = findNearest(lat, lon);
		if (id < 0) {
			return null;
		}
		List<DestinationHistogram> found = query(id);
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized void updateDestinationHistogram(double lat, double lon, float[] hist, Timestamp recent) {
		long id = findNearest(lat, lon);
		if (id >= 0) {
			getWritableDatabase().update(TABLE, values(hist, recent), "id = ?", new String[]{Long.toString(id)});
		}
	}

	public synchronized void updateDestinationHistogramAddress(double lat, double lon, String address) {
		long id = findNearest(lat, lon);
		if (id >= 0) {
			ContentValues values = new ContentValues();
			values.put("address", address);
			getWritableDatabase().update(TABLE, values, "id = ?", new String[]{Long.toString(id)});
		}
	}

	private long findNearest(double lat, double lon) {
		long bestId = -1;
		double best = MATCH_DISTANCE;
		Point pos = new Point(lat, lon);
		Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "lat", "lon"}, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				double dist = GeneralUtil.getAbsDistance(pos, new Point(c.getDouble(1), c.getDouble(2)));
				if (dist <= best) {
					best = dist;
					bestId = c.getLong(0);
				}
			}
		} finally {
			c.close();
		}
		return bestId;
	}

	private List<DestinationHistogram> query(Long id) {
		List<DestinationHistogram> result = new ArrayList<DestinationHistogram>();
		Cursor c = getReadableDatabase().query(TABLE, new String[]{"lat", "lon", "hist", "recent"},
				id == null ? null : "id = ?", id == null ? null : new String[]{id.toString()}, null, null, "id");
		try {
			while (c.moveToNext()) {
				String[] parts = c.getString(2).split(",");
				float[] hist = new float[DestinationHistogram.SLOTS];
				for (int i = 0; i < parts.length && i < hist.length; i++) {
					hist[i] = Float.parseFloat(parts[i]);
				}
				Timestamp recent = c.isNull(3) ? null : new Timestamp(c.getLong(3));
				result.add(new DestinationHistogram(c.getDouble(0), c.getDouble(1), hist, recent));
			}
		} finally {
			c.close();
		}
		return result;
	}

	private static ContentValues values(float[] hist, Timestamp recent) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hist.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(hist[i]);
		}
		ContentValues values = new ContentValues();
		values.put("hist", sb.toString());
		if (recent != null) {
			values.put("recent", recent.getTime());
		}
		return values;
	}
}
