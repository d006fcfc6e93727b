package io.talradex.customer.helper;

/**
 * The reply of need.to.park get_geocode: result[].geometry.location.{lat,lng}.
 */
public class GeocodeResponse {

    private Result[] result;

    public Result[] getResult() {
        return result;
    }

    public static class Result {
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
