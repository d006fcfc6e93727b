package fenronor.pd.service.util;

import java.util.Base64;

/**
 * Base64 text of a byte array.
 */
public class Base64Coder {

	public static String encodeToString(byte[] data, boolean lineBreaks) {
		return lineBreaks ? Base64.getMimeEncoder().encodeToString(data) : Base64.getEncoder().encodeToString(data);
	}
}
