/*
 * Persists device locations and user-state records in SQLite, each kind kept as a main and a
 * secondary table whose row counts and last-swap times are read and written through static
 * MobilityService accessors. The writers addLocations and addUserState first check whether a day
 * has passed since the last swap; if so, they move the main count into the secondary count and run
 * the swap statements before inserting. Readers take rows from the main table first and top up
 * from the secondary table when the request is larger than the main count. Every executed SQL
 * text, table name, column key and log message is built at runtime by decodeString from the byte
 * table at the end of the class. Each public call opens and closes its own database handle.
 */
package fenronor.pd.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Locations are stored in a schema, a simple table
// which contains client time and location information
public class DatabaseHandler extends SQLiteOpenHelper implements LocationHistoryManager {
    /**
     * Lets the owner hear about a location-table swap; the call is posted to the main looper, so
     * implementations run on the UI thread.
     */
    public interface DatabaseHandlerCallback {
        void onLocationDatabaseSwap();
    }

    /**
     * Never null after construction, because the constructor substitutes a no-op, so
     * swapLocationTables can call it without a check.
     */
    private DatabaseHandlerCallback callback;
    private final Context context;
    /**
     * Passed to SQLiteOpenHelper; an installed database with a lower version makes the helper call
     * onUpgrade on the next open.
     */
    private static final int databaseVersion = 3;
    private static final String locationsManager = "locationsManager";
    private static final String locationsMainTable = "locations_main", locationsSecondaryTable = "locations_secondary";
    private static final String userStateMainTable = "user_state_main", userStateSecondaryTable = "user_state_secondary";
    private static final String latColumn = "lat", longColumn = "long", accuracyColumn = "accuracy";
    private static final String locationTimeColumn = "location_time", providerColumn = "provider";
    private static final String clientTimeColumn = "client_time", altitudeColumn = "alt", statesColumn = "states";
    public static final String CLIENT_TIME_EXTRA = "CLIENT_TIME";
    /**
     * Twenty-four hours in milliseconds (24 × 60 × 60 × 1000); a write swaps tables once this much
     * time has passed since the recorded swap time.
     */
    private static final long swapIntervalMillis = 86400000;

    /**
     * Layout matching the values addLocations puts: seven columns that queryLocations reads back
     * by index 0 to 6. Client time is the primary key, so two rows with the same client time
     * cannot both be stored. Latitude and longitude are TEXT because they are written with
     * Double.toString and parsed back with Double.parseDouble.
     */
    private static final String createLocationsMainTableSql = "CREATE TABLE IF NOT EXISTS " + locationsMainTable +
            "(" +
            clientTimeColumn + " INTEGER PRIMARY KEY," +
            latColumn + " TEXT," +
            longColumn + " TEXT," +
            accuracyColumn + " REAL," +
            locationTimeColumn + " INTEGER," +
            providerColumn + " TEXT" +
            ", " + altitudeColumn + " REAL" +
            ")";

    /**
     * Two-column layout matching addUserState and loadUserStates: client time as the key and the
     * state's string form.
     */
    private static final String createUserStateMainTableSql = "CREATE TABLE IF NOT EXISTS " + userStateMainTable +
            "(" +
            clientTimeColumn + " INTEGER PRIMARY KEY," +
            statesColumn + " TEXT" +
            ")";

    /**
     * The database file name comes from the same decodeString call that deleteDatabaseFile uses,
     * so a corrupt file can be found and removed by that name.
     */
    public DatabaseHandler(Context context, DatabaseHandlerCallback callback) {
        super(context, decodeString(encodedStrings[19], encodedStrings[29], encodedStrings[29] | 0x1f4), null, databaseVersion);
        this.context = context;
        this.callback = callback;
        // A null callback becomes an empty implementation, so swap notifications need no null
        // test.
        if (this.callback == null) {
            this.callback = new DatabaseHandlerCallback() {
                @Override
                public void onLocationDatabaseSwap() {

                }
            };
        }
    }

