/*
 * Stores fences and the station identifiers attached to them in a local SQLite database, through
 * one shared instance built by getInstance. addFence and addStation insert rows keyed by fenceId,
 * getStationsOfFence reads the stations back, removeFence deletes a fence's rows from both tables,
 * and isEmpty reports whether a query returns any row. Each table name, column name, SQL text and
 * log string is rebuilt at call time by decode from the byte table. FenceDbHelper creates the
 * schema on first open, using its own table and decode.
 */
package fenronor.pd.service.persistency;

import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HpFencePersistency {

	private Context context;
	private FenceDbHelper dbHelper;
	/**
	 * decode reads this array, and entries are also indexed directly to form decode's arguments,
	 * so editing any entry changes both the text and the arguments of other calls.
	 */
	private static final byte[] ENCODED_BYTES = {81,23,-122,25,-3,14,-34,32,-20,18,-12,5,-2,4,-84,-3,-35,72,9,-84,77,0,4,-85,68,7,2,3,4,-6,12,-14,5,7,-9,-9,6,-2,8,-12,1,-56,53,-3,-15,6,-8,-3,16,-53,9,-11,37,11,-4,-3,-46,37,30,8,-12,1,13,44,-14,5,7,-9,-36,-3,-6,-8,-14,11,-9,0,6,-8,14,-16,-70,69,-2,8,-12,1,-70,32,-20,18,-12,5,-2,4,0,-20,18,-12,5,-2,-79,30,8,-12,1,4,9,0,-20,12,-12,1,-12,18,2,-1,-18,32,-20,18,-12,5,-2,-79,17,6,-8,-3,16,-85,45,-14,11,-9,-38,69,11,-4,-3,-78,50,32,-20,18,-12,5,-2,4,-84,86,-16,-4,12,-14,-70,40,-6,-8,2,-2,-3,-35,72,9,-84,68,7,2,3,4,30,8,-12,1,13};
	/**
	 * Not final; expressions such as KEY|96 assume 24, giving 120.
	 */
	private static int KEY = 24;
	private static final String DATABASE_FILE = "geotrack_fence.db";
	private static final String DATABASE_NAME = "GeoTrackDB";
	private static final int DATABASE_VERSION = 1;
	
	private static HpFencePersistency instance = null;
	
	private HpFencePersistency(Context context){
		this.context = context;
		this.dbHelper = new FenceDbHelper(context);
	}
	
	/**
	 * The first Context passed builds the instance and its helper; later calls return that
	 * instance and ignore their argument.
	 */
	public static HpFencePersistency getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new HpFencePersistency(context);
		}
		return instance;
	}
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails; the four decoded
	 * keys are column names, and the last decode gives the table that removeFence's first delete
	 * also uses.
	 */
	public long addFence(double latitude, double longitude, 
						 double accuracy, int fenceId) 
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(decode(42, ENCODED_BYTES[40], ENCODED_BYTES[3]), fenceId);
		values.put(decode((ENCODED_BYTES[155]-1), ENCODED_BYTES[26], 108), latitude);
		// ENCODED_BYTES[26] is 2, so the third argument is 2|152 = 154, not the 108 used for
		// latitude.
		values.put(decode((ENCODED_BYTES[155]-1), ENCODED_BYTES[26], (ENCODED_BYTES[26]|152)), longitude);
		values.put(decode(47, ENCODED_BYTES[25], 101), accuracy);
		return db.insert(decode(ENCODED_BYTES[130], ENCODED_BYTES[11], 166), null, values);
	}

	/**
	 * Inserts one row per list entry, in order, through addStation; an empty list inserts nothing,
	 * and a failed insert does not stop the later ones.
	 */
	public void addStations(List<String> bssidsFromServer, int fenceId) 
	{		
		for (int i=0; i<bssidsFromServer.size(); i++)
		{
			this.addStation(bssidsFromServer.get(i),fenceId);
		}
	}
	
	public void addStation(String bssid, int fenceId) 
	{
		// Logs only when the debug output bit is set in MobilityService.mDebugMode.
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
		{
			Log.i(decode(ENCODED_BYTES[130], ENCODED_BYTES[13], 97), decode(ENCODED_BYTES[9], (ENCODED_BYTES[53]-1), ((ENCODED_BYTES[53]-1)|100)) + bssid +decode((ENCODED_BYTES[17]-1), ENCODED_BYTES[21], ENCODED_BYTES[21]) + fenceId);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(decode(42, ENCODED_BYTES[40], ENCODED_BYTES[3]), fenceId);
		values.put(decode(ENCODED_BYTES[52], ENCODED_BYTES[27], ENCODED_BYTES[24]), bssid);
		// The row id is discarded, so callers cannot tell whether this insert succeeded.
		db.insert(decode(ENCODED_BYTES[7], ENCODED_BYTES[25], 83), null, values);
	}
	
	
	public void removeFence(int fenceId) 
	{
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
		{
			Log.i(decode(ENCODED_BYTES[130], ENCODED_BYTES[13], 97), decode((-ENCODED_BYTES[44]), ENCODED_BYTES[30], (ENCODED_BYTES[17]-1)) + fenceId);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// The where clause is a decoded prefix with fenceId appended as text, and whereArgs is
		// null; this delete targets the addFence table and the next one the addStation table.
		db.delete(decode(ENCODED_BYTES[130], ENCODED_BYTES[11], 166),
				decode(42, ENCODED_BYTES[26], (ENCODED_BYTES[26]|64)) + fenceId, null);
		
		db.delete(decode(ENCODED_BYTES[7], ENCODED_BYTES[25], 83),
				  decode(42, ENCODED_BYTES[26], (ENCODED_BYTES[26]|64)) + fenceId, null);
		
	}


	public List<String> getStationsOfFence(int fenceId)
	{
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
		{
			Log.i(decode(ENCODED_BYTES[130], ENCODED_BYTES[13], 97), decode(ENCODED_BYTES[30], ENCODED_BYTES[53], ENCODED_BYTES[21]));
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> stations = new ArrayList<String>();
		
		// The query text is completed by appending fenceId.
		Cursor cursor = db.rawQuery(decode(ENCODED_BYTES[7], (-ENCODED_BYTES[6]), (KEY|96)) + fenceId, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast())
		{
			// Only the first column of each row is read.
			String station = cursor.getString(0);
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
			{
				Log.i(decode(ENCODED_BYTES[130], ENCODED_BYTES[13], 97), decode(ENCODED_BYTES[21], ENCODED_BYTES[25], (KEY|66)) + station);
			}
			stations.add(station);
			cursor.moveToNext();
		}
		cursor.close();
		
		return stations;
	}
	
	public boolean isEmpty()
	{
		// Stays true unless the query returns at least one row.
		boolean empty = true;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(decode(ENCODED_BYTES[7], KEY-5, ENCODED_BYTES[155]), null);
		cursor.moveToFirst();
		// A CursorIndexOutOfBoundsException is caught and ignored, leaving empty as it was.
		try 
		{  
		    if (cursor.getCount() > 0)
		    {
		    	if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
				{
					Log.i(decode(ENCODED_BYTES[130], ENCODED_BYTES[13], 97), decode(47, ENCODED_BYTES[5], ENCODED_BYTES[53]));
				}
		    	empty = false;
		    }
		    else
		    {
		    	if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
				{
					Log.i(decode(ENCODED_BYTES[130], ENCODED_BYTES[13], 97), decode(47, 10, (KEY|132)));
				}
		    }
		   
		} 
		catch (CursorIndexOutOfBoundsException e) 
		{    
		} 
		cursor.close();
		
		return empty;
	}
	
	// Rebuilds an obfuscated string from the encoded byte table.
	private static String decode(int charBase, int lengthBase, int offsetBase)
	{
		// The output has lengthBase + 1 chars; the first is 115 - charBase, and each next one adds
		// data[index] + 1 to the previous, with index starting at offsetBase + 4. For lengthBase 2
		// the table is read at offsetBase + 4 and offsetBase + 5.
		int index = offsetBase + 4;
		int length = lengthBase + 1;
		int current = 115 - charBase;
		byte[] data = ENCODED_BYTES;
		byte[] out = new byte[length];
		int last = length - 1;
		int pos;
		if (data == null)
		{
			pos = -1;
			index++;
			current = current + last + 1;
		}
		else
		{
			pos = -1;
		}
		while (true)
		{
			pos++;
			out[pos] = (byte) current;
			if (pos == last)
			{
				// new String(bytes, 0) uses 0 as the high byte, so each char is its byte read as 0
				// to 255; intern returns the pooled instance.
				return new String(out, 0).intern();
			}
			byte delta = data[index];
			index++;
			current = delta + current + 1;
		}
	}
	
	/**
	 * Its ENCODED_BYTES and KEY shadow the outer ones, so expressions inside this class read this
	 * table and 193.
	 */
	static class FenceDbHelper extends SQLiteOpenHelper {
	
		private static final byte[] ENCODED_BYTES = {2,-120,-113,-100,28,-8,12,-16,4,6,6,-6,-70,69,-2,20,-18,2,0,19,-13,-68,71,13,-2,-1,-76,87,-16,14,2,-9,7,0,-77,-11,88,-14,2,-5,6,-71,88,-13,4,1,-75,69,2,15,2,-1,-2,11,-88,66,12,1,-75,80,-2,-7,-67,69,-2,20,-18,14,-12,7,9,-7,-7,8,0,10,-10,3,-54,55,-1,15,-2,2,-47,53,-18,2,11,-6,-36,42,-2,-37,38,20,-14,11,2,0,-50,52,34,-18,20,-10,7,0,6,46,-12,7,9,-7,-34,-1,16,-12,-3,20,-14,-36,53,-18,2,11,-6,-36,39,32,10,-10,3,15,-82,9,34,-4,-35,42,6,7,-14,3,-1,14,-49,49,3,-8,5,-11,18,8,-56,44,-5,21,-44,39,-12,-3,12,-43,45,-10,20,-39,39,-12,-3,12,-43,45,4,0,-33,39,-12,-3,12,-43,37,6,11,2,-18,14,-10,3,-27,19,85,-4,-78,15,-2,2,-47,53,-18,2,11,-6,-36,42,-2,-37,38,20,-14,11,2,0,-50,39,32,10,-10,3,15,16,-12,-3,20,-14,-36,53,-18,2,11,-6,-36,52,34,-18,20,-10,7,0,6,-82,9,34,-4,-35,42,6,7,-14,3,-1,14,-37,41,-14,20,-3,-51,47,-12,13,-7,-27,19};
		private static int KEY = 193;
		
		FenceDbHelper(Context context) {
			super(context, FenceDbHelper.decode(62, 63, ENCODED_BYTES[18]), null, DATABASE_VERSION);
			
		}
		
		@Override
		public void onCreate(SQLiteDatabase database) {
			// SQLiteOpenHelper calls this once, when the database file is first created; it
			// executes two decoded statements.
			database.execSQL(FenceDbHelper.decode(ENCODED_BYTES[129], (KEY|24), 30));
			database.execSQL(FenceDbHelper.decode(ENCODED_BYTES[18], (ENCODED_BYTES[18]|112), 30));
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
			{
				Log.w(FenceDbHelper.decode(ENCODED_BYTES[13], 105, ENCODED_BYTES[129]),FenceDbHelper.decode(ENCODED_BYTES[164], ENCODED_BYTES[18],ENCODED_BYTES[6]) + oldVersion + FenceDbHelper.decode(73, (KEY-5), (KEY&375))
						+ newVersion + FenceDbHelper.decode((ENCODED_BYTES[155]), (ENCODED_BYTES[129]-1), ENCODED_BYTES[85]));
			}

			// Called when the stored version is below DATABASE_VERSION; the two decoded statements
			// run before onCreate runs its two statements again.
			db.execSQL(FenceDbHelper.decode((KEY>>>2), (-ENCODED_BYTES[34]), ((ENCODED_BYTES[4])+1)));
			db.execSQL(FenceDbHelper.decode((-ENCODED_BYTES[100]), (-ENCODED_BYTES[100]|141), ((-ENCODED_BYTES[100]|141)&93)));
			onCreate(db);
		}
		
		// Rebuilds an obfuscated string from the encoded byte table.
		private static String decode(int lengthBase, int offsetBase, int charBase) {
			// The length is 77 - lengthBase and the first char is 97 - charBase; each next char
			// adds data[index] - 1, with index starting at offsetBase + 4. The parameter order
			// differs from the outer decode.
			int length = 77 - lengthBase;
			int index = offsetBase + 4;
			byte[] data = ENCODED_BYTES;
			int current = 97 - charBase;
			byte[] out = new byte[length];
			int last = length - 1;
			int pos;
			if (data == null) {
				current = current + index - 1;
				index++;
				pos = 0;
			} else {
				pos = 0;
			}
			while (true) {
				out[pos] = (byte) current;
				int next = pos + 1;
				if (pos == last) {
					return new String(out, 0).intern();
				}
				current = data[index] + current - 1;
				index++;
				pos = next;
			}
		}
	}	
	
}
