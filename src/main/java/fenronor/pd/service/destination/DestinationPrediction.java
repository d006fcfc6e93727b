package fenronor.pd.service.destination;

import fenronor.pd.service.persistency.DestinationPersistency;
import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.PointAndOrig;
import fenronor.pd.service.util.PredictedCluster;

import android.content.Context;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Predicts where the user will park next from the stored destination histograms. A spot's grade
 * is the percentage of its parking events that fell within an hour of the current hour of the
 * week.
 */
public class DestinationPrediction {

	/** A spot whose latest event is older than this is marked too old. */
	private static final long TOO_OLD_MS = 30L * 24 * 3600 * 1000;
	/** A spot with at least this many events is popular in the week. */
	private static final int WEEK_EVENTS = 7;

	public static List<PredictedCluster> getAllPredictedDestinations(Timestamp currentTime, Context context) {
		DestinationPersistency persistency = DestinationPersistency.getInstance(context);
		List<DestinationHistogram> histograms = persistency.getAll();
		List<String> addresses = persistency.getAddresses();
		int slot = DestinationHistogram.slotOf(currentTime);
		List<PredictedCluster> clusters = new ArrayList<PredictedCluster>();
		for (int i = 0; i < histograms.size(); i++) {
			DestinationHistogram h = histograms.get(i);
			float[] hist = h.getParkingHistogram();
			float total = 0, near = 0, morning = 0, evening = 0, weekdays = 0;
			for (int s = 0; s < hist.length; s++) {
				total += hist[s];
				int hour = s % 24, day = s / 24;
				int gap = Math.abs(s - slot);
				if (Math.min(gap, hist.length - gap) <= 1) {
					near += hist[s];
				}
				if (hour >= 6 && hour < 12) {
					morning += hist[s];
				} else if (hour >= 16 && hour < 22) {
					evening += hist[s];
				}
				if (day >= 1 && day <= 5) {
					weekdays += hist[s];
				}
			}
			if (total == 0) {
				continue;
			}
			int grade = Math.round(100 * near / total);
			int type;
			if (near > 0) {
				type = PredictedCluster.POPULAR_IN_SPOT;
			} else if (total >= WEEK_EVENTS) {
				type = PredictedCluster.POPULAR_IN_WEEK;
			} else if (2 * morning > total) {
				type = PredictedCluster.POPULAR_IN_MORNING;
			} else if (2 * evening > total) {
				type = PredictedCluster.POPULAR_IN_EVENING;
			} else if (weekdays == total) {
				type = PredictedCluster.POPULAR_IN_WEKKDAYS;
			} else {
				type = PredictedCluster.CANDIDATE;
			}
			Timestamp recent = h.getRecentParkingEvent();
			boolean tooOld = recent == null || currentTime.getTime() - recent.getTime() > TOO_OLD_MS;
			clusters.add(new PredictedCluster(new Point(h.getLat(), h.getLon()), grade, type, tooOld,
					recent, i < addresses.size() ? addresses.get(i) : null));
		}
		Collections.sort(clusters, new Comparator<PredictedCluster>() {
			@Override
			public int compare(PredictedCluster a, PredictedCluster b) {
				return b.grade - a.grade;
			}
		});
		return clusters;
	}

	/** The spots used around this hour of the week that are not too old, best first. */
	public static List<PointAndOrig> getClosePredictedDestination(Timestamp currentTime, Context context) {
		List<PointAndOrig> points = new ArrayList<PointAndOrig>();
		for (PredictedCluster cluster : getAllPredictedDestinations(currentTime, context)) {
			if (cluster.type == PredictedCluster.POPULAR_IN_SPOT && !cluster.tooOld) {
				points.add(new PointAndOrig(cluster.point.getLat(), cluster.point.getLon(), cluster.type));
			}
		}
		return points;
	}
}
