package fenronor.pd.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Shows a two-button dialog on launch. The first button adds a launcher shortcut, starts the
 * service and logs. Both buttons close the activity.
 */
public class StartActivity extends Activity {
    public static final String TERMS_OF_USE = "By clicking on \"Accept\" you confirm that: \n\n1.\tYou will recieve a FindMyCar icon on your homepage. pressing it will allow you to always find your parked car...";
 
	/**
	 * Builds a fully qualified resource name from the three parts. Type and package are passed as
	 * null, so the name itself must carry them. Returns 0 when no such resource exists.
	 */
	public int getResourseIdByName(String packageName, String className, String name) {
		Context context = getApplicationContext();
	    Resources res = context.getResources();
	    // This always uses the activity's decodeString and table, even when called from inside the
	    // listener.
	    String resourceName = packageName + decodeString(-encodedStrings[32], -encodedStrings[13], 158) +  className + decodeString(-encodedStrings[32], encodedStrings[15], encodedStrings[15] | 0x9e) +  name;
	    return res.getIdentifier(resourceName, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog alertDialog = new AlertDialog.Builder(this)
    	.create();

		alertDialog.setTitle(decodeString(-encodedStrings[32], -encodedStrings[4], 142));
		alertDialog.setMessage(decodeString(encodedStrings[113], -encodedStrings[58], encodedStrings[15]));
		// These arguments are evaluated outside the listener, so seed is the activity's 149 here:
		// em = 153 gives a 6-character label.
		alertDialog.setButton(decodeString(173, encodedStrings[81] + 1, seed + 4), new 
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						// Inside this listener, encodedStrings, seed and decodeString refer to the
						// listener's own members, which shadow the activity's. Moving a call in or
						// out of the listener changes the decoded text.
						Intent shortcutintent = new Intent(decodeString(177, encodedStrings[265], encodedStrings[265] | 0x10));
						ApplicationInfo applicationInfo = getApplicationInfo();
						shortcutintent.putExtra(decodeString(56, encodedStrings[195], encodedStrings[195] + 4), decodeString(318, 46, encodedStrings[26]));
						shortcutintent.putExtra(decodeString(89, encodedStrings[327], encodedStrings[131]), false);
						ComponentName comp = new ComponentName(applicationInfo.packageName, NavigateToCar.class.getName());
						
						shortcutintent.putExtra(decodeString(seed | 0x44, encodedStrings[30], 27), new Intent(decodeString(encodedStrings[131] + 1, encodedStrings[131] + 1, encodedStrings[131] - 3)).setComponent(comp));
						Context context = getApplicationContext();
						// getResourseIdByName is not shadowed, so its name parts are decoded with
						// the activity's table.
						int iconId = getResourseIdByName(getApplicationContext().getPackageName(),  decodeString(seed | 0x67, (seed | 0x67) & 0x31, encodedStrings[131]), decodeString(139, encodedStrings[327], encodedStrings[327] & 0xe8));
						// An absent icon (0) would throw: the shortcut then takes the system's location icon.
						Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, iconId != 0 ? iconId : android.R.drawable.ic_menu_mylocation);
						shortcutintent.putExtra(decodeString(97, encodedStrings[27], 27), iconResource);
						// The shortcut broadcast goes out before the service starts and before the
						// activity finishes.
						sendBroadcast(shortcutintent);

						Intent serviceIntent = new Intent(decodeString(encodedStrings[77], encodedStrings[171], encodedStrings[171] + 3));
						serviceIntent.setClass(getApplicationContext(), MobilityService.class);
						startService(serviceIntent);

						
						NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(262, encodedStrings[26], encodedStrings[265]));
						
						// Finishing here means one acceptance runs the setup once.
						finish();
					}

					private static final byte[] encodedStrings = { 43,
							-37, -80, -8, 16, -10, 9, 11, -5, -54, 69, -9,
							-51, 72, -11, 16, 7, -10, -3, 5, -52, 34, 37,
							-10, 10, 6, 0, 14, 8, -35, 21, 16, 7, -10,
							-3, 5, 16, -7, 17, 0, -3, -2, -51, 62, 8, 9,
							-12, 12, 9, -67, 54, 5, 20, -8, 9, 2, -61,
							34, -9, 11, 8, 16, -7, 17, 0, -3, -2, -51,
							62, 8, 9, -12, 12, 9, -67, 58, 22, -1, 1,
							-14, -48, 72, -8, 10, 6, 5, -14, 21, 2, -67,
							35, -10, 15, -5, 20, -2, -1, 0, -3, 1, 22,
							-12, 16, -7, 17, 0, -3, -2, -51, 62, 8, 9,
							-12, 12, 9, -67, 58, 22, -1, 1, -14, -48, 72,
							-8, 10, 6, 5, -14, 21, 2, -67, 30, -3, 15, 2,
							20, -10, -10, 17, -1, 9, 0, -12, 5, 6, 8, -7,
							12, 15, -19, 1, 20, 16, -10, 9, 11, -5, -54,
							69, -9, -51, 72, -11, 16, 7, -10, -3, 5, -52,
							35, 22, 24, -10, 1, -3, 22, -12, -14, 30, -41,
							33, 20, 15, 1, -60, 54, 16, -7, 17, 0, -3,
							-2, -51, 65, -8, 23, -4, -8, 8, 0, 16, -65,
							54, 5, 20, -8, 9, 2, -61, 30, 8, 8, 4, -16,
							14, 3, 22, -9, -8, 10, 6, 5, -14, 21, 2, 16,
							-7, 17, 0, -3, -2, -51, 62, 8, 9, -12, 12, 9,
							-67, 58, 22, -1, 1, -14, -48, 72, -8, 10, 6,
							5, -14, 21, 2, -67, 30, 8, 9, -12, 12, 9, 17,
							-14, 25, -19, 4, 13, -4, 21, 12, -7, -65, 68,
							16, -10, 9, 11, -5, -54, 69, -9, -51, 72, -11,
							16, 7, -10, -3, 5, -52, 34, 37, -10, 10, 6, 0,
							14, 8, -35, 21, 16, 7, -10, -3, 5, -66, 73,
							15, 0, 1, -74, 86, 4, -16, 20, 5, -48, 37, 20,
							-8, 16, -10, 14, 8, 38, 8, -7, -65, 48, 47,
							-86, 38, 33, 20 };
					
