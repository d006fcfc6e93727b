/*
 * Keeps parking state in one java.util.Properties map and moves it to and from a string or a file
 * under external storage. Scalar values, such as the place counter and the current start time,
 * hour, index and detected flag, each sit under one key. setParkingData flattens a place record
 * into keys made of a prefix plus the place index, and array slots add a separator and the slot
 * number; getParkingData reverses this into a caller-supplied object. Every key, the directory,
 * the file name and the charset name come from decodeString over the static table. Nothing reaches
 * disk until SaveToFile, and ReadFromFile and loadFromString merge into the current map.
 */
package fenronor.pd.service.data;

import fenronor.pd.service.ParkingDB;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Properties;

public class ParkingData {
    
    public static final String PARKING_DETECTED =          "ParkingDetected";

    public static final String PARKING_PLACE_DAY =         "DayOfParkingAtThisSpot";

    public static final String PARKING_PLACE_NUMBER =      "Number";
    public static final String PARKING_PLACE_LONG =        "Long";

    public static final String PARKING_CURRENT_START_TIME= "CurrentParkingStartTime";

    public static final String PARKING_COUNTER =           "ParkingPlaceCounter";

    public static final String PARKING_CURRENT_START_HOUR= "CurrentParkingStartHour";

    public static final String PARKING_PLACE_LENGTH =      "LengthOfParkingAtThisSpot";

    public static final String PARKING_CURRENT_INDEX =     "CurrentParkingIndex";

    public static final String PARKING_PLACE_HOURS =       "HourOfParkingAtThisSpot";

    public static final String PARKING_PLACE_TOTAL =       "TotalParkingsAtThisSpot";

    public static final String PARKING_PLACE_LAT =         "Lat";
    static final String DIR_PATH = "/fenronor/service/";
    static final String FILE_NAME = "/ParkingData.txt";
    /**
     * Single in-memory store shared by every accessor; the load methods add to it rather than
     * replace it.
     */
    Properties properties = new Properties();
    /**
     * Resolved once per instance from the external storage root plus a decoded relative path;
     * SaveToFile creates it when absent.
     */
    File dataDir = new File(Environment.getExternalStorageDirectory()
            + decodeString(83, encodedStrings[19], encodedStrings[47]));
    
    /**
     * Slot counts for the three histograms; setParkingData and getParkingData both use them, so
     * the arrays in ParkingPlaceData must hold at least this many entries or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static final int LENGTH_COUNT = 10;
    private static final int HOUR_COUNT = 24;
    private static final int DAY_COUNT = 7;
    
    public int getParkingPlaceCounter() {
        // Parses the stored value and falls back to a decoded default when the key is absent; a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(properties.getProperty(decodeString(keyOffset | 0x6a, encodedStrings[225], encodedStrings[139]),
                decodeString(encodedStrings[92], encodedStrings[4], encodedStrings[4] - 3)));
    }
    
    public void setParkingPlaceCounter(int value) {
        properties.setProperty(decodeString(keyOffset | 0x6a, encodedStrings[225], encodedStrings[139]), Integer.toString(value));
    }
    
    public long getCurrentParkingStartTime() {
        // No default is passed, so reading before the value has been set or loaded hands
        // Long.valueOf a null and throws NumberFormatException.
        return Long.valueOf(properties.getProperty(decodeString(307, encodedStrings[147], encodedStrings[147])));
    }
    
    public void setCurrentParkingStartTime(long value) {
        properties.setProperty(decodeString(307, encodedStrings[147], encodedStrings[147]), Long.toString(value));
    }
    
    public int getCurrentParkingStartHour() {
        return Integer.valueOf(properties.getProperty(decodeString(144, encodedStrings[147], encodedStrings[147]),
                decodeString(encodedStrings[92], encodedStrings[92] + 1, encodedStrings[188])));
    }
    
    public void setCurrentParkingStartHour(int value) {
        properties.setProperty(decodeString(144, encodedStrings[147], encodedStrings[147]), Integer.toString(value));
    }
    
    public int getCurrentParkingIndex() {
        // Several decodeString arguments here are entries of the table itself, so editing those
        // entries changes this key as well as the strings they help decode.
        return Integer.valueOf(properties.getProperty(decodeString(encodedStrings[4], encodedStrings[147], encodedStrings[139]),
                decodeString(encodedStrings[92], encodedStrings[4], encodedStrings[4] - 3)));
    }
    
    public void setCurrentParkingIndex(int value) {
        properties.setProperty(decodeString(encodedStrings[4], encodedStrings[147], encodedStrings[139]), Integer.toString(value));
    }
    
    public boolean getParkingDetected() {
        // Boolean.valueOf never throws: anything other than a case-insensitive "true" reads as
        // false.
        return Boolean.valueOf(properties.getProperty(decodeString(166, encodedStrings[225], encodedStrings[17]),
                decodeString(encodedStrings[92], encodedStrings[4], encodedStrings[4] - 3)));
    }
    
    public void setParkingDetected(boolean value) {
        properties.setProperty(decodeString(166, encodedStrings[225], encodedStrings[17]), Boolean.toString(value));
    }
    
    /**
     * Writes one place under keys suffixed with index; a later call with the same index overwrites
     * them, and a new index adds a separate set. Exactly DAY_COUNT, LENGTH_COUNT and HOUR_COUNT
     * slots are read from the arrays.
     */
    public void setParkingData(ParkingDB.ParkingPlaceData data, int index) {
        setParkingLat(index, data.PatkingLat);
        setParkingLong(index, data.PatkingLong);
        setParkingStartTime(index, data.CurrentParkingStartTime);
        setParkingStartHour(index, data.CurrentParkingStartHour);
        setTotalParkings(index, data.TotalParkingsAtThisSpot);
        setDayOfParking(index, data.DayOfParkingAtThisSpot, DAY_COUNT);
        setLengthOfParking(index, data.LengthOfParkingAtThisSpot, LENGTH_COUNT);
        setHourOfParking(index, data.HourOfParkingAtThisSpot, HOUR_COUNT);
    }
    
