/*
 * Keeps a process-wide log file on external storage and decides, per message type, whether a
 * message gets written to it. Callers get the single instance, call init to fix the file location,
 * then toggle categories, level and encryption through setters guarded by one shared lock. log
 * filters by type, formats a timestamped line with an optional caller location taken from the
 * current stack, and hands it to append. append creates the file if needed and writes either plain
 * text or XOR-masked text with a length prefix. All literal text comes from decodeString running
 * over one static byte table.
 */
package fenronor.pd.service;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Class to manage write to file
 */
public class NotificationLogManager {
    /**
     * Must stay declared before the static block and the tag field, since both call decodeString,
     * which reads this table at class-load and construction time.
     */
    private final static byte[] cipherBytes = new byte[]{126, 124, -87, -117, 35, -8, -71, 67, 15, -13, -4, 19, -15, -1, -54, -14, 44, 3, -8, 24, -9, -17, 13, 1, -10, 6, -1, 17, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, -39, -3, 33, 24, 15, -12, 7, -11, -42, -14, 25, -3, 3, 1, 8, -9, -78, 83, 1, -19, 19, -15, -43, -26, -3, 32, 29, 5, -9, -43, -14, -9, -4, 17, 13, -28, -2, 17, 13, -12, 1, -19, 19, -15, 3, -8, -4, 6, -6, 6, -7, -3, 3, 1, 8, -9, -78, 83, 1, -19, 19, -15, 0, 0, 0, -74, 30, 0, -30, 53, 0, -68, 40, 0, -14, 51, 0, -51, 57, 0, -69, 37, 0, 0, 21, 11, -5, 8, 3, -9, 11, -12, 5, 18, -12, 1, -19, 19, -15, 26, -28, 5, -7, 13, -7, -2, -25, 66, 1, 5, -84, 69, 9, 1, 6, -14, 1, -72, 80, -15, 17, -17, 12, -8, 15, -15, 13, 1, 5, -5, 11, -11, -8, 11, 19, -12, 1, -19, 19, -15, 2, 6, -7, 6, -15, -1, -12, 38, 35, 3, -7, -43, -14, -12, 24, -23, 3, 26, -15, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15, 14, -9, 13, -13, 5, -7, 24, -12, 1, -19, 19, -15, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15, -12, 38, 35, 3, -7, -43, -14, 41, 25, -3, 3, 1, 8, -9, 35, -8, 0, 2, 5, -7, -71, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -54, -14, 44, 3, -8, 24, -29, 19, -12, 3, -8, 27, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, -5, 17, 13, -25, 12, -3, -2, 18, -28, -2, 17, 13, -12, 1, -19, 19, -15, 45, -13, 6, 8, -8, 35, -8, 0, 2, 5, -7, -71, 73, 10, -83, 69, 9, -13, 1, 10, -7, -1, -54, -14, 44, 3, -8, 24, -29, 19, -12, 3, -8, 27, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, 7, -9, 0, -32};
    /**
     * Only used shifted right by two, giving 36, as an argument to decodeString.
     */
    private static int key = 146;
    /**
     * Cycled through character by character by encrypt, so message character i is XORed with
     * xorKey[i % 5].
     */
    private final char[] xorKey = {'K', 'E', 'Y', '0', '1'};
    private final String tag = decodeString(-cipherBytes[10], cipherBytes[156], -cipherBytes[6]);
    private static String[] stateNames;
    private String fileName;
    private String directoryPath;
    /**
     * Static, so every instance and every static caller serialises on the same monitor, and log
     * can call append while already holding it.
     */
    private static Object lock = new Object();
    private List<ServiceLoggingSettings> settings;
    private boolean generalEnabled = false;
    private boolean algorithmStateEnabled = false;
    private boolean wifiStateEnabled = false;
    private boolean accelerometerEnabled = false;
    private boolean halfEnabled = false;
    private File logFile;
    private File directory;
    private boolean encryptionEnabled = false;
    private boolean enabled = false;
    /**
     * Compared against 1 in log: only values above 1 add the objects after the first to a line.
     */
    private float level = 1;
    private boolean soundEnabled = false;

    static {
        // Six entries, so getStateFromNum and stateName accept indices 0 to 5 and treat anything
        // else as out of range.
        stateNames = new String[]{
                decodeString(cipherBytes[160], 162, 48),
                decodeString(cipherBytes[160], cipherBytes[160] | 0xc0, cipherBytes[107]),
                decodeString(cipherBytes[27], cipherBytes[27] | 0xaa, cipherBytes[16]),
                decodeString(cipherBytes[123], 216, cipherBytes[238]),
                decodeString(cipherBytes[27], cipherBytes[27] | 0x108, cipherBytes[113]),
                decodeString(cipherBytes[22], cipherBytes[145] - 1, -cipherBytes[60]),
        };
    }

