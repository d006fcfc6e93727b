/*
 * Turns a point into a short place name with Android's Geocoder in the default locale, asking for
 * one result and retrying up to ten times while lookups throw IOException. The first result's
 * first address line and locality fill a format pattern that decodeString rebuilds from the
 * private byte table.
 */
package fenronor.pd.service.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Geo coder 
 *
 */
public class GeoCoder  {
    /**
     * Get place name for point
     * 
     * @param context Context
     * @param point Point
     * @return String
     */
    public static String getPlaceNameFor(Context context, Point point) {
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        String addrStr = null;
        int numOfReties = 0;
        // Any returned list ends the loop, even an empty one, so only an IOException leads to
        // another try.
        while (addresses == null && numOfReties < 10) {
            numOfReties++;
            try {
                addresses = gcd.getFromLocation(point.getLat(), point
                        .getLon(), 1);
                if (addresses != null && addresses.size() > 0) {
                    // getMaxAddressLineIndex is -1 when the address has no lines, and the first
                    // slot then gets an empty string.
                    addrStr = String.format(decodeString(0, 0, 0).intern(),
                            addresses.get(0).getMaxAddressLineIndex() >= 0 ? addresses.get(0).getAddressLine(0) : "",
                            addresses.get(0).getLocality() != null ? addresses.get(0).getLocality() : "");
                }
            } catch (IOException e) {
                addresses = null;
            } catch (java.lang.IllegalArgumentException e) {
                // IllegalArgumentException ends the lookup at once; addrStr is only set after a
                // successful format, so null is returned here.
                return addrStr;
            }
        }
        return addrStr;
    }
    
    
private static final byte[] stringTable = {
    (byte)95, (byte)20, (byte)-123, (byte)-80, (byte)-75, (byte)74, (byte)15, (byte)-2, (byte)-75
};
private static int stringKey=117;

// Decodes an obfuscated string from the table
private static String decodeString(int index, int group, int key) {
	// Builds group * 4 + 6 bytes: the first is 37 - index * 4 and each next one is the previous
	// minus the table entry plus 3, reading from position 4 - key * 3 onward.
	int position = 3 - key * 3;
	int size = group * 4 + 6;
	byte[] arr = stringTable;
	int value = 37 - index * 4;
	byte[] out = new byte[size];
	int written;
	if (arr == null) {
		written = 0;
		value = -position + value + 3;
	} else {
		written = 0;
	}
	while (true) {
		out[written] = (byte) value;
		position++;
		if (++written == size) {
			return new String(out, 0);
		}
		value = -arr[position] + value + 3;
	}
}
}