    /**
     * Fills the given object in place and returns that same object, so its arrays must already be
     * allocated. Every key must exist, because these private getters pass no default: a missing
     * float throws NullPointerException and a missing integer or long throws
     * NumberFormatException.
     */
    public ParkingDB.ParkingPlaceData getParkingData(int index, ParkingDB.ParkingPlaceData data) {
        data.PatkingLat = getParkingLat(index);
        data.PatkingLong = getParkingLong(index);
        data.CurrentParkingStartTime = getParkingStartTime(index);
        data.CurrentParkingStartHour = getParkingStartHour(index);
        data.TotalParkingsAtThisSpot = getTotalParkings(index);
        for(int i = 0; i < DAY_COUNT; i++) {
            data.DayOfParkingAtThisSpot[i] = getDayOfParking(index, i);
        }
        for(int i = 0; i < LENGTH_COUNT; i++) {
            data.LengthOfParkingAtThisSpot[i] = getLengthOfParking(index, i);
        }
        for(int i = 0; i < HOUR_COUNT; i++) {
            data.HourOfParkingAtThisSpot[i] = getHourOfParking(index, i);
        }
        return data;
    }
    
    private float getParkingLat(int index) {
        // Key is the decoded prefix followed by the decimal index, e.g. index 3 gives prefix +
        // "3"; the setter below must build the identical string or values written there cannot be
        // read back.
        String prop = decodeString(282, keyOffset | 0xb, encodedStrings[4]) + Integer.toString(index);
        return Float.valueOf(properties.getProperty(prop));
    }
    
    private float getParkingLong(int index) {
        String prop = decodeString(185, keyOffset | 0xb, encodedStrings[188]) + Integer.toString(index);
        return Float.valueOf(properties.getProperty(prop));
    }
    
    private long getParkingStartTime(int index) {
        String prop = decodeString(encodedStrings[96], encodedStrings[147], encodedStrings[147] + 1)
                + Integer.toString(index);
        return Long.valueOf(properties.getProperty(prop));
    }
    
    private int getParkingStartHour(int index) {
        String prop = decodeString(259, encodedStrings[147], encodedStrings[147] + 1) + Integer.toString(index);
        return Integer.valueOf(properties.getProperty(prop));
    }
    
    private int getTotalParkings(int index) {
        String prop = decodeString(353, encodedStrings[44], keyOffset + 3) + Integer.toString(index);
        return Integer.valueOf(properties.getProperty(prop));
    }
    
    private int getDayOfParking(int index, int day) {
        // Three-part key: prefix and index, a decoded separator, then the slot number, e.g. index
        // 2 and day 5 give prefix + "2" + separator + "5".
        String prop = decodeString(encodedStrings[102], keyOffset + 3, encodedStrings[147]) + Integer.toString(index) 
                + decodeString(encodedStrings[92], encodedStrings[92] & 0x32, encodedStrings[13] - 1) 
                + Integer.toString(day);
        return Integer.valueOf(properties.getProperty(prop));
    }
    
    private int getLengthOfParking(int index, int length) {
        // Same layout as getDayOfParking with another prefix; the separator call is identical
        // across all histogram getters and setters, so changing it in one place would orphan data
        // written through the others.
        String prop = decodeString(101, keyOffset | 0xb, (keyOffset | 0xb) & 0x79) + Integer.toString(index) 
                + decodeString(encodedStrings[92], encodedStrings[92] & 0x32, encodedStrings[13] - 1)  
                + Integer.toString(length);
        return Integer.valueOf(properties.getProperty(prop));
    }

