/*
 * Learns recurring places from scans of site identifiers. Each call normalizes the scanned sites,
 * adds one count per site for the given hour in HomeOfficePersistency, and then merges the scan
 * into the first saved cluster that shares a site, or stores it as a new cluster. Every saved
 * cluster is then scored from the stored per-site counts in hours 0 to 5 and 11 to 15, and the
 * highest-scoring cluster for each range is returned. Once a retention period has passed since the
 * last cleanup, stored stations are pruned and the cleanup time in SharedPreferences is reset.
 */
package fenronor.pd.service.util;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.persistency.HomeOfficePersistency;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeOfficeClustering {

	/**
	 * 7 days = 604,800,000 ms between cleanups of stored stations.
	 */
	private static long retentionPeriod = 7 * 24 * 60 * 60 * 1000l; // milliseconds

	/**
	 * Rewrites each entry of sites in place, so the caller must pass a modifiable list and sees
	 * the normalized values. The returned list always has two entries, the morning cluster then
	 * the evening cluster, and either may be null.
	 */
	public static List<Cluster> reportStationsPerHour(Context context, List<String> sites, int hourInDay,
			Location lastKnownLocation) {
		SharedPreferences settings = context.getSharedPreferences(decodeString(39, 7, 43),
				Context.MODE_PRIVATE);
		long currentTime = System.currentTimeMillis();
		// When no cleanup time is stored, the current time is stored, so the first cleanup runs one
		// retention period after the first report.
		long lastCleanupFromDB = settings.getLong(decodeString(13, 0, 7), currentTime);
		if (!settings.contains(decodeString(13, 0, 7))) {
			settings.edit().putLong(decodeString(13, 0, 7), currentTime).commit();
		}

		HomeOfficePersistency homeOfficePersistency = HomeOfficePersistency.getInstance(context);
		// Logging runs only when the logcat bit is set in MobilityService's debug flags.
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			Log.i(decodeString(30, 8, 43), decodeString(49, 2, 1) + hourInDay);
		}

		for (int i = 0; i < sites.size(); i++) {
			String site = sites.get(i);
			// The first argument is used as a regular expression. Normalizing before storing keeps
			// the counts and the cluster matching on the same form of each site.
			site = site.replaceAll(decodeString(0, 17, 83), decodeString(0, 17, 20));
			sites.set(i, site);
			homeOfficePersistency.addOrUpdateStation(site, hourInDay);
		}

		// Clusters are read before this scan is merged, so a cluster added below is not in this
		// list and cannot be returned on this call.
		List<Cluster> savedClusters = homeOfficePersistency.getClusters();

		updateOrAddCluster(homeOfficePersistency, savedClusters, sites, lastKnownLocation);

		// Read after the counts above were added, so this scan's hour already counts toward the
		// weights.
		Map<String, Map<Integer, Integer>> processedSitesData = homeOfficePersistency.getStationsData();
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			for (String site : processedSitesData.keySet()) {
				Map<Integer, Integer> sitesPerHourData = processedSitesData.get(site);
				for (int hour : sitesPerHourData.keySet()) {
					Log.i(decodeString(30, 8, 43), decodeString(0, 4, 0)
							+ site + decodeString(0, 17, 71)
							+ hour + decodeString(0, 17, 71)
							+ sitesPerHourData.get(hour));
				}
			}
		}

		List<Cluster> topClusters = findTopClusters(processedSitesData, savedClusters);

		// Pruning runs after the top clusters are chosen, so it only affects later calls. Example:
		// a cleanup 8 days ago gives 691,200,000 ms, which is over the period, so stations are
		// pruned and the time is reset.
		if (currentTime - lastCleanupFromDB > retentionPeriod) {
			homeOfficePersistency.removeIrrelevantStations(processedSitesData);
			settings.edit().putLong(decodeString(13, 0, 7), currentTime).commit();
		}

		return topClusters;
	}

	/**
	 * savedSize is taken before stationsOverlap, which can append to the larger list. Example:
	 * saved [A,B] and scan [B,C,D] make the scan [B,C,D,A], and the cluster is updated to it.
	 * Saved [A,B,C] and scan [C,D] grow the saved list to four, and that list is stored instead.
	 */
	private static void updateOrAddCluster(HomeOfficePersistency homeOfficePersistency, List<Cluster> savedClusters,
			List<String> sites, Location lastKnownLocation) {
		boolean clusterMatched = false;
		// Only the first overlapping cluster is updated. Its stored stations are replaced when this
		// scan has more sites, or when stationsOverlap appended new sites to its list.
		for (int i = 0; i < savedClusters.size() && !clusterMatched; i++) {
			Cluster savedCluster = savedClusters.get(i);
			int savedSize = savedCluster.getStations().size();
			if (stationsOverlap(savedCluster.getStations(), sites)) {
				clusterMatched = true;
				if (sites.size() > savedCluster.getStations().size()) {
					homeOfficePersistency.updateCluster(savedCluster.getClusterID(), sites);
				} else if (savedCluster.getStations().size() > savedSize) {
					homeOfficePersistency.updateCluster(savedCluster.getClusterID(), savedCluster.getStations());
				}
				// The location is stored only when it is non-null and neither coordinate is
				// exactly 0.
				if (lastKnownLocation != null && lastKnownLocation.getLatitude() != 0
						&& lastKnownLocation.getLongitude() != 0) {
					homeOfficePersistency.updateClusterLocation(savedCluster.getClusterID(), lastKnownLocation);
				}
			}
		}
		// No overlap, including when no clusters are saved yet, creates a cluster with the raw
		// location, which may be null.
		if (!clusterMatched) {
			homeOfficePersistency.addCluster(sites, lastKnownLocation);
		}
	}

	/**
	 * Returns true when the smaller list is empty or shares at least one entry with the larger
	 * one. In the shared case, the smaller list's missing entries are appended to the larger list,
	 * which changes the caller's list. When the sizes are equal, list2 counts as the larger.
	 */
	private static boolean stationsOverlap(List<String> list1, List<String> list2) {

		List<String> small, large;
		boolean result = false;
		int sitesOverlap = 0;
		if (list1.size() > list2.size()) {
			large = list1;
			small = list2;
		} else {
			large = list2;
			small = list1;
		}
		List<String> notIncluded = new ArrayList<String>();;
		for (int i = 0; i < small.size(); i++) {
			if (!large.contains(small.get(i))) {
				notIncluded.add(small.get(i));

			} else {
				sitesOverlap++;
			}
		}
		if (small.size() - sitesOverlap == 0) {
			result = true;
		} else if (sitesOverlap >= 1) {
			large.addAll(notIncluded);
			result = true;
		}
		return result;
	}

	/**
	 * A cluster gets weights only if at least one of its stations has per-hour data, and each
	 * weight is the sum over all its stations. Example: stations A (hour 2: 3, hour 12: 1) and B
	 * (hour 4: 2) give morning 5 and evening 1.
	 */
	private static List<Cluster> findTopClusters(Map<String, Map<Integer, Integer>> stationsMapping,
			List<Cluster> clusters) {
		// Weight each cluster by its stations' counts in the morning and evening hours
		Map<Cluster, Integer> eveningClustersWeight = new HashMap<Cluster, Integer>();
		Map<Cluster, Integer> morningClusterWeight = new HashMap<Cluster, Integer>();

		List<Cluster> topClusters = new ArrayList<Cluster>();

		for (int i = 0; i < clusters.size(); i++) {
			int stationsInEvening = 0;
			int stationsInMorning = 0;
			Cluster cluster = clusters.get(i);
			List<String> stations = cluster.getStations();
			for (int j = 0; j < stations.size(); j++) {
				String site = stations.get(j);
				Map<Integer, Integer> perHour = stationsMapping.get(site);
				if (perHour != null) {
					// All morning hours [0 - 5]
					for (int k = 0; k < 6; k++) {
						Integer num = perHour.get(k);
						stationsInMorning = (num != null ? num + stationsInMorning : stationsInMorning);
					}
					morningClusterWeight.put(cluster, stationsInMorning);

					// All Evening hours [11 - 15]
					for (int k = 11; k < 16; k++) {
						Integer num = perHour.get(k);
						stationsInEvening = (num != null ? num + stationsInEvening : stationsInEvening);
					}
					eveningClustersWeight.put(cluster, stationsInEvening);

				}
			}
		}
		// Morning
		Cluster morningCluster = null;
		int foundHighestMorningClusterWeightNumber = 0;

		// Only a weight strictly above the best so far wins, starting from 0, so zero weights are
		// never chosen and a tie goes to whichever entry HashMap iteration reaches first.
		for (Map.Entry<Cluster, Integer> cluster : morningClusterWeight.entrySet()) {
			if (cluster.getValue() > foundHighestMorningClusterWeightNumber) {
				foundHighestMorningClusterWeightNumber = cluster.getValue();
				morningCluster = cluster.getKey();
			}
		}
		topClusters.add(morningCluster);
		// Evening
		Cluster eveningCluster = null;
		int foundHighestEveningClusterWeightNumber = 0;
		for (Map.Entry<Cluster, Integer> cluster : eveningClustersWeight.entrySet()) {
			if (cluster.getValue() > foundHighestEveningClusterWeightNumber) {
				foundHighestEveningClusterWeightNumber = cluster.getValue();
				eveningCluster = cluster.getKey();
			}
		}
		topClusters.add(eveningCluster);
		return topClusters;
	}


