/*
 * Holds one print entry as read from Firebase Realtime Database. Callers read it through getters
 * only, because no setters exist for the stored fields. The key is kept apart from the stored
 * data: @Exclude on getKey and setKey keeps mKey out of what is read from and written to the
 * database, so callers must set the key themselves after loading.
 */
package com.belvaro.zaap.util;

import com.google.firebase.database.Exclude;

public class Prints {
    private String album;
    private String media;
    private int amount;
    private int subtotal;
    private int price;
    private String owner;
    private String note;
    private String refKey;
    private String itemPrintId;
    private String project;
    private String timestamp;
    private String uid;
    private String imgKey;
    private String mImageUrl;


    private String mKey;

    public String getNote(){
        return note;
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

   public String getProject() {
        return project;
    }

    public String getItemPrintId() {
        return itemPrintId;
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
    public void setKey(String key) {
        mKey = key;
    }
}
