/*
 * Carries the details of one active session as twenty-four String fields, each with a getter that
 * returns it and a setter that stores its argument unchanged. No field is parsed, checked or
 * computed from another. Coordinates, prices, times and the pin therefore stay as text, and unset
 * fields stay null. toString lists every field for logging.
 */
package io.talradex.customer.models;

/**
 * Because coordinates, prices and times are Strings, any numeric use of geo_x, geo_y, price,
 * inc_price or rating needs parsing by the caller. A null or non-numeric value then fails at that
 * point, not when it is set here.
 */
public class Session_Active_Model {

    private String qrcode_out;

    private String result;

    private String session_id;

    private String paymode;

    private String spot_id;

    /**
     * geo_x and geo_y are separate text fields with separate setters; nothing keeps them paired,
     * so setting one without the other leaves a half-updated position.
     */
    private String geo_x;

    private String car_id;

    private String geo_y;

    private String address1;

    private String address2;

    private String size;

    private String city;

    private String inc_price;

    /**
     * available_from and available_till are stored as given. Nothing checks that one comes before
     * the other or what format either uses.
     */
    private String available_till;

    private String available_from;

    private String price;

    private String pin;

    private String parking_no;

    /**
     * start_time and time_diff are independent fields; time_diff is not computed from start_time
     * here, so a caller that changes one has to set the other itself.
     */
    private String start_time;

    private String rating;

    private String notes;

    private String name;

    private String session_name;

    private String time_diff;

    public String getQrcode_out() {
        return qrcode_out;
    }

    public void setQrcode_out(String qrcode_out) {
        this.qrcode_out = qrcode_out;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getPaymode() {
        return paymode;
    }

    public void setPaymode(String paymode) {
        this.paymode = paymode;
    }

    public String getSpot_id() {
        return spot_id;
    }

    public void setSpot_id(String spot_id) {
        this.spot_id = spot_id;
    }

    public String getGeo_x() {
        return geo_x;
    }

    public void setGeo_x(String geo_x) {
        this.geo_x = geo_x;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getGeo_y() {
        return geo_y;
    }

    public void setGeo_y(String geo_y) {
        this.geo_y = geo_y;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getInc_price() {
        return inc_price;
    }

    public void setInc_price(String inc_price) {
        this.inc_price = inc_price;
    }

    public String getAvailable_till() {
        return available_till;
    }

    public void setAvailable_till(String available_till) {
        this.available_till = available_till;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPin() {
        return pin;
    }

    /**
     * setPin stores the text exactly as given, so leading zeros or spaces survive; no numeric
     * conversion takes place.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getParking_no() {
        return parking_no;
    }

    public void setParking_no(String parking_no) {
        this.parking_no = parking_no;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAvailable_from() {
        return available_from;
    }

    public void setAvailable_from(String available_from) {
        this.available_from = available_from;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    /**
     * Returns whatever was last passed to setTime_diff, or null if it was never set; no elapsed
     * time is calculated on read.
     */
    public String getTime_diff() {
        return time_diff;
    }

    public void setTime_diff(String time_diff) {
        this.time_diff = time_diff;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes except time_diff, which is printed bare. An unset
        // quoted field therefore appears as 'null', while an unset time_diff appears as null with
        // no quotes.
        return "Session_Active_Model{" +
                "qrcode_out='" + qrcode_out + '\'' +
                ", result='" + result + '\'' +
                ", session_id='" + session_id + '\'' +
                ", paymode='" + paymode + '\'' +
                ", spot_id='" + spot_id + '\'' +
                ", geo_x='" + geo_x + '\'' +
                ", car_id='" + car_id + '\'' +
                ", geo_y='" + geo_y + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", size='" + size + '\'' +
                ", city='" + city + '\'' +
                ", inc_price='" + inc_price + '\'' +
                ", available_till='" + available_till + '\'' +
                ", available_from='" + available_from + '\'' +
                ", price='" + price + '\'' +
                ", pin='" + pin + '\'' +
                ", parking_no='" + parking_no + '\'' +
                ", start_time='" + start_time + '\'' +
                ", rating='" + rating + '\'' +
                ", notes='" + notes + '\'' +
                ", name='" + name + '\'' +
                ", session_name='" + session_name + '\'' +
                ", time_diff=" + time_diff +
                '}';
    }
}
