/*
 * Keeps a set of typed values in one Properties object and converts the whole set to and from a
 * single string. Each getter/setter pair builds its key with an identical decryptString call, so a
 * setter and its getter address the same entry. Setters store the value's toString text and
 * getters parse that text back. Most getters pass a second decryptString result as the default for
 * a missing key. loadFromString adds entries parsed from a string, and saveToString writes every
 * entry into one string in the format loadFromString reads.
 */
package fenronor.pd.service.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * A class that hold saved variables data. how to add more:
 * 1. declare a <T> getter/setter
 * 2. in the getter, return the stored preference
 * 3. in the setter, store the vale with some key.
 */
public class PreferenceData {
	/**
	 * Name of last activity 
	 * Long 
	 */
	public static final String DATA_LAST_ACTIVITY_TIME = "dataLastActivityTime";
	
	/**
	 * Name of data ellapsed time 
	 * Long 
	 */
	public static final String DATA_ELLAPSED_TIME = "dataEllapsedTime";
	
	
	/**
	 * Name of algorithm current state. 
	 * int
	 */
	public static final String DATA_STATE_VARS_ALGORITHM_STATE = "dataStateVarsAlgorithmState";


	/**
	 * Name of algorithm last  state. 
	 * int
	 */
	public static final String DATA_STATE_VARS_LASTALGORITHM_STATE = "dataStateVarsLastAlgorithmState";


	/**
	 * Name of parking spot lat 
	 * Double 
	 */
	public static final String DATA_STATE_VARS_PARKING_SPOT_LAT = "dataStateVarsParkingSpotLat";
	

	/**
	 * Name of parking spot long 
	 * Double 
	 */
	public static final String DATA_STATE_VARS_PARKING_SPOT_LONG = "dataStateVarsParkingSpotLong";
	


	/**
	 * Name of total on time 
	 * Long 
	 */
	public static final String DATA_STATE_VARS_TOTAL_ON_TIME = "dataStateVarsTotalOnTime";
	

	/**
	 * Name of total gps on time 
	 * Long 
	 */
	public static final String DATA_STATE_VARS_TOTAL_GPS_TIME = "dataStateVarsTotalGpsTime";
	

	/**
	 * Name of parking time 
	 * Long 
	 */
	public static final String DATA_STATE_VARS_PARKING_TIME = "dataStateVarsParkingTime";
	

	/**
	 * Name of parking stored
	 * Int 
	 */
	public static final String DATA_STATE_VARS_PARKING_STORED = "dataStateVarsParkingStored";
	
	/**
	 * Name of distance from car
	 * Int 
	 */
	public static final String DATA_STATE_VARS_MAX_DISTANCE_FROM_CAR = "dataStateVarsMaxDistanceFromCar";
	
	
	/**
	 * Name of time since maybe parked
	 * Long 
	 */
	public static final String DATA_STATE_VARS_TIME_SINCE_MAYBE_PARKED = "dataStateVarsTimeSinceMaybeParked";
	
	/**
	 * Name of Walking was detected
	 * boolean 
	 */
	public static final String DATA_STATE_VARS_WALKING_WAS_DETECTED = "dataStateVarsWalkingWasDetected";
	
	/**
	 * Name of counter for FAR-DRIVING timeout
	 * int 
	 */
	public static final String DATA_STATE_VARS_BEFORE_DRV_TIME_OUT = "dataStateVarsBeforeFDrvTomeOut";
	
	/**
	 * Name of counter for how many times we said we're near the car
	 * int 
	 */
	public static final String DATA_STATE_VARS_APPROACHING_REPORTED_CTR = "dataStateVarsApproachingReportedCtr";
	
	/**
	 * Name of last known distance from the car.
	 * int 
	 */
	public static final String DATA_STATE_VARS_LAST_KNOWN_DISTANCE_FROM_CAR = "dataStateVarsLastKnownDistanceFromCar";
	
	/**
	 * Name of a record of minimal distance from the car we got to.
	 * int 
	 */
	public static final String DATA_STATE_VARS_MINIMAL_DISTANCE_FROM_CAR = "dataStateVarsMinimalDistanceFromCar";
	
	
	/**
	 * Name of minimum power consumption record
	 * float 
	 */
	public static final String POWER_CONSAMPTIONS_MIN = "powerConsamptionsMin";
	
	/**
	 * Name of maximum power consumption record
	 * float 
	 */
	public static final String POWER_CONSAMPTIONS_MAX = "powerConsamptionsMax";

	/**
	 * Name of accelerometer working in standby status record
	 * int 
	 */
	public static final String ACC_WORK_IN_STANDBY = "accWorkInStandby";

