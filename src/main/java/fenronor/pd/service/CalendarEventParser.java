/*
 * Reads calendar events from the Android calendar provider for a window that starts at the current
 * time. Each row becomes a CalendarEvent, with its two projected columns stored as start time and
 * address. The window's end comes from parsing a decoded prefix joined to today's date as text,
 * and both bounds are written into the query's selection string. Without the calendar permission,
 * or below API 14, it returns an empty list and never queries.
 */
package fenronor.pd.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarEventParser {

    public static List<CalendarEvent> readCalendarEvent(Context context) {
        Cursor cursor = null;
        List<CalendarEvent> calendarEvents = new ArrayList<>();
        if (hasCalendarPermission(context)) {
            ContentResolver cr = context.getContentResolver();
            Calendar calendar = Calendar.getInstance();
            byte patternKey = STRING_TABLE[127];
            SimpleDateFormat sdf = new SimpleDateFormat(decodeString(patternKey, patternKey | 0x24, STRING_TABLE[63]), Locale.ENGLISH);
            SimpleDateFormat sdfDsate = new SimpleDateFormat(decodeString(STRING_TABLE[47], KEY | 0x74, STRING_TABLE[63]), Locale.ENGLISH);
            // Today's date as text, which becomes the tail of the string parsed into the end
            // bound.
            String strDate = sdfDsate.format(calendar.getTime());
            long startMillis = calendar.getTimeInMillis();

            int formatKey = -STRING_TABLE[93];
            SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(-STRING_TABLE[124], formatKey, formatKey - 2), Locale.ENGLISH);
            calendar = Calendar.getInstance();
            Date endDate = null;
            try {
                int prefixKey = -STRING_TABLE[73];
                endDate = dateFormat.parse(decodeString(prefixKey, prefixKey | 0x27, STRING_TABLE[127] - 1) + strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(endDate);

            // The selection is built by concatenation: the start bound is startMillis and the end
            // bound is the parsed end date in milliseconds, and no selection arguments are passed.
            String whereClause = decodeString(32, KEY | 0x54, STRING_TABLE[98] + 1) + startMillis +
                                 decodeString(STRING_TABLE[32], KEY | 0x50, STRING_TABLE[34]) +
                                 decodeString(STRING_TABLE[25], 133, STRING_TABLE[98]) +
                                 decodeString(STRING_TABLE[20], STRING_TABLE[4], STRING_TABLE[44]) + calendar.getTimeInMillis() +
                                 decodeString(STRING_TABLE[34], -STRING_TABLE[124], -STRING_TABLE[11]);


            // Projects two columns and sorts by the first, which the loop reads as the start time
            // with getLong(0) and the address with getString(1).
            cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[] { decodeString(STRING_TABLE[25], 133, STRING_TABLE[98]), decodeString(STRING_TABLE[15], STRING_TABLE[32], STRING_TABLE[32] | 0x41) }, whereClause, null, decodeString(STRING_TABLE[25], 133, STRING_TABLE[98]));
            // A null cursor or a failing read lands in the catch, which logs and keeps any events
            // added so far; finally closes the cursor only when one exists.
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CalendarEvent calendarEvent = new CalendarEvent();
                        calendarEvent.setEventStartTime(cursor.getLong(0));
                        calendarEvent.setEventAddress(cursor.getString(1));
                        calendarEvents.add(calendarEvent);
                    }
                }
            } catch (Exception ex) {
                Log.d(decodeString(STRING_TABLE[32], STRING_TABLE[34], STRING_TABLE[98]), "", ex);
            } finally {
                if (cursor != null) cursor.close();
            }

        }
        return calendarEvents;
    }

    private static boolean hasCalendarPermission(Context context) {
        // CalendarContract needs API 14, so older devices report no permission;
        // checkCallingOrSelfPermission grants if the calling process or this app holds the
        // permission.
        if (Build.VERSION.SDK_INT >= 14) {
            int permission = context.checkCallingOrSelfPermission(decodeString(KEY | 0x15, -STRING_TABLE[124], STRING_TABLE[0]));
            if (permission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    static private final byte[] STRING_TABLE = { 65, -122, -53, 120, -1, -1, 3, -19, 14, -17, 17, -9, -6, 40, -35, 12, 2, -19, 11, -6, 1, -13, 10, -14, 3, 6, 5, 54, -66, 11, -13, 5, 4, -10, 0, 10, -6, 1, 64, -36, 13, 4, -3, -27, 28, 2, -11, 7, -9, 10, 3, -17, -1, -7, 5, -4, -1, 5, -4, 25, 0, 0, 0, 45, -68, 0, 56, 12, -89, 0, 0, 0, 89, -8, -29, 0, 0, 0, 28, 0, 46, -51, 0, 51, -57, 0, 83, -45, 0, 30, -53, 0, 53, -74, 0, -65, -13, 10, 68, -17, 17, -9, -6, 40, -35, 12, 2, -19, 11, -6, 1, 78, -28, -2, 30, -2, 0, 2, -65, -13, 10, 68, -8, -60, -16, 1, -1, 19, -17, -2, 54, 0, 30, -53, 0, 53, -74, 0, -16, 1, -1, 19, -17, -2 };

    /**
     * OR-ed into decodeString arguments: 10 | 0x74 = 126, 10 | 0x54 = 94, 10 | 0x50 = 90 and 10 |
     * 0x15 = 31.
     */
    static private int KEY = 10;

    // Rebuilds an encoded string: each character is the previous one minus the table delta
    private static String decodeString(int lengthKey, int indexKey, int firstCharKey) {
        // The result has lengthKey + 1 characters and starts at firstCharKey + 32. Index is raised
        // before each read, so the first delta comes from indexKey + 5, and each value keeps only
        // its low eight bits.
        int current = firstCharKey + 32;
        int length = lengthKey + 1;
        byte[] src = STRING_TABLE;
        int index = indexKey + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;

        if (src == null) {
            pos = -1;
            current = last + -current;
        } else {
            pos = -1;
        }
        while (true) {
            pos++;
            index++;
            out[pos] = (byte) current;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            current += -src[index];
        }
    }
}
