/*
 * Holds one feed entry: image URL, album, description, owner details, pin and timestamp. These are
 * read through getters, and the key is the only value with a setter.
 */
package com.belvaro.zaap.util;

import com.google.firebase.database.Exclude;

public class Feeds {
    private String mImageUrl;
    private String mKey;
    /**
     * Boxed Long, so an absent timestamp stays null.
     */
    private Long timeStamp;
    private String mAlbum;
    private String mDesc;
    private String sourceKey;

    private String owner;
    private String uid;
    private String imgKey;
    private String mPin;
    private String username;
    private String profile_img;

    public String getmImageUrl() {
        return mImageUrl;
    }
    public String getmAlbum() {
        return mAlbum;
    }
    public String getmDesc() {
        return mDesc;
    }
    public String getUid() {
        return uid;
    }
    public String getOwner() {
        return owner;
    }
    public String getUsername() {
        return username;
    }
    public String getProfile_img() {
        return profile_img;
    }
    public String getImgKey() {
        return imgKey;
    }
    public String getmPin() {
        return mPin;
    }
    public Long getTimeStamp() {
        return timeStamp;
    }
    @Exclude
    public String getKey() {
        return mKey;
    }
    public String getSourceKey() {
        return sourceKey;
    }
    @Exclude
    public void setKey(String key) {
        mKey = key;
    }
}