	/**
	 * Name of car bluetooth is presents status record
	 * int 
	 */
	public static final String CAR_BLUETOOTH_PRESENT = "carBlueToothPresents";
	
	/**
	 * Name of average power consumption record
	 * float 
	 */
	public static final String POWER_CONSAMPTIONS_AVERAGE = "powerConsamptionsAverage";

	/*
	 * Properties to store all values
	 */
	Properties properties = new Properties ();

	/**
	 * The key comes from the same decryptString call as in setDataLastActivityTime. No default is
	 * passed, so until that setter or a load supplies the key, getProperty returns null and
	 * Long.valueOf throws NumberFormatException. Stored text that is not a decimal long throws the
	 * same.
	 */
	public long getDataLastActivityTime () {
		return Long.valueOf (properties.getProperty (
				decryptString(55, 372, encodedBytes[5])));
	}

	/**
	 * Stores the value as decimal text, for example 1500 as "1500", replacing any earlier value
	 * under this key.
	 */
	public void setDataLastActivityTime (long val) {
		properties.setProperty (
				decryptString(55, 372, encodedBytes[5]),
				Long.toString (val));
	}

	public long getDataEllapsedTime () {
		// The key offset seed&0x3eb is 150 & 1003 = 130 with the current seed, so this key depends
		// on seed. As in getDataLastActivityTime there is no default, and a missing entry throws
		// NumberFormatException.
		return Long.valueOf (properties.getProperty (
				decryptString(55, seed&0x3eb, encodedBytes[43])));
	}

	public void setDataEllapsedTime (long val) {
		properties.setProperty (
				decryptString(55, seed&0x3eb, encodedBytes[43]),
				Long.toString (val));
	}

