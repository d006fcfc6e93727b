package fenronor.pd.service;

import fenronor.pd.service.hp.HpFenceUtil;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles high level requests for new Geo fenced event.
 * 
 */
public class GeoFenceAlert {
	FenceStore fenceStore;
	private static Context appContext;
	private static int keySeed = 0xC6; // '\306';
	private static final byte str[] = {
			7, 75, -22, 41, -46, 4, -16, -5, 81, -76, 
			2, 65, -68, -14, -9, 10, 1, -6, -24, 86, 
			-72, -22, 12, -13, -4, 69, 9, -85, 10, -11,
			-5, -10, 14, 66, -76, -14, 81, -69, -6, -4, 
			-12, -6, 10, 66, -68, -6, -3, -8, -8, 
			4, 68, -81, 6, -21, 84, -82, -2, 6, -64, 
			2, 36, -46, 4, -16, -5, 55, 23, -72, -12, -9, 12, 
			-16, 79, -68, -14, 4, -16, -5, 81, -76, 2,
			 36, -73, 14, -6, -8, -15, -1, 51, -46, 4, 
			-16, -5, 55, 23, -72, -22, 12, -14, 81, -68, 
			-14, 4, -16, -5, 81, -76, 2, 36, -46, 4, -16,
			 -5, 55, 23, -85, 10, -11, -5, -10, 14, -2, 
			65, -79, -6, 9, -1, -22, 8, -9, -2, 49, 23, 
			-76, 2, 36, -14, 4, -16, -5, 37, -38, -2, 4,
			 -5, -14, -4, 14, -4, 2, -12, -9, 12, -16, -67, 
			-6, -2, 46, -46, 4, -16, -5, 81, -76, 2, 65,
			 -71, -14, 7, -17, 80, -81, -4, -8, 81, -72, -22, 
			12, -13, -4, -60, -12, -9, 12, -16, 50, -14, 
			4, -16, -5, 31, -18, -6, -8, -15, -1, -46, 4, 
			-16, -5, 55, 23, -85, 10, -11, -5, -10, 14, 
			-2, 65, -68, -14, -3, 73, -79, -6, 9, -1, -22, 
			8, -9, -2, -8, -14, 4, -16, -5, 37, -24, 
			-22, 8, -14, -4, 14, -4, -46, 4, -16, -5, 
			55, 23, -81, 6, -21, 84, -79, -6, 9, -1, -22, 
			8, -9, -2, 49, 23, -79, 8, -22, 52, -16, 10, 
			-9, -11, 5, 54, -69, 9, 51, -72, 11, -16,
			-7, 10, 3, -5, 52, -62, -8, -9, 12, -12, -9, 
			67, -28, -1, -13, -19, 22, -2, -12, 8, -5, -29,
			 27, -14, 4, -16, -5, -60, -22, 12, -14, 52, 
			-22, 12, -14, -67, 8, -22, 52, -60, -22, 5, 48, 
	};

	public GeoFenceAlert(Context context) {
		// appContext is static, so the last constructed instance's context is used by every
		// instance and by FenceStore.save and load.
		appContext = context;
		// Loading needs appContext, so it must come after the assignment above.
		fenceStore = FenceStore.load(this); // load a persistent fence store
		// if no store exists create a new one
		if (fenceStore == null) {
			fenceStore = FenceStore.getInstance();
		}
	}

