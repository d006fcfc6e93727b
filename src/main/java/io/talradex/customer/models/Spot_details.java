/*
 * Describes one spot record as a value built by a single 31-argument constructor. Most fields are
 * final. distance, spot_price, inc_price, avl_slots, remaining_time, state and is_bookable are
 * non-final and can be reassigned on an existing instance after construction. toString prints all
 * fields, with image_urls rendered through the list's own toString.
 */
package io.talradex.customer.models;

import java.util.ArrayList;

public final class Spot_details {

    public final String rating;
    public final String spot_id;
    public final String address1;
    public final String geo_y;
    public final String geo_x;
    public final String available_till;
    public final String status;
    /**
     * final fixes only the reference. The constructor keeps the caller's list itself, so URLs
     * added or removed through that list later change what this object reports.
     */
    public final ArrayList<String> image_urls;
    public final String time_lot;
    public final String no_of_spot;
    public final String name;
    public final String notes;
    public final String type_of_parking;
    public final String contact;
    public final String landmark;
    public final String url;
    public final String type;
    public final String logo;
    public final String available_from;
    public final String total_slots;
    public final String eta;
    public final String address2;
    public final String city;
    public final String pin;
    public final String parking_no;
    /**
     * These seven fields are not final: any code holding the instance can overwrite them, and
     * every reader sees the latest assignment.
     */
    public String distance;
    public String spot_price;
    /**
     * inc_price has no constructor parameter, so it stays null until code assigns it directly.
     */
    public String inc_price;
    public String avl_slots;
    public String remaining_time;
    public String state;
    public boolean is_bookable;

    /**
     * Parameter order differs from field order; for example, spot_price is the sixth argument and
     * distance the eighteenth. Almost every argument is a String, so swapping two positions still
     * compiles, and call sites must follow this exact signature.
     */
    public Spot_details(String rating, String spot_id, String address1, String geo_y, String geo_x, String spot_price, String available_till, String status, ArrayList<String> image_urls, String time_lot, String no_of_spot, String name, String notes, String type_of_parking, String contact, String landmark, String url, String distance, String type, String logo, String available_from, String total_slots, String avl_slots, String remaining_time, String eta, String address2, String city, String pin, String parking_no, String state, boolean is_bookable) {
        this.rating = rating;
        this.spot_id = spot_id;
        this.address1 = address1;
        this.geo_y = geo_y;
        this.geo_x = geo_x;
        this.spot_price = spot_price;
        this.available_till = available_till;
        this.status = status;
        this.image_urls = image_urls;
        this.time_lot = time_lot;
        this.no_of_spot = no_of_spot;
        this.name = name;
        this.notes = notes;
        this.type_of_parking = type_of_parking;
        this.contact = contact;
        this.landmark = landmark;
        this.distance = distance;
        this.url = url;
        this.type = type;
        this.logo = logo;
        this.available_from = available_from;
        this.total_slots = total_slots;
        this.avl_slots = avl_slots;
        this.remaining_time = remaining_time;
        this.eta = eta;
        this.address2 = address2;
        this.city = city;
        this.pin = pin;
        this.parking_no = parking_no;
        this.state = state;
        this.is_bookable = is_bookable;
    }

    @Override
    public String toString() {
        // String fields are shown in single quotes, image_urls prints in list form such as [a, b]
        // or as null, and is_bookable prints true or false.
        return "Spot_details{" +
                "rating='" + rating + '\'' +
                ", spot_id='" + spot_id + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", parking_no='" + parking_no + '\'' +
                ", city='" + city + '\'' +
                ", pin='" + pin + '\'' +
                ", geo_y='" + geo_y + '\'' +
                ", geo_x='" + geo_x + '\'' +
                ", spot_price='" + spot_price + '\'' +
                ", inc_price='" + inc_price + '\'' +
                ", name='" + name + '\'' +
                ", available_from='" + available_from + '\'' +
                ", available_till='" + available_till + '\'' +
                ", status='" + status + '\'' +
                ", time_lot='" + time_lot + '\'' +
                ", no_of_spot='" + no_of_spot + '\'' +
                ", notes='" + notes + '\'' +
                ", type_of_parking='" + type_of_parking + '\'' +
                ", contact='" + contact + '\'' +
                ", landmark='" + landmark + '\'' +
                ", distance='" + distance + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", logo='" + logo + '\'' +
                ", total_slots='" + total_slots + '\'' +
                ", avl_slots='" + avl_slots + '\'' +
                ", remaining_time='" + remaining_time + '\'' +
                ", eta='" + eta + '\'' +
                ", image_urls=" + image_urls +
                ", state='" + state + '\'' +
                ", is_bookable=" + is_bookable +
                '}';
    }
}
