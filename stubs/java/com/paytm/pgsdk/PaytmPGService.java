// Stand-in for the Paytm payment SDK's checkout (com.paytm.pgsdk.PaytmPGService), a billing
// service that no registry here serves. No payment can be made here: every transaction answers
// unpaid through onTransactionFailure, once the main thread is free. It calls no server.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    // The third argument is the client certificate; the tree passes null.
    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        if (order != null) {
            response.putString("ORDER_ID", order.params.get("ORDER_ID"));
            response.putString("TXN_AMOUNT", order.params.get("TXN_AMOUNT"));
        }
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payments are not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionFailure(response.getString("RESPMSG"), response);
            }
        });
    }
}
