/*
 * Manages geofences tied to nearby stations. Adding a fence saves it under an id, asks a server
 * for the station names within the given radius of the point, and saves those names under the same
 * id. Later calls read or delete by that id through HpFencePersistency.
 */
package fenronor.pd.service.hp;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.persistency.HpFencePersistency;
import fenronor.pd.service.util.ServerClient;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HpFenceUtil {

	
	public static final String SERVER_ADDR = "http://203.0.113.10/php/services/wifi_bq.php?task=get_wifi_events_in_radius1";
    private static final byte[] encodedTable = { 36, -66, -94, -69, -12, 0, 4,
        54, 11, 0, -6, 1, 6, -4, 2, -4, 6, -5, -2, 7, -6, 2, 3, -65, 8, -8, 65,
        -68, 14, -13, -4, 13, 6, -2, -14, 68, -72, 14, 3, -3, 10, -3, -15, 67,
        -66, 8, -8, 49, -53, 19, -18, 8, 46, -42, 2, -15, 21, -24, 14, 3, -3,
        10, -6, -17, 17, -9, -6, 1, 20, -10, -5, 15, -19, 17, -3, -5, -12, 2,
        66, -70, -3, 1, 49, -76, 17, -3, -5, -12, 2, 54, 1, -9, 11, -2, -31,
        -9, 11, -2, 14, -7, 7, 2, -17, 15, 1, -70, 11, -19, 55, -45, 0, 3, -3,
        82, -73, -5, 78, -80, 15, -17, -1, 10, -5, 7, 71, -83, -1, 19, -19, 11,
        -6, 1, -5, 83, -42, -9, 4, 1, 46 };
    private static int unusedKey = 104;

	public static void addNewFence(Context context, double lat, double lon, double radius, int id) {
        HpFencePersistency persistency = HpFencePersistency.getInstance(context);
        {
            // The fence is stored before the network call, so it exists even when the fetch fails
            // and an empty station list is saved.
            persistency.addFence(lat, lon, radius, id);
        }

        List<String> stations = fetchStationsNear(lat, lon, radius);

        {
            persistency.addStations(stations, id);
        }
	}

	/**
	 * Returns an empty list when the server gives no reply, and keeps any names read before a JSON
	 * error.
	 */
	private static List<String> fetchStationsNear(double lat, double lon, double radius) {
		List<String> stationList = new ArrayList<String>();
		
	     StringBuilder urlBuilder = new StringBuilder();
	      // The query is decoded fragments with lat, lon and radius placed between them, each
	      // number written in StringBuilder's default double format.
	      urlBuilder.append(decodeString(encodedTable[116] - 1, unusedKey - 3, encodedTable[124]));
	      urlBuilder.append(lat);
	      urlBuilder.append(decodeString(encodedTable[116] - 1, encodedTable[116] - 1 - 2, encodedTable[124]));
	      urlBuilder.append(lon);
	      urlBuilder.append(decodeString(encodedTable[116] - 1, encodedTable[116] - 1 + 2, encodedTable[35]));
	      urlBuilder.append(radius);
		String urlAddress = urlBuilder.toString();

		// 250000 is passed as the final argument together with the decoded host and service
		// values.
		String response = ServerClient.getDataFromServer(
                decodeString(encodedTable[8], encodedTable[5], encodedTable[5]),
                urlAddress,
                decodeString(-encodedTable[109], 86, encodedTable[124]),
                250000);
		if (response != null) {
			try {
				JSONArray jb = new JSONArray(response);
				for (int i = 0; i < jb.length(); i++) {
					// Each array element is cast to JSONObject; an element of another type throws
					// ClassCastException, which this catch does not handle.
					JSONObject jo = (JSONObject) jb.get(i);
					String stationName = jo.getString(decodeString(
                            encodedTable[5],
                            -encodedTable[2],
                            encodedTable[35]));
					stationList.add(stationName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
                // The logcat message is written only when the DEBUG_LOGCAT_OUTPUT bit is set in
                // the service's debug mask.
                if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
                    Log.i(decodeString(-encodedTable[109],
                            -encodedTable[109] << 1, encodedTable[124]), decodeString(encodedTable[52], unusedKey + 1, -encodedTable[109]) + e.getMessage());

                }
				
			}
		}
        return stationList;
	}

	public static List<String> getStationsOfFence(Context context, int id) {
		return HpFencePersistency.getInstance(context).getStationsOfFence(
				id);
	}

    public static void removeFence(Context context, int id) {
        HpFencePersistency persistency = HpFencePersistency.getInstance(context);
        persistency.removeFence(id);
    }

    /**
     * Produces 76 - lengthOffset bytes: it starts from the char 115 - charOffset and subtracts
     * table entries from index step + 4 onward, one per byte. Each char keeps only its low 8 bits
     * when stored, and the result is interned.
     */
    private static String decodeString(int charOffset, int step, int lengthOffset) {
        char c = (char) (115 - charOffset);
        int index = 4 + step;
        int length = 76 - lengthOffset;
        byte buff[] = new byte[length];
        int i = 0;
        int max = buff.length - 1;
        if (encodedTable == null) {
            i = 0;
            c = (char) (index + -c);
            ++index;
        }
        for (;; ++i) {
            buff[i] = (byte) c;
            if (i == max)
                return new String(buff, 0).intern();
            c = (char) (c + -encodedTable[index]);
            ++index;
        }
    }
}
