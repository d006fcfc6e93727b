/*
 * Mutable record of a driver assignment: driver identity and contact, support number, price and
 * incremental price, image and rating text, a one-time code, a session id, coordinates of several
 * points, zone and car ids and a payment mode. The long constructor fills nineteen fields in one
 * call, while pin_address, first_name and last_name can only be set through setters. The
 * no-argument constructor leaves every field at its default: null for text and zero for numbers.
 */
package io.talradex.customer.models;

public class Driver_detail_Model {
    private String driver_id;
    private String driver_name;
    private String phone_no;
    private String support_no;
    private String price;
    private String inc_price;
    private String image;
    private String rating;
    private String otp;

    public Driver_detail_Model() {
        super();
    }

    /**
     * Most parameters are strings placed side by side, so swapping two of them, such as phone_no
     * and support_no or pin_x and pin_y, still compiles and stores the values in the wrong fields;
     * keep call sites in exactly this order.
     */
    public Driver_detail_Model(String driver_id, String driver_name, String phone_no, String support_no, String price,
                               String inc_price, String image, String rating, String otp, String valet_session_id,
                               double geo_x, double geo_y, String pin_x, String pin_y, String car_x, String car_y,
                               int valet_zone_id,int car_id,String paymode) {
        this.driver_id = driver_id;
        this.driver_name = driver_name;
        this.phone_no = phone_no;
        this.support_no = support_no;
        this.price = price;
        this.inc_price = inc_price;
        this.image = image;
        this.rating = rating;
        this.otp = otp;
        this.valet_session_id = valet_session_id;
        this.geo_x = geo_x;
        this.geo_y = geo_y;
        this.pin_x = pin_x;
        this.pin_y = pin_y;
        this.car_x = car_x;
        this.car_y = car_y;
        this.valet_zone_id = valet_zone_id;
        this.car_id=car_id;
        this.paymode=paymode;
    }

    public int getCar_id() {
        return car_id;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    /**
     * Payment mode is free text; nothing here checks it against a fixed set of values.
     */
    public String getPaymode() {
        return paymode;
    }

    public void setPaymode(String paymode) {
        this.paymode = paymode;
    }

    private String valet_session_id;
    /**
     * geo_x and geo_y are doubles, while the pin and car coordinates are strings that must be
     * parsed before they can be used as numbers.
     */
    private double geo_x;
    private double geo_y;
    private String pin_x;
    private String pin_y;
    private String car_x;
    private String car_y;
    /**
     * valet_zone_id is an int here, whereas Distance_model keeps its valet zone id as a string, so
     * passing the value from one to the other needs a conversion.
     */
    private int valet_zone_id;
    private int car_id;
    private String paymode;


    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getInc_price() {
        return inc_price;
    }

    public void setInc_price(String inc_price) {
        this.inc_price = inc_price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * rating is text here, unlike the float rating on Address_Model.
     */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * The code is stored as text, so any leading zeros are kept.
     */
    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getValet_session_id() {
        return valet_session_id;
    }

    public void setValet_session_id(String valet_session_id) {
        this.valet_session_id = valet_session_id;
    }

    public double getGeo_x() {
        return geo_x;
    }

    public void setGeo_x(double geo_x) {
        this.geo_x = geo_x;
    }

    public double getGeo_y() {
        return geo_y;
    }

    public void setGeo_y(double geo_y) {
        this.geo_y = geo_y;
    }

    public String getSupport_no() {
        return support_no;
    }

    public void setSupport_no(String support_no) {
        this.support_no = support_no;
    }

    public String getPin_x() {
        return pin_x;
    }

    public void setPin_x(String pin_x) {
        this.pin_x = pin_x;
    }

    public String getPin_y() {
        return pin_y;
    }

    public void setPin_y(String pin_y) {
        this.pin_y = pin_y;
    }

    public String getCar_x() {
        return car_x;
    }

    public void setCar_x(String car_x) {
        this.car_x = car_x;
    }

    public String getCar_y() {
        return car_y;
    }

    public void setCar_y(String car_y) {
        this.car_y = car_y;
    }

    /**
     * Returns 0 for an object built with the no-argument constructor that was never given a zone.
     */
    public int getValet_zone_id() {
        return valet_zone_id;
    }

    public void setValet_zone_id(int valet_zone_id) {
        this.valet_zone_id = valet_zone_id;
    }

    public String getPin_address() {
        return pin_address;
    }

    public void setPin_address(String pin_address) {
        this.pin_address = pin_address;
    }

    /**
     * No constructor sets this field; it stays null until setPin_address is called.
     */
    private String pin_address;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * first_name and last_name are independent of driver_name; none of the three is derived from
     * the others.
     */
    private String first_name;
    private String last_name;

    @Override
    public String toString() {
        // Prints every field the long constructor fills, plus pin_address; first_name and
        // last_name are not shown.
        return "Driver_detail_Model{" +
                "driver_id='" + driver_id + '\'' +
                ", driver_name='" + driver_name + '\'' +
                ", phone_no='" + phone_no + '\'' +
                ", support_no='" + support_no + '\'' +
                ", price='" + price + '\'' +
                ", inc_price='" + inc_price + '\'' +
                ", image='" + image + '\'' +
                ", rating='" + rating + '\'' +
                ", otp='" + otp + '\'' +
                ", valet_session_id='" + valet_session_id + '\'' +
                ", geo_x=" + geo_x +
                ", geo_y=" + geo_y +
                ", pin_x='" + pin_x + '\'' +
                ", pin_y='" + pin_y + '\'' +
                ", car_x='" + car_x + '\'' +
                ", car_y='" + car_y + '\'' +
                ", valet_zone_id=" + valet_zone_id +
                ", car_id=" + car_id +
                ", paymode='" + paymode + '\'' +
                ", pin_address='" + pin_address + '\'' +
                '}';
    }
}
