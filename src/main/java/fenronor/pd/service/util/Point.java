package fenronor.pd.service.util;

/**
 * A position in degrees.
 */
public class Point {
	public double Lat;
	public double Long;

	public Point(double lat, double lon) {
		this.Lat = lat;
		this.Long = lon;
	}

	public double getLat() {
		return Lat;
	}

	public double getLon() {
		return Long;
	}
}
