package io.talradex.customer.models;

/**
 * A running meter: the need.to.park/start_billing result, saved under the pref "meter_model".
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
