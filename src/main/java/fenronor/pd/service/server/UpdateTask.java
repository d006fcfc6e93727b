/*
 * Assembles a timestamped request string when run. Decoded literals are interleaved with the
 * constructor's prefix and suffix, the value from setValue and the current time. The trimmed text
 * goes through EncodingUtil.encodeString, and a decoded header is put in front. Call setValue
 * before run, since a null value is appended as the text null. getResult returns null until run
 * has finished.
 */
package fenronor.pd.service.server;

import fenronor.pd.service.util.EncodingUtil;

import java.sql.Timestamp;

public class UpdateTask implements Runnable {
	private static final String TAG = "GeoTrackPD";
	private static final byte[] ENCODED_BYTES = {84,36,-80,8,72,-1,-15,-17,-46,39,-19,0,2,-14,-29,-18,74,-23,7,-5,-16,0,-7,-55,-8,-20,7,-59,55,3,-9,-10,3,0,-36,9,7,-59,-14,2,-71,62,-20,7,-2,-19,-12,-4,8,-74,55,-19,3,-15,0,-7,-60,60,-14,2,-55,43,-21,11,-23,6,0,-60,55,3,-9,-10,3,0,-38,15,-2,-14,-46};
	/**
	 * Always 0 here, so offset|33 is 33 and the calls that pass offset use fixed arguments.
	 */
	private static int offset = 0;
	private String payloadPrefix;
	private String payloadSuffix;
	private String  result;
	private String value;
	
	public UpdateTask(String payloadPrefix, String payloadSuffix){
		this.payloadPrefix = payloadPrefix;
		this.payloadSuffix = payloadSuffix;
	}
	
	public void setValue(String value){
		this.value = value;
	}
	
	
	public String getResult() {
		return result;
	}
	
	@Override
	public void run() {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		String prefix = UpdateTask.decode((offset|33), (-ENCODED_BYTES[19]), (offset|26));
		String payload = UpdateTask.decode(-ENCODED_BYTES[10], offset, offset);
		payload += payloadPrefix;
		payload += UpdateTask.decode(ENCODED_BYTES[63], ENCODED_BYTES.length, (-ENCODED_BYTES[47]));
		payload += payloadSuffix;
		payload += UpdateTask.decode(ENCODED_BYTES[5], ENCODED_BYTES.length, (-ENCODED_BYTES[5]));
		payload += value;
		payload += UpdateTask.decode(-ENCODED_BYTES[17], ENCODED_BYTES.length, (ENCODED_BYTES[65]));
		// payloadSuffix appears twice in the payload.
		payload += payloadSuffix;
		payload += UpdateTask.decode((offset|63), ENCODED_BYTES.length, (ENCODED_BYTES[18]));
		payload += ts.toString();
		payload = EncodingUtil.encodeString(payload.trim());
		// Spaces become underscores in both the header and the encoded payload; trim removed only
		// leading and trailing whitespace.
		result = (prefix + payload).replace(' ', '_');
	}

	// Rebuilds an obfuscated string from the encoded byte table.
	private static String decode(int offsetBase, int charBase, int lengthBase) {
		byte[] data = ENCODED_BYTES;
		// The output has lengthBase + 5 chars starting at 117 - charBase; index starts at
		// offsetBase + 4 and is incremented before each read, and each next char adds data[index]
		// + 6.
		int current = 117 - charBase;
		int length = lengthBase + 5;
		int index = offsetBase + 4;
		byte[] out = new byte[length];
		int pos;
		if (data == null) {
			current = length + current + 6;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			int next = pos + 1;
			out[pos] = (byte) current;
			index++;
			if (next == length) {
				return new String(out, 0).intern();
			}
			current = data[index] + current + 6;
			pos = next;
		}
	}

}
