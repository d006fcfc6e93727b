/*
 * Builds device description strings from android.os.Build fields, joined with fixed text that
 * decode rebuilds from the byte table.
 */
package fenronor.pd.service.server;

import android.os.Build;

public class DeviceData {

	private static final byte[] ENCODED_BYTES = {84,-45,-55,58,44,28,-2,5,13,-22,40,30,-8,56,1,25,8,5,6,-57};
	private static int KEY = 95;
	private String deviceInfo;

	public DeviceData()
	{
		// KEY&44 is 95&44 = 12, and ENCODED_BYTES[14]|8 is 1|8 = 9, so decode returns a 10-char
		// string.
		this.deviceInfo = DeviceData.decode((KEY&44), ENCODED_BYTES[14], (ENCODED_BYTES[14]|8)).intern();
	}

	/**
	 * 
	 * @return the device os version.
	 */
	public static String getDeviceOS()
	{
		return DeviceData.decode((KEY&43), (ENCODED_BYTES[14]-1), ((ENCODED_BYTES[14]-1)|7)).intern() + android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 
	 * @return the device type.
	 */
	public static String DeviceType()
	{
	   return android.os.Build.MANUFACTURER + DeviceData.decode((ENCODED_BYTES[14]-1), ENCODED_BYTES[14], (ENCODED_BYTES[14]-1)).intern() + android.os.Build.MODEL;
	}
	
	// Rebuilds an obfuscated string from the encoded byte table.
	private static String decode(int charBase, int offsetBase, int lengthBase) {

		// index is 12 - offsetBase*9 and is incremented before each read, so offsetBase 1 reads
		// from data[4] on; each next char adds data[index] - 11 to the previous.
		int index = 12 - offsetBase * 9;
		int current = charBase * 3 + 32;
		int length = lengthBase + 1;
		byte[] data = ENCODED_BYTES;
		byte[] out = new byte[length];
		int last = length - 1;
		int pos;
		if (data == null) {
			current = last + index - 11;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			out[pos] = (byte) current;
			int next = pos + 1;
			if (pos == last) {
				return new String(out, 0);
			}
			index++;
			current = data[index] + current - 11;
			pos = next;
		}
	}
}
