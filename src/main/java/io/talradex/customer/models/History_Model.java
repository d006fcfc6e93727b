package io.talradex.customer.models;

/**
 * One entry of need.to.park get_user_history. Times are "YYYY-MM-DD HH:MM:SS"; geo_x and geo_y are
 * text; type is "credit" or "debit".
 */
public class History_Model {

    private String transaction_date;
    private String details;
    private String start_time;
    private String end_time;
    private String duration;
    private String geo_x;
    private String geo_y;
    private String type;
    private String amount;
    private String session;

    public String getTransaction_date() {
        return transaction_date;
    }

    public String getDetails() {
        return details;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getDuration() {
        return duration;
    }

    public String getGeo_x() {
        return geo_x;
    }

    public String getGeo_y() {
        return geo_y;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getSession() {
        return session;
    }
}
