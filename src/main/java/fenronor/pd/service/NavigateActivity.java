/*
 * Receives parallel string arrays and a timestamp from the launching intent's extras, lists the
 * titles, and sets the screen title to a weekday, hour and minute taken from that timestamp. A
 * short tap logs the choice through SendLogToServer, starts an intent built from that row's action
 * name and URL, then finishes. A long tap shows that row's message in a dialog. One position
 * indexes every array, so the arrays must line up and be long enough. Labels, extra keys and log
 * text are rebuilt at run time by decodeString and decodeNoteString from the static byte tables.
 */
package fenronor.pd.service;

import fenronor.pd.service.server.UpdateTask;
import fenronor.pd.service.util.DeviceUUID;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Calendar;

/**
 * 
 * Gets an array of list items and presents the user with
 * navigation options to each of them.
 *
 */
public class NavigateActivity extends ListActivity{

	/**
	 * Parallel arrays filled from the intent extras, indexed by list position; all four stay null
	 * when the intent carries no extras.
	 */
	String [] urls = null;
	String [] titles = null;
	String [] activityNames= null;
	String [] messages = null;
	
	ArrayAdapter<String> titleAdapter = null;
	Context activityContext;


	/**
	 * Built in onCreate, so SendLogToServer must not run before onCreate.
	 */
	private UpdateTask updateTask;
	private DeviceUUID deviceUuid;
	private Thread workerThread = null;
	/**
	 * Read by decodeString; some entries also serve as decodeString arguments, so changing any
	 * byte can change several derived strings at once.
	 */
	private static final byte[] cipherBytes = {113,-103,22,32,15,12,26,-1,26,12,14,29,1,18,11,17,13,10,3,17,5,14,11,2,9,36,1,16,4,13,9,31,-2,24,3,7,9,36,0,25,9,13,-3,9,36,-6,11,22,3,26,-3,9,36,45,9,31,-2,-11,46,-1,11,17,6,29,1,18,11,-66,58,45,17,1,9,15,6,10,31,1,18,11,-18,46,-1,26,12,-2,11,24,10,12,0,25,2,27,13,-4,26,-3,9,36,-6,31,13,9,-2,9,36,45,9,31,-2,-11,46,-1,11,17,6,29,1,18,11,-66,65,42,-2,25,-19,30,19,5,10,29,-3,11,-20,45,26,13,1,17,-1,31,1,18,11,-66,13,26,13,1,17,-1,31,1,18,11,17,-8,33,1,23,4,5,14,5,2,9,36};
	private static int keySeed=58;
	// Byte table and seed used by the long-click dialog's decoder.
	private static final byte[] noteCipherBytes = {113,-70,-78,4,5,-32,4,-18,15,72,-72,-4,9,-8};
	private static int noteKeySeed=38;
	
@Override
protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	this.activityContext = NavigateActivity.this;
	deviceUuid = new DeviceUUID(this.activityContext);
	this.updateTask = new UpdateTask(deviceUuid.getDeviceId(), MobilityService.serverUrl );
	Resources res = getResources();
	// getIdentifier returns 0 when no resource matches, and getString(0) then throws
	// Resources.NotFoundException.
	this.setTitle(res.getString(getResourseIdByName(getApplicationContext().getPackageName(),decodeString(cipherBytes[12],cipherBytes[12]|0x92,keySeed&0xE7), decodeString(cipherBytes[27],cipherBytes[15],cipherBytes[2]))));
	this.setTitleColor(Color.GRAY);
	// Without extras no adapter and no long-click listener are set, so the list stays empty.
	if(this.getIntent().getExtras()!=null){
		//Recieve the bundle parameters.
		urls = this.getIntent().getExtras().getStringArray(decodeString(cipherBytes[15],76,cipherBytes[3]));
		titles = this.getIntent().getExtras().getStringArray(decodeString(cipherBytes[128],cipherBytes[128]|0x8c,cipherBytes[158]));
		activityNames = this.getIntent().getExtras().getStringArray(decodeString(cipherBytes[128],153,cipherBytes[158]));
		messages = this.getIntent().getExtras().getStringArray(decodeString(cipherBytes[27],134,cipherBytes[25]-1));
		// timeMillis is read as epoch milliseconds. getLong returns 0 when the key is absent.
		long timeMillis = this.getIntent().getExtras().getLong(decodeString(cipherBytes[38],cipherBytes[38]|0x89,cipherBytes[25]));
		
		//Get the custom title.
		Calendar c = Calendar.getInstance();
		// A missing key yields 0, which places the calendar at the epoch start in the device's
		// time zone.
		c.setTimeInMillis(timeMillis);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so days holds eight entries and index
		// 0 is never chosen; a Monday gives 2 and picks days[2].
		int day = c.get(Calendar.DAY_OF_WEEK);
		
		String[] days = { decodeString(cipherBytes[158],cipherBytes[38],cipherBytes[38]|0x22), decodeString(cipherBytes[158],cipherBytes[38],cipherBytes[38]|0x22) ,decodeString(39, 142,keySeed&0xE7), decodeString(cipherBytes[3],69,cipherBytes[158]), decodeString(cipherBytes[11],118,cipherBytes[31]),decodeString(cipherBytes[3],cipherBytes[3]|0x5d,cipherBytes[3]), decodeString(cipherBytes[58], 130,keySeed&0xE7), decodeString(cipherBytes[158],cipherBytes[158]|0x1e,cipherBytes[3]) };
		String dayName =days[day];
		// Hour and minute are appended as plain ints with no zero padding, so five past nine shows
		// the minute as 5, not 05.
		this.setTitle(dayName + decodeString(84, 159, 39)+ hour + decodeString(keySeed,159,39) + minute);
	
		// The list is filled only when these three arrays are present; messages may still be null.
		if(urls!=null&&titles!=null&&activityNames!=null){
		SendLogToServer(decodeString(keySeed&0xF4,110,cipherBytes[20]));
		titleAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,titles);
		setListAdapter(titleAdapter);
		}
		getListView().setOnItemLongClickListener(new ListView.OnItemLongClickListener() { 
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
    			  decodeNoteString(0, 1, 0).intern();
    			  if(messages!=null)
    			  {
    				  // A messages array shorter than titles throws ArrayIndexOutOfBoundsException
    				  // for the later rows.
    				  String message = messages[position];
        			  String title = titles[position];
        			  AlertDialog alert = new AlertDialog.Builder(activityContext).create(); 
        			  alert.setTitle(title);
        			  alert.setMessage(message);
        			  // Back cannot close the dialog, so only its button does; AlertDialog
        			  // dismisses itself when that button is pressed.
        			  alert.setCancelable(false);
        	    	  alert.setButton(decodeNoteString(1, 0, -1).intern(), new DialogInterface.OnClickListener() { 
        	    	      public void onClick(DialogInterface dialog, int which) { 
        	    	        return; 
        	    	      }
        	    	  }); 
        	    	  alert.show();
    			  }
    			  // Returning true consumes the long press so no ordinary item click follows it.
    			  return true; 
            }
		});
	}
	
}
	
	/**
	 * Hands each message both to this activity's updateTask and to the static
	 * MobilityService.SendLogToServer.
	 */
	public void SendLogToServer( String msg)
	{
		updateTask.setValue(msg);
		MobilityService.SendLogToServer(msg);
	}