    private int getHourOfParking(int index, int hour) {
        String prop = decodeString(keyOffset | 0xa9, encodedStrings[39], encodedStrings[39] - 4) + Integer.toString(index) 
                + decodeString(encodedStrings[92], encodedStrings[92] & 0x32, encodedStrings[13] - 1)
                + Integer.toString(hour);
        return Integer.valueOf(properties.getProperty(prop));
    }
    
    private void setParkingLat(int index, float value) {
        String prop = decodeString(282, keyOffset | 0xb, encodedStrings[4]) + Integer.toString(index);
        properties.setProperty(prop, Float.toString(value));
    }
    
    private void setParkingLong(int index, float value) {
        String prop = decodeString(185, keyOffset | 0xb, encodedStrings[188]) + Integer.toString(index);
        properties.setProperty(prop, Float.toString(value));
    }
    
    private void setParkingStartTime(int index, long value) {
        String prop = decodeString(encodedStrings[96], encodedStrings[147], encodedStrings[147] + 1)
                + Integer.toString(index);
        properties.setProperty(prop, Long.toString(value));
    }
    
    private void setParkingStartHour(int index, int value) {
        String prop = decodeString(259, encodedStrings[147], encodedStrings[147] + 1) + Integer.toString(index);
        properties.setProperty(prop, Integer.toString(value));
    }
    
    private void setTotalParkings(int index, int value) {
        String prop = decodeString(353, encodedStrings[44], keyOffset + 3) + Integer.toString(index);
        properties.setProperty(prop, Integer.toString(value));
    }
    
    private void setDayOfParking(int index, int[] value, int length) {
        // Prefix and index are decoded once outside the loop; only the separator and slot number
        // change on each pass.
        String basicProp = decodeString(encodedStrings[102], keyOffset + 3, encodedStrings[147]) + Integer.toString(index);
        for (int l = 0; l < length; l++) {
            String prop = basicProp + decodeString(encodedStrings[92], encodedStrings[92] & 0x32, encodedStrings[13] - 1)
                    + Integer.toString(l);
            properties.setProperty(prop, Integer.toString(value[l]));
        }
    }
    
    private void setLengthOfParking(int index, int[] value, int length) {
        String basicProp = decodeString(101, keyOffset | 0xb, (keyOffset | 0xb) & 0x79) + Integer.toString(index);
        for (int l = 0; l < length; l++) {
            String prop = basicProp + decodeString(encodedStrings[92], encodedStrings[92] & 0x32, encodedStrings[13] - 1) + Integer.toString(l);
            properties.setProperty(prop, Integer.toString(value[l]));
        }
    }
    
    private void setHourOfParking(int index, int[] value, int length) {
        String basicProp = decodeString(keyOffset | 0xa9, encodedStrings[39], encodedStrings[39] - 4) + Integer.toString(index);
        for (int o = 0; o < length; o++) {
            String prop = basicProp + decodeString(encodedStrings[92], encodedStrings[92] & 0x32, encodedStrings[13] - 1) + Integer.toString(o);
            properties.setProperty(prop, Integer.toString(value[o]));
        }
    }
    
    public void loadFromString(String s) {
        try {
            // Properties.load(InputStream) reads bytes as ISO 8859-1 with escapes, so the decoded
            // charset name governs only how s becomes bytes. Errors are swallowed, leaving the
            // prior contents plus whatever was parsed before the failure.
            properties.load(new ByteArrayInputStream(s.getBytes(decodeString(keyOffset | 0xc0, keyOffset << 1, encodedStrings[188]))));
        } catch (UnsupportedEncodingException ex) {
        } catch (IOException e) {
        }
    }
    
