/*
 * Keeps a set of circular location alerts keyed by id, saves them to a private app file, and on
 * each run call checks one location fix against every alert, sending a broadcast Intent when the
 * fix lands on the side of a circle's edge that the alert watches. The alerts live in a static map
 * inside AlertStore, so every LocationAlert instance and the static save and load code share one
 * collection and one Context. The constructor must run first because it sets that Context, which
 * the file access, toasts and broadcasts all need. Each add, remove and state change is written
 * back to the file at once and reported through MobilityService.SendLogToServer. Toast text, log
 * text, Intent actions and extra keys all come from decodeString over a shared byte table.
 */
package fenronor.pd.service;

import fenronor.pd.service.util.Point;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class LocationAlert {

	/**
	 * Cleared at the start of every run call and set when a fix is older than the estimated time
	 * to reach some alert's edge, so callers should read it after run returns.
	 */
	public boolean needNetwork = false;
	
	  
	private boolean initialized = false;
	
	/**
	 * Static so that AlertStore's static save and load can reach it; building another
	 * LocationAlert replaces it for all instances.
	 */
	private static Context appContext;
	Location lastLocation = null;
	
	/**
	 * One alert: a circle of radius around latitude and longitude, plus the state run tracks. Only
	 * the fields that AlertStore.save writes survive a reload; wasInside, wasOutside, justAdded
	 * and the two time fields come back false or zero.
	 */
	class AlertEntry implements Serializable {
		
		private static final long serialVersionUID = 1L;
		double latitude;
		double longitude;
		long radius;
		/**
		 * Position of the last fix that fell inside the circle; run requires a later fix to clear
		 * this point, net of both accuracies, before it drops the inside state.
		 */
		double lastLatitude; 
		double lastLongitude;
		long secondRadius;
		long alertId;
		boolean notifyExit;
		boolean notifyEnter;
		boolean alwaysNotify;
		/**
		 * wasInside and wasOutside are never both true; both false means no state is known yet, as
		 * after a load.
		 */
		boolean wasInside = false;
		long lastChangeTime = 0L;
		boolean wasOutside = false;
		long lastUpdateTime = 0L;
		/**
		 * Set only by newAlert and cleared after the entry's first pass through run, so a new
		 * alert can fire on its first fix whatever its earlier state.
		 */
		boolean justAdded = false;
		float lastAccuracy;
	}
	
	AlertStore alertStore;

	/**
	 * Sets the shared Context before loading, because AlertStore.load opens the file through
	 * appContext.
	 */
	public LocationAlert(Context context) {

		appContext = context; 		
		alertStore = AlertStore.load(this);
		if (alertStore == null)
			alertStore = AlertStore.getInstance();
	}

	public void newAlert(double latitude, double longitude, long radius, long secondRadius, 
			long alertId, boolean notifyEnter, boolean notifyExit, boolean alwaysNotify) {

		// An id that is already in use only shows a toast; the existing entry is kept and nothing
		// is saved or logged.
		if (AlertStore.alerts.containsKey(alertId)) {
			
			Toast.makeText(appContext, decodeString(-stringTable[6], stringTable[7], stringTable[7] | 0xa5),
					Toast.LENGTH_SHORT)
			.show();
		}
		
		else {	// for case of no alert with similar id											
			AlertEntry newEntry = new AlertEntry();
			newEntry.latitude = latitude;
			newEntry.longitude = longitude;
			newEntry.radius = radius;
			newEntry.secondRadius = secondRadius;
			newEntry.alertId = alertId;
			newEntry.notifyExit = notifyExit;
			newEntry.notifyEnter = notifyEnter;
			newEntry.alwaysNotify = alwaysNotify;
			newEntry.justAdded = true;

			// The map is changed first and then the whole map is written, so the file always holds
			// the full set, including this entry.
			AlertStore.alerts.put(newEntry.alertId, newEntry);
			AlertStore.save(alertStore);
			String strToLog = decodeString(-stringTable[6], stringTable[67] - 1, 134)
			 + newEntry.latitude + decodeString(stringTable[7], stringTable[62], 284) + newEntry.longitude
			 + decodeString(stringTable[7], stringTable[7] | 0x2f, 250) + newEntry.radius
			 + decodeString(stringTable[7], stringTable[62], 327) + newEntry.secondRadius
			 + decodeString(stringTable[7], stringTable[108], decodeOffset | 0x18)
			 + newEntry.alertId + decodeString(stringTable[7], stringTable[156], 322) + newEntry.notifyEnter
			 + decodeString(stringTable[7], stringTable[334], stringTable[334] + 5) + newEntry.notifyExit
			 + decodeString(stringTable[7], stringTable[7] | 0x2d, 331) + newEntry.alwaysNotify;

			MobilityService.SendLogToServer(strToLog);
				
		}
	}

	
	public void removeAlert(long alertId) {
		// A missing id shows a toast but still falls through; removing an absent key leaves the
		// map unchanged, yet the file is rewritten and the removal is logged.
		if (!AlertStore.alerts.containsKey(alertId)) {
			Toast.makeText(appContext,
						decodeString(-stringTable[6], stringTable[67] + 1, (stringTable[67] + 1) | 0x100),
						Toast.LENGTH_SHORT)
					.show();
		}

		AlertStore.alerts.remove(alertId);
		AlertStore.save(alertStore);

		MobilityService.SendLogToServer(decodeString(-stringTable[6], stringTable[133], 257) + alertId);

	}
	
	public void removeAll() {

		AlertStore.alerts.clear();
		AlertStore.save(alertStore);

		MobilityService.SendLogToServer(decodeString(-stringTable[6], stringTable[133], stringTable[190]));
	}

	public boolean isEmpty() {
		return AlertStore.alerts.size() == 0;
	}

	/**
	 * For each alert, finds the fix's distance outside the circle, sends a broadcast when the fix
	 * lands on the side the alert watches, updates the inside or outside state, and decides
	 * whether a fresher fix is needed. Only location, networkPriority, rateAllowedforPrepare and
	 * showFragmentChoicePopup affect the result.
	 */
	public void run(int networkPriority, boolean rateAllowedforPrepare,
			boolean showStoredFragmentsPopup, boolean showFragmentChoicePopup,
			boolean showDeleteAllOption, boolean newInfoInChanges, 
			Location location, int sensorsInfo) {

		Point alertPoint;
		Point lastPoint;
		double absDistance;
		double currDistance;
		double lastLocationDistance;
		Intent intent;
		needNetwork = false;
		
		if (lastLocation == null)
			lastLocation=location;
		// A null fix leaves every alert and needNetwork false, and nothing is saved.
		if (location == null)
			return;
		// once set, stays set for the remaining alerts of this run
		boolean changed = false;
		for (AlertEntry curEntry : AlertStore.alerts.values()) {
			alertPoint = new Point(curEntry.latitude, curEntry.longitude);
			lastPoint = new Point(curEntry.lastLatitude, curEntry.lastLongitude);

			absDistance = MainAlgorithm.getAbsDistance(location, alertPoint);
			// Distance beyond the edge after widening the circle by the fix accuracy: absDistance
			// 500, accuracy 20 and radius 300 give 180, clearly outside; any value below 0 counts
			// as inside.
			currDistance = absDistance - location.getAccuracy() - curEntry.radius;
			lastLocationDistance = MainAlgorithm.getAbsDistance(location, lastPoint);
			// Gap from the last inside fix after subtracting both accuracies; it is 0 or more only
			// when the two fixes cannot overlap.
			lastLocationDistance = lastLocationDistance - location.getAccuracy() - curEntry.lastAccuracy;
			// Fires while the fix is outside, either for a new alert or when the entry was inside
			// and the fix has moved clear of its last inside point.
			if (curEntry.notifyEnter && ((curEntry.wasInside &&
							 lastLocationDistance >=0) || curEntry.justAdded) &&
					currDistance >= 0) {

				intent = new Intent(decodeString(stringTable[105] - 1, -stringTable[13], 96));

				if (intent != null) {

					intent.putExtra(decodeString(-stringTable[3], stringTable[334] - 1, 222),
							location.getLatitude());
					intent.putExtra(decodeString(-stringTable[3], stringTable[291], stringTable[291] - 1),
							location.getLongitude());
					intent.putExtra(decodeString(stringTable[105] - 1, stringTable[334] - 1, stringTable[7]),
							location.getAccuracy());
					intent.putExtra(decodeString(stringTable[105] - 1, 42, 310), curEntry.latitude);
					intent.putExtra(decodeString(stringTable[105] - 1, 41, stringTable[133]),
							curEntry.longitude);
					intent.putExtra(decodeString(stringTable[105] - 1, 44, 59), curEntry.radius);
					intent.putExtra(decodeString(61, 53, 40), curEntry.alertId);
					// The two broadcasts share their action and extras and differ only in these
					// two booleans, which are swapped in the second one.
					intent.putExtra(decodeString(stringTable[343], stringTable[108], 158), true);
					intent.putExtra(decodeString(stringTable[343], stringTable[62], 41), false);

					appContext.sendBroadcast(intent);

					MobilityService.SendLogToServer(decodeString(-stringTable[6], 34, stringTable[302])
									+ curEntry.alertId + decodeString(stringTable[7], stringTable[62], 161)
									+ curEntry.latitude + decodeString(stringTable[7], stringTable[62], 284)
									+ curEntry.longitude);					
					
				}

			}

			// Fires while the fix is inside, for a new alert or one that was last outside; there
			// is no movement test here, unlike the check above.
			if (curEntry.notifyExit && ((curEntry.wasOutside
					||  curEntry.justAdded)) && currDistance < 0) {

				intent = new Intent(decodeString(stringTable[105] - 1, -stringTable[13], 96));

				if (intent != null) {

					intent.putExtra(decodeString(-stringTable[3], stringTable[334] - 1, 222),
							location.getLatitude());
					intent.putExtra(decodeString(-stringTable[3], stringTable[291], stringTable[291] - 1),
							location.getLongitude());
					intent.putExtra(decodeString(stringTable[105] - 1, stringTable[334] - 1, stringTable[7]),
							location.getAccuracy());
					intent.putExtra(decodeString(stringTable[105] - 1, 42, 310), curEntry.latitude);
					intent.putExtra(decodeString(stringTable[105] - 1, 41, stringTable[133]),
							curEntry.longitude);
					intent.putExtra(decodeString(stringTable[105] - 1, 44, 59), curEntry.radius);
					intent.putExtra(decodeString(61, 53, 40), curEntry.alertId);
					intent.putExtra(decodeString(stringTable[343], stringTable[108], 158), false);
					intent.putExtra(decodeString(stringTable[343], stringTable[62], 41), true);
					appContext.sendBroadcast(intent);

					MobilityService.SendLogToServer(decodeString(-stringTable[6], -stringTable[124],
									(-stringTable[124]) | 0xc4)
							+ curEntry.alertId + decodeString(stringTable[7], stringTable[62], 161)
							+ curEntry.latitude + decodeString(stringTable[7], stringTable[62], 284)
							+ curEntry.longitude);					
					
					
				}

			}

			// The outside state replaces an inside state only once the fix is clear of the last
			// inside point, so jitter near the edge does not flip the state.
			if (currDistance >=0) {
				
				if(	!curEntry.wasInside || lastLocationDistance >= 0
					|| curEntry.justAdded) {
					// Marks a change when leaving an inside state or when the state was unknown.
					if (curEntry.wasInside || !curEntry.wasOutside)
						changed = true;
					curEntry.wasInside = false;
					curEntry.wasOutside = true;
					if (curEntry.notifyExit)
					{
						if (networkPriority == 1)
						{
							// With currDistance 3000: 3000 / 50 * 1000 - 30000 = 30000, so a
							// network fix is asked for once the fix is more than 30 s old.
							if (currDistance/50.0*1000 - 30000 + location.getTime() <
									System.currentTimeMillis())
							{	
								needNetwork = true;
							}
						}
		
						else if (rateAllowedforPrepare)
						{
							// With currDistance 100: 50000 - 60000 = -10000, so the test holds for
							// any fix not stamped in the future.
							if (currDistance/2.0*1000 - 60000 + location.getTime() <
									System.currentTimeMillis())
							{		                	
								needNetwork = true;
							}
						}
					}
				}
				
			} else {
				// Marks a change when leaving an outside state or when the state was unknown.
				if (!curEntry.wasInside || curEntry.wasOutside) {
					changed = true;
				}
				curEntry.wasInside = true;
				curEntry.wasOutside = false;
									
				// Records this inside fix as the reference that later outside fixes must clear.
				curEntry.lastLatitude = location.getLatitude();
				curEntry.lastLongitude = location.getLongitude();
				curEntry.lastAccuracy = location.getAccuracy();				

				if (networkPriority == 1 && !showFragmentChoicePopup)
				{
					// currDistance is reused here as the margin to the edge from inside: radius
					// 300, absDistance 100 and accuracy 20 give 180 / 50 * 1000 - 30000 = -26400.
					currDistance = (curEntry.radius - absDistance 
							- location.getAccuracy())/50.0*1000 - 30000;
					if (currDistance + location.getTime() <
							System.currentTimeMillis())
					{
						needNetwork = true;
					}
				}

				else if (rateAllowedforPrepare && !showFragmentChoicePopup)
				{
					currDistance = (curEntry.radius - absDistance 
							- location.getAccuracy())/2.0*1000 - 60000;
					if (currDistance + location.getTime() <
							System.currentTimeMillis())
					{		                	
						needNetwork = true;
					}
				}
			}
			lastLocation = location;
			// Cleared for each alert that is visited, so the new-alert paths above run only once.
			curEntry.justAdded = false;

			// changed is never reset inside the loop, so once one alert changes, the whole map is
			// saved again for it and for each alert after it.
			if (changed) {
				AlertStore.save(alertStore);
			}
		}
	}

	/**
	 * Serializable only in its declaration; the data is written by hand through save and load, and
	 * its only state is static.
	 */
	private static class AlertStore implements Serializable {

		private static final long serialVersionUID = 1L;

		private static final byte[] fileNameData = {94, 55, 72, -66, -19, -1, -21, -10, 62, -62, -5, -27, 11};

		/**
		 * Used only as fileNameIndex - 1, which passes 0 for all three decodeFileName arguments.
		 */
		private static int fileNameIndex = 1;

		/**
		 * Static, so every LocationAlert sees and changes the same alerts.
		 */
		private static HashMap<Long, AlertEntry> alerts  = new HashMap<Long, AlertEntry>();

		static AlertStore instance = null;

		public static AlertStore getInstance() {
			if (instance == null)
				instance = new AlertStore();

			return instance;

		}
		
		/**
		 * Overwrites the private file with every alert; the alertStore argument is not read, and
		 * any I/O error is swallowed, so the file may stay stale.
		 */
		public static void save(AlertStore alertStore) {
						
			int index = fileNameIndex - 1;
			try (ObjectOutput output = new ObjectOutputStream(
						appContext.getApplicationContext().openFileOutput(
								decodeFileName(index, index, index).intern(), Context.MODE_PRIVATE))) {
				
				// Layout is a count, then eleven fields per alert in a fixed order that load must
				// read back in the same order.
				output.writeInt(AlertStore.alerts.size());
				for (AlertEntry alert : AlertStore.alerts.values())	{
					
					output.writeDouble(alert.latitude);
					output.writeDouble(alert.longitude);
					output.writeLong(alert.radius);
					output.writeDouble(alert.lastLatitude);
					output.writeDouble(alert.lastLongitude);
					output.writeFloat(alert.lastAccuracy);
					output.writeLong(alert.secondRadius);
					output.writeLong(alert.alertId);
					output.writeBoolean(alert.notifyExit);
					output.writeBoolean(alert.notifyEnter);
					output.writeBoolean(alert.alwaysNotify);
				}
				
			} catch (Exception e) {					
			}
				
		}
			
		/**
		 * Always returns the singleton; a missing or unreadable file is swallowed, leaving
		 * whatever entries were read before the failure.
		 */
		public static AlertStore load(LocationAlert locationAlert) {

			AlertStore alertStore = getInstance();
			
			ObjectInput input;
			try {
				int index = fileNameIndex - 1;
				input = new ObjectInputStream(
						appContext.getApplicationContext().openFileInput(
								decodeFileName(index, index, index).intern()));
				
				AlertEntry alertEntry;
				int size = input.readInt();
				for (int i=0 ; i<size ; i++)	{
					
					// An inner-class instance, so it needs the enclosing LocationAlert passed in.
					alertEntry = locationAlert.new AlertEntry();					
					alertEntry.latitude = input.readDouble();
					alertEntry.longitude = input.readDouble();
					alertEntry.radius = input.readLong();
					alertEntry.lastLatitude = input.readDouble();
					alertEntry.lastLongitude = input.readDouble();
					alertEntry.lastAccuracy = input.readFloat();
					alertEntry.secondRadius = input.readLong();
					alertEntry.alertId = input.readLong();
					alertEntry.notifyExit = input.readBoolean();
					alertEntry.notifyEnter = input.readBoolean();
					alertEntry.alwaysNotify = input.readBoolean();
					// A repeated id in the file replaces the earlier entry.
					AlertStore.alerts.put(alertEntry.alertId, alertEntry);
				}

				input.close();
				
			} catch (Exception e) {
						
			}							
			return alertStore;
				}

		// Decodes the name of the file the alerts are stored in from fileNameData.
		private static String decodeFileName(int start, int seed, int lengthKey)
		{
			// Builds the name one byte at a time: the first byte comes from seed, and each later
			// byte is the previous one minus the next data byte minus 8.
			int value = seed * 4 + 97;
			int length = lengthKey * 3 + 10;
			int position = 3 - start * 3;
			byte[] data = fileNameData;
			byte[] out = new byte[length];
			int count;
			if (data == null) {
				value = -length + position - 8;
				count = 0;
			} else {
				count = 0;
			}
			while (true) {
				int next = count + 1;
				out[count] = (byte) value;
				if (next == length) {
					// The hibyte constructor turns each byte into one char from 0 to 255.
					return new String(out, 0);
				}
				position++;
				value = -data[position] + value - 8;
				count = next;
			}
		}

		}

		private static int decodeOffset=195;
		
		// Decodes an obfuscated string from stringTable.
		private static String decodeString(int seed, int lengthKey, int start)
		{
			// Output length is 55 - lengthKey, so lengthKey must be below 55; the first byte is
			// seed + 44, and each later byte is the previous one minus stringTable[position] minus
			// 3, starting at start + 4.
			int length = 55 - lengthKey;
			int position = start + 4;
			byte[] data = stringTable;
			int value = seed + 44;
			byte[] out = new byte[length];
			int count;
			if (data == null) {
				count = 0;
				value = -position + length - 3;
				position++;
			} else {
				count = 0;
			}
			while (true) {
				out[count] = (byte) value;
				if (++count == length) {
					return new String(out, 0).intern();
				}
				value = -data[position] + value - 3;
				position++;
			}
		}

		
		/**
		 * Shared input for every decodeString call; the arguments at each call site choose which
		 * slice is read.
		 */
		private static final byte[] stringTable = {125, 113, 106, -64, -5, -3, -21, 0, 14, -5, -25, -46, 4, -16, -5, 55, 23, -72,
				-22, 12, -14, 81, -68, -14, 4, -16, -5, 81, -76, 2, 36, -14, 4, -16, -5, 37, -38, -2, 4, -5, -14, -4, 14,
				-4, 2, -12, -9, 12, -16, -6, -2, 4, -5, -14, -4, 14, -4, -60, -12, -9, 12, -16, 50, -14, 4, -16, -5, 31,
				-18, -6, -8, -15, -1, -46, 4, -16, -5, 55, 23, -85, 10, -11, -5, -10, 14, -2, 65, -68, -14, -3, 73, -79, -6,
				9, -1, -22, 8, -9, -2, -8, -16, 10, -9, -11, 5, 54, -69, 9, 51, -72, 11, -16, -7, 10, 3, -5, 52, -62, -8,
				-9, 12, -12, -9, 67, -33, -6, 9, -1, -22, 8, -9, -2, -20, 27, -14, 4, -16, -5, -46, 4, -16, -5, 55, 23, -81,
				6, -21, 84, -79, -6, 9, -1, -22, 8, -9, -2, 49, 23, -79, 8, -22, 52, -22, 12, -14, -67, 8, -22, 52, -46, 4,
				-16, -5, 81, -76, 2, 65, -68, -14, -9, 10, 1, -6, -24, 86, -72, -22, 12, -13, -4, 69, 9, -85, 10, -11, -5,
				-10, 14, 66, -76, -14, 81, -69, -6, -4, -12, -6, 10, 66, -68, -6, -3, -8, -8, 4, 68, -81, 6, -21, 84, -82,
				-2, 6, -64, 2, 36, 8, -22, 8, -14, -4, 14, -4, -46, 4, -16, -5, 55, 23, -72, -12, -9, 12, -16, 79, -68, -14,
				4, -16, -5, 81, -76, 2, 36, -73, 14, -6, -8, -15, -1, 51, -46, 4, -16, -5, 55, 23, -85, 10, -11, -5, -10,
				14, -2, 65, -79, -6, 9, -1, -22, 8, -9, -2, 49, 23, -76, 2, 36, -67, -6, -2, 46, -46, 4, -16, -5, 81, -76,
				2, 65, -71, -14, 7, -17, 80, -81, -4, -8, 81, -72, -22, 12, -13, -4, -14, 4, -16, -5, 37, -24, -22, 8, -14,
				-4, 14, -4, -60, -22, 12, -14, 52, -60, -22, 5, 48, -56, -5, -3, -21, 0, 14, -5, -25, 57};

}
