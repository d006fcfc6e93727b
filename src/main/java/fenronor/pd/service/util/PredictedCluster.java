/*
 * Holds one predicted place: its point, a grade, a type code, a staleness flag, the last parking
 * event time and an address. The fields are public and set only by the constructor, and getters
 * exist for all except lastParkingEvent. toString joins every field with labels that decodeString
 * rebuilds from the private byte table.
 */
package fenronor.pd.service.util;

import java.sql.Timestamp;

/**
 * Predicted cluster
 *
 */
public class PredictedCluster {

	// Types:
	public static final int CANDIDATE = 1;
	/**
	 * Codes for the type field; the constructor stores any int without checking it against these.
	 */
	public static final int POPULAR_IN_SPOT = 2;
	public static final int POPULAR_IN_MORNING = 3;
	public static final int POPULAR_IN_EVENING = 4;
	public static final int POPULAR_IN_WEKKDAYS = 5;
	public static final int POPULAR_IN_WEEK = 6;

	public Point point;
	public int grade;
	public int type;
	public boolean tooOld;
	public Timestamp lastParkingEvent;
	public String address;

    /**
     * Constructor
     * 
     * @param point Point
     * @param grade int
     * @param type int
     * @param tooOld boolean
     * @param lastParkingEvent Timestamp
     * @param address String
     */
    public PredictedCluster(Point point, int grade, int type, boolean tooOld, Timestamp lastParkingEvent,
                            String address) {
        this.point = point;
        this.grade = grade;
        this.type = type;
        this.tooOld = tooOld;
        this.lastParkingEvent = lastParkingEvent;
        this.address = address;
    }

    public Point getPoint() {
		return point;
	}

	public int getGrade() {
		return grade;
	}

	public int getType() {
		return type;
	}

	public boolean isTooOld() {
		return tooOld;
	}

	public String getAddress() {
		return address;
	}

    @Override
	public String toString() {
		// Reads point and lastParkingEvent directly, so toString throws NullPointerException if
		// either is null, while a null address prints as "null".
		return  decodeString(29, 1, 0) + point.getLat() + decodeString(12, 0, 2)
				+ point.getLon() + decodeString(0, 0, 2) + type + decodeString(25, 0, 3) + grade
				+ decodeString(34, 0, 1) + tooOld + decodeString(18, 0, 2) + lastParkingEvent.toString()
				+ decodeString(6, 0, 2) + address;
		
	}
	
	private static final byte[] stringTable = {
	    (byte)63, (byte)-22, (byte)15, (byte)-50, (byte)50, (byte)32, (byte)-5, (byte)-39, (byte)-23, (byte)24, (byte)22, (byte)-55, (byte)-23, (byte)42, (byte)46, (byte)-14, (byte)6, (byte)4, (byte)-40, (byte)-23, (byte)47, (byte)24, (byte)21, (byte)4, (byte)-55, (byte)-23, (byte)47, (byte)38, (byte)2, (byte)-4, (byte)-42, (byte)-23, (byte)36, (byte)38, (byte)3, (byte)17, (byte)-53, (byte)-23, (byte)55, (byte)40, (byte)-6, (byte)-8, (byte)-40, (byte)-23
	};
	private static int stringKey=195;

	// Decodes an obfuscated string from the table
	private static String decodeString(int index, int group, int key) {
		// Builds key + 5 bytes starting at group * 44 + 32. Each next byte adds the table entry
		// minus 3, and because position is increased first, the first entry read is 38 - index.
		// The result is interned.
		int value = group * 44 + 32;
		byte[] arr = stringTable;
		int size = key + 5;
		int position = 37 - index;
		byte[] out = new byte[size];
		int last = size - 1;
		int written;
		if (arr == null) {
			written = 0;
			value = position + value - 3;
		} else {
			written = 0;
		}
		while (true) {
			position++;
			out[written] = (byte) value;
			if (written == last) {
				return new String(out, 0).intern();
			}
			written++;
			value = arr[position] + value - 3;
		}
	}

	

}