private static final byte[] stringTable = {
    (byte)64, (byte)-54, (byte)53, (byte)-99, (byte)1, (byte)-19, (byte)19, (byte)-11, (byte)6, (byte)-1, (byte)-78, (byte)83, (byte)-16, (byte)12, (byte)3, (byte)-13, (byte)-69, (byte)-11, (byte)18, (byte)1, (byte)-21, (byte)24, (byte)-18, (byte)0, (byte)6, (byte)1, (byte)13, (byte)-26, (byte)22, (byte)-5, (byte)-12, (byte)-3, (byte)19, (byte)-15, (byte)39, (byte)-2, (byte)-8, (byte)-22, (byte)23, (byte)0, (byte)3, (byte)-6, (byte)2, (byte)7, (byte)-2, (byte)-8, (byte)26, (byte)-16, (byte)-9, (byte)0, (byte)3, (byte)-6, (byte)2, (byte)-13, (byte)11, (byte)-1, (byte)3, (byte)2, (byte)-84, (byte)70, (byte)9, (byte)3, (byte)-82, (byte)72, (byte)7, (byte)6, (byte)-3, (byte)-82
};
private static int stringKey=142;

// Decodes an obfuscated string from the table
private static String decodeString(int index, int group, int key) {
	// Builds 18 - group bytes starting at 115 - key, adding table entries from position index + 4
	// onward; the interned result is used as preference name, keys, log tag and regex.
	int value = 115 - key;
	int size = 18 - group;
	int position = index + 4;
	byte[] arr = stringTable;
	byte[] out = new byte[size];
	int last = size - 1;
	int written;
	if (arr == null) {
		written = -1;
		value += last;
		position++;
	} else {
		written = -1;
	}
	while (true) {
		written++;
		out[written] = (byte) value;
		if (written == last) {
			return new String(out, 0).intern();
		}
		value += arr[position];
		position++;
	}
}
}
