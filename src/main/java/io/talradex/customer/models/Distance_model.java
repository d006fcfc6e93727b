/*
 * Pairs a distance, stored as a double, with a valet zone id kept as a string; the constructor
 * sets both and setters can replace them.
 */
package io.talradex.customer.models;

public class Distance_model {
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getValet_zone_id() {
        return valet_zone_id;
    }

    public void setValet_zone_id(String valet_zone_id) {
        this.valet_zone_id = valet_zone_id;
    }

    public Distance_model(double distance, String valet_zone_id) {
        this.distance = distance;
        this.valet_zone_id = valet_zone_id;
    }

    private double distance;
    private String valet_zone_id;
}
