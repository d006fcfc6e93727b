/*
 * Mutable record of one booking: location text, slot, entry and exit times, duration, amounts, car
 * number, payment mode and status, session id and name. Each field is declared next to its
 * accessors rather than at the top, so the full set is spread through the class. Times, duration
 * and the hourly and incremental prices are strings, while total_amt and due_amt are doubles and
 * paid_status a boolean, reading 0.0 and false when never set.
 */
package io.talradex.customer.models;

public class Booking_Model {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String slot_no;
    private String intime;

    public String getSlot_no() {
        return slot_no;
    }

    public void setSlot_no(String slot_no) {
        this.slot_no = slot_no;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getOuttime() {
        return outtime;
    }

    public void setOuttime(String outtime) {
        this.outtime = outtime;
    }

    public String getTotal_dur() {
        return total_dur;
    }

    public void setTotal_dur(String total_dur) {
        this.total_dur = total_dur;
    }

    /**
     * total_amt is a number while per_hour_price and inc_price are strings, so any arithmetic that
     * combines them must parse the price text first.
     */
    public double getTotal_amt() {
        return total_amt;
    }

    public void setTotal_amt(double total_amt) {
        this.total_amt = total_amt;
    }

    public String getPer_hour_price() {
        return per_hour_price;
    }

    public void setPer_hour_price(String per_hour_price) {
        this.per_hour_price = per_hour_price;
    }

    private String outtime;
    private String total_dur;
    private double total_amt;
    private String per_hour_price;

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    private String car_no;

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    private String payment_mode;

    /**
     * Uses the is-prefix getter form for a boolean; a booking whose status was never set reads as
     * unpaid.
     */
    public boolean isPaid_status() {
        return paid_status;
    }

    public void setPaid_status(boolean paid_status) {
        this.paid_status = paid_status;
    }

    private boolean paid_status;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    private String session_id;

    public String getInc_price() {
        return inc_price;
    }

    public void setInc_price(String inc_price) {
        this.inc_price = inc_price;
    }

    private String inc_price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    @Override
    public String toString() {
        // Prints due_amt and name along with the core booking fields, but not address1 or
        // address2.
        return "Booking_Model{" +
                "address='" + address + '\'' +
                ", slot_no='" + slot_no + '\'' +
                ", intime='" + intime + '\'' +
                ", outtime='" + outtime + '\'' +
                ", total_dur='" + total_dur + '\'' +
                ", total_amt=" + total_amt +
                ", per_hour_price='" + per_hour_price + '\'' +
                ", inc_price='" + inc_price + '\'' +
                ", car_no='" + car_no + '\'' +
                ", payment_mode='" + payment_mode + '\'' +
                ", paid_status=" + paid_status +
                ", session_id='" + session_id + '\'' +
                ", due_amt="+  due_amt +
                ", name='" + name + '\'' +
                '}';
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

    /**
     * address1 and address2 are separate from the single address field; setting one does not fill
     * the others.
     */
    private String address1;
    private String address2;

    public double getDue_amt() {
        return due_amt;
    }

    public void setDue_amt(double due_amt) {
        this.due_amt = due_amt;
    }

    /**
     * Defaults to 0.0, so a due amount that was never set and a zero due amount look the same.
     */
    private double due_amt;
}
