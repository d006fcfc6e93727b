// Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry here serves: the
// parameters of one order (ORDER_ID, MID, CUST_ID, TXN_AMOUNT, ...).
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }
}
