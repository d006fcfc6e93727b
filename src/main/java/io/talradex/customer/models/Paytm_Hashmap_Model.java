package io.talradex.customer.models;

/**
 * Checkout parameters of a wallet top-up (paytm.response add_money). Field names are the JSON keys.
 */
public class Paytm_Hashmap_Model {

    private String ORDER_ID;
    private String MID;
    private String CUST_ID;
    private String CHANNEL_ID;
    private String INDUSTRY_TYPE_ID;
    private String WEBSITE;
    private String TXN_AMOUNT;
    private String SSOTOKEN;
    private String REQUEST_TYPE;

    public String getORDER_ID() {
        return ORDER_ID;
    }

    public String getMID() {
        return MID;
    }

    public String getCUST_ID() {
        return CUST_ID;
    }

    public String getCHANNEL_ID() {
        return CHANNEL_ID;
    }

    public String getINDUSTRY_TYPE_ID() {
        return INDUSTRY_TYPE_ID;
    }

    public String getWEBSITE() {
        return WEBSITE;
    }

    public String getTXN_AMOUNT() {
        return TXN_AMOUNT;
    }

    public String getSSOTOKEN() {
        return SSOTOKEN;
    }

    public String getREQUEST_TYPE() {
        return REQUEST_TYPE;
    }
}