	public void newAlert(double latitude, double longitude, double spanMeters,
			long timestamp, int fenceId, boolean alertOnExit,
			boolean alertOnEnter) {
		// A duplicate id returns before anything is registered with HpFenceUtil.
		if (fenceStore.fences.containsKey(fenceId)) { // this is a duplicate
														// fence addition
			// request
			Toast.makeText(
					appContext,
					decodeString(-str[53], str[16] - 1, (str[16] - 1) | 0x35),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// add the Geofence using HP origins
		HpFenceUtil.addNewFence(appContext, latitude, longitude, spanMeters,
				fenceId);
		// Stations are fetched only after the fence has been added, so they belong to this fence.
		List<String> stations = HpFenceUtil.getStationsOfFence(appContext,
				fenceId);

		// create a new fence entry and add it to the fence store
		FenceEntry entry = new FenceEntry();
		entry.latitude = latitude;
		entry.longitude = longitude;
		entry.radius = spanMeters;
		entry.timestamp = timestamp;
		entry.fenceId = fenceId;
		entry.alertOnEnter = alertOnEnter;
		entry.alertOnExit = alertOnExit;
		// pending starts false, so a fence that is already inside on its first run sends no enter
		// alert; the device must first be seen outside.
		entry.active = true;
		fenceStore.fences.put(entry.fenceId, entry);
		fenceStore.stationsByFence.put(fenceId, stations);
		// store the fence entry store for use on the next application instance
		FenceStore.save(fenceStore);

		MobilityService.SendLogToServer(decodeString(
				-str[53], keySeed | 0x21, str[66]) + latitude
				+ decodeString(str[16] - 1, (str[16] - 1) | 0x96, str[273]) + longitude
				+ decodeString(str[16] - 1, (str[16] - 1) | 0x4e, str[52]) + spanMeters
				+ decodeString(str[16] - 1, (str[16] - 1) | 0x132, str[273]) + timestamp
				+ decodeString(str[16] - 1, str[264], str[10]) + fenceId
				+ decodeString(str[16] - 1, (str[16] - 1) | 0x126, str[5]) + alertOnExit
				+ decodeString(str[16] - 1, (str[16] - 1) | 0xb0, str[263]) + alertOnEnter);

	}

	public void removeAlert(int fenceId) {
		// remove the fence from the fence store
		if (!fenceStore.fences.containsKey(fenceId)) {
			// A missing id only shows a message; the removal, save and HpFenceUtil call still run.
			Toast.makeText(
					appContext,
					decodeString(-str[53], 154, -str[53]),
					Toast.LENGTH_SHORT).show();
		}
		fenceStore.fences.remove(fenceId);
		// store the fence entry store for use on the next application instance
		FenceStore.save(fenceStore);
		// internal HP fence remove
		HpFenceUtil.removeFence(appContext, fenceId);
		MobilityService.SendLogToServer(decodeString(
				-str[53], 105, 26) + fenceId);

	}

	public void removeAll() {
		// internal Hp fence remove
		for (int fenceId : fenceStore.fences.keySet()) {
			HpFenceUtil.removeFence(appContext, fenceId);
		}
		// remove them from the fence store
		fenceStore.fences.clear();
		// store the fence entry store for use on the next application instance
		FenceStore.save(fenceStore);
		MobilityService.SendLogToServer(decodeString(
				-str[53], keySeed & 0x3f0, str[293] - 1));

	}

	public boolean isEmpty() {
		// True when no fences are stored, whether or not any are active.
		return fenceStore.fences.size() == 0;
	}

	public void run(List<String> stations) {
		// iterate over all fence entries
		for (FenceEntry entry : fenceStore.fences.values()) {
			// get the stations ball park that belong to this entry
			List<String> fenceStations = fenceStore.stationsByFence
					.get(entry.fenceId);
			boolean inFence = false;
			// for all active stations check if a fence station matches.
			for (int i = 0; i < stations.size() && !inFence; i++) {
				// One shared station between the reported list and the fence's list counts as
				// inside; an empty reported list counts as outside.
				inFence |= fenceStations.contains(stations.get(i));
			}
			if (inFence) {
				// An enter alert needs a prior outside pass, which sets pending.
				if (entry.pending && entry.alertOnEnter) {
					Intent broadcastIntent = new Intent(decodeString(str[264]-1, (str[264]-1) | 0xca, -str[141]));
					if (broadcastIntent != null) {
						broadcastIntent.putExtra(decodeString(str[264]-1, 219, str[269]),  entry.latitude);
						broadcastIntent.putExtra(decodeString(str[264]-1, keySeed & 0x3bd, str[22]), entry.longitude);
						broadcastIntent.putExtra(decodeString(str[264]-1, 182, str[26]), entry.radius);
						broadcastIntent.putExtra(decodeString(61, 145, str[16]-1), entry.fenceId);
						broadcastIntent.putExtra(decodeString(57, 299, str[10]), false);
						broadcastIntent.putExtra(decodeString(57, 146, str[273]), true);
						appContext.sendBroadcast(broadcastIntent);
						
						MobilityService.SendLogToServer(decodeString(-str[53], 57, 20) 
								+ entry.fenceId
								+ decodeString(str[16]-1, (str[16]-1) | 0x12e, str[273])
								+ entry.latitude
								+ decodeString(str[16]-1, (str[16]-1) | 0x96, str[273])
								+ entry.longitude);
					}
				}
				// set the entry status as inside and not pending (waiting for exit)
				entry.inside = true;
				entry.pending = false;
			} else { // not an in fence station
				// if we were inside and exit alerts are requested, send the exit alert
				if (entry.inside && entry.alertOnExit) {
					Intent broadcastIntent = new Intent(decodeString(str[264]-1, (str[264]-1) | 0xca, -str[141]));
					if (broadcastIntent != null) {
						broadcastIntent.putExtra(decodeString(str[264]-1, 219, str[269]),  entry.latitude);
						broadcastIntent.putExtra(decodeString(str[264]-1, keySeed & 0x3bd, str[22]), entry.longitude);
						broadcastIntent.putExtra(decodeString(str[264]-1, 182, str[26]), entry.radius);
						broadcastIntent.putExtra(decodeString(61, 145, str[16]-1), entry.fenceId);
						broadcastIntent.putExtra(decodeString(57, 299, str[10]), true);
						broadcastIntent.putExtra(decodeString(57, 146, str[273]), false);
						appContext.sendBroadcast(broadcastIntent);
						
						MobilityService.SendLogToServer(decodeString(-str[53], 
								-str[27], -str[286]) + entry.fenceId 
								+ decodeString(str[16]-1, (str[16]-1) | 0x12e, str[273]) 
								+ entry.latitude + decodeString(str[16]-1, (str[16]-1) | 0x96, str[273])
								+ entry.longitude);

						
					}
				}
				// set the entry status as outside and pending (waiting for entry)
				entry.inside = false;
				entry.pending = true;
			}
		}
		// store the fence entry store for use on the next application instance
		FenceStore.save(fenceStore);

	}

	private static class FenceStore implements Serializable {
		private static final long serialVersionUID = 1L;
		private static final byte str[] = {
			39, 74, 94, 79, 1, -9, 11, -2, 55, -54, 3, -19, 19, 
		};
		private static int keySeed = 0x07;

		/**
		 * These maps are static, so every FenceStore shares the same fences and stations.
		 */
		private static HashMap<Integer, FenceEntry> fences = new HashMap<Integer, FenceEntry>();
		private static Map<Integer, List<String>> stationsByFence = new HashMap<Integer, List<String>>();
		static FenceStore instance = null;

		public static FenceStore getInstance() {
			if (instance == null)
				instance = new FenceStore();
			return instance;
		}

		public static void save(FenceStore fenceStore) {
			try (ObjectOutput out = new ObjectOutputStream(appContext
						.getApplicationContext().openFileOutput(
								decodeFileName(str[4]-1, -str[4], -str[4]+1).intern(),
								Context.MODE_PRIVATE))) {
				// The file is a count followed by fixed-order primitive fields per entry; load
				// must read them in exactly this order and with the same types.
				out.writeInt(fences.size());
				for (FenceEntry entry : fences.values()) {
					out.writeDouble(entry.latitude);
					out.writeDouble(entry.longitude);
					out.writeDouble(entry.radius);
					out.writeDouble(entry.spanMeters);
					out.writeDouble(entry.heading);
					out.writeFloat(entry.accuracy);
					out.writeLong(entry.timestamp);
					// The id is written as a long, so load reads a long and narrows it back to
					// int.
					out.writeLong(entry.fenceId);
					out.writeBoolean(entry.alertOnEnter);
					out.writeBoolean(entry.alertOnExit);
				}
			} catch (Exception e) {
			}
		}

		private static void refreshStations() {
			// iterate over all fence entries and load stations belonging to
			// that entry
			for (int fenceId : fences.keySet()) {
				List<String> stations = HpFenceUtil.getStationsOfFence(
						appContext, fenceId);
				stationsByFence.put(fenceId, stations);
			}

		}

		public static FenceStore load(GeoFenceAlert geoFenceAlert) {
			FenceStore fenceStore = FenceStore.getInstance();
			try {
				ObjectInput in = new ObjectInputStream(appContext
						.getApplicationContext().openFileInput(
								decodeFileName(str[4]-1, -str[4], -str[4]+1).intern()));
				int cnt = in.readInt();
				for (int i = 0; i < cnt; i++) {
					// FenceEntry is an inner class and needs an enclosing GeoFenceAlert instance.
					FenceEntry entry = geoFenceAlert.new FenceEntry();
					entry.latitude = in.readDouble();
					entry.longitude = in.readDouble();
					entry.radius = in.readDouble();
					entry.spanMeters = in.readDouble();
					entry.heading = in.readDouble();
					entry.accuracy = in.readFloat();
					entry.timestamp = in.readLong();
					// the id is saved as a long
					entry.fenceId = (int) in.readLong();
					entry.alertOnEnter = in.readBoolean();
					entry.alertOnExit = in.readBoolean();
					// inside, pending and active are not persisted, so reloaded entries start with
					// all three false.
					fences.put(entry.fenceId, entry);
				}
				// Any read error is swallowed: a missing file leaves the map unchanged, and a
				// partial read keeps the entries read so far.
				in.close();
			} catch (Exception e) {
			}

			// update the stations of each loaded fence entry
			refreshStations();
			return fenceStore;

		}

		// decodes a string of this class's table
		private static String decodeFileName(int base, int offset, int halfLength) {
			// Output is halfLength*2+10 bytes, read from the table starting at offset+5; each byte
			// is the previous one minus the next table byte, starting from 102-2*base.
			final byte sa[] = new byte[halfLength * 2 + 10];
			final int last = sa.length - 1;
			int pos = offset + 4;
			int value = 102 - base * 2;
			byte s[] = str;
			if (s == null) {
				value += -last;
			}
			int i = 0;
			while (true) {
				sa[i] = (byte) value;
				pos++;
				if (i == last) {
					return new String(sa, 0);
				}
				value += -s[pos];
				i++;
			}
		}
	}

	class FenceEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		double latitude;
		double longitude;
		double radius;
		double spanMeters;
		double heading;
		float accuracy;
		long timestamp;
		int fenceId;
		// boolean to indicate if the last check found us inside the fence
		boolean inside = false;
		long lastSeen = 0;
		boolean pending = false;
		long lastNotified = 0;
		// if this fence is active and registered with HP
		boolean active = false;
		boolean alertOnEnter;
		boolean alertOnExit;
	}
	
	// decodes a string of the outer table
	private static String decodeString(int base, int offset, int length) {
		int pos = offset + 4;
		// Output is length+2 bytes, starting at base+44; each later byte is the previous one minus
		// the next table byte (read from offset+5) minus 3, so length+1 table bytes are consumed.
		int value = base + 44;
		byte s[] = str;
		final byte sa[] = new byte[length + 2];
		final int last = sa.length - 1;
		int i = -1;
		if (s == null) {
			value = -pos + last - 3;
			pos++;
		}
		while (true) {
			i++;
			sa[i] = (byte) value;
			if (i == last) {
				// The two-argument byte constructor maps each byte to a char with a zero high
				// byte, so only values up to 255 come out.
				return new String(sa, 0).intern();
			}
			byte b = s[pos];
			pos++;
			value = -b + value - 3;
		}
	}


}
