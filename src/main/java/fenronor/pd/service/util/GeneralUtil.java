/*
 * Provides two static helpers: a great-circle distance in meters between two latitude/longitude
 * points, and a polling wait that checks the active network once a second until it is connected or
 * the timeout passes. Failures in the network check are printed and recorded in MobilityService's
 * shared static exception counter and message. The system-service name and the messages come from
 * decodeString, which rebuilds each string from the private byte table on every call.
 */
package fenronor.pd.service.util;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

public class GeneralUtil {

    /**
     * Gets the absolute distance in meters between 2 points
     *
     * @param point1 Point
     * @param point2 Point
     * @return Double
     */
    public static double getAbsDistance(Point point1, Point point2) {
        double earthRadius = 6371000.0; // in meters

        // Convert degrees to radians
        double lat1 = (point1.getLat() / 180) * Math.PI;
        double lat2 = (point2.getLat() / 180) * Math.PI;
        double lon1 = (point1.getLon() / 180) * Math.PI;
        double lon2 = (point2.getLon() / 180) * Math.PI;

        // Spherical law of cosines for the central angle. Example: two equator points one degree
        // of longitude apart give acos(cos 0.01745) = 0.01745 rad, about 111,195 m.
        double cosine = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        // Rounding can push the cosine just past +-1, where acos would return NaN
        double distance = Math.acos(Math.max(-1.0, Math.min(1.0, cosine))) * earthRadius;

        // acos returns 0 to pi, so the result lies between 0 and half the Earth's circumference,
        // about 20,015 km.
        return StrictMath.abs(distance);
    }

    /**
     * Waits at most timeout milliseconds for a data connection to be available
     *
     * @param context Context
     * @param timeout int
     * @return Boolean
     */
    public static Boolean WaitForDataConnection(Context context, int timeout) {
        boolean network_state = false;
        long start_time = SystemClock.elapsedRealtime();
        while (!network_state) {
            try {
                // The manager is looked up again on every pass, and any exception, including one
                // from a null manager, is counted while polling goes on.
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(decodeString(0, 27, 0).intern());
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isAvailable() && ni.isConnected()) {
                    network_state = true;
                } else {
                    network_state = false;
                }
            } catch (Exception e) {
                System.out.println(decodeString(17, -1, 1).intern() + e.getMessage());
                MobilityService.mExceptions++;
                MobilityService.mExceptionStr = decodeString(5, 38, 1).intern();
            }

            if (!network_state) {
                SystemClock.sleep(1000);
            }

            // The deadline is checked after each pass, successful ones included, so a connection
            // first seen after the deadline still yields false; with a 3000 ms timeout there are
            // about four checks.
            if (SystemClock.elapsedRealtime() > start_time + timeout) {
                return false;
            }

        }
        return network_state;

    }

private static final byte[] stringTable = {
    (byte)28, (byte)-117, (byte)87, (byte)105, (byte)56, (byte)16, (byte)17, (byte)27, (byte)-21, (byte)63, (byte)18, (byte)19, (byte)10, (byte)17, (byte)36, (byte)8, (byte)32, (byte)6, (byte)30, (byte)24, (byte)-70, (byte)56, (byte)70, (byte)-2, (byte)21, (byte)30, (byte)23, (byte)8, (byte)25, (byte)18, (byte)-33, (byte)-7, (byte)31, (byte)18, (byte)19, (byte)10, (byte)17, (byte)36, (byte)8, (byte)32, (byte)6, (byte)30, (byte)24, (byte)56, (byte)16, (byte)17, (byte)27, (byte)-21, (byte)63, (byte)18, (byte)19, (byte)10, (byte)17, (byte)36, (byte)8, (byte)32, (byte)6, (byte)30, (byte)24
};
private static int stringKey=66;

// Decodes an obfuscated string from the table
private static String decodeString(int index, int group, int key) {
	// Builds index + 12 bytes: the first is 99 - key * 32 and each next one is the previous plus
	// the next table entry minus 19, reading from table position group + 5 onward; high byte 0
	// maps each byte to a char from 0 to 255.
	int value = 99 - key * 32;
	int position = group + 4;
	int size = index + 12;
	byte[] arr = stringTable;
	byte[] out = new byte[size];
	int last = size - 1;
	int written;
	if (arr == null) {
		written = 0;
		value = value + last - 19;
	} else {
		written = 0;
	}
	while (true) {
		out[written] = (byte) value;
		position++;
		if (written == last) {
			return new String(out, 0);
		}
		byte next = arr[position];
		written++;
		value = next + value - 19;
	}
}




}
