/*
 * Keeps one shared map from station name to a running score. Scores grow through
 * getStrongestStation. The map can be written out as text in a plain form and in a URL-encoded
 * form, and read back from the encoded form. Each record is name, separator, number, record
 * separator, with separators built by decodeString from arguments taken from the low bit of
 * sequenceSeed.
 */
package fenronor.pd.service.hp;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HpStationsUtil {
	private static HpStationsUtil instance;
	private Map<String, Integer> data = new HashMap<String, Integer>();
	private static int sequenceSeed = 63;
    private static final byte[] encodedTable = { 94, 55, 72, -66, 0 };
    private static final int BASE_STRENGTH = 100;

	private HpStationsUtil() {
	}

	public static HpStationsUtil getInstance() {
		if (instance == null) {
			instance = new HpStationsUtil();
		}
		return instance;
	}

	public Map<String, Integer> getAllStations() {
		// Returns the live map, so changes made by the caller change the scores.
		return data;
	}

	public SerialString getAllStationsString() {
		StringBuffer encoded = new StringBuffer();
		StringBuffer plain = new StringBuffer();
		// Iteration follows HashMap order, so record order in the output is not fixed.
		for (String key : data.keySet()) {
			int num = data.get(key);
            // Names are URL-encoded so that separator characters inside a name cannot split a
            // record when the text is parsed back.
            encoded.append(URLEncoder.encode(key) + decodeString(sequenceSeed & 1,
                    -(sequenceSeed & 1), encodedTable[4]).intern() + num + decodeString(
                    sequenceSeed & 1, -(sequenceSeed & 1), 33).intern());

			plain.append(key + decodeString(sequenceSeed & 1,
                    -(sequenceSeed & 1), encodedTable[4]).intern() + num + decodeString(
                    sequenceSeed & 1, -(sequenceSeed & 1), 33).intern());
		}
		return new SerialString(encoded.toString(), plain.toString());
	}

	public void clearStations() {
		data = new HashMap<String, Integer>();
	}

	public void updateStations(HashMap<String, Integer> stations) {
		// Keeps the caller's map itself as the score table.
		data = stations;
	}

	public void updateStationsFromString(String str) {
		data = new HashMap<String, Integer>();
		// Both decoded separators go through String.split as regular expressions.
		String[] split = str.split(decodeString(encodedTable[4], encodedTable[4] - 1,
                (encodedTable[4] - 1) & 0x11).intern());
		for (int i= 0; i< split.length; i++) {
		    String s = split[i];
			String[] tmp = s.split(decodeString(sequenceSeed & 1,
                    -(sequenceSeed & 1), encodedTable[4]).intern());
			// Pieces that do not split into exactly a name and a number are skipped, and a
			// non-numeric count throws NumberFormatException.
			if (tmp.length == 2) {
				data.put(URLDecoder.decode(tmp[0]), Integer.valueOf(tmp[1]));
			}
		}

	}

	/**
	 * adds each station's strength to its stored score and returns the
	 * station with the highest score
	 * 
	 * @param stations
	 * @return
	 */
	public HpStation getStrongestStation(List<HpStation> stations) {
		HpStation maxstation = null;
		int maxval = Integer.MIN_VALUE;
        for (int i = 0; i < stations.size(); i++) {
            final HpStation station = stations.get(i);
			// Example: a station with strength -70 and a stored score of 50 gets 100 - 70 + 50 =
			// 80. Every station's new score is saved, not only the winner's, so scores grow on
			// each call and can wrap past Integer.MAX_VALUE.
			int val = BASE_STRENGTH + station.getStrength();
			Integer oldval = data.get(station.getName());
			if (oldval != null) {
				val += oldval;
			}
			// The strict comparison keeps the earlier station on a tie; an empty list returns
			// null.
			if (val > maxval) {
				maxstation = station;
				maxval = val;
			}
			data.put(station.getName(), Integer.valueOf(val));
		}
		return maxstation;
	}

    /**
     * An inner non-static class, so each instance holds its enclosing HpStationsUtil.
     */
    public class SerialString {
		String encodedForm;
		String normalForm;

		public SerialString(String encodedForm, String normalForm) {
			super();
			this.encodedForm = encodedForm;
			this.normalForm = normalForm;
		}

		public String getEncoded() {
			return encodedForm;
		}

		public String getNormal() {
			return normalForm;
		}

	}

    /**
     * Builds 2 - lengthOffset bytes: the first is 58 + 2 * endIndex, and each next one adds the
     * table entry plus 32 to the previous byte, reading from index step + 5 onward. Unlike the
     * other decoders this one does not intern, so callers do.
     */
    private static String decodeString(int lengthOffset, int step, int endIndex) {
        int index = 4 + step;
        int length = 2 - lengthOffset;
        byte buff[] = new byte[length];
        int cntr;
        int c = 58 + 2 * endIndex;
        if (encodedTable == null) {
        	cntr = 0;
        	c = c + length + 32;
        } else {
        	cntr = 0;
        }
        while (true) {
            buff[cntr] = (byte) c;
            index++;
            if (++cntr == length) {
                return new String(buff, 0);
            }
            c = encodedTable[index] + c + 32;
        }
    }
}
