/*
 * Maps a location, time and date to a state id from a table given as one text string. The
 * constructor splits the string into rows and cells, and each row becomes a rectangle row or a
 * default row. A rectangle row is bounded by two corner points as well as time and date. A default
 * row is bounded by time and date only and is made when either corner latitude is -1000.
 * findState() checks rectangle rows first, checks default rows only if none matched, and returns
 * the given id when nothing fits.
 */
package fenronor.pd.service;

import java.util.ArrayList;
import java.util.List;

public class ModeByTimeLocation {
    /**
     * Holds the text of the last matched row, or a summary of the query when none matched; set by
     * findState().
     */
    public String DebugString = null;
    public String ExceptionStr = "";
    /**
     * Leaves both tables empty, so findState() returns the given id unchanged.
     */
    public ModeByTimeLocation() {
    }

    private List<StateRow> rects = new ArrayList<StateRow>();
    private List<StateRow> defaults = new ArrayList<StateRow>();

    /**
     * Rows need at least 11 cells: 0 to 3 hold the time and date bounds, 4 the two corners, 5
     * string data, 7 the id, and 9 and 10 the probabilities. Any parse failure stops the loop,
     * keeps the rows added so far and stores the error text.
     */
    public ModeByTimeLocation (String timeLocationsTable) {
        int i=0;
        try {
            if (timeLocationsTable != null && timeLocationsTable.length() > 0) {
                resetTables();
                String[] rowSplitted = timeLocationsTable.split(decodeString(encodedTable[15],encodedTable[38],78));
                // With fewer than 5 rows parsing stops here, after both tables were already
                // cleared.
                if (rowSplitted.length < 5)
                    return;
                for (i = 0; i < rowSplitted.length; i++) {
                    String one_mode_shift = rowSplitted[i];

                    String[] cellSplitted = one_mode_shift.split(decodeString(encodedTable[15],encodedTable[38],57));
                    // Cell 4 splits into the two corners, and each corner then splits into
                    // latitude and longitude.
                    String[] googleSplitted = cellSplitted[4].split(decodeString(encodedTable[15],encodedTable[38],58));

                    double p1lat = Double.valueOf(googleSplitted[0].split(decodeString(encodedTable[15],encodedTable[38],seed & 334))[0]);
                    double p1lng = Double.valueOf(googleSplitted[0].split(decodeString(encodedTable[15],encodedTable[38],seed & 334))[1]);

                    double p2lat = Double.valueOf(googleSplitted[1].split(decodeString(encodedTable[15],encodedTable[38],seed & 334))[0]);
                    double p2lng = Double.valueOf(googleSplitted[1].split(decodeString(encodedTable[15],encodedTable[38],seed & 334))[1]);

                    // A latitude of -1000 in either corner turns the row into a time and date
                    // default.
                    if (p1lat != -1000 && p2lat != -1000) {
                        addRect ((Integer.valueOf(cellSplitted[0]).intValue()), Integer.valueOf(cellSplitted[1]).intValue(),
                                (Integer.valueOf(cellSplitted[2]).intValue()), Integer.valueOf(cellSplitted[3]).intValue(),
                                p1lat, p1lng, p2lat, p2lng, Integer.valueOf(cellSplitted[7]).intValue(),
                                cellSplitted[5],
                                Integer.valueOf(cellSplitted[9]).intValue(), Integer.valueOf(cellSplitted[10]).intValue());
                    } else {
                        addDefault ((Integer.valueOf(cellSplitted[0]).intValue()), Integer.valueOf(cellSplitted[1]).intValue(),
                                (Integer.valueOf(cellSplitted[2]).intValue()), Integer.valueOf(cellSplitted[3]).intValue(),
                                Integer.valueOf(cellSplitted[7]).intValue(),
                                Integer.valueOf(cellSplitted[9]).intValue(), Integer.valueOf(cellSplitted[10]).intValue());
                    }
                }
            }
        } catch (Exception e) {
            ExceptionStr = e.toString();
        }
    }

    public void resetTables ()  {
        if (rects != null)
            rects.clear();
        if (defaults != null)
            defaults.clear();
    }

