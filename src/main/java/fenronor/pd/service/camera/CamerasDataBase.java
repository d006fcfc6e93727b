package fenronor.pd.service.camera;

import android.content.Context;
import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The speed cameras, read from a private data file with one camera a line:
 * "lat,lon,speedLimit[,direction]" (direction in degrees, absent or negative for both ways).
 */
public class CamerasDataBase {

	/** Distance within which a camera alerts. */
	private static final double ALERT_DISTANCE_M = 300;
	/** Seconds of driving ahead within which a camera counts as near. */
	private static final double NEAR_SECONDS = 60;
	/** Largest difference between the driving direction and a camera's direction. */
	private static final int DIRECTION_TOLERANCE = 45;

	public static class Alert {
		public boolean overLimit;
		public int cameraIndex = -1;
		public double speedLimit;
	}

	private final Context context;
	private final String dataFile;
	private final List<double[]> cameras = new ArrayList<double[]>();

	public CamerasDataBase(Context context, String dataFile) {
		this.context = context;
		this.dataFile = dataFile;
		update();
	}

	/** Reads the data file again; a missing or unreadable file leaves no cameras. */
	public void update() {
		cameras.clear();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(dataFile)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split(",");
				if (parts.length < 3) {
					continue;
				}
				try {
					cameras.add(new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
							Double.parseDouble(parts[2]), parts.length > 3 ? Double.parseDouble(parts[3]) : -1});
				} catch (NumberFormatException e) {
					// A malformed line is skipped.
				}
			}
		} catch (IOException e) {
			cameras.clear();
		}
	}

	/** True when a camera lies within a minute of driving at this speed (m/s), or 300 m. */
	public boolean checkCamerasDistance(double lat, double lon, double speed) {
		double range = Math.max(ALERT_DISTANCE_M, speed * NEAR_SECONDS);
		for (double[] camera : cameras) {
			if (distance(lat, lon, camera) <= range) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The nearest camera within 300 m that faces the driving direction; overLimit when the speed
	 * (km/h) is above its limit. A detected crazy reading never alerts.
	 */
	public Alert checkCamerasForAlert(double lat, double lon, int speed, int direction, boolean crazyDetected) {
		Alert alert = new Alert();
		double nearest = ALERT_DISTANCE_M;
		for (int i = 0; i < cameras.size(); i++) {
			double[] camera = cameras.get(i);
			double dist = distance(lat, lon, camera);
			if (dist > nearest || !facing(camera[3], direction)) {
				continue;
			}
			nearest = dist;
			alert.cameraIndex = i;
			alert.speedLimit = camera[2];
			alert.overLimit = !crazyDetected && speed > camera[2];
		}
		return alert;
	}

	private static boolean facing(double cameraDirection, int direction) {
		if (cameraDirection < 0 || direction < 0) {
			return true;
		}
		double diff = Math.abs(cameraDirection - direction) % 360;
		return Math.min(diff, 360 - diff) <= DIRECTION_TOLERANCE;
	}

	private static double distance(double lat, double lon, double[] camera) {
		float[] result = new float[1];
		Location.distanceBetween(lat, lon, camera[0], camera[1], result);
		return result[0];
	}
}