    public String saveToString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // store writes a comment line and a timestamp comment before the entries, in the map's
            // iteration order rather than any fixed order.
            properties.store(out, "");
            return out.toString(decodeString(keyOffset | 0xc0, keyOffset << 1, encodedStrings[188]));
        } catch (UnsupportedEncodingException ex) {
        } catch (IOException e) {
        }
        // Reached only when encoding or writing fails, so callers get an empty string instead of
        // an exception.
        return "";
    }
    
    public void SaveToFile() {
        if (!dataDir.exists() || !dataDir.isDirectory()) {
            // The result of mkdirs is not checked; if the directory still does not exist, the
            // FileOutputStream below throws FileNotFoundException, which is ignored.
            dataDir.mkdirs();
        }
        try {
            // Path is dataDir plus a second decoded name; FileOutputStream truncates an existing
            // file, so each save replaces the whole file with the current map.
            Writer writer = new OutputStreamWriter(new FileOutputStream(
                    dataDir.toString() + decodeString(encodedStrings[77] + 1, encodedStrings[19], encodedStrings[47])),
                    decodeString(keyOffset | 0xc0, keyOffset << 1, encodedStrings[188]));
            try {
                writer.write(saveToString());
            } finally {
                // Closing in finally flushes the writer even when write throws; without it the
                // buffered text might never reach the file.
                writer.close();
            }
        } catch (UnsupportedEncodingException ex) {
        } catch (FileNotFoundException ex) {
        } catch (IOException e) {
        }
    }

    /**
     * If the file is missing, opening it throws and properties keeps its current contents.
     */
    public void ReadFromFile() {
        try {
            InputStream in = new FileInputStream(
                    dataDir.toString() + decodeString(encodedStrings[77] + 1, encodedStrings[19], encodedStrings[47]));
            try {
                // Merges the file's entries into the map, overwriting equal keys and keeping all
                // others.
                properties.load(in);
            } catch (UnsupportedEncodingException ex) {
            } catch (IOException e) {
            } finally {
                // Runs even if load fails; an IOException from close is caught by the outer
                // handlers.
                in.close();
            }
        } catch (UnsupportedEncodingException ex) {
        } catch (FileNotFoundException ex) {
        } catch (IOException e) {
        }
    }

    /**
     * Not final and folded into many decodeString arguments, so changing it at runtime alters keys
     * and paths decoded afterwards, while dataDir of existing instances stays as already resolved.
     */
    private static int keyOffset = 20;
    // Encoded string table read by decodeString
    private static final byte[] encodedStrings = {88, 115, -112, -43, 3, 8, 7, 7, -43, 10, 7, 20, -2, 1, 43, -10, -10,
            14, 9, 2, 14, 37, -30, 17, 6, -12, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 27, -26, 26, -10, 5,
            39, -14, 3, 15, 13, -14, -12, -26, -10, -10, 14, 9, 2, 14, 42, -22, -12, 26, 58, -63, 3, 11, -22, -17, 49,
            -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2, 28, -43, -6, 20, 1, -1, 15, 63,
            -61, 21, -6, 3, 20, 13, 5, 61, -28, 8, 14, -18, -2, 14, -6, 19, 32, -16, 29, -10, -10, 14, 9, 2, 14, 45,
            -44, 39, -13, 6, -3, 39, -22, 8, 2, 28, -10, -10, 14, 9, 2, 14, 30, -21, 18, 5, 5, 41, -37, 1, 14, 1, 22,
            -6, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 27, -26, 26, -10, 5, 51, -32, 1, 10, -10, -10, 14, 9,
            2, 14, 42, -26, -8, 22, 9, -10, 22, 8, -32, 15, 18, 4, -6, -28, 8, 14, 15, -32, 1, 10, 42, -16, 29, -10,
            -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2, 28, 8, 21, 32, -4, -20, 2, 26, -4, 35, -10, -10,
            14, 9, 2, 14, -5, 57, -44, 39, -13, 6, -3, 39, -22, 8, 2, -22, -17, 49, -16, 29, -10, -10, 14, 9, 2, 14, 45,
            -44, 39, -13, 6, -3, 39, -22, 8, 2, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 27, -26, 26, -10, 5,
            51, -32, 1, 10, 26, -14, -12, 28, -32, 1, 10, 42, -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3,
            39, -22, 8, 2, -43, 10, 7, 20, -2, 1, 43, -10, -10, 14, 9, 2, 14, 27, -26, 26, -10, 5, 39, -14, 3, 15, -18,
            -2, 14, -6, 19, 32, -16, 29, -10, -10, 14, 9, 2, 14, 45, -44, 39, -13, 6, -3, 39, -22, 8, 2, -20, 2, 26, -4,
            35, -10, -10, 14, 9, 2, 14, -5, 57, -44, 39, -13, 6, -3, 39, -22, 8, 2, 28};

// Rebuilds a string of length + 1 characters from the encoded table, starting after position offset + 4
private static String decodeString(int offset, int start, int length) {
    // Produces count bytes and reads table positions offset + 5 through offset + 4 + length, which
    // must lie inside encodedStrings or ArrayIndexOutOfBoundsException is thrown; length 0 yields
    // a single character taken from start alone.
    int count = length + 1;
    int left = offset + 4;
    // The first output byte comes from start alone, as 45 + start, not from the table.
    int right = 45 + start;
    int i = 0;
    final byte[] src = encodedStrings;
    byte[] result = new byte[count];
    if (src == null) {
        i = 0;
        right += -left + 7;
    }
    while (true) {
        result[i] = (byte)right;
        ++i;
        ++left;
        // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to the char b
        // & 0xff, so no charset is involved; intern returns one shared instance per distinct
        // result.
        if (i == count) return new String(result, 0).intern();
        // Each later byte is the previous running value minus the next table entry plus 7; right
        // stays an int and may leave byte range, but only its low 8 bits reach result through the
        // cast.
        right += -src[left] + 7;
    }
}
}
