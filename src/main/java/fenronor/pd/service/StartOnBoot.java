package fenronor.pd.service;

import fenronor.pd.service.util.ServiceStartHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts the service after a broadcast, but only when ServiceStartHelper allows it for the stored
 * preferences.
 */
public class StartOnBoot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(decodeString(92, encodedStrings[87] -1  , encodedStrings[89] +1), Context.MODE_PRIVATE);
		if (ServiceStartHelper.shouldStartFromExternalReceiver(prefs))
		{  
			Intent serviceIntent = new Intent();
			serviceIntent.setAction(decodeString(encodedStrings[26], encodedStrings[26] | 0x13, -encodedStrings[106]));
			serviceIntent.setClass(context, MobilityService.class);
			serviceIntent.putExtra(decodeString(89, encodedStrings[3], encodedStrings[12]), decodeString(32, encodedStrings[26], encodedStrings[12]));
			context.startService(serviceIntent);
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(encodedStrings[29], -encodedStrings[36] , encodedStrings[26]));

		} 

	}

	private static final byte[] encodedStrings = { 94, -39, 59, 50, -16, 10, -9,
		-11, 5, 54, -69, 9, 51, -72, 11, -16, -7, 10, 3, -5, 52, -34, -37,
		10, -10, -6, 0, -14, -8, 35, -21, -16, -7, 10, 3, -5, -1, -6, 13,
		11, -12, 7, 65, -68, -16, 10, -9, -11, 5, 54, -69, 9, 51, -72, 11,
		-16, -7, 10, 3, -5, 52, -34, -37, 10, -10, -6, 0, -14, -8, 35, -21,
		-16, -7, 10, 3, -5, 66, -73, -15, 0, -1, 74, -54, -36, 16, -20, -5,
		34, -34, 41, -48, -3, -8, -48, -3, -8, 11, -16, -7, 10, 3, -5, -29,
		9, -4, 16, -22, 12 };

	private static int seed = 79;

	// Decodes an obfuscated string from the encoded table
	private static String decodeString(int cmd, int op, int em) {
		final byte[] eS = encodedStrings;
		// Builds 55 - em chars. The first is 116 - op, and each next adds -eS[pos] - 3, with pos
		// starting at cmd + 4. An em of 55 or more throws.
		final int length = 55 - em;
		final int index = cmd + 4;
		int smD = 116 - op;
		final byte[] eo = new byte[length];
		int count;
		int pos;
		if (eS == null) {
			count = 0;
			pos = index;
			pos++;
			smD = -index + smD - 3;
		} else {
			count = 0;
			pos = index;
		}
		while (true) {
			eo[count] = (byte) smD;
			if (++count == length) {
				return new String(eo, 0).intern();
			}
			final byte b = eS[pos];
			pos++;
			smD = -b + smD - 3;
		}
	}
}