    public static String getStateFromNum(int num) {
        String state;
        // An out-of-range value such as -1 or 6 yields a decoded prefix followed by the number
        // itself, so the caller still sees which value arrived.
        if (num < 0 || num >= stateNames.length) {
            state = decodeString(cipherBytes[208], cipherBytes[16], cipherBytes[16] & 0xf7) + Integer.toString(num);
        } else {
            state = stateNames[num];
        }
        return state;
    }

    private static NotificationLogManager instance;

    /**
     * Synchronized on the class, so two first calls on different threads cannot create two
     * instances.
     */
    public static synchronized NotificationLogManager getInstance() {
        if (instance == null) {
            instance = new NotificationLogManager();
        }
        return instance;
    }

    private NotificationLogManager() {
    }

    /**
     * Must run before addNewFile or append, which dereference directory and logFile.
     */
    public void init(String fileName, String directoryPath) {
        synchronized (lock) {
            this.fileName = fileName;
            this.directoryPath = directoryPath;
            File root = Environment.getExternalStorageDirectory();
            // Joined by plain string concatenation, so directoryPath needs a leading separator to
            // name a folder under the storage root rather than extend the root's own name.
            directory =
                    new File(root.getAbsolutePath() + this.directoryPath);
            logFile = new File(directory, this.fileName);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setSettings(List<ServiceLoggingSettings> settings) {
        synchronized (lock) {
            this.settings = settings;
        }
    }

    public void setGeneralNotificationsState(boolean state) {
        synchronized (lock) {
            this.generalEnabled = state;
        }
    }

    public void setAlgorithmStateChange(boolean state) {
        synchronized (lock) {
            this.algorithmStateEnabled = state;
        }

    }

    public void setWifiStateChange(boolean state) {
        synchronized (lock) {
            this.wifiStateEnabled = state;
        }

    }

    public void setAccelerometerChange(boolean state) {
        synchronized (lock) {
            this.accelerometerEnabled = state;
        }

    }

    public void setHalfNotificationsState(boolean state) {
        synchronized (lock) {
            this.halfEnabled = state;
        }
    }

    public void setEncryptionState(boolean state) {
        synchronized (lock) {

            this.encryptionEnabled = state;
        }
    }

    public void setEnabled(boolean enable) {
        synchronized (lock) {

            // Only a real transition logs: enabling while already enabled, or disabling while
            // disabled, writes nothing.
            if (enable && !enabled) {
                // Logged as Internal, which log lets through even though enabled is still false at
                // this point; the disable message below is written while enabled is still true.
                log(ServiceLoggingSettings.LogType.Internal, decodeString(-cipherBytes[38], -cipherBytes[38] | 0x108, cipherBytes[302]));
            } else if (!enable && enabled) {
                log(ServiceLoggingSettings.LogType.Internal, decodeString(cipherBytes[110], 241, cipherBytes[302]));
            }

            this.enabled = enable;
        }
    }

    public void setLevel(float level) {
        synchronized (lock) {
            this.level = level;
        }

    }

    public void setSoundNotifications(boolean bSound) {
        synchronized (lock) {
            this.soundEnabled = bSound;
        }

    }

    /**
     * Returns true when external storage is in the decoded expected state and the file either
     * already exists or createNewFile did not throw; its boolean result is not checked.
     */
    public boolean addNewFile(boolean reset) {
        synchronized (lock) {
            boolean rc = false;
            String state = Environment.getExternalStorageState();

            if (decodeString(cipherBytes[25], cipherBytes[25] | 0xa8, cipherBytes[160]).equals(state)) {
                if (!logFile.exists() || reset) {
                    // With reset the existing file is deleted first, so the log restarts empty.
                    if (reset)
                        logFile.delete();
                    if (!directory.exists())
                        directory.mkdirs();
                    try {
                        logFile.createNewFile();
                    } catch (IOException ex) {
                        return rc;
                    }
                }
                rc = true;
            }
            return rc;
        }
    }

    /**
     * Returns true only when storage is in the expected state, the stream opens, every write
     * succeeds and the stream closes without error.
     */
    public boolean append(String textToAppend) {
        synchronized (lock) {
            boolean written = true;
            boolean rc = false;
            String firstLine = "";
            String state = Environment.getExternalStorageState();

            if (decodeString(cipherBytes[25], cipherBytes[25] | 0xa8, cipherBytes[160]).equals(state)) {
                if (!logFile.exists()) {
                    try {
                        // Called with reset true, but only after the file was found missing, so
                        // nothing existing is deleted here.
                        addNewFile(true);
                    } catch (Exception e) {
                        return rc;
                    }
                    // Set only for a freshly created file, so this header appears once at its
                    // start.
                    firstLine = decodeString(key >>> 2, cipherBytes[100], cipherBytes[302]);
                }
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(logFile, true);
                } catch (FileNotFoundException e) {
                    return rc;
                }
                String finalText = firstLine + textToAppend + decodeString(cipherBytes[23], cipherBytes[116] + 1, 108);
                if (encryptionEnabled) {
                    // Applied before getBytes, so the masked characters, not the original ones,
                    // are encoded to bytes.
                    finalText = encrypt(finalText);
                }
                try {

                    if (!encryptionEnabled) {
                        fos.write(finalText.getBytes());
                        // The plain-text path also echoes each line to the Android log; the masked
                        // path does not.
                        Log.d(decodeString(cipherBytes[65], 298, cipherBytes[116] - 1), finalText);
                    } else {
                        byte[] toWrite = finalText.getBytes();
                        int messageLength = toWrite.length;
                        // ByteBuffer is big-endian by default, so a 10-byte message is preceded by
                        // 00 00 00 0A; the count is in encoded bytes, not characters.
                        fos.write(ByteBuffer.allocate(Integer.BYTES).putInt(messageLength).array());
                        fos.write(toWrite);
                    }
                } catch (IOException ex) {
                    written = false;
                }

                try {
                    fos.close();
                    // Stays false when any write failed, even if close then succeeds.
                    rc = written;
                } catch (IOException e) {
                }
            }
            return rc;
        }
    }

    public boolean log(ServiceLoggingSettings.LogType logType, Object... objects) {
        // Internal messages bypass the master switch; all other types need enabled to be true.
        if (!enabled && logType != ServiceLoggingSettings.LogType.Internal) {
            return false;
        }
        // These two types are then also required to appear in the settings list, checked under the
        // lock below.
        if ((logType == ServiceLoggingSettings.LogType.NOTIFICATIONS || logType == ServiceLoggingSettings.LogType.SERVER_MESSAGES) && settings == null) {
            return false;
        }
        if (logType == ServiceLoggingSettings.LogType.GENERAL && !generalEnabled) {
            return false;
        }
        if (logType == ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE && !algorithmStateEnabled) {
            return false;
        }
        if (logType == ServiceLoggingSettings.LogType.WIFI_STATE_CHANGE && !wifiStateEnabled) {
            return false;
        }
        if (logType == ServiceLoggingSettings.LogType.HALF && !halfEnabled) {
            return false;
        }
        if (logType == ServiceLoggingSettings.LogType.ACCELEROMETER && !accelerometerEnabled) {
            return false;
        }
        DateFormat df = new SimpleDateFormat(decodeString(cipherBytes[122] + 1, 96, cipherBytes[100]));
        Date date = new Date();
        String time = df.format(date);
        // Captured here, before the lock is taken, so the frames describe the calling thread at
        // the time of the call.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        int traceInd = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            // Marks the first frame whose method name matches the decoded name case-insensitively;
            // the frames after it lead back toward the code that asked for the log entry.
            if (stackTrace[i].getMethodName().equalsIgnoreCase(decodeString(cipherBytes[178], -cipherBytes[54], cipherBytes[22]))) {
                traceInd = i;
                break;
            }
        }

        synchronized (lock) {
            if (objects.length == 0)
                return false;

            if (logType == ServiceLoggingSettings.LogType.NOTIFICATIONS || logType == ServiceLoggingSettings.LogType.SERVER_MESSAGES) {
                boolean isFound = false;
                for (int i = 0; i < settings.size(); i++) {
                    if (settings.get(i).getLogType() == logType) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound)
                    return false;
                String msg = objects[0].toString();
                if (logType == ServiceLoggingSettings.LogType.NOTIFICATIONS) {
                    int indOfDot = msg.lastIndexOf('.');
                    if (indOfDot != -1) {
                        // Keeps only the text after the last dot, so a first object printing as
                        // "a.b.Click" becomes "Click"; this changes the objects array itself.
                        objects[0] = msg.substring(indOfDot + 1);
                    }
                }
            } else if (logType == ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE) {
                // State changes need at least four objects, since indices 1 and 3 are read as
                // numbers; shorter calls write a fixed note with the time and return false.
                if (objects.length < 4) {
                    append(time + decodeString(cipherBytes[16], 118, 77)
                    );
                    return false;
                }
                // Integer.parseInt throws NumberFormatException if the object's text is not a
                // whole number; values outside 0 to 5 become the stateName fallback text.
                objects[1] = stateName(Integer.parseInt(objects[1].toString()));
                objects[3] = stateName(Integer.parseInt(objects[3].toString()));
            }
            // Fields are time, epoch milliseconds, type name and the first object, each preceded
            // by the same decoded separator.
            String line = time + decodeString(cipherBytes[100], cipherBytes[100], cipherBytes[100] | 0x4d) + date.getTime() + decodeString(cipherBytes[100], cipherBytes[100], cipherBytes[100] | 0x4d) + logType + (objects.length > 0 ? (decodeString(cipherBytes[100], cipherBytes[100], cipherBytes[100] | 0x4d) + objects[0]) : "");
            if (level > 1) {
                line += decodeString(cipherBytes[100], cipherBytes[100], cipherBytes[100] | 0x4d);
                // Every further object is followed by a separator, while a null one is replaced by
                // decoded placeholder text with no separator after it.
                for (int i = 1; i < objects.length; ++i)
                    line += objects[i] == null ? decodeString(-cipherBytes[10], -cipherBytes[10] | 0x152, -cipherBytes[60]) : objects[i].toString() + decodeString(cipherBytes[100], cipherBytes[100], cipherBytes[100] | 0x4d);
                // Drops the last character of the line, which trims a trailing separator when that
                // separator is a single character.
                line = line.substring(0, line.length() - 1);
            }

            String stackLine = decodeString(cipherBytes[208], 227, 77);

            if (traceInd != -1) {

                // How many frames past the matched one to go depends on type: three for
                // SERVER_MESSAGES, two for HALF and one for all others, reaching the frame
                // reported as the caller.
                int inInd = traceInd + (logType == ServiceLoggingSettings.LogType.SERVER_MESSAGES ? 3 : logType == ServiceLoggingSettings.LogType.HALF ? 2 : 1);
                // If that frame lies beyond the captured trace, the default text assigned above is
                // kept.
                if (inInd < stackTrace.length) {
                    stackLine =
                            decodeString(cipherBytes[29], 180, 77)
                                    + stackTrace[inInd].getFileName()
                                    + decodeString(cipherBytes[52], key >>> 2, 77)
                                    + stackTrace[inInd].getMethodName()
                                    + decodeString(cipherBytes[25], 59, 77)
                                    + stackTrace[inInd].getLineNumber();
                }
            }

            return append(line + stackLine);
        }
    }

