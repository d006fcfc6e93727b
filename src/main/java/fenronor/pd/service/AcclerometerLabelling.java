/*
 * Collects labelled accelerometer readings in batches of BUFFER_SIZE samples. A reading is taken
 * only when it comes at least MIN_SAMPLE_INTERVAL ms after the previous one, and only for a label
 * not yet collected. A batch stays bound to the label of its first sample. When the buffer fills,
 * the label is marked collected, the flags go to MobilityService as a state string, and the batch
 * is appended as text to a private app file. getData returns the file contents once, then clears
 * the flags and deletes the file.
 */
package fenronor.pd.service;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class AcclerometerLabelling {

    /**
     * Samples per batch; at the 20 ms minimum spacing a full batch spans at least 1000 × 20 =
     * 20,000 ms of readings.
     */
    private static final int BUFFER_SIZE = 1000;
    private final int LABEL_0 = 0;
    private final int LABEL_1 = 1;

    private final int LABEL_2 = 2;

    /**
     * Length of collected and the part count loadFromPreferences requires; add needs labels below
     * this, because canAcceptLabel indexes collected with the label.
     */
    private static final int LABEL_COUNT = 2;
    private static final String DATA_FILE = "ALData.txt";

    /**
     * Name at the start of every record, looked up by currentLabel; the constructor fills entries
     * for LABEL_0 and LABEL_1 only.
     */
    Map<Integer, String> labelNames = new HashMap<Integer, String>();

    private static final int MIN_SAMPLE_INTERVAL = 20;

    /**
     * Label of the batch being filled, or -1 when none is in progress; serializeSamples reads it,
     * so it must still hold the label when writeDataFile runs.
     */
    private int currentLabel = -1;
    private int samplingCounter = 0;
    private boolean[] collected = new boolean[LABEL_COUNT];
    private float[][] samples = new float[3][BUFFER_SIZE];
    private long[] timestamps = new long[BUFFER_SIZE];

    private Context context = null;

    public AcclerometerLabelling(Context context) {
        this.context = context;
        samplingCounter = 0;

        //Initialize labels
        labelNames.put(LABEL_0, decodeString(-STRING_TABLE[177], FILE_KEY | 0x10, 130));
        int labelKey = -STRING_TABLE[177];
        labelNames.put(LABEL_1, decodeString(labelKey, labelKey | 0x45, 145));
    }

    /**
     * Timestamp is in nanoseconds. The label check runs first, so a negative label discards a
     * partial buffer even when the sample is not due.
     */
    public void add(float x, float y, float z, long timestamp, int label) {
        if (canAcceptLabel(label) && isSampleDue(timestamp)) {
            currentLabel = label;
            samples[0][samplingCounter] = x;
            samples[1][samplingCounter] = y;
            samples[2][samplingCounter] = z;
            timestamps[samplingCounter] = nanosToMillis(timestamp);
            samplingCounter++;

            if (samplingCounter == BUFFER_SIZE) {
                samplingCounter = 0;
                // With no label collected yet, a file left from an earlier round is deleted, so
                // this append starts an empty file.
                if (isEmpty()) {
                    deleteDataFile();
                }
                // Set before saveToPreferences so the saved state already includes this label; it
                // also blocks further batches for it.
                collected[label] = true;
                MobilityService.setAcclelerometerSamplesCollectedToday(saveToPreferences());
                writeDataFile();
                MobilityService.forceSaveStateData();
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(24, STRING_TABLE[210] + 1, 178), label);
                // Cleared only after writeDataFile, which needs it for the record names; from here
                // any uncollected label may start a batch.
                currentLabel = -1;
            }
        }
    }

    private boolean canAcceptLabel(int label) {
        // Resets the counter, throwing away any partial buffer, while currentLabel keeps its
        // value.
        if (label < 0) {
            if (samplingCounter > 0) {
                samplingCounter = 0;
            }

            return false;
        }

        if (collected[label]) {
            return false;
        }

        // Until the batch fills, samples for another label are dropped; with currentLabel 0, a
        // sample labelled 1 is refused.
        if (currentLabel != -1 && currentLabel != label) {
            return false;
        }

        return true;
    }

    private boolean isSampleDue(long timestamp) {
        // Compares against the last stored time; after 1000 ms, 1,015,000,000 ns becomes 1015 ms,
        // a 15 ms gap, and is refused, while 1,020,000,000 ns gives exactly 20 ms and is accepted.
        return samplingCounter == 0 || nanosToMillis(timestamp) - timestamps[samplingCounter - 1] >= MIN_SAMPLE_INTERVAL;
    }

    /**
     * One record per slot: label name, timestamp, x, y and z joined by one separator, each ending
     * in a terminator string; every slot is read, so it is only called on a full buffer.
     */
    private String serializeSamples() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < BUFFER_SIZE; i++) {
            builder.append(labelNames.get(currentLabel)).append(decodeString(46, 34, -STRING_TABLE[93])).append(timestamps[i])
                    .append(decodeString(46, 34, -STRING_TABLE[93]))
                    .append(samples[0][i]).append(decodeString(46, 34, -STRING_TABLE[93]))
                    .append(samples[1][i]).append(decodeString(46, 34, -STRING_TABLE[93]))
                    .append(samples[2][i]).append(decodeString(46, STRING_TABLE[27], -STRING_TABLE[93]));
        }

        return builder.toString().substring(0, builder.toString().length() - 1);
    }

    private void writeDataFile() {
        String serializedSample = serializeSamples();

        try {
            int fileKey = FILE_KEY >>> 1;
            // MODE_APPEND puts each batch after earlier ones, so the file holds every batch since
            // the last delete.
            FileOutputStream stream = context.openFileOutput(decodeString(fileKey, fileKey | 0x12, 136), Context.MODE_APPEND);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream);
            outputStreamWriter.write(serializedSample);
            outputStreamWriter.close();
        } catch (IOException e) {
            // The error is logged and not rethrown; the label stays marked collected although its
            // batch is not in the file.
            int messageKey = -STRING_TABLE[20];
            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(messageKey, messageKey | 0x30, 201), e.getMessage());
        }
    }

    /**
     * With no label collected it skips the file and returns an empty string.
     */
    public String getData() {
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(STRING_TABLE[1] + 1, 89, STRING_TABLE[27]));
        String serializedSample = "";
        if (hasAnyLabel()) {
            try {
                int fileKey = FILE_KEY >>> 1;
                FileInputStream inputStream = context.openFileInput(decodeString(fileKey, fileKey | 0x12, 136));
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                char[] inputBuffer = new char[READ_BUFFER_SIZE];
                int charRead;
                while ((charRead = inputStreamReader.read(inputBuffer)) > 0) {
                    // char to string conversion
                    serializedSample += String.copyValueOf(inputBuffer, 0, charRead);
                }
                inputStreamReader.close();
            } catch (Exception e) {
                int errorKey = STRING_TABLE[12];
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(errorKey, errorKey | 0x38, -STRING_TABLE[93]), e.getMessage());
            }

            // Runs even when reading failed, so the flags are cleared and the file deleted whether
            // or not its contents were returned.
            resetInnerData();
            int samplesKey = STRING_TABLE[39] + 1;
            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(samplesKey, samplesKey | 0x24, 151), serializedSample);
        }


        return serializedSample;
    }

    private long nanosToMillis(long timestamp) {
        return timestamp / 1000000L;
    }

    public void resetInnerData() {
        int messageKey = STRING_TABLE[27];
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(messageKey, messageKey | 0x59, 39));
        collected[LABEL_0] = false;
        collected[LABEL_1] = false;
        samplingCounter = 0;
        currentLabel = -1;
        deleteDataFile();
    }

    private boolean hasAnyLabel() {
        boolean hasLabel = false;
        for (boolean lbl : collected) {
            if (lbl) {
                hasLabel = true;
                break;
            }
        }

        return hasLabel;
    }

    private void deleteDataFile() {
        int fileKey = FILE_KEY >>> 1;
        context.deleteFile(decodeString(fileKey, fileKey | 0x12, 136));
    }

    public int getCurrentLabel() {
        return currentLabel;
    }

    public int getSamplingCounter() {
        return samplingCounter;
    }

    public boolean isReady() {
        for (boolean lbl : collected) {
            if (!lbl) {
                return false;
            }
        }

        return true;
    }

    public boolean isEmpty() {
        for (boolean lbl : collected) {
            if (lbl) {
                return false;
            }
        }

        return true;
    }

    /**
     * Splits on the same separator serializeSamples uses. A null or empty string, or one with
     * other than LABEL_COUNT parts, leaves the flags as they are; a part equal to 1 sets its flag,
     * and any other integer clears it.
     */
    public void loadFromPreferences(String state) {
        if (!TextUtils.isEmpty(state)) {
            String[] labels = state.split(decodeString(46, 34, -STRING_TABLE[93]));
            if (labels.length == LABEL_COUNT) {
                for (int i = 0; i < LABEL_COUNT; i++) {
                    collected[i] = Integer.parseInt(labels[i]) == 1;
                }
            }
        }
    }

    /**
     * One token per flag in label order, with the final character trimmed at the end.
     */
    public String saveToPreferences() {
        String state = "";

        for (boolean lbl : collected) {
            state += lbl ? decodeString(46, 39, 136) : decodeString(-STRING_TABLE[2], 38, 200);
        }

        if (!TextUtils.isEmpty(state)) {
            state = state.substring(0, state.length() - 1);
        }

        return state;
    }

    private static final byte[] STRING_TABLE = {33, 6, -45, -25, -3, 10, -1, -77, 83, -6, -80, 64, 1, -1, 1, 6, -8, 12, -4, -3, -9, 14, -16, 12, -83, 75, -12, 0, 2, 6, -4, 4, -8, -72, 70, -3, 14, -49, 28, 18, -20, -58, 0, -3, 10, -1, -77, 83, -6, -80, 64, 1, -1, 1, 6, -8, 12, -4, -3, -9, 14, -16, 12, -83, 75, -12, 0, 2, 6, -4, 4, -8, -72, 81, -14, 13, -15, 14, -44, 36, -1, -10, 12, -47, 28, 18, -20, -58, 0, 29, 12, -72, 76, -85, 81, -14, -5, 2, -69, 67, -4, 18, -20, -66, 78, -10, -71, 83, -13, -4, -70, 64, 1, -1, 1, 6, -8, 12, -4, -3, -9, 14, -16, 12, -83, 75, -12, 0, 2, 6, -1, -4, 4, -8, 13, -10, 12, -14, 4, -8, 10, -9, 28, 18, -20, -52, 69, 3, -5, -23, 10, -2, -3, 4, -8, 1, -1, 1, 6, -8, 12, -4, -3, -9, 14, -16, 12, -51, 43, -12, 0, 2, 6, -1, -4, 4, -8, -40, 35, -4, 18, -20, 2, -1, -69, 64, 1, -1, 1, 6, -8, 12, -4, -3, -9, 14, -16, 12, -83, 75, -12, 0, 2, 6, -5, 29, 12, -72, 76, -85, 86, -6, -10, 10, -16, -70, 83, -6, -80, 64, 1, -1, 1, 6, -8, 12, -4, -3, -9, 14, -16, 12, -83, 75, -12, 0, 2, 6, -1, -4, 4, -8 };

    /**
     * Shifted right one bit it gives 37, used for the file name in writeDataFile, getData and
     * deleteDataFile, so all three name the same file.
     */
    private static int FILE_KEY = 74;

    // Rebuilds an encoded string: each character is the previous one plus the table delta plus one
    private static String decodeString(int lengthKey, int firstChar, int tableOffset) {
        // The result has 47 - lengthKey characters, starts at firstChar + 10 and reads deltas from
        // tableOffset + 4 onward; each value keeps only its low eight bits when stored.
        byte[] src = STRING_TABLE;
        int length = 47 - lengthKey;
        int index = tableOffset + 4;
        int current = firstChar + 10;
        byte[] output = new byte[length];
        int last = length - 1;
        int pos;

        if (src == null) {
            pos = -1;
            current = last + current + 1;
            index++;
        } else {
            pos = -1;
        }

        while (true) {
            pos++;
            output[pos] = (byte) current;
            if (pos == last) {
                return new String(output, 0).intern();
            }
            current = src[index] + current + 1;
            index++;
        }
    }

    private static int READ_BUFFER_SIZE = 100;
}
