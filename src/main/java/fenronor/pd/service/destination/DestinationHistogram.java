package fenronor.pd.service.destination;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A parking spot with the count of parking events in each hour of the week (168 slots, Sunday
 * 00:00 first) and the time of the latest event.
 */
public class DestinationHistogram {

	public static final int SLOTS = 7 * 24;

	private double lat;
	private double lon;
	private final float[] parkingHistogram;
	private Timestamp recentParkingEvent;

	public DestinationHistogram(double lat, double lon, Timestamp evtTime) {
		this(lat, lon, new float[SLOTS], null);
		update(evtTime);
	}

	public DestinationHistogram(double lat, double lon, float[] hist, Timestamp recent) {
		this.lat = lat;
		this.lon = lon;
		this.parkingHistogram = hist;
		this.recentParkingEvent = recent;
	}

	/** Counts one parking event at the given time. */
	public void update(Timestamp evtTime) {
		parkingHistogram[slotOf(evtTime)] += 1;
		if (recentParkingEvent == null || evtTime.after(recentParkingEvent)) {
			recentParkingEvent = evtTime;
		}
	}

	public static int slotOf(Timestamp time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time.getTime());
		return (c.get(Calendar.DAY_OF_WEEK) - 1) * 24 + c.get(Calendar.HOUR_OF_DAY);
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public float[] getParkingHistogram() {
		return parkingHistogram;
	}

	public Timestamp getRecentParkingEvent() {
		return recentParkingEvent;
	}
}
