package io.talradex.customer.models;

/**
 * One past session or wallet transaction from need.to.park/get_user_history.
 */
public class History_Model {

    private String transaction_date;
    private String details;
    private String duration;
    private String session;
    private String type;
    private String amount;
    private String start_time;
    private String end_time;
    private String geo_x;
    private String geo_y;

    public String getTransaction_date() {
        return transaction_date;
    }

    public String getDetails() {
        return details;
    }

    public String getDuration() {
        return duration;
    }

    public String getSession() {
        return session;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGeo_x() {
        return geo_x;
    }

    public String getGeo_y() {
        return geo_y;
    }
}
