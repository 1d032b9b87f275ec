/*
 * Holds one order or payment record as mapped from Firebase, with getters for its fields. getKey
 * and setKey carry @Exclude, so Firebase neither reads nor writes mKey; it is filled only through
 * setKey. amount, subtotal and price are int, so a missing value reads as 0, while status is a
 * Boolean and can be null.
 */
package com.belvaro.zaap.util;

import com.google.firebase.database.Exclude;

public class Payment {


    private String imgKey;
    private String project;
    private String timestamp;
    private String media;
    private Boolean status;
    private String note;
    private String itemPrintId;
    private String owner;
    private int amount;
    private int subtotal;

    private String mImageUrl;
    private String refKey;
    private String uid;
    private String album;
    private int price;


    private String mKey;

    public Payment() {
    }


    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getRefKey() {
        return refKey;
    }

    public String getMedia() {
        return media;
    }

    public int getAmount() {
        return amount;
    }

    public String getNote() {
        return note;
    }

    public String getItemPrintId() {
        return itemPrintId;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getProject() {
        return project;
    }

    public int getPrice() {
        return price;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAlbum() {
        return album;
    }


    public String getOwner() {
        return owner;
    }


    public int getSubtotal() {
        return subtotal;
    }

    public String getImgKey() {
        return imgKey;
    }

    @Exclude
    public String getKey() {
        return mKey;
    }

    @Exclude
    public void setKey(String key) { mKey = key; }

}
