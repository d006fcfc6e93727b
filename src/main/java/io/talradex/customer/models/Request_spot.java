package io.talradex.customer.models;

/**
 * A booked spot: the need.to.park/book_spot result, saved under the pref "request_spot".
 */
public class Request_spot {

    private String session_id;
    public String qrcode_in;
    private String qrcode_out;
    public Directions[] directions;

    public String getSession_id() {
        return session_id;
    }

    public String getQrcode_out() {
        return qrcode_out;
    }

    public static class Directions {
        public Legs[] legs;
    }

    public static class Legs {
        public Duration duration;
    }

    public static class Duration {
        public String text;
        public long value;
    }
}