    public void addRect (int time_min, int time_max,
                         int date_min, int date_max,
                         double google_p1lat, double google_p1lng,
                         double google_p2lat, double google_p2lng,
                         long new_mode_shift_id, String new_string_data,
                         int new_prob, int new_worst_case_prob) {
        StateRow r = new StateRow(time_min, time_max, date_min, date_max,
                google_p1lat, google_p1lng, google_p2lat, google_p2lng, new_mode_shift_id, new_string_data,
                new_prob, new_worst_case_prob);
        rects.add (r);
    }

    public void addDefault(int time_min, int time_max,
                         int date_min, int date_max,
                         long new_mode_shift_id,
                         int new_prob, int new_worst_case_prob) {
        StateRow r = new StateRow(time_min, time_max, date_min, date_max,
                0, 0, 0, 0, new_mode_shift_id, decodeString(encodedTable[0], encodedTable[0] & 6, encodedTable[0] & 6), new_prob, new_worst_case_prob);
        defaults.add (r);
    }


    /**
     * info needs at least two slots; it receives prob and worst-case prob, and only when a row
     * matches.
     */
    long findState (double location_lat, double location_lng,
                    int time, int date, long current_stateId, int[] info) {
        long new_stateId = -1;
        int i=0;
        // Every row is tested and a later match overwrites an earlier one, so the last matching
        // row wins. Example: two overlapping rows give the id of the one parsed later.
        for (i=0;i<rects.size(); ++i) {
            StateRow r = rects.get(i);

            // Latitude must lie strictly between p2lat and p1lat and longitude strictly between
            // p1lng and p2lng, so p1 must carry the larger latitude and the smaller longitude.
            // Time and date bounds are inclusive. Example: p1 (32.1, 34.7) and p2 (32.0, 34.9)
            // hold (32.05, 34.8) but not a point at latitude 32.1.
            if (location_lat < r.google_p1lat &&
                    location_lat > r.google_p2lat &&
                    location_lng < r.google_p2lng &&
                    location_lng > r.google_p1lng &&
                    time >= r.time_min &&
                    time <= r.time_max &&
                    date >= r.date_min &&
                    date <= r.date_max) {
                new_stateId = r.mode_shift_id;
                info[0] = r.prob;
                info[1] = r.worst_case_prob;
                DebugString = r.toString();
            }
        }
        if (new_stateId == -1) {
            for (i=0;i<defaults.size(); ++i) {
                StateRow r = defaults.get(i);

                if (time >= r.time_min &&
                        time <= r.time_max &&
                        date >= r.date_min &&
                        date <= r.date_max) {
                    new_stateId = r.mode_shift_id;
                    info[0] = r.prob;
                    info[1] = r.worst_case_prob;
                    DebugString = r.toString();
                }
            }
        }
        // With no match, current_stateId is kept and DebugString records the query and both table
        // sizes.
        if (new_stateId == -1) {
        	DebugString = decodeString(15,2,74) +  time + decodeString(encodedTable[15], encodedTable[15]-3, encodedTable[20]) + date + decodeString(encodedTable[13]+1, (encodedTable[13]+1)>>>1, encodedTable[15]) +  location_lat + decodeString(-encodedTable[7], (-encodedTable[7]) & 0xf, encodedTable[15]) + location_lng + decodeString(25, encodedTable[24], encodedTable[20]) + rects.size() +  decodeString(encodedTable[4], encodedTable[20], encodedTable[20] | 0x10) + defaults.size();
        } else {
            current_stateId = new_stateId;
        }
        // ExceptionStr is empty unless parsing failed, so this appends only a parse error.
        DebugString += ExceptionStr;
        return current_stateId;
    }

    private final static byte[] encodedTable = new byte[]{
    	31,  -3,  18,  70,  -1,  -1,  19, -22, -17,  21,  69, -29,  29,  11,  -4,   8,
    	40,  11, -19,  55,    0,  0,  10, -68,   3, -24,  60,  -3,   1,  49,  33, -22,
    	-17,  21,  69, -29,  -1,   1,   9};
    private static int seed = 248;