					// Changing this changes every string whose arguments use it, e.g. seed - 5 =
					// 147 as cmd.
					private static int seed = 152;
					
					// Decodes an obfuscated string from the encoded table
					private static String decodeString(int cmd, int op, int em) {
						// Builds 57 - op chars. The first is em + 70, and each next adds eS[index]
						// - 3, with index starting at cmd + 5. Example: op 46 gives 11 chars. An
						// op of 57 or more throws.
						int index = cmd + 4;
						int length = 57 - op;
						int smD = em + 70;
						byte[] eS = encodedStrings;
						byte[] eo = new byte[length];
						int count;
						if (eS == null) {
							smD = length + smD - 3;
							count = 0;
						} else {
							count = 0;
						}
						while (true) {
							index++;
							int next = count + 1;
							// Only the low 8 bits of the running sum are kept, so the sum may
							// leave byte range without changing the result.
							eo[count] = (byte) smD;
							if (next == length) {
								// This constructor maps each byte to a char from 0 to 255.
								// Interning makes equal results share one instance.
								return new String(eo, 0).intern();
							}
							smD = eS[index] + smD - 3;
							count = next;
						}
					}
				});

		// Uses the activity's seed 149: em = 152 gives a 7-character label.
		alertDialog.setButton2(decodeString(178, seed & 0x7f , seed + 3), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				finish();
			}

			
		}); 

		alertDialog.show();
	}

	
	private static final byte[] encodedStrings = { 90, -38, 69, -77, -29, 6, -2,
		-9, -5, 14, 69, -33, -38, -11, 13, 0, -8, 8, -9, -6, -55, 89, -67,
		-9, 3, 6, -8, 2, -5, 7, 71, -79, 1, 78, -2, -31, -34, 0, -2, -11,
		-4, 82, 2, -89, 10, -6, 85, -67, -12, 1, 8, -3, -9, 5, 77, -84, 12,
		7, -19, 58, 26, 22, 0, -39, 3, 37, -80, -22, -6, 85, -87, 14, -3,
		0, 76, -82, 13, 2, -6, 4, -17, 17, 69, -65, 65, -38, -35, -5, 10,
		23, -44, 54, -30, -17, 82, -73, 6, -12, 1, 78, -79, 1, 78, -89, 10,
		-6, 3, 82, -72, -7, 2, 8, -11, 15, -6, 2, 55, 14, -80, -2, 13, -14,
		0, 10, -5, 7, 71, -73, -11, 84, -87, 14, -3, 0, 76, -65, -11, 0, -3,
		-8, 87, -89, 10, -6, 85, -84, 5, 79, -65, -11, -11, 22, -24, 6, 83,
		-70, -3, -5, 10, 68, -89, 10, -6, 3, 82, -80, 15, -17, 7, 6, 1, 68,
		-67, 2, -17, 68, 0, 0, -34, 0, -2, -11, -4, -33, 2, -9, 3, -5, 9 };
	
	/**
	 * Read only by the label arguments of the two setButton calls.
	 */
	private static int seed = 149;
	
	// Decodes an obfuscated string from the encoded table
	private static String decodeString(int cmd, int op, int em) {
		// Builds 159 - em chars. The first is op + 47, and each next subtracts eS[index], with
		// index starting at cmd + 5. Example: em 142 gives 17 chars. An em of 159 or more throws.
		byte[] eS = encodedStrings;
		int length = 159 - em;
		int index = cmd + 4;
		int smD = op + 47;
		byte[] eo = new byte[length];
		int last = length - 1;
		int count;
		if (eS == null) {
			smD = index + -smD;
			count = 0;
		} else {
			count = 0;
		}
		while (true) {
			eo[count] = (byte) smD;
			index++;
			int next = count + 1;
			if (count == last) {
				return new String(eo, 0).intern();
			}
			smD += -eS[index];
			count = next;
		}
	}

}
