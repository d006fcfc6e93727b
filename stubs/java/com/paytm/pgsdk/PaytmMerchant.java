// Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry here serves: the
// merchant's checksum URLs. The stand-in service calls no server, so they are only kept.
package com.paytm.pgsdk;

public class PaytmMerchant {

    final String checksumGenerationUrl;
    final String checksumValidationUrl;

    public PaytmMerchant(String checksumGenerationUrl, String checksumValidationUrl) {
        this.checksumGenerationUrl = checksumGenerationUrl;
        this.checksumValidationUrl = checksumValidationUrl;
    }
}