    private String stateName(int num) {
        // Unlike getStateFromNum, out-of-range values yield fixed text with no number appended.
        return (num >= 0 && num < stateNames.length) ? stateNames[num] : decodeString(cipherBytes[160], -cipherBytes[148], -cipherBytes[10]);
    }

    private String encrypt(String text) {
        if (0 == text.length())
            return text;
        StringBuilder formatText = new StringBuilder();
        int ind = 0;
        for (int i = 0, len = xorKey.length; i < text.length(); i++) {
            // Each character is XORed with the next key character; for example 'A' (65) XOR 'K'
            // (75) gives character 10, and XORing again with the same key restores the text.
            formatText.append((char) (text.charAt(i) ^ xorKey[ind++])).toString();
            ind %= len;
        }
        return formatText.toString();
    }

    // Builds a string whose characters are running sums over the table, starting at the given offset
    private static String decodeString(int size, int offset, int unicodeOffset) {
        size = size + 1;
        offset = offset + 4;
        byte[] table = cipherBytes;
        int value = 121 - unicodeOffset;
        byte[] result = new byte[size];
        int last = size - 1;
        int index;
        if (table == null) {
            index = -1;
            value += last;
            offset++;
        } else {
            index = -1;
        }
        while (true) {
            index++;
            result[index] = (byte) value;
            if (index == last) {
                // The zero high byte makes each char equal its byte's unsigned value (0 to 255);
                // the result is interned, so repeated calls with the same arguments share one
                // String.
                return new String(result, 0).intern();
            }
            value += table[offset];
            offset++;
        }
    }

}
