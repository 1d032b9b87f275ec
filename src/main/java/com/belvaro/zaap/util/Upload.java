/*
 * Data object for an uploaded image record, with getters and setters over private fields and a
 * no-argument constructor for Firebase Realtime Database mapping. The six-argument constructor
 * fills the owner, album, size, name and both image links. It leaves the description, timestamp,
 * print and caption null. The key is marked @Exclude, so it is kept apart from the stored values.
 */
package com.belvaro.zaap.util;

import com.google.firebase.database.Exclude;

public class Upload {
    private String mName;
    private String mImageUrl;
    private String mDesc;
    private String mTimeStamp;
    private String mAlbum;
    private String mOwner;
    private String mPrint;
    private Double mFilesize;
    private String mKey;
    private String mImageOri;
    private String caption;

    public Upload() {
        //empty constructor needed
    }

    public String getmImageOri() {
        return mImageOri;
    }

    public void setmImageOri(String mImageOri) {
        this.mImageOri = mImageOri;
    }

    /**
     * The email argument is stored as the record's owner.
     */
    public Upload(String imageUrl, String album, String email, Double filesize, String imageOri, String name) {
        mImageOri = imageOri;
        mImageUrl = imageUrl;
        mAlbum = album;
        mOwner = email;
        mFilesize = filesize;
        mName = name;
    }

    public Double getmFilesize() {
        return mFilesize;
    }

    public void setmFilesize(Double mFilesize) {
        this.mFilesize = mFilesize;
    }

    public String getmName() {
        return mName;
    }

    public String getmDesc() {
        return mDesc;
    }

    public String getmTimestamp() {
        return mTimeStamp;
    }

    public String getmAlbum() {
        return mAlbum;
    }

    public String getmOwner() {
        return mOwner;
    }

    public String getmPrint() {
        return mPrint;
    }

    /**
     * setName and setmName both write mName, so either one can be used.
     */
    public void setName(String name) {
        mName = name;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String imageUrl) {this.mImageUrl = imageUrl; }

    public void setmDesc(String desc){
        this. mDesc = desc;
    }

    public void setmAlbum(String album) {
        this. mAlbum = album;
    }

    public void setmPrint(String print) {
        this. mPrint = print;
    }

    public void setmOwner(String email) {
        this. mOwner = email;
    }

    public void setmTimestamp(String timestamp) {this. mTimeStamp = timestamp;}

    public void setmName(String mName) {
        this.mName = mName;
    }

    @Exclude
    public String getKey() {
        return mKey;
    }

    /**
     * caption has no setter and no constructor argument in this class, so it is never assigned
     * here.
     */
    public String getCaption() {
        return caption;
    }
    @Exclude
    public void setKey(String key) {
        mKey = key;
    }
}