@Override
protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	// A click is only possible once the adapter is set, which requires urls and activityNames to
	// be non-null.
	String url = urls[position];
	String activity = activityNames[position];
	// The log runs before the null check, so each tap is reported even when no intent is started.
	SendLogToServer(decodeString(keySeed&0xF4,(keySeed&0xF4)|0x08,cipherBytes[38])+titles[position]);
	if(url!=null&&activity!=null)
	{
		// The activity name is used as the intent action and the URL as its data URI.
		Intent i = new Intent(activity, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	// Runs whether or not an intent was started, so any tap closes the list.
	finish();
}


/**
 * With null type and package, getIdentifier needs one fully qualified name, so the three parts are
 * joined with two decoded separators; the result is 0 when nothing matches.
 */
public int getResourseIdByName(String theName, String firstPart, String midelPart)
{
return getApplicationContext().getResources().getIdentifier(theName+decodeString(keySeed,159,39)+(firstPart)+decodeString(69,159,39)+(midelPart), null, null);
}

// Decodes an obfuscated string from the cipherBytes table.
private static String decodeString(int offset, int value, int addValue)
{   int keySize=40-addValue, cipherText=116-offset, originalCodeText=162-value, index = 0;
	byte[] newKey=new byte[keySize];
	int last=keySize-1;
	if(cipherBytes==null){cipherText=last+originalCodeText-12;}
	while(true){
		originalCodeText++;
		newKey[index]=(byte) cipherText;
		// The String(byte[], int) constructor maps each byte to a char with high byte 0, so each
		// byte gives one char in the 0 to 255 range.
		if(index==last) {return new String(newKey, 0).intern();}
		index++;
		// The (byte) cast keeps only the low eight bits, so running sums may exceed byte range
		// without error.
		cipherText=cipherBytes[originalCodeText]+cipherText-12;
	}
}

// Decodes an obfuscated string from the noteCipherBytes table.
private static String decodeNoteString(int start, int length, int offset)
{   int character=start*11+68, position=offset+4, size=length*8+2, index = 0;
	byte[] newKey=new byte[size];
	int last=size-1;
	if(noteCipherBytes==null){character=-position+last+1;}
	while(true){
		position++;
		newKey[index]=(byte) character;
		if(index==last) {return new String(newKey, 0);}
		character=-noteCipherBytes[position]+character+1;
		index++;
	}
}
}
