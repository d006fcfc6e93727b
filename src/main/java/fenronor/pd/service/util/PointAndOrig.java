package fenronor.pd.service.util;

/**
 * A predicted position with the PredictedCluster type it came from.
 */
public class PointAndOrig extends Point {
	public int orig;

	public PointAndOrig(double lat, double lon, int orig) {
		super(lat, lon);
		this.orig = orig;
	}
}
