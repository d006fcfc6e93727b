/*
 * Builds and queries a per-device store of frequent parking spots. On first use, or whenever the
 * store is empty, it downloads the device's parking history, clusters events into spots by
 * distance, and saves one histogram per spot. Later events are merged into the stored spots one at
 * a time. Prediction calls refill an empty store first, then hand off to DestinationPrediction.
 * Histories are kept both in the in-memory list, during a history load, and in
 * DestinationPersistency, which is what predictions read.
 */
package fenronor.pd.service.destination;

import fenronor.pd.service.persistency.DestinationPersistency;
import fenronor.pd.service.util.EncodingUtil;
import fenronor.pd.service.util.GeneralUtil;
import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.PointAndOrig;
import fenronor.pd.service.util.PredictedCluster;
import fenronor.pd.service.util.ServerClient;

import android.content.Context;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DestinationCalc {

	/**
	 * Distance threshold compared with GeneralUtil.getAbsDistance: an event farther than this from
	 * every known spot starts a new spot, otherwise it joins the nearest one.
	 */
	public final int CLUSTER_LEVEL = 1000;
	/**
	 * Weight kept by a spot's old position when an event joins it, so each event moves the spot a
	 * tenth of the way toward itself.
	 */
	private final double decayFactor = 0.9;
	private String deviceId = null;
	/**
	 * Only assigned in fetchAndStoreHistory and only used during a history load; it stays null if
	 * the store already had data at construction.
	 */
	private List<DestinationHistogram> histograms;

	private static DestinationCalc instance = null;
	private static int unusedKey = 176;
	private static final byte[] encodedTable = { 113, -103, 22, 32, 38, 19, 6,
			-6, 10, -8, 24, -6, 11, 4, -73, 53, 39, -8, 4, 10, -1, 22, -6, 11,
			4, -3, 13, -60, 73, -9, 18, 9, -8, -1, 7, 19, -63, 58, 0, 22, -61,
			71, -3, 13, -44, 54, -10, 22, -12, 17, 11, -49, -48, 60, -42, 54,
			3, -9, 18, -48, 22, 22, -2, -1, 4 };


	/**
	 * The first call fixes deviceId and context for the life of the process, and later calls
	 * ignore their arguments.
	 */
	public static DestinationCalc getInstance(String deviceId,
			Context context) {
		if (instance == null) {
			instance = new DestinationCalc(deviceId,
					context);

		}
		return instance;
	}

	private DestinationCalc(String deviceId,
			Context context) {
		super();
		this.deviceId = deviceId;
		if (DestinationPersistency.getInstance(context).isEmpty()) {
			// DB is empty - get history from server
			fetchAndStoreHistory(deviceId, context);
		}
	}

	/**
	 * A fresh list on each call keeps a repeated load from merging into spots left over from an
	 * earlier one.
	 */
	private void fetchAndStoreHistory(String deviceId, Context context) {
		histograms = new ArrayList<DestinationHistogram>();
		String history = getParkingHistory(deviceId);
		// With no reply nothing is saved, so the store stays empty and the next prediction call
		// tries the download again.
		if (history != null) {
			parseHistory(history);
			saveHistograms(context);
		}
	}

	public String getParkingHistory(String deviceId) {
		// The request is a decoded prefix followed by the encoded form of a second decoded prefix
		// plus the trimmed device id; spaces become underscores before sending.
		String data2send = decodeString(encodedTable[38], encodedTable[38] | 0x14, -encodedTable[44])
				+ EncodingUtil.encodeString((decodeString(encodedTable[10] - 1, 51, -encodedTable[51]) + deviceId).trim());
		return ServerClient.getDataFromParkingServer(data2send.replace(' ', '_'),
				decodeString(encodedTable[6], encodedTable[20], encodedTable[38]), 45000);
	}

	/**
	 * Parses the parking history received from the server and adds its
	 * matching events to the histograms.
	 * 
	 * @param history
	 */
	private void parseHistory(String history) {
		// String.split treats the decoded separator as a regular expression; record 0 is skipped
		// and parsing starts at index 1.
		String strhist[] = history.split(decodeString(encodedTable[10] + 1, 47, 23));
		for (int i = 1; i < strhist.length; i++) {
			String strEvent[] = strhist[i].split(decodeString(encodedTable[10] + 1, -encodedTable[51], encodedTable[10] - 1));
			// Coordinates arrive as integers scaled by 1e6. A record with fewer than three fields
			// or a non-numeric coordinate throws and ends the whole parse.
			int lat = Integer.parseInt(strEvent[0]);
			int lon = Integer.parseInt(strEvent[1]);
			String event = strEvent[2];
			// Without a fourth field the event is dated now; with one, the text must match
			// Timestamp.valueOf's format or it throws.
			Timestamp evtTime = new Timestamp(System.currentTimeMillis());
			if (strEvent.length >= 4) {
				evtTime = Timestamp.valueOf(strEvent[3]);
			}
			// Only events whose type equals one decoded value are clustered; all other records are
			// ignored.
			if (event.equals(decodeString(encodedTable[2], encodedTable[2] | 0x21, -encodedTable[48]))) {
				addHistogramPoint(lat, lon, evtTime);

			}

		}
	}

	/**
	 * Adds a point to the history
	 * 
	 * @param lat
	 * @param lon
	 * @param evtTime
	 */
	private void addHistogramPoint(int lat, int lon, Timestamp evtTime) {
		Point pos = new Point(lat / 1e6, lon / 1e6);
		// Points are built in the same order as histograms, so the nearest index found here
		// addresses the matching histogram.
		List<Point> spots = getHistogramPoints();
		double minDist = Double.MAX_VALUE;
		int minDistIndex = -1;
		for (int i = 0; i < spots.size(); i++) {
			double dist = GeneralUtil.getAbsDistance(pos, spots.get(i));
			if (dist < minDist) {
				minDist = dist;
				minDistIndex = i;
			}
		}
		// create new spot
		if (minDist > CLUSTER_LEVEL) {
			DestinationHistogram newhist = new DestinationHistogram(lat / 1e6,
					lon / 1e6, evtTime);
			histograms.add(newhist);
		} else {
			// update spot location
			DestinationHistogram hist = histograms.get(minDistIndex);
			hist.update(evtTime);
			// Example: a spot at 32.0000 and an event at 32085000/1e6 = 32.0850 give 0.9*32.0 +
			// 0.1*32.085 = 32.0085.
			double newlat = decayFactor * hist.getLat()
					+ (1 - decayFactor) * lat / 1e6;
			double newlon = decayFactor * hist.getLon()
					+ (1 - decayFactor) * lon / 1e6;
			hist.setLat(newlat);
			hist.setLon(newlon);
			histograms.set(minDistIndex, hist);
		}

	}

	public void addParkingEvent(int lat, int lon, Timestamp evtTime, Context context){

		Timestamp eventTime = null;
		if (evtTime == null){
			eventTime = new Timestamp(System.currentTimeMillis());
		}
		else {
			// A fresh Timestamp built from the millisecond value, so later changes to the caller's
			// object do not reach the stored event.
			eventTime = new Timestamp(evtTime.getTime());
		}
		Point pos = new Point(lat / 1e6, lon / 1e6);
		DestinationPersistency persistency = DestinationPersistency
				.getInstance(context);
		
		// Works on persisted spots rather than the in-memory list, so it also covers spots saved
		// in earlier runs.
		List<Point> spots = persistency.getParkingSpots();

		double minDist = Double.MAX_VALUE;
		int minDistIndex = -1;
		for (int i = 0; i < spots.size(); i++) {
			double dist = GeneralUtil.getAbsDistance(pos, spots.get(i));
			if (dist < minDist) {
				minDist = dist;
				minDistIndex = i;
			}
		}
		// create new spot
		if (minDist > CLUSTER_LEVEL) {
			DestinationHistogram newhist = new DestinationHistogram(lat / 1e6,
					lon / 1e6, eventTime);
			float[] parkingHist = newhist.getParkingHistogram();
			persistency.addDestinationHistogram(lat / 1e6, lon / 1e6, parkingHist, eventTime);
		} else {
			// update spot location			
			Point spot = spots.get(minDistIndex);
			DestinationHistogram hist = persistency.getDestinationHistogramFor(
					spot.getLat(), spot.getLon());
			// If no histogram is stored at the nearest spot's exact coordinates, the event is
			// dropped.
			if (hist != null) {

				hist.update(eventTime);
				float[] parkingHist = hist.getParkingHistogram();
				persistency.updateDestinationHistogram(lat / 1e6, lon / 1e6,
						parkingHist, eventTime);
			}

		}
	}
	
	/**
	 * returns the points cache saved by the algorithm
	 */
	private List<Point> getHistogramPoints() {
		List<Point> dest = new ArrayList<Point>();
		for (DestinationHistogram hist : histograms) {
			Point point = new Point(hist.getLat(), hist.getLon());
			dest.add(point);
		}
		return dest;
	}

	/**
	 * Saves the histogram to db
	 * 
	 * @param context
	 */
	private void saveHistograms(Context context) {
		DestinationPersistency persistency = DestinationPersistency
				.getInstance(context);
		for (DestinationHistogram hist : histograms) {
			persistency.addDestinationHistogram(hist.getLat(), hist.getLon(),
					hist.getParkingHistogram(), hist.getRecentParkingEvent());
		}
	}

	/**
	 * Returns a list of the most likely destinations at the given time
	 */
	public List<PointAndOrig> getPredictedDestination(Timestamp currentTime,
			Context context) {
		// Refills an empty store on demand, which covers a failed download at construction.
		if (DestinationPersistency.getInstance(context).isEmpty()) {
			fetchAndStoreHistory(deviceId, context);
		}
		return DestinationPrediction.getClosePredictedDestination(currentTime, context);
	}
	
	/**
	 * Returns all predicted destinations at the given time
	 */
	public List<PredictedCluster> getAllPredictedDestinations(Timestamp currentTime,
			Context context) {
		if (DestinationPersistency.getInstance(context).isEmpty()) {
			fetchAndStoreHistory(deviceId, context);
		}
		return DestinationPrediction.getAllPredictedDestinations(currentTime, context);
	}
	
	public void updateDestinationHistogramAddress(Point point, String address, Context context){
		DestinationPersistency.getInstance(context).updateDestinationHistogramAddress(point.getLat(), point.getLon(), address);
	}
	
	/**
	 * Builds a string of 28 - lengthOffset bytes: the first is charOffset + 68, and each next one
	 * adds the table entry minus 5 to the previous byte, reading from index step + 5 onward. The
	 * hibyte constructor maps each byte to a char from 0 to 255, and the result is interned.
	 */
	private static String decodeString(int lengthOffset, int step, int charOffset) {
        int length = 28 - lengthOffset;
        int c = charOffset + 68;
        int index = step + 4;
        byte[] table = encodedTable;
        byte buff[] = new byte[length];
        int max = length - 1;
        int i;
        if (table == null) {
            c = c + index - 5;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            index++;
            buff[i] = (byte) c;
            int next = i + 1;
            if (i == max) {
                return new String(buff, 0).intern();
            }
            c = table[index] + c - 5;
            i = next;
        }
    }
}
