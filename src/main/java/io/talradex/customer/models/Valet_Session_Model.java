/*
 * Holds one valet session as mutable fields with plain getters and setters, with toString placed
 * ahead of them. Most values are Strings, but pin_x, pin_y and ttl_amt are doubles, and driver1
 * and driver2 are Driver_detail_Model objects. Unset fields therefore read back as null or 0.0
 * depending on type. Nothing is validated or computed here: each setter stores its argument and
 * each getter returns it.
 */
package io.talradex.customer.models;

/**
 * Because ttl_amt and the pin coordinates are primitive doubles, an unset total or position looks
 * the same as a real 0.0. The String fields, by contrast, distinguish unset (null) from any given
 * text.
 */
public class Valet_Session_Model {

    private String result;

    private String type;

    private String valet_session_id;

    private String valet_zone;

    private String car_id;

    /**
     * state is held as a String, whereas the constants in States are ints, so comparing the two
     * needs an explicit conversion.
     */
    private String state;

    private String name;

    private String session_name;

    private String price;

    private String inc_price;

    private String paymode;

    /**
     * otp is stored and returned exactly as given; nothing here checks, expires or compares it.
     */
    private String otp;

    /**
     * driver1 and driver2 are kept as the same objects the setters receive, so later changes to
     * those objects show through this one, and either may be null.
     */
    private Driver_detail_Model driver1;

    private String start_time;

    /**
     * pin_x and pin_y are separate primitives set by separate calls. Nothing keeps them consistent
     * with each other or with pin_address1 and pin_address2.
     */
    private double pin_x;

    private double pin_y;

    private Driver_detail_Model driver2;

    private String end_time;

    private String used_time;

    private String calculated_hours;

    /**
     * ttl_amt is a double, so decimal amounts are stored as the nearest binary value; for example,
     * 0.1 + 0.2 gives 0.30000000000000004. The related charges service_tax, fine and
     * convenience_fee are Strings and must be parsed before being combined with it.
     */
    private double ttl_amt;

    private String service_tax;

    private String fine;

    private String convenience_fee;

    private String pin_address1;

    private String pin_address2;

    /**
     * valet_zone_id is a String while Valet_zone_Model.zone_id is a long, so matching a session to
     * a zone needs a conversion on one side.
     */
    private String valet_zone_id;


    @Override
    public String toString() {
        // driver1 and driver2 print through their own toString, or as null. The double fields use
        // Java's default form, so an unset pin_x shows as 0.0.
        return "Valet_Session_Model{" +
                "result='" + result + '\'' +
                ", type='" + type + '\'' +
                ", valet_session_id='" + valet_session_id + '\'' +
                ", valet_zone='" + valet_zone + '\'' +
                ", car_id='" + car_id + '\'' +
                ", state='" + state + '\'' +
                ", name='" + name + '\'' +
                ", session_name='" + session_name + '\'' +
                ", price='" + price + '\'' +
                ", inc_price='" + inc_price + '\'' +
                ", paymode='" + paymode + '\'' +
                ", otp='" + otp + '\'' +
                ", driver1=" + driver1 +
                ", start_time='" + start_time + '\'' +
                ", pin_x=" + pin_x +
                ", pin_y=" + pin_y +
                ", driver2=" + driver2 +
                ", end_time='" + end_time + '\'' +
                ", used_time='" + used_time + '\'' +
                ", calculated_hours='" + calculated_hours + '\'' +
                ", ttl_amt=" + ttl_amt +
                ", service_tax='" + service_tax + '\'' +
                ", fine='" + fine + '\'' +
                ", convenience_fee='" + convenience_fee + '\'' +
                ", pin_address1='" + pin_address1 + '\'' +
                ", pin_address2='" + pin_address2 + '\'' +
                '}';
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValet_session_id() {
        return valet_session_id;
    }

    public void setValet_session_id(String valet_session_id) {
        this.valet_session_id = valet_session_id;
    }

    public String getValet_zone() {
        return valet_zone;
    }

    public void setValet_zone(String valet_zone) {
        this.valet_zone = valet_zone;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getPaymode() {
        return paymode;
    }

    public void setPaymode(String paymode) {
        this.paymode = paymode;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public Driver_detail_Model getDriver1() {
        return driver1;
    }

    public void setDriver1(Driver_detail_Model driver1) {
        this.driver1 = driver1;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public double getPin_x() {
        return pin_x;
    }

    public void setPin_x(double pin_x) {
        this.pin_x = pin_x;
    }

    public double getPin_y() {
        return pin_y;
    }

    public void setPin_y(double pin_y) {
        this.pin_y = pin_y;
    }

    public Driver_detail_Model getDriver2() {
        return driver2;
    }

    public void setDriver2(Driver_detail_Model driver2) {
        this.driver2 = driver2;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getUsed_time() {
        return used_time;
    }

    public void setUsed_time(String used_time) {
        this.used_time = used_time;
    }

    public String getCalculated_hours() {
        return calculated_hours;
    }

    public void setCalculated_hours(String calculated_hours) {
        this.calculated_hours = calculated_hours;
    }

    public double getTtl_amt() {
        return ttl_amt;
    }

    public void setTtl_amt(double ttl_amt) {
        this.ttl_amt = ttl_amt;
    }

    public String getService_tax() {
        return service_tax;
    }

    public void setService_tax(String service_tax) {
        this.service_tax = service_tax;
    }

    public String getFine() {
        return fine;
    }

    public void setFine(String fine) {
        this.fine = fine;
    }

    public String getConvenience_fee() {
        return convenience_fee;
    }

    public void setConvenience_fee(String convenience_fee) {
        this.convenience_fee = convenience_fee;
    }

    public String getPin_address1() {
        return pin_address1;
    }

    public void setPin_address1(String pin_address1) {
        this.pin_address1 = pin_address1;
    }

    public String getPin_address2() {
        return pin_address2;
    }

    public void setPin_address2(String pin_address2) {
        this.pin_address2 = pin_address2;
    }

    public String getValet_zone_id() {
        return valet_zone_id;
    }

    public void setValet_zone_id(String valet_zone_id) {
        this.valet_zone_id = valet_zone_id;
    }
}
