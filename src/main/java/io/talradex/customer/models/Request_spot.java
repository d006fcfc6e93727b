package io.talradex.customer.models;

/**
 * A booked spot (need.to.park book_spot): the session, the gate codes, and the route to the spot
 * in the shape directions[].legs[].duration.text.
 */
public class Request_spot {

    private String session_id;
    public String qrcode_in;
    private String qrcode_out;
    public Route[] directions;

    public String getSession_id() {
        return session_id;
    }

    public String getQrcode_out() {
        return qrcode_out;
    }

    public static class Route {
        public Leg[] legs;
    }

    public static class Leg {
        public Text duration;
    }

    public static class Text {
        public String text;
    }
}
