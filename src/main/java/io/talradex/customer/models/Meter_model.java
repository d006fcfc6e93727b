package io.talradex.customer.models;

/**
 * The running meter that need.to.park start_billing returns.
 */
public class Meter_model {

    private String start_time;
    private String session_name;

    public String getStart_time() {
        return start_time;
    }

    public String getSession_name() {
        return session_name;
    }
}
