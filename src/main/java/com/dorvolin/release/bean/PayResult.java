/*
 * Reports a payment outcome: an error text, an order number and two flags telling the receiver
 * whether to query or to notify about the result. Unlike the request beans, it is not Serializable
 * and its setters are not chainable.
 */
package com.dorvolin.release.bean;

public class PayResult {
    private String mError;
    private String mOrderSn;
    private boolean mNeedQueryResult;
    private boolean mNeedNotifyResult;

    /**
     * All four values are required up front and none is checked, so a null error or order number
     * is kept and printed as 'null' by toString.
     */
    public PayResult(String mError, String mOrderSn, boolean mNeedQueryResult, boolean mNeedNotifyResult) {
        this.mError = mError;
        this.mOrderSn = mOrderSn;
        this.mNeedQueryResult = mNeedQueryResult;
        this.mNeedNotifyResult = mNeedNotifyResult;
    }

    public String getError() {
        return mError;
    }

    public String getOrderSn() {
        return mOrderSn;
    }

    public boolean isNeedNotifyResult() {
        return mNeedNotifyResult;
    }

    public boolean isNeedQueryResult() {
        return mNeedQueryResult;
    }

    public void setError(String mError) {
        this.mError = mError;
    }

    public void setNeedQueryResult(boolean mNeedQueryResult) {
        this.mNeedQueryResult = mNeedQueryResult;
    }

    public void setOrderSn(String mOrderSn) {
        this.mOrderSn = mOrderSn;
    }

    /**
     * The setter for the notify flag is named setmNeedNotifyResult, while its getter is
     * isNeedNotifyResult.
     */
    public void setmNeedNotifyResult(boolean mNeedNotifyResult) {
        this.mNeedNotifyResult = mNeedNotifyResult;
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "mError='" + mError + '\'' +
                ", mOrderSn='" + mOrderSn + '\'' +
                ", mNeedQueryResult=" + mNeedQueryResult +
                ", mNeedNotifyResult=" + mNeedNotifyResult +
                '}';
    }

}