    // Decodes a string from the encoded table
    private static String decodeString(int start, int len, int xor) {
         // The output length is 10 - len. The first byte is 116 - xor, and each next byte
         // subtracts the following table byte, starting at index start + 5. The result is
         // interned.
         int value = 116-xor;
         byte[] encoded = encodedTable;
         int i = start + 4;
         byte[] decodedchar = new byte[10 - len];
         int last = decodedchar.length - 1;
         int index = 0;
         if(encoded == null) {
            value = i - last;
         }
         while (true) {
            decodedchar[index] = (byte) value;
            if (index == last) {
               String retstr = new String(decodedchar, 0);
               return retstr.intern();
            }
            i++;
            index++;
            value -= encoded[i];
         }
    }

    /**
     * Holds one table row: its time and date bounds, and p1 and p2, opposite corners of the
     * area.
     */
    public class StateRow {

    	int time_min;
    	int time_max;
    	int date_min;
    	int date_max;
    	double google_p1lat;
    	double google_p2lat;
    	double google_p1lng;
    	double google_p2lng;
    	/**
    	 * The state id findState() returns when this row matches.
    	 */
    	long mode_shift_id;
    	String string_data;
    	int prob;
    	int worst_case_prob;

    	private final static byte[] rowEncodedTable = new byte[]{
			15,  -2,  10,  16,  67,  -8, -21,  -9,
			-50,  67,  -8,  -3, -67,  74, -21,  -6,
			-18, -53, -36, -10, -10, -20,  58, -13,
			14, -73, -36,  57,  -4,   1,  -5, -70,
			73,  -9, -18, -57,   0, -10, -10};
    	private static int rowKey = 157;

    	public StateRow(int time_min, int time_max,
        		int date_min, int date_max,
        		double google_p1lat, double google_p1lng,
        		double google_p2lat, double google_p2lng,
        		long new_mode_shift_id, String new_string_data,
        		int new_prob, int worst_case_prob) {
        	this.time_min = time_min;
        	this.time_max = time_max;

        	this.date_min = date_min;
        	this.date_max = date_max;
        	this.google_p1lat = google_p1lat;
			this.google_p2lat = google_p2lat;
        	this.google_p1lng = google_p1lng;
        	this.google_p2lng = google_p2lng;
        	this.mode_shift_id = new_mode_shift_id;
        	this.string_data = new_string_data;
        	this.prob = new_prob;
        	this.worst_case_prob = worst_case_prob;
        }

        /**
         * Lists the bounds, string data, id and both probabilities between decoded labels; the
         * coordinates are not included.
         */
        @Override
        public String toString() {
            return decodeRowString(-rowEncodedTable[11],rowEncodedTable[24],-rowEncodedTable[5]) + time_min +
            		decodeRowString(rowEncodedTable[36],-rowEncodedTable[29],rowEncodedTable[36]) + time_max +
            		decodeRowString(-rowEncodedTable[23],-rowEncodedTable[5],-rowEncodedTable[15]) + date_min +
            		decodeRowString(rowEncodedTable[36],-rowEncodedTable[29],rowEncodedTable[36]) + date_max +
            		decodeRowString(-rowEncodedTable[23],22, -rowEncodedTable[30]) + string_data +
            		decodeRowString(-rowEncodedTable[23],-rowEncodedTable[29], -rowEncodedTable[30]) + mode_shift_id + decodeRowString(-rowEncodedTable[23],27, -rowEncodedTable[28]) + prob + decodeRowString(-rowEncodedTable[23],-rowEncodedTable[28], -rowEncodedTable[28]) + worst_case_prob +
            		decodeRowString(-rowEncodedTable[23],31, -rowEncodedTable[11]);
        }

        // Decodes a string from the row encoded table
        private static String decodeRowString(int base, int start, int len) {
            // The output length is len + 1. The first byte is 45 - base, and each next byte adds
            // the following table byte plus 10, starting at index start + 5.
            byte[] decodedchar = new byte[len + 1];
            int i = start + 4;
            int index = 0;
            int value = 45 - base;
            byte[] encoded =  rowEncodedTable;
            if(encoded == null) {
               value = i + value + 10;
            }
            while (true) {
               decodedchar[index++] = (byte) value;
               i++;
               if (index == decodedchar.length) {
                  String retstr = new String(decodedchar, 0);
                  return retstr.intern();
               }
               value = encoded[i] + value + 10;
            }
        }

    }

}