	/**
	 * The second decryptString call builds the text getProperty returns when the key is absent,
	 * and Integer.valueOf parses whichever text results. The same default expression recurs in
	 * many getters below. A stored "3" yields 3, and non-numeric text throws
	 * NumberFormatException.
	 */
	public int getDataStateVarsAlgorithmState () {
		return Integer.valueOf (properties.getProperty (
				decryptString(55, 509, encodedBytes[96]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsAlgorithmState (int val) {
		properties.setProperty (
				decryptString(55, 509, encodedBytes[96]), 
				Integer.toString (val));
	}

	public int getDataStateVarsLastAlgorithmState () {
		return Integer.valueOf (properties.getProperty (
				decryptString(55, 234, encodedBytes[21]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsLastAlgorithmState (int val) {
		properties.setProperty (
				decryptString(55, 234, encodedBytes[21]), 
				Integer.toString (val));
	}

	/**
	 * Double.valueOf reads back exactly what Double.toString wrote, including "NaN" and
	 * "Infinity", so any double set here returns unchanged.
	 */
	public double getDataStateVarsParkingSpotLat () {
		return Double.valueOf (properties.getProperty (
				decryptString(55, 104, encodedBytes[96]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsParkingSpotLat (double val) {
		properties.setProperty (
				decryptString(55, 104, encodedBytes[96]), 
				Double.toString (val));
	}

	public double getDataStateVarsParkingSpotLong () {
		return Double.valueOf (properties.getProperty (
				decryptString(55, 590, encodedBytes[8]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsParkingSpotLong (double val) {
		properties.setProperty (
				decryptString(55, 590, encodedBytes[8]),  
				Double.toString (val));
	}

	public long getDataStateVarsTotalOnTime () {
		// Here the key offset is itself read from encodedBytes. Editing that table entry changes
		// the key, and values saved earlier under the old key fall back to the default.
		return Long.valueOf (properties.getProperty (decryptString(55, encodedBytes[87], encodedBytes[99]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsTotalOnTime (long val) {
		properties.setProperty (decryptString(55, encodedBytes[87], encodedBytes[99]), 
				Long.toString (val));
	}

	public long getDataStateVarsTotalGpsTime () {
		return Long.valueOf (properties.getProperty (decryptString(55, 193, encodedBytes[188]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsTotalGpsTime (long val) {
		properties.setProperty (decryptString(55, 193, encodedBytes[188]), 
				Long.toString (val));
	}

	public long getDataStateVarsParkingTime () {
		// The key offset is one less than a table entry. setDataStateVarsParkingTime must repeat
		// this exact expression, or the pair would address different entries.
		return Long.valueOf (properties.getProperty (decryptString(55, encodedBytes[170]-1, encodedBytes[99]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsParkingTime (long val) {
		properties.setProperty (decryptString(55, encodedBytes[170]-1, encodedBytes[99]), 
				Long.toString (val));
	}

	public int getDataStateVarsParkingStored () {
		return Integer.valueOf (properties.getProperty (decryptString(55, 313, encodedBytes[32]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsParkingStored (int val) {
		properties.setProperty (decryptString(55, 313, encodedBytes[32]),
				Integer.toString (val));
	}

	public int getDataStateVarsMaxDistanceFromCar () {
		return Integer.valueOf (properties.getProperty (decryptString(55, 449, encodedBytes[21]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsMaxDistanceFromCar (int val) {
		properties.setProperty (decryptString(55, 449, encodedBytes[21]),
				Integer.toString (val));
	}

	public long getDataStateVarsTimeSinceMaybeParked () {
		return Long.valueOf (properties.getProperty (decryptString(55, 558, encodedBytes[3]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsTimeSinceMaybeParked (long val) {
		properties.setProperty (decryptString(55, 558, encodedBytes[3]),
				Long.toString (val));
	}

	public boolean getDataStateVarsWalkingWasDetected () {
		// Boolean.valueOf never throws. It gives true only for the text "true" in any letter case,
		// and false for anything else, including a non-boolean stored value. The key offset
		// seed|0x149 is 150 | 329 = 479, and the default's offset seed|0x100 is 406.
		return Boolean.valueOf (properties.getProperty (decryptString(55, seed|0x149, encodedBytes[21]),
				decryptString(57, seed|0x100, -encodedBytes[235])));
	}

	/**
	 * Boolean.toString writes "true" or "false", which the getter parses back exactly.
	 */
	public void setDataStateVarsWalkingWasDetected (boolean val) {
		properties.setProperty (decryptString(55, seed|0x149, encodedBytes[21]),
				Boolean.toString (val));
	}

	public int getDataStateVarsBeforeFDrvTomeOut () {
		// The key offset seed-5 is 145 with the current seed. The default comes from a different
		// expression, which is shared with getDataStateVarsApproachingReportedCtr and the service
		// getters.
		return Integer.valueOf (properties.getProperty (decryptString(55, seed-5, encodedBytes[413]),
				decryptString(encodedBytes[143], encodedBytes[22], encodedBytes[22] & 0x24)));
	}

	public void setDataStateVarsBeforeFDrvTomeOut (int val) {
		properties.setProperty (decryptString(55, seed-5, encodedBytes[413]),
				Integer.toString (val));
	}

	public int getDataStateVarsApproachingReportedCtr () {
		return Integer.valueOf (properties.getProperty (decryptString(55, 338, encodedBytes[101]),
				decryptString(encodedBytes[143], encodedBytes[22], encodedBytes[22] & 0x24)));
	}

	public void setDataStateVarsApproachingReportedCtr (int val) {
		properties.setProperty (decryptString(55, 338, encodedBytes[101]),
				Integer.toString (val));
	}

	public int getDataStateVarsLastKnownDistanceFromCar () {
		return Integer.valueOf (properties.getProperty (decryptString(55, 68, encodedBytes[12]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsLastKnownDistanceFromCar (int val) {
		properties.setProperty (decryptString(55, 68, encodedBytes[12]),
				Integer.toString (val));
	}

	public int getDataStateVarsMinimalDistanceFromCar () {
		return Integer.valueOf (properties.getProperty (decryptString(55, 279, encodedBytes[101]),
				decryptString(encodedBytes[12], encodedBytes[216], -encodedBytes[235])));
	}

	public void setDataStateVarsMinimalDistanceFromCar (int val) {
		properties.setProperty (decryptString(55, 279, encodedBytes[101]),
				Integer.toString (val));
	}

	public float getPowerConsamptionsMin () {
		// The float getters share their own default expression. Float.valueOf parses the text
		// Float.toString wrote back to the same float.
		return Float.valueOf (properties.getProperty (decryptString(67, 174, encodedBytes[5]),
				decryptString(encodedBytes[12], encodedBytes[12]|0x1ad, encodedBytes[90])));
	}

	public void setPowerConsamptionsMin (float val) {
		properties.setProperty (decryptString(67, 174, encodedBytes[5]),
				Float.toString (val));
	}

	public float getPowerConsamptionsMax () {
		return Float.valueOf (properties.getProperty (decryptString(67, 410, encodedBytes[5]),
				decryptString(encodedBytes[12], encodedBytes[12]|0x1ad, encodedBytes[90])));
	}

	public void setPowerConsamptionsMax (float val) {
		properties.setProperty (decryptString(67, 410, encodedBytes[5]),
				Float.toString (val));
	}

	public int getAccWorkInStandby () {
		// The character offset is the negation of a table entry rather than a literal, so this key
		// also depends on encodedBytes.
		return Integer.valueOf (properties.getProperty (decryptString(-encodedBytes[469], 391, encodedBytes[43]),
				decryptString(encodedBytes[12], encodedBytes[12]|0x1ad, encodedBytes[90])));
	}

	public void setAccWorkInStandby (int val) {
		properties.setProperty (decryptString(-encodedBytes[469], 391, encodedBytes[43]),
				Integer.toString (val));
	}

	public int getCarBlueToothPresents () {
		// The character offset is a table entry plus one. The setter repeats the whole expression
		// so both methods address one entry.
		return Integer.valueOf (properties.getProperty (decryptString(encodedBytes[557]+1, encodedBytes[22], encodedBytes[5]),
				decryptString(encodedBytes[12], encodedBytes[12]|0x1ad, encodedBytes[90])));
	}

	public void setCarBlueToothPresents (int val) {
		properties.setProperty (decryptString(encodedBytes[557]+1, encodedBytes[22], encodedBytes[5]),
				Integer.toString (val));
	}

	public float getPowerConsamptionsAverage () {
		return Float.valueOf (properties.getProperty (decryptString(67, 535, encodedBytes[99]),
				decryptString(encodedBytes[12], encodedBytes[12]|0x1ad, encodedBytes[90])));
	}

	public void setPowerConsamptionsAverage (float val) {
		properties.setProperty (decryptString(67, 535, encodedBytes[99]),
				Float.toString (val));
	}


	long startTime = 0;
	long endTime = 0;
	long lastTime = 0;

	public long getServiceTotalTime () {
		// The service values have no name constants; their keys use character offset 70. A stored
		// text that is not a decimal long throws NumberFormatException.
		return Long.valueOf (properties.getProperty (decryptString(70, 264, encodedBytes[43]),
				decryptString(encodedBytes[143], encodedBytes[22], encodedBytes[22] & 0x24)));
	}

	public void setServiceTotalTime (long val) {
		properties.setProperty (decryptString(70, 264, encodedBytes[43]),
				Long.toString (val));
	}

	public long getServiceCurrentTime () {
		return Long.valueOf (properties.getProperty (decryptString(70, 217, encodedBytes[24]),
				decryptString(encodedBytes[143], encodedBytes[22], encodedBytes[22] & 0x24)));
	}

	public void setServiceCurrentTime (long val) {
		properties.setProperty (decryptString(70, 217, encodedBytes[24]),
				Long.toString (val));
	}

	public long getServiceNumOfRuns () {
		return Long.valueOf (properties.getProperty (decryptString(70, 434, encodedBytes[43]),
				decryptString(encodedBytes[143], encodedBytes[22], encodedBytes[22] & 0x24)));
	}

	public void setServiceNumOfRuns (long val) {
		properties.setProperty (decryptString(70, 434, encodedBytes[43]),
				Long.toString (val));
	}

	/**
	 * Properties.load reads its byte stream as ISO 8859-1, so the string is first encoded with the
	 * charset named by decryptString. Loaded entries are added to those already held, replacing
	 * equal keys and keeping the rest. An unsupported charset or read error is dropped, leaving
	 * properties as it stood. A null argument throws NullPointerException, which is not caught.
	 */
	public void loadFromString (String propertiesStr) {
		try {
			properties.load(new ByteArrayInputStream(propertiesStr.getBytes(decryptString(-encodedBytes[132], -encodedBytes[132]|0x186, -encodedBytes[235]))));
		} catch (UnsupportedEncodingException e) {

		} catch (IOException e) {
			
		}
	}
	public String saveToString () {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream ();
	    try {
	    	// Properties.store writes a line for the empty comment, then a timestamp comment line,
	    	// then each entry escaped, in no set order.
	    	properties.store(stream, "");
			// The bytes are decoded with the same charset loadFromString encodes with, so the text
			// can be passed back to it.
			return stream.toString(decryptString(-encodedBytes[132], -encodedBytes[132]|0x186, -encodedBytes[235]));
		} catch (UnsupportedEncodingException e) {
			
		} catch (IOException e) {
			
		}

	    // Reached only when store or the charset lookup throws. Loading this empty result adds no
	    // entries.
	    return "";
	}
	/**
	 * Every decryptString call reads a run of consecutive entries from this table. Changing,
	 * inserting or removing an entry shifts the keys and defaults of each accessor whose run
	 * covers it, and any argument read directly from the table.
	 */
	private static final byte[] encodedBytes = {87,77,-85,4,-2,17,-48,42,9,-16,-17,27,0,5,-12,-24,34,-13,14,-14,9,6,-1,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-31,27,5,-19,11,-29,31,-26,21,4,-8,4,-1,0,0,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-35,17,17,-7,-2,5,-7,-19,21,4,-8,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-39,21,18,1,-41,35,1,8,-9,-42,37,10,1,-19,13,-11,2,-31,44,-3,-2,-42,30,17,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-35,17,17,-7,-2,5,-7,-20,29,-1,5,-40,21,19,-3,19,-19,-28,39,0,-11,15,3,-14,-1,-16,21,4,-8,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-49,35,1,9,3,-13,-31,-2,46,4,-34,27,-2,-8,-22,38,-1,-1,8,-18,13,-47,44,-1,5,-18,12,3,4,-11,6,-1,5,-38,28,5,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-31,27,5,-19,11,-37,41,3,-31,21,4,-8,-14,13,4,-13,-6,2,-34,50,-3,0,-13,9,6,-32,21,4,-8,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-39,21,18,1,-51,43,-5,8,3,-9,11,-12,5,-26,33,-19,19,-15,-14,13,4,-13,-6,2,-17,27,5,-19,11,-24,21,4,-8,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-38,28,5,-5,4,-12,11,-40,37,10,1,-19,13,-11,2,-31,44,-3,-2,-42,30,17,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-35,17,17,-7,-2,5,-7,-20,33,-5,3,-13,-1,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-50,47,0,2,-3,-14,2,5,1,5,-7,-21,19,11,-1,3,2,-15,-1,-33,49,-2,-3,19,-19,-21,21,18,1,-51,34,17,-11,13,-13,11,5,-37,21,4,-8,2,0,-12,24,3,-7,-34,37,-27,33,-19,13,-10,-2,23,-5,11,7,-14,-1,8,-18,13,-47,44,-1,5,-18,12,3,4,-11,6,-1,5,-38,20,23,4,-1,-14,-25,11,-14,13,4,-13,-6,2,-23,39,-8,-30,23,-20,35,-7,5,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-38,20,23,-52,37,10,1,-19,13,-11,2,-31,44,-3,-2,-42,30,17,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-28,10,11,-1,-2,5,-7,-16,10,18,-47,33,15,-15,-2,17,-15,-1,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-50,43,-5,8,3,-9,11,-12,5,-26,33,-19,19,-15,-1,8,-18,13,-47,44,-1,5,-18,12,3,4,-11,6,-1,5,-50,53,-17,13,-17,6,-2,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-31,21,4,-8,-18,22,5,-11,2,-24,20,24,-23,3,-21,17,17,-7,-6,-1,-3,19,-19,-14,33,-19,19,-15,-15,11,17,1,-35,17,17,-7,-2,5,-7,-20,29,-1,5,-40,35,-1,-7};
	/*
	 * Builds a string of (37 - lengthKey) chars: the first char is charOffset + 45,
	 * each next one adds the following entry of encodedBytes, starting after indexOffset + 4.
	 */
	private static String decryptString(int charOffset, int indexOffset, int lengthKey) {
		// Index is raised before each read, so reads start at indexOffset + 5. For a length n, a
		// call reads entries indexOffset + 5 through indexOffset + 3 + n. Any of these outside the
		// table throws ArrayIndexOutOfBoundsException.
		int index = indexOffset + 4;
		int key = charOffset + 45;
		// lengthKey must be below 37. For example, lengthKey 10 gives 27 chars, lengthKey 37 gives
		// an empty array whose first write fails, and anything larger throws
		// NegativeArraySizeException.
		int length = 37 - lengthKey;
		byte[] table = encodedBytes;
		byte[] chars = new byte[length];
		int last = length - 1;
		if (table == null) {
			key = last + index;
		}
		for (int i = 0; ; i++) {
			// Only the low 8 bits of the running sum are stored, so sums outside -128..127 wrap
			// rather than fail.
			chars[i] = (byte) key;
			if (i == last) {
				// The String(byte[], int) constructor with high byte 0 maps each byte to the char
				// of its unsigned value, 0 to 255, without any charset. intern() makes repeated
				// calls return one shared instance.
				return new String(chars, 0).intern();
			}
			index++;
			key += table[index];
		}
	}
	/**
	 * Several accessors read this field when building keys and defaults. With 150, the derived
	 * offsets are 130, 479, 406 and 145, so changing it moves those entries to new keys. It is set
	 * during class initialization, before any instance method can call decryptString.
	 */
	private static int seed=150;
}
