/*
 * Holds one withdraw-response record as thirteen String fields, each with a plain getter and
 * setter, plus a one-line toString. No field is validated, converted or derived. Each setter
 * stores its argument as given, each getter returns it, and a field that was never set reads back
 * as null.
 */
package io.talradex.customer.models;

/**
 * Every value is kept as text, including the amount, the codes and the checksum. Any parsing or
 * comparison therefore happens in the caller after reading the getters, and a null or malformed
 * value fails there rather than here.
 */
public class Paytm_Withdraw_Model {

    private String BankTxnId;

    private String MBID;

    private String OrderId;

    private String ResponseCode;

    /**
     * TxnAmount is a String, so an amount such as "10.50" keeps its exact digits and trailing zero
     * here; parsing and rounding are left to whoever reads it.
     */
    private String TxnAmount;

    private String BankName;

    private String MID;

    private String ResponseMessage;

    private String CustId;

    private String Status;

    private String PaymentMode;

    /**
     * CheckSum is stored and returned unchanged; nothing in this class computes it or compares it
     * against the other fields.
     */
    private String CheckSum;

    private String TxnId;

    public String getBankTxnId() {
        return BankTxnId;
    }

    public void setBankTxnId(String BankTxnId) {
        this.BankTxnId = BankTxnId;
    }

    public String getMBID() {
        return MBID;
    }

    public void setMBID(String MBID) {
        this.MBID = MBID;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String OrderId) {
        this.OrderId = OrderId;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    public String getTxnAmount() {
        return TxnAmount;
    }

    public void setTxnAmount(String TxnAmount) {
        this.TxnAmount = TxnAmount;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String ResponseMessage) {
        this.ResponseMessage = ResponseMessage;
    }

    public String getCustId() {
        return CustId;
    }

    public void setCustId(String CustId) {
        this.CustId = CustId;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String PaymentMode) {
        this.PaymentMode = PaymentMode;
    }

    public String getCheckSum() {
        return CheckSum;
    }

    public void setCheckSum(String CheckSum) {
        this.CheckSum = CheckSum;
    }

    public String getTxnId() {
        return TxnId;
    }

    public void setTxnId(String TxnId) {
        this.TxnId = TxnId;
    }

    @Override
    public String toString() {
        // Plain concatenation prints unset fields as the word null and empty strings as nothing.
        // The "ClassPojo" label is the same one Session_rating_Model uses, so log lines from the
        // two classes share a prefix.
        return "ClassPojo [BankTxnId = " + BankTxnId + ", MBID = " + MBID + ", OrderId = " + OrderId + ", ResponseCode = " + ResponseCode + ", TxnAmount = " + TxnAmount + ", BankName = " + BankName + ", MID = " + MID + ", ResponseMessage = " + ResponseMessage + ", CustId = " + CustId + ", Status = " + Status + ", PaymentMode = " + PaymentMode + ", CheckSum = " + CheckSum + ", TxnId = " + TxnId + "]";
    }
}
