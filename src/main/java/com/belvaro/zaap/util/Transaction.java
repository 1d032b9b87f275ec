/*
 * Read-only record of one transaction: its id, item key, status, total payment, item count,
 * timestamp and expiry time. The fields use boxed Long and Integer types, so a value missing from
 * the source stays null instead of becoming zero.
 */
package com.belvaro.zaap.util;

public class Transaction {

    private String itemKey;
    private Long timeStamp, expTime, transactionID;
    private String status;
    private Integer totalPayment, totalItems;

    public String getItemKey() {
        return itemKey;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public String getStatus() {
        return status;
    }

    public Integer getTotalPayment() {
        return totalPayment;
    }

    public Integer getTotalItems() {
        return totalItems;
    }

    public Long getExpTime() {
        return expTime;
    }

    public Long getTransactionID() {
        return transactionID;
    }

}
