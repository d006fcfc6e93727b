/*
 * Describes one valet zone, with a name, prices, availability and an array of polygon points,
 * using public mutable fields, a full constructor and an empty one. distance_from_user has no
 * constructor parameter, so it stays 0.0 until assigned. The no-arg constructor leaves every field
 * at null, 0 or 0.0.
 */
package io.talradex.customer.models;

import java.util.Arrays;

/**
 * Implementing Cloneable lets Object.clone copy the fields instead of throwing
 * CloneNotSupportedException. That copy is shallow, so a clone would share the same polygon array
 * and Polygon objects.
 */
public final class Valet_zone_Model implements Cloneable {

    public String zone_name;
    public long price;
    public long inc_price;
    public Polygon[] polygon;
    public long zone_id;
    public String city;
    public String available_from;
    public String available_till;
    public String avl_valets;
    public String total_valets;
    public double geo_x;
    public double geo_y;
    public double distance_from_user;

    /**
     * price and inc_price are both long but sit second and tenth in the parameter list, so
     * swapping them still compiles. geo_x also comes before geo_y here, while Polygon's
     * constructor takes geo_y first.
     */
    public Valet_zone_Model(String zone_name, long price, Polygon[] polygon, long zone_id, String city, String available_from, String available_till, String avl_valets, String total_valets, long inc_price, double geo_x, double geo_y) {
        this.zone_name = zone_name;
        this.price = price;
        this.polygon = polygon;
        this.zone_id = zone_id;
        this.city = city;
        this.available_from = available_from;
        this.available_till = available_till;
        this.avl_valets = avl_valets;
        this.total_valets = total_valets;
        this.inc_price = inc_price;
        this.geo_x = geo_x;
        this.geo_y = geo_y;
    }

    public Valet_zone_Model() {

    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a null polygon array. Each Polygon has no toString of
        // its own, so it prints as its class name and hash code.
        return "Valet_zone_Model{" +
                "zone_name='" + zone_name + '\'' +
                ", price=" + price +
                ", inc_price=" + inc_price +
                ", polygon=" + Arrays.toString(polygon) +
                ", zone_id=" + zone_id +
                ", city='" + city + '\'' +
                ", available_from='" + available_from + '\'' +
                ", available_till='" + available_till + '\'' +
                ", avl_valets='" + avl_valets + '\'' +
                ", total_valets='" + total_valets + '\'' +
                ", geo_x=" + geo_x +
                ", geo_y=" + geo_y +
                ", distance_from_user=" + distance_from_user +
                '}';
    }

    /**
     * An immutable point whose two coordinates are fixed at construction; its constructor takes
     * geo_y before geo_x.
     */
    public static final class Polygon {

        public final double geo_y;

        public final double geo_x;

        public Polygon(double geo_y, double geo_x) {
            this.geo_y = geo_y;
            this.geo_x = geo_x;
        }
    }
}
