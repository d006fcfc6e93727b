/*
 * A process-wide key/value store backed by java.util.Properties. getInstance lazily creates the
 * single instance. Typed getters and setters convert values to and from strings. saveToString and
 * loadFromString, or SaveToFile and ReadFromFile, move the whole set to text or to a private app
 * file whose name is built by decodeString. The public FileOperation flag is raised during each
 * file read or write and lowered when it ends, including after caught I/O errors. Nothing comes
 * from disk until ReadFromFile runs.
 */
package fenronor.pd.service.data;

import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class GeneralData {

    /**
     * Holds every value as a string; typed accessors convert on each call.
     */
    Properties properties;
    public static boolean FileOperation = false;

    private final static String FILE_NAME = "GeneralData.txt";

    /**
     * Created on the first getInstance call; the Context passed then is not kept.
     */
    private static GeneralData instance;

    private GeneralData(Context context) {
        properties = new Properties();
        FileOperation = false;
    }

    public static GeneralData getInstance(Context context) {
        if (instance == null)
            instance = new GeneralData(context);

        return instance;
    }


    /**
     * The default is used both as the property fallback and as the result on a parse failure. A
     * stored "abc" with def 5 gives 5, a missing key gives 5, and a stored "12" gives 12.
     */
    public int getInt(String key, int def) {

        String propVal = properties.getProperty(key, Integer.toString(def));
        try {
            def = Integer.parseInt(propVal);
        } catch (Exception e) {
        }

        return def;
    }

    /**
     * No fallback: a missing key passes null to Integer.valueOf, which throws
     * NumberFormatException.
     */
    public int getInt(String key) {
        return Integer.valueOf(properties.getProperty(key));
    }

    public void setInt(String key, int value) {
        properties.setProperty(key, Integer.toString(value));
    }

    /**
     * Same fallback rule as getInt(String, int), for long values.
     */
    public long getLong(String key, long def) {

        String propVal = properties.getProperty(key, Long.toString(def));
        try {
            def = Long.parseLong(propVal);
        } catch (Exception e) {
        }

        return def;
    }

    public long getLong(String key) {
        return Long.valueOf(properties.getProperty(key));
    }

    public void setLong(String key, long value) {
        properties.setProperty(key, Long.toString(value));
    }

    /**
     * An empty stored string is returned as is; def applies only when the key is absent.
     */
    public String getString(String key, String def) {
        String result;
        if (properties.getProperty(key) != null)
            result = properties.getProperty(key);
        else
            result = def;

        return result;
    }

    public void setString(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * Returns a boxed Float, falling back to def when parsing fails.
     */
    public Float getFloat(String key, float def) {

        String propVal = properties.getProperty(key, Float.toString(def));
        try {
            def = Float.parseFloat(propVal);
        } catch (Exception e) {
        }

        return def;
    }

    /**
     * A missing key passes null to Float.valueOf, which throws.
     */
    public Float getFloat(String key) {
        return Float.valueOf(properties.getProperty(key));
    }

    /**
     * A null value fails when it is unboxed by Float.toString.
     */
    public void setFloat(String key, Float value) {
        properties.setProperty(key, Float.toString(value));
    }

    public Double getDouble(String key, double def) {

        String propVal = properties.getProperty(key, Double.toString(def));
        try {
            def = Double.parseDouble(propVal);
        } catch (Exception e) {
        }

        return def;
    }

    public Double getDouble(String key) {
        return Double.valueOf(properties.getProperty(key));
    }

    public void setDouble(String key, Double value) {
        properties.setProperty(key, Double.toString(value));
    }

    /**
     * parseBoolean never throws. Any stored value other than a case-insensitive "true" gives
     * false, so a stored "yes" returns false even when def is true.
     */
    public boolean getBoolean(String key, boolean def) {

        String propVal = properties.getProperty(key, Boolean.toString(def));
        try {
            def = Boolean.parseBoolean(propVal);
        } catch (Exception e) {
        }

        return def;
    }

    /**
     * A missing key yields false, not an exception.
     */
    public boolean getBoolean(String key) {
        return Boolean.valueOf(properties.getProperty(key));
    }

    public void setBoolean(String key, boolean value) {
        properties.setProperty(key, Boolean.toString(value));
    }

    /**
     * Merges into the current properties: keys in the text overwrite, and others stay.
     * Properties.load(InputStream) reads the bytes as ISO 8859-1. Errors are swallowed, which can
     * leave a partial load.
     */
    public void loadFromString(String value) {
        try {
            properties.load(new ByteArrayInputStream(value.getBytes(decodeString(lookupBytes[5], lookupBytes[9], lookupBytes[16]).intern())));
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }
    }

    /**
     * store writes a comment line and a date line before the entries. Returns "" if encoding or
     * writing fails.
     */
    public String saveToString() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            properties.store(stream, "");
            return stream.toString(decodeString(lookupBytes[5], lookupBytes[9], lookupBytes[16]).intern());
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        }

        return "";
    }

    /**
     * MODE_PRIVATE replaces any earlier file of the same name.
     */
    public void SaveToFile(Context context) {
        try {
            FileOperation= true;
            FileOutputStream fos = context.openFileOutput(
                    decodeString(lookupBytes[41] - 1, lookupBytes[1], lookupBytes[9]).intern(),
                    Context.MODE_PRIVATE);
            try {
                // getBytes() here uses the platform default charset, while saveToString builds its
                // text with the decoded charset name.
                fos.write(saveToString().getBytes());
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decodeString(mask & 0xA, lookupBytes[41] - 1, lookupBytes[41] - 1).intern());
            } finally {
                // Closing and lowering the flag happen even if writing or logging throws.
                fos.close();
                FileOperation= false;

            }
        } catch (UnsupportedEncodingException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        FileOperation= false;
    }

    /**
     * Merges the file into the current properties. A missing file leaves them unchanged.
     */
    public void ReadFromFile(Context context) {
        FileInputStream fis = null;
        try {
            FileOperation= true;
            fis = context.openFileInput(decodeString(lookupBytes[41] - 1, lookupBytes[1], lookupBytes[9]).intern());
            try {
            	// Load errors are swallowed, so a malformed file can leave a partial load.
            	properties.load(fis);
            } catch (Exception e) {
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                }
                FileOperation= false;
            }
        } catch (FileNotFoundException e) {
        }
        FileOperation= false;
    }

    /**
     * Checks the same decoded file name that SaveToFile and ReadFromFile use.
     */
    public static boolean isPrefsExists(Context context) {
        File f = context.getFileStreamPath(decodeString(lookupBytes[41] - 1, lookupBytes[1], lookupBytes[9]).intern());
        if (f != null && f.exists())
            return true;
        else
            return false;
    }
    
    /**
     * Every string this class builds comes from this table, including the file name. Editing any
     * byte would make saved data unfindable.
     */
    private final static byte[] lookupBytes = {
			117, 4, 88, 67, 28, 7,
			-11, 11, -19, 9, -42, 27,
			17, -21, -53, 68, 2, -6,
			-3, -16, -27, 9, 25, -11,
			9, -17, -71, 49, 31, -21,
			17, -17, -35, 27, 17, -21,
			-67, 82, -7, -81, 68, 1, 1,
			-9
	};
	/**
	 * Used once, masked into a decodeString argument for the save log message.
	 */
	private static int mask = 0xBC;

    // Builds a string from lookupBytes: each char is the previous one plus the next table byte plus 2
    private static String decodeString(int seed0, int seed1, int seed2) {
        final byte[] bytes = lookupBytes;
        // The start index is 22 - 2*seed2, the length is 23 - 2*seed1, and the first character is
        // 2*seed0 + 71; for example, seed1 = 3 gives 17 characters.
        int index = 22 - seed2 * 2;
        int seed = seed0 * 2 + 71;
        final byte[] buf = new byte[23 - seed1 * 2];
        if (bytes == null) {
            seed = seed + index + 2;
            index++;
        }
        for (int i = 0; ; i++) {
            buf[i] = (byte) seed;
            // Stops after the last slot is filled, so the table is read length - 1 times.
            if (i == buf.length - 1) break;
            seed = bytes[index] + seed + 2;
            index++;
        }
        // Each byte becomes a character from 0 to 255. No intern here; callers intern the result
        // themselves.
        return new String(buf, 0);
    }
}
