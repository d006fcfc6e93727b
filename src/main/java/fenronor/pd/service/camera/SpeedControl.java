/*
 * Raises speed-camera alerts from position fixes. checkAlert asks the CamerasDataBase for an
 * alert. When the speed is over the limit at a camera that has not alerted in the last minute, it
 * shows a toast for that limit, plays an audio clip and sends a location log through
 * MobilityService. Toasts are throttled to one per four seconds. Audio playback goes through a
 * static MediaPlayer and flag, so all instances share one clip at a time. Resource names and log
 * text are built at run time by decodeString from a byte table.
 */
package fenronor.pd.service.camera;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SpeedControl {
	/**
	 * Alert kinds are distinct bits (1, 2, 4, 8), so they can be OR-ed into the single mask held
	 * by setAlerts; NO_ALERTS is the empty mask.
	 */
	public static final int NO_ALERTS = 0;
	public static final int AUDIO_ALERT_FLAG = 1;
	public static final int TTS_ALERT_FLAG = AUDIO_ALERT_FLAG << 1;
	public static final int VIBRATION_ALERT_FLAG = AUDIO_ALERT_FLAG << 2;
	public static final int VISUAL_ALERT_FLAG = AUDIO_ALERT_FLAG << 3;

	// Encoded string data, read by decodeString
	private static final byte[] lookupBytes = {33, -75, 101, 59, -19, 20, 11, -7, 2, 54, -5, -13, -2, -3, -41, 27, -13, -2, -3,
			-35, 28, 10, -53, -28, 42, 19, 17, -57, -5, -13, -2, -3, -7, 2, -4, 10, -10, 11, -19, -4, 0, 5, -5, -6, 1,
			-15, -9, 14, -19, 17, -7, 1, -18, -6, -3, -8, -12, 18, -5, -13, -2, -3, -3, -4, 10, -10, 11, -19, -4, -45,
			-6, -2, 70, -70, -6, -2, 45, -43, -8, -3, -8, -12, 18, -5, -13, -2, -3, -3, -4, 10, -10, 11, -19, -4, -45,
			-6, -2, 70, -70, -6, -2, 45, -44, -7, -5, -5, 14, -15, 16, 12, -19, 20, -24, -1, 8, -9, 15, 33, -3, -51, -3,
			-8, -12, 18, -5, -13, -2, -3, -3, -4, 10, -10, 11, -19, -4, -45, -6, -2, 70, -70, -6, -2, 45, -48, -3, -2,
			-7, 1, -1, 2, 3, -3, -8, -12, 18, -5, -13, -2, -3, -3, -4, 10, -10, 11, -19, -4, -45, -6, -2, 70, -70, -6,
			-2, 45, -48, -2, -3, -3, -8, -12, 18, -5, -13, -2, -3, -3, -4, 10, -10, 11, -19, -4, -45, -6, -2, 70, -70,
			-6, -2, 45, -40, -11, -3, -8, -12, 18, -5, -13, -2, -3, -3, -4, 10, -10, 11, -19, -4, -45, -6, -2, 70, -70,
			-6, -2, 45, -41, -10, -3, -8, -12, 18, -5, -13, -2, -3, -3, -4, 10, -10, 11, -19, -4, -45, -6, -2, 70, -70,
			-6, -2, 45, -42, -9};
	/**
	 * Not final, and it feeds some decodeString arguments through bit masks, so changing it
	 * changes the strings those calls build.
	 */
	private static int mask = 244;

	private Context context;
	private int alerts = NO_ALERTS;
	private CamerasDataBase database = null;
	/**
	 * Default suffix for the clip name in audioAlert(Context); setCameraName replaces it.
	 */
	private String cameraName = decodeString(lookupBytes[76], mask & 0x16f, lookupBytes[5] + 1);
	private long lastToastTime = 0;

	/**
	 * Static, so playback state is shared by every SpeedControl instance; an alert that arrives
	 * while a clip plays is dropped, not queued.
	 */
	private static boolean isAudioPlaying = false;
	private static MediaPlayer mediaPlayer = null;

	/**
	 * With lastAlertId, this keeps one camera from alerting twice within 60 seconds.
	 */
	private long lastAlertTime = 0;
	private int lastAlertId = -1;

	/**
	 * The database is built once from dataFile and reused by every check and update call.
	 */
	public SpeedControl(Context context, String dataFile) {
		this.context = context;
		database = new CamerasDataBase(this.context, dataFile);
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public void update() {
		database.update();
	}

	public int getAlerts() {
		return this.alerts;
	}

	public void setAlerts(int alerts) {
		this.alerts = alerts;
	}

	/**
	 * Speed is passed through unchanged; the distance rule lives entirely in CamerasDataBase.
	 */
	public boolean checkIfCameraNear(double latitude, double longitude, double speed) {

		return database.checkCamerasDistance(latitude, longitude, speed);
	}

	/**
	 * Runs on each fix. Alerting happens only when the database reports overLimit and the camera
	 * index differs from the last alerted one.
	 */
	public boolean checkAlert(Context context, double latitude, double longitude, int speed, int direction, boolean crazyDetected) {

		CamerasDataBase.Alert alert = database.checkCamerasForAlert(latitude, longitude, speed, direction, crazyDetected);

		// elapsedRealtime is monotonic. If camera 3 alerted at t=100000 ms, a fix at 150000 stays
		// suppressed, but at 170000 the id is cleared and camera 3 can alert again.
		if (lastAlertTime + 60000 < SystemClock.elapsedRealtime()) {
			lastAlertId  = -1;
		}

		if (alert.overLimit) {
			if ((alert.cameraIndex != lastAlertId)) {
				// The duration argument of 200 is not read; the toast always uses
				// Toast.LENGTH_LONG.
				showAlertToast(context, 200, alert.speedLimit);
				// Notify by music
				audioAlert(context);
				// Recorded only after an alert fires, so suppressed fixes do not extend the 60 s
				// window.
				lastAlertId = alert.cameraIndex;
				lastAlertTime = SystemClock.elapsedRealtime();
				// The log text is decoded prefixes joined with longitude, latitude and speed, in
				// that order.
				MobilityService.SendLogToServer(
						decodeString(-lookupBytes[112], lookupBytes[6], -lookupBytes[11]) + Double.toString(longitude)
								+ decodeString(lookupBytes[40], lookupBytes[40] | 0x70, 22) + Double.toString(latitude)
								+ decodeString(lookupBytes[40], lookupBytes[41], lookupBytes[5]) + Integer.toString(speed));
			}
		}

		// Returns overLimit even when the alert was suppressed, so callers see the over-limit
		// state on every fix.
		return alert.overLimit;
	}


	private void showAlertToast(Context context, int duration, double speedLimit) {

		// Drops the toast if one was shown under 4000 ms ago. This is separate from the per-camera
		// rule, so a second camera within four seconds gets no toast.
		if (lastToastTime + 4000 > SystemClock.elapsedRealtime()) {
			return;
		}

		lastToastTime = SystemClock.elapsedRealtime();
		Toast toast = new Toast(context);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		ImageView image = new ImageView(context);

		// Exact double comparison picks a sign image for limits 50 to 110 in steps of 10. Any
		// other value, such as 55 or 120, falls to the else branch. Every branch looks up the same
		// resource type and differs only in the name.
		if (speedLimit == 50) {
			image.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(-lookupBytes[14], -lookupBytes[14] | 0x40, lookupBytes[25]), decodeString(-lookupBytes[22], -lookupBytes[1], lookupBytes[44])));
		} else if (speedLimit == 60) {
			image.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(-lookupBytes[14], -lookupBytes[14] | 0x40, lookupBytes[25]), decodeString(-lookupBytes[22], -lookupBytes[22] - 3, lookupBytes[44])));
		} else if (speedLimit == 70) {
			image.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(-lookupBytes[14], -lookupBytes[14] | 0x40, lookupBytes[25]), decodeString(-lookupBytes[22], 223, lookupBytes[44])));
		} else if (speedLimit == 80) {
			image.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(-lookupBytes[14], -lookupBytes[14] | 0x40, lookupBytes[25]), decodeString(-lookupBytes[22], 198, lookupBytes[44])));
		} else if (speedLimit == 90) {
			image.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(-lookupBytes[14], -lookupBytes[14] | 0x40, lookupBytes[25]), decodeString(-lookupBytes[22], 173, lookupBytes[44])));
		} else if (speedLimit == 100) {
			image.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(-lookupBytes[14], -lookupBytes[14] | 0x40, lookupBytes[25]), decodeString(-lookupBytes[22], mask & 0x17f, lookupBytes[40])));
		} else if (speedLimit == 110) {
			image.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(-lookupBytes[14], -lookupBytes[14] | 0x40, lookupBytes[25]), decodeString(-lookupBytes[22], 147, lookupBytes[40])));
		} else {
			image.setImageResource(MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(-lookupBytes[14], -lookupBytes[14] | 0x40, lookupBytes[25]), decodeString(56, -lookupBytes[112], -lookupBytes[46])));
		}

		// The animation is found by name the same way as the image and attached before the view
		// goes into the toast.
		Animation animation =
				AnimationUtils.loadAnimation(context, MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(38, lookupBytes[8], lookupBytes[8] | 0x15), decodeString(-lookupBytes[77], 142, lookupBytes[5] + 1)));

		image.setAnimation(animation);

		ll.addView(image);

		// A custom view replaces the default toast text.
		toast.setView(ll);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Plays the clip named by a decoded prefix plus cameraName. MediaPlayer.create returns null
	 * when the resource cannot be prepared; then nothing plays and the flag stays false. Any
	 * exception is swallowed, so a failed alert never reaches checkAlert.
	 */
	public void audioAlert(Context context) {

		if (mediaPlayer != null && isAudioPlaying) {
			return;
		}
		try {
			mediaPlayer =
					MediaPlayer.create(
							context,
							MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(lookupBytes[9] + 1, lookupBytes[40], -lookupBytes[112]), decodeString(56, -lookupBytes[143], -lookupBytes[112]) + cameraName));

			if (mediaPlayer != null) {
				mediaPlayer.setScreenOnWhilePlaying(true);
				// The flag is set before start, so a call that arrives during playback returns at
				// the early check.
				isAudioPlaying = true;
				// On completion the flag is cleared and the player held in the static field is
				// released, which lets the next alert create a fresh one.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						isAudioPlaying = false;
						mediaPlayer.release();
					}
				});
				mediaPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same flow as audioAlert(Context), but the caller supplies the clip-name suffix instead of
	 * cameraName.
	 */
	public void audioAlert(Context context, String file) {

		if (mediaPlayer != null && isAudioPlaying) {
			return;
		}
		try {
			mediaPlayer =
					MediaPlayer.create(
							context,
							MobilityService.getResourseIdByName(context.getApplicationContext().getPackageName(), decodeString(lookupBytes[9] + 1, lookupBytes[40], -lookupBytes[112]), decodeString(56, -lookupBytes[143], -lookupBytes[112]) + file));

			if (mediaPlayer != null) {
				mediaPlayer.setScreenOnWhilePlaying(true);
				isAudioPlaying = true;
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						isAudioPlaying = false;
						mediaPlayer.release();
					}
				});
				mediaPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Releases the player only while a clip is flagged as playing, and clears the flag so a later
	 * audioAlert can start.
	 */
	public void audioAlertStop(Context context) {

		if (mediaPlayer != null && isAudioPlaying) {
			isAudioPlaying = false;
			mediaPlayer.release();
		}
	}

	private void vibrate(Context context, long time) {
		// The system service name is built by decodeString, and time is in milliseconds.
		Vibrator v = (Vibrator) context.getSystemService(decodeString(lookupBytes[3], -lookupBytes[14], lookupBytes[25]));
		v.vibrate(time);
	}

	private void reset() {
	}

	// Builds a string from lookupBytes: each char is the previous one plus the next table byte plus 2
	private static String decodeString(int seed0, int seed1, int seed2) {
		byte[] bytes = lookupBytes;
		// The table is read from index seed1 + 4, the output has 27 - seed2 characters, and the
		// first character is seed0 + 59; for example, seed2 = 7 gives 20 characters.
		int index = seed1 + 4;
		int length = 27 - seed2;
		int value = seed0 + 59;
		byte[] buf = new byte[length];
		int last = length - 1;
		int i;
		if (bytes == null) {
			i = 0;
			value = index + last + 2;
			index++;
		} else {
			i = 0;
		}
		while (true) {
			// Each value is truncated to one byte; the loop reads length - 1 table entries, so the
			// start index plus that count must stay inside the table.
			buf[i] = (byte) value;
			if (i == last) {
				// String(byte[], int hibyte) puts each byte in the low 8 bits with a zero high
				// byte. intern makes repeated calls return one shared instance.
				return new String(buf, 0).intern();
			}
			i++;
			value = bytes[index] + value + 2;
			index++;
		}
	}
}
