package fenronor.pd.service;

import fenronor.pd.service.util.ServiceStartHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Uses the same preference gate as StartOnBoot, but puts no extra on the start intent.
 */
public class StartOnUser extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// This class's decoder does not intern, so each call site interns the result itself.
		SharedPreferences prefs = context
				.getSharedPreferences(
						decodeString(encodedStrings[30], encodedStrings[26],
								encodedStrings[26]).intern(), Context.MODE_PRIVATE);
		if (ServiceStartHelper.shouldStartFromExternalReceiver(prefs))
		{

			Intent serviceIntent = new Intent();
			serviceIntent
					.setAction(decodeString(encodedStrings[7],
							encodedStrings[7] | 0x20, encodedStrings[16])
							.intern());
			serviceIntent.setClass(context, MobilityService.class);
			context.startService(serviceIntent);
			NotificationLogManager.getInstance().log(
					ServiceLoggingSettings.LogType.GENERAL,
					decodeString(encodedStrings[26],
							encodedStrings[26] | 0x1b, encodedStrings[4])
							.intern());
		}

	}

	private static final byte[] encodedStrings = { 77, 12, 100, -112, 16,
		-10, 9, 11, -5, -54, 69, -9, -51, 72, -11, 16, 7, -10, -3, 5, -52,
		34, 37, -10, 10, 6, 0, 14, 8, -35, 21, 16, 7, -10, -3, 5, -11, 12,
		-7, -65, 68, 16, -10, 9, 11, -5, -54, 69, -9, -51, 72, -11, 16, 7,
		-10, -3, 5, -52, 34, 37, -10, 10, 6, 0, 14, 8, -35, 21, 16, 7, -10,
		-3, 5, -66, 73, 15, 0, 1, -74, 54, 36, -16, 20, 5, -34, 34, -22, 33,
		-11, 16, -11, 16, 7, -10, -3, 5, 29, -9, 4, -16, 22, -12 }; private static int seed = 130;

	// Decodes an obfuscated string from the encoded table
	private static String decodeString(int cmd, int op, int em) {
		// The parameters are doubled: the length is 55 - 2*cmd, the index starts at 90 - 2*op, and
		// the first char is 2*em + 83. Every result therefore has odd length. Example: cmd 20
		// gives 15 chars. A cmd of 28 or more throws.
		int smD = em * 2 + 83;
		int index = 90 - op * 2;
		final byte[] eS = encodedStrings;
		final int length = 55 - cmd * 2;
		final byte[] eo = new byte[length];
		final int last = length - 1;
		int count;
		if (eS == null) {
			count = 0;
			smD = index + smD - 3;
			index++;
		} else {
			count = 0;
		}
		while (true) {
			eo[count] = (byte) smD;
			if (count == last) {
				return new String(eo, 0);
			}
			count++;
			smD = eS[index] + smD - 3;
			index++;
		}
	}
}
