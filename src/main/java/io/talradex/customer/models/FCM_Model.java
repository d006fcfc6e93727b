/*
 * Holds a messaging token and a registered flag, both set by the only constructor.
 */
package io.talradex.customer.models;

public class FCM_Model {

    private String fcm_token;
    private boolean is_registered;

    public String getFcm_token() {
        return fcm_token;
    }

    public void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }

    /**
     * Boolean getter named like the field; the class has no no-argument constructor, so the flag
     * always starts with the value given at construction.
     */
    public boolean is_registered() {
        return is_registered;
    }

    public void setIs_registered(boolean is_registered) {
        this.is_registered = is_registered;
    }

    @Override
    public String toString() {
        return "FCM_Model{" +
                "fcm_token='" + fcm_token + '\'' +
                ", is_registered=" + is_registered +
                '}';
    }

    public FCM_Model(String fcm_token, boolean is_registered) {
        this.fcm_token = fcm_token;
        this.is_registered = is_registered;
    }
}