    /**
     * Runs two statements. The first is also run at the end of swapUserStateTables and the second
     * at the end of swapLocationTables, so a swap re-runs the matching creation step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(decodeString(-encodedStrings[574], encodedStrings[56], 210));
        db.execSQL(decodeString(seed - 1, encodedStrings[56], encodedStrings[189]));
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,   decodeString(encodedStrings[135], encodedStrings[89], 637));
    }

    /**
     * Ignores oldVersion and newVersion: it runs the same four statements on every upgrade, clears
     * the history counters via MobilityService.resetHistoryTables, then rebuilds through onCreate.
     * Any stored history is therefore treated as gone after an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(decodeString(encodedStrings[189], encodedStrings[23], encodedStrings[23] | 0x182));
        db.execSQL(decodeString(encodedStrings[778], encodedStrings[23], encodedStrings[22]));
        db.execSQL(decodeString(encodedStrings[119], encodedStrings[23], 785));
        db.execSQL(decodeString(seed >>> 2, encodedStrings[23], 470));
        MobilityService.resetHistoryTables();
        onCreate(db);
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(-encodedStrings[4], encodedStrings[89], 185));
    }

    /**
     * Must run on a writable handle. It is called from addLocations before the new rows are
     * inserted, so those rows land after the swap.
     */
    private void swapLocationTables(SQLiteDatabase database) {
        // Counters and the swap time are updated before any SQL runs, so the test below sees the
        // former main size. For example, a main size of 120 becomes secondary 120 and main 0, and
        // the guarded statements run; with a main size of 0 they are skipped.
        MobilityService.setLocationsHistorySecondaryTableSize(MobilityService.getLocationsHistoryMainTableSize());
        MobilityService.setLocationsHistoryMainTableSize(0);
        MobilityService.setLastTimeLocationsHistoryTableWasSwapped(System.currentTimeMillis());
        // The same statement onUpgrade runs fourth.
        database.execSQL(decodeString(seed >>> 2, encodedStrings[23], 470));
        if (MobilityService.getLocationsHistorySecondaryTableSize() > 0) {
            // A failure here is only logged; execution continues to the creation statement below.
            try {
                database.execSQL(decodeString(-encodedStrings[199], -encodedStrings[139], 378));
            }
            catch (SQLException e) {
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(encodedStrings[135], encodedStrings[29], 321), decodeString(encodedStrings[13], encodedStrings[13] | 0xc, 560));
            }
            // The same statement onCreate runs second.
            database.execSQL(decodeString(seed - 1, encodedStrings[56], encodedStrings[189]));
        }
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(encodedStrings[135], encodedStrings[29], 321));
        // Posting to the main looper lets this run from any thread while the callback still
        // executes on the UI thread, after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler.this.callback.onLocationDatabaseSwap();
            }
        });
    }
    /**
     * Same sequence as swapLocationTables, applied to the user-state counters and statements, but
     * without a callback notification.
     */
    private void swapUserStateTables(SQLiteDatabase database) {
        MobilityService.setUserStateHistorySecondaryTableSize(MobilityService.getUserStateHistoryMainTableSize());
        MobilityService.setUserStateHistoryMainTableSize(0);
        MobilityService.setLastTimeUserStateHistoryTableWasSwapped(System.currentTimeMillis());
        // The same statement onUpgrade runs third; the one below, inside the size check, is
        // onCreate's first.
        database.execSQL(decodeString(encodedStrings[119], encodedStrings[23], 785));
        if (MobilityService.getUserStateHistorySecondaryTableSize() > 0) {
            try {
                database.execSQL(decodeString(encodedStrings[106], -encodedStrings[139], 685));
            }
            catch (SQLException e) {
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(-encodedStrings[4], encodedStrings[27], encodedStrings[27] | 0x21e), decodeString(encodedStrings[13], encodedStrings[13] | 0xc, 560));
            }
            database.execSQL(decodeString(-encodedStrings[574], encodedStrings[56], 210));
        }
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(-encodedStrings[4], encodedStrings[27], encodedStrings[27] | 0x21e));
    }

    /**
     * Writes each location under the client time found in its extras, not under the time of this
     * call. A location without that extra, or with it set to 0, is skipped. When the database
     * cannot be opened, nothing is written and nothing is reported.
     */
    @Override
    public void addLocations(List<Location> locations) {
        // The current time is used only for the swap check; inside the loop the variable is reused
        // for each location's own client time.
        long clientTime = System.currentTimeMillis();
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabaseSafe();
            if (database == null) {
                return;
            }
            // A recorded swap time of 0 means no baseline yet, so the first call only records now,
            // and the first swap happens a full interval later. For example, with the swap
            // recorded at T, a write at T + 86,400,000 swaps, while one at T + 86,399,999 does
            // not.
            if  (  MobilityService.getLastTimeLocationsHistoryTableWasSwapped() > 0 && clientTime - MobilityService.getLastTimeLocationsHistoryTableWasSwapped()  >= swapIntervalMillis) {
                swapLocationTables(database);
            }
            else if (MobilityService.getLastTimeLocationsHistoryTableWasSwapped() == 0) {
                MobilityService.setLastTimeLocationsHistoryTableWasSwapped(clientTime);
            }
            for (Location loc : locations) {
                ContentValues values = new ContentValues();
                Bundle ext = loc.getExtras();
                // The extras key read here is the one queryLocations writes, so locations read
                // back from the database can be stored again with their original client time.
                clientTime = ext.getLong(decodeString(encodedStrings[316], encodedStrings[56], 825), 0);
                if (clientTime != 0) {
                    // Clears the caller's Bundle after the client time has been read, so the
                    // location object is modified in place.
                    ext.clear();
                    values.put(decodeString(encodedStrings[316], encodedStrings[33], 524), clientTime);
                    values.put(decodeString(encodedStrings[27], encodedStrings[29], 433), Double.toString(loc.getLatitude()));
                    values.put(decodeString(encodedStrings[5], encodedStrings[29], 296), Double.toString(loc.getLongitude()));
                    values.put(decodeString(encodedStrings[12], encodedStrings[341], 203), loc.getAccuracy());
                    values.put(decodeString(encodedStrings[26], encodedStrings[29], 835), loc.getTime());
                    values.put(decodeString(encodedStrings[12], encodedStrings[12], 338), loc.getProvider());
                    values.put(decodeString(encodedStrings[27], encodedStrings[341], encodedStrings[341] | 0x208), loc.getAltitude());
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(encodedStrings[550], -encodedStrings[139], 654),loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), loc.getTime());
                    try {
                        // The table name is the one loadLocationsHistory queries as the main
                        // table. An insert failure is logged and the loop continues with the next
                        // location.
                        database.insert(decodeString(encodedStrings[39], encodedStrings[29], 624), null, values);
                    }
                    catch (SQLException e) {
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(encodedStrings[300], encodedStrings[300] | 6, 742), e.getMessage());
                    }
                }
            }

        }
        finally {
            // Closed in finally so the handle is released on the early return and when an
            // exception is thrown.
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Stores one state stamped with the current time; the same once-per-interval swap check as in
     * addLocations runs first.
     */
    public void addUserState(UserState userState) {
        SQLiteDatabase database = null;
        long clientTime = System.currentTimeMillis();
        try {
            database = getWritableDatabaseSafe();
            if (database == null) {
                return;
            }
            if  (  MobilityService.getLastTimeUserStateHistoryTableWasSwapped() > 0 && clientTime - MobilityService.getLastTimeUserStateHistoryTableWasSwapped()  >= swapIntervalMillis) {
                swapUserStateTables(database);
            }
            else if (MobilityService.getLastTimeUserStateHistoryTableWasSwapped() == 0) {
                MobilityService.setLastTimeUserStateHistoryTableWasSwapped(clientTime);
            }
            ContentValues values = new ContentValues();
            // Uses the same column key as the location insert, so both tables are keyed by client
            // time.
            values.put(decodeString(encodedStrings[316], encodedStrings[33], 524), clientTime);
            values.put(decodeString(encodedStrings[171], encodedStrings[40], encodedStrings[40] | 0x129), userState.toString());
            database.insert(decodeString(encodedStrings[243], encodedStrings[27], encodedStrings[27] | 0x159), null, values);
        }
        finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Opens and closes its own readable handle, so each call from getUserStateHistory is a
     * separate open. It returns an empty list, never null, when the database or cursor is
     * unavailable.
     */
    private List<UserState> loadUserStates(int maxNumBack, String tableName) {
        List<UserState> userStates = new ArrayList<UserState>();
        // The query text is assembled around tableName and the client-time column name and ends
        // with maxNumBack, which is appended as a number.
        String searchQuery =  decodeString(encodedStrings[39], encodedStrings[661], 304)  + tableName  + decodeString(encodedStrings[101], encodedStrings[763], 615) + decodeString(encodedStrings[316], encodedStrings[33], 524)  + decodeString(encodedStrings[40], encodedStrings[763], 317) + decodeString(encodedStrings[108], encodedStrings[763], 534) + maxNumBack;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = getReadableDatabaseSafe();
            if (database == null) {
                return userStates;
            }
            cursor = database.rawQuery(searchQuery, null);
            if (cursor == null) {
                return userStates;
            }
            if (cursor.moveToFirst()) {
                long clientTimeMillis;
                String stateString;
                UserState userState;
                do {
                    // Column 0 is read as a string and parsed, so a non-numeric value throws
                    // NumberFormatException out of this method, after the finally block has closed
                    // the cursor and database.
                    clientTimeMillis = Long.parseLong(cursor.getString(0));
                    stateString = cursor.getString(1);
                    userState = new UserState(stateString);
                    userState.setClientTime(clientTimeMillis);
                    userStates.add(userState);
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null  ) {
                database.close();
            }
        }
        return userStates;
    }

    /**
     * The caller owns the database handle; only the cursor is closed here. Rows map to Location
     * fields by column index 0 to 6, in the order addLocations stores them.
     */
    private List<Location> queryLocations(SQLiteDatabase database,int maxNumBack, String tableName) {
        List<Location> locations = new ArrayList<Location>();
        String searchQuery =  decodeString(encodedStrings[39], encodedStrings[661], 304)  + tableName  + decodeString(encodedStrings[101], encodedStrings[763], 615) + decodeString(encodedStrings[316], encodedStrings[33], 524)  + decodeString(encodedStrings[40], encodedStrings[763], 317) + decodeString(encodedStrings[108], encodedStrings[763], 534) + maxNumBack;
        Cursor cursor = database.rawQuery(searchQuery, null);
        Location location;
        // One Bundle is cleared and refilled for each row rather than created per row.
        Bundle extras = new Bundle();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The empty provider is replaced from column 5 below.
                    location = new Location("");
                    extras.clear();
                    // Puts client time back under the extras key addLocations reads.
                    extras.putLong(decodeString(encodedStrings[316], encodedStrings[56], 825), Long.parseLong(cursor.getString(0)));
                    location.setExtras(extras);
                    location.setLatitude(Double.parseDouble(cursor.getString(1)));
                    location.setLongitude(Double.parseDouble(cursor.getString(2)));
                    // Accuracy is parsed as a double from its string form and narrowed to float.
                    location.setAccuracy((float) Double.parseDouble(cursor.getString(3)));
                    location.setTime(Long.parseLong(cursor.getString(4)));
                    location.setProvider(cursor.getString(5));
                    // Altitude is read directly as a double, unlike the other numeric columns,
                    // which are parsed from strings.
                    location.setAltitude(cursor.getDouble(6));
                    locations.add(location);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return locations;
    }

    /**
     * @param maxNumBack maximum number of locations to return
     * @return list of locations, or null if the database could not be opened
     */
    @Override
    public List<Location> getLocationsHistory(int maxNumBack) {
        // Unlike getUserStateHistory, this returns null rather than an empty list when the
        // database cannot be opened.
        SQLiteDatabase database = null;
        List<Location> locations = null;
        try {
            database = getReadableDatabaseSafe();
            if (database == null) {
                return locations;
            }
            locations = loadLocationsHistory(maxNumBack, database);
        }
        finally {
            if (database != null) {
                database.close();
            }

        }
        return locations;
    }

    /**
     * Fills the request from the main table first and tops it up from the secondary table. For
     * example, with maxNumBack 50 and a main size of 30, the gap is 20: the query takes 30 main
     * rows, then up to 20 secondary rows, as long as the secondary size is above 0.
     */
    private List<Location> loadLocationsHistory(int maxNumBack, SQLiteDatabase database) {
        List<Location> resultList;
        int additionalGap = maxNumBack -  MobilityService.getLocationsHistoryMainTableSize();
        List<Location> additionalLocations;
        // With a gap of 0 or less, the main table alone holds enough rows, so only maxNumBack rows
        // are requested from it.
        if (additionalGap > 0) {
            resultList = queryLocations(database, MobilityService.getLocationsHistoryMainTableSize(), decodeString(encodedStrings[39], encodedStrings[29], 624) );
            if ( MobilityService.getLocationsHistorySecondaryTableSize() > 0)  {
                additionalLocations = queryLocations(database,additionalGap , decodeString(-encodedStrings[4], encodedStrings[29], 597) );
                resultList.addAll(additionalLocations);
            }
        }
        else {
            resultList = queryLocations(database, maxNumBack,  decodeString(encodedStrings[39], encodedStrings[29], 624));
        }
        return resultList;
    }

    /**
     * Same fill rule as loadLocationsHistory, for user states. Each loadUserStates call opens its
     * own handle, so a request larger than the main count opens the database twice.
     */
    public List<UserState> getUserStateHistory(int maxNumBack) {
        List<UserState> resultList;
        int additionalGap = maxNumBack -  MobilityService.getUserStateHistoryMainTableSize();
        List<UserState> additionalUserStates;
        if (additionalGap > 0) {
            resultList = loadUserStates(MobilityService.getUserStateHistoryMainTableSize(), decodeString(encodedStrings[243], encodedStrings[27], encodedStrings[27] | 0x159) );
            if ( MobilityService.getUserStateHistorySecondaryTableSize() > 0)  {
                additionalUserStates = loadUserStates(additionalGap , decodeString(encodedStrings[9], encodedStrings[27], encodedStrings[27] | 0x167) );
                resultList.addAll(additionalUserStates);
            }
        }
        else {
            resultList = loadUserStates(maxNumBack, decodeString(encodedStrings[243], encodedStrings[27], encodedStrings[27] | 0x159));
        }
        return resultList;
    }


    /**
     * Returns null when the database cannot be opened and also when the secondary count is 0, so
     * callers must handle null in both cases.
     */
    @Override
    public List<Location> getSecondaryLocationsHistory(int maxNumBack) {
        SQLiteDatabase database = null;
        List<Location> locations = null;
        try {
            database = getReadableDatabaseSafe();
            if (database == null) {
                return locations;
            }
            if (MobilityService.getLocationsHistorySecondaryTableSize() > 0) {
                locations = queryLocations(database, maxNumBack,  decodeString(-encodedStrings[4], encodedStrings[29], 597));
            }
        }
        finally {
            if (database != null) {
                database.close();
            }
        }
        return locations;
    }

    /**
     * Returns null instead of throwing when the file is corrupt, after deleting it, so the writers
     * simply skip the write. With the file gone, the next open makes SQLiteOpenHelper create a new
     * database through onCreate.
     */
    private SQLiteDatabase getWritableDatabaseSafe() {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
        }
        catch (SQLiteDatabaseCorruptException e) {
            deleteDatabaseFile();
        }
        return database;
    }

    /**
     * Uses the same decoded name that the constructor gives to SQLiteOpenHelper. The boolean
     * result of delete is not checked.
     */
    private void deleteDatabaseFile() {
        File databaseFile = this.context.getDatabasePath(decodeString(encodedStrings[19], encodedStrings[29], encodedStrings[29] | 0x1f4));
        databaseFile.delete();
    }

    /**
     * Readable counterpart of getWritableDatabaseSafe, with the same delete-and-return-null
     * handling of corruption.
     */
    private SQLiteDatabase getReadableDatabaseSafe() {
        SQLiteDatabase database = null;
        try {
            database = getReadableDatabase();
        }
        catch (SQLiteDatabaseCorruptException e) {
            deleteDatabaseFile();
        }
        return database;
    }


    /**
     * Read in the decodeString argument expressions, such as seed - 1 and seed >>> 2; no shown
     * code assigns it.
     */
    private static int seed = 151;
    /**
     * Source table for decodeString. Each call reads a consecutive run of these bytes starting at
     * its startIndex argument plus 5.
     */
    private static final byte[] encodedStrings = {81, -51, 110, 21, -16, 1, -3, 46, -54, 17, -3, -12, 5, 35, -43, 1, 36, -39, -21,
            13, -12, -3, -1, 49, -78, -5, 10, 0, -21, 9, -8, -1, -7, 18, -16, 10, -10, -7, -17, 11, 2, -21, 13, 35, -54,
            17, -3, -12, 5, 35, -43, 1, 36, -48, -3, -7, 50, -39, -21, 13, -12, -3, -1, 49, -78, -5, 10, 0, -21, 9, -8,
            -1, -7, 18, -16, 10, -10, -7, 68, -61, -11, 1, 2, -11, -8, 19, -23, 9, -6, 6, 67, -43, -7, -8, 13, -4, 0,
            -15, 48, -50, -4, 7, -6, 10, -19, -9, 55, -45, 4, -22, 43, -66, 9, -21, 82, -54, 13, -21, 2, 38, -66, -5,
            -1, 5, 69, -54, 13, -21, 2, 38, -55, -4, -2, -20, 1, 15, -4, -24, 87, -52, 11, 2, -13, 30, -66, -5, 10, 0,
            -21, 9, -8, -1, 13, -23, 9, -6, 6, 67, -43, -7, -8, 13, -4, 0, -15, 36, -70, -4, 1, -9, 11, 3, -3, -15, 80,
            -54, 13, -21, 2, 38, 10, -67, -13, -10, 82, -52, 11, 2, -13, 33, -1, 23, -29, 7, -13, 15, -5, -3, 67, -53,
            0, 3, -31, -13, 13, 67, -38, 0, -4, -2, -20, 1, 15, -4, -24, -17, 11, 2, -21, 13, 35, -54, 17, -3, -12, 5,
            35, -43, 1, 36, -48, -3, -7, 50, -39, -21, 13, -12, -3, -1, 49, -87, 0, 12, -15, 17, -22, -3, 17, -21, 13,
            4, -16, 10, -10, -7, 68, -61, -11, 1, 2, -11, -8, 19, -23, 9, -6, 6, 67, -43, -7, -8, 13, -4, 0, -15, 48,
            -50, -4, 7, -6, 10, -19, -9, 55, -45, 4, -22, 43, -73, -3, 17, -21, 13, -16, 81, -54, 13, -21, 2, 41, -5,
            -1, 5, -3, 17, -21, 13, -16, 12, -9, 5, 0, -19, 50, -12, 8, -40, -14, 1, 0, 43, -38, -3, -16, 14, -5, 10, 0,
            -21, 9, -8, -1, 24, -15, -3, -12, 5, -16, 30, -38, 20, -17, -4, 1, -9, 11, 3, -3, -15, 0, 12, -15, 17, -22,
            -3, 17, -21, 13, 4, -16, 10, -10, -7, 0, 12, -15, 17, -22, -3, 17, -21, 13, 4, -22, 12, 0, -14, -1, 8, 1,
            -19, -9, -13, -10, 13, -15, 48, -54, 17, -3, -12, 5, 35, -78, -5, 10, 0, -21, 9, -8, -1, -7, 18, -16, 10,
            -10, -7, 76, -52, 11, -11, 11, -14, 6, 35, -54, 3, 45, -78, -5, 10, 0, -21, 9, -8, -1, -7, 18, -22, 12, 0,
            -14, -1, 8, 1, -19, -9, 9, -21, -16, 1, -3, 46, -54, 17, -3, -12, 5, 35, -43, 1, 36, -39, -21, 13, -12, -3,
            -1, 49, -87, 0, 12, -15, 17, -22, -3, 17, -21, 13, 4, -16, 10, -10, -7, -16, 1, -3, 46, -54, 17, -3, -12, 5,
            35, -43, 1, 36, -39, -21, 13, -12, -3, -1, 49, -78, -5, 10, 0, -21, 9, -8, -1, -7, 18, -22, 12, 0, -14, -1,
            8, 1, -19, -9, -5, 10, 0, -21, 9, -8, -1, -7, 36, -22, -15, 11, -8, 0, -15, -11, 1, 2, -11, -8, 19, -23, 9,
            -6, 6, -46, 1, -6, 2, -13, 50, -13, -10, 0, 12, -15, 29, -35, 17, -21, 13, 15, -15, -3, -12, 5, -16, 30,
            -38, 20, -17, -29, -10, -5, 5, -1, 66, -86, 3, 77, -84, 11, -11, 11, -14, 6, 67, -72, -5, -11, -3, -3, 82,
            -86, 17, -3, -12, 5, 67, -86, 3, 77, -85, 12, 0, -14, -1, 8, -5, 10, 0, -21, 9, -8, -1, -7, 18, -22, 12, 0,
            -14, -1, 8, 1, -19, -9, -49, -5, 12, -3, -15, 48, -36, -25, 55, -5, 10, 0, -21, 9, -8, -1, -7, 18, -16, 10,
            -10, -7, -1, 41, -49, 11, 2, -21, 13, 67, -53, 0, 3, -31, -13, 13, 67, -38, 0, -5, -2, 34, -46, -5, 10, 0,
            -21, 9, -8, -1, 44, -54, 3, 45, -46, -5, 10, 0, -21, 9, -8, -1, 44, -42, -3, -12, -3, 3, -5, -9, -13, -10,
            13, -15, 48, -54, 17, -3, -12, 5, 35, -87, 0, 12, -15, 17, -22, -3, 17, -21, 13, 4, -16, 10, -10, -7, 76,
            -52, 11, -11, 11, -14, 6, 35, -54, 3, 45, -87, 0, 12, -15, 17, -22, -3, 17, -21, 13, 4, -22, 12, 0, -14, -1,
            8, 1, -19, -9, -29, -10, -5, 5, -1, 66, -86, 3, 77, -67, -5, -2, 66, -80, 7, -20, 85, -78, -5, 10, 0, -21,
            9, -8, -1, 76, -86, 3, 77, -38, 0, 32, -15, 11, -71, -21, 19, -4, -13, -6, 9, -8, -1, -16, 1, -3, 46, -54,
            17, -3, -12, 5, 35, -43, 1, 36, -39, -21, 13, -12, -3, -1, 49, -87, 0, 12, -15, 17, -22, -3, 17, -21, 13, 4,
            -22, 12, 0, -14, -1, 8, 1, -19, -9, -11, 1, 2, -11, -8, -13, 9, 9, -6, 6, -5, 10, 0, -21, 9, -8, -1, 13,
            -23, 9, -6, 6};

    // Each character is derived from the previous one and the next byte of encodedStrings.
    private static String decodeString(int lengthOffset, int base, int startIndex) {
        // Produces lengthOffset + 3 characters, so lengthOffset must be at least -2. A smaller
        // value gives a zero or negative array size and throws.
        int length = lengthOffset + 3;
        // The first character is 117 - base. Each later character equals the previous one minus
        // the next source byte minus 2, truncated to a byte.
        int value = 117 - base;
        // index is incremented before each read, so the first byte consumed is source[startIndex +
        // 5]. For example, a startIndex of 210 starts reading at 215, and a 4-character result
        // uses entries 215 to 217.
        int index = startIndex + 4;
        byte[] source = encodedStrings;
        byte[] buffer = new byte[length];
        int last = length - 1;
        int position;
        if (source == null) {
            position = 0;
            value = -index + value - 2;
        } else {
            position = 0;
        }
        // Writes the current value, stops once the last slot is filled, then derives the next
        // value. A result of n characters consumes n - 1 source bytes.
        while (true) {
            index++;
            buffer[position] = (byte) value;
            if (position == last) {
                // The String constructor with a high byte of 0 widens each byte to a char whose
                // high byte is 0. intern returns the pooled copy, so repeated calls give the same
                // String instance.
                return new String(buffer, 0).intern();
            }
            position++;
            value = -source[index] + value - 2;
        }
    }
    
}
