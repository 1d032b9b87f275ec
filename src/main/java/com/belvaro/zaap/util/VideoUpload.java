/*
 * Data object for an uploaded video record, with getters and setters over private fields and a
 * no-argument constructor for Firebase Realtime Database mapping. The six-argument constructor
 * fills the video link, thumbnail, album, owner, size and name. It leaves the description,
 * timestamp and print null. The key is marked @Exclude, so it stays out of the stored values.
 */
package com.belvaro.zaap.util;

import com.google.firebase.database.Exclude;

public class VideoUpload {
    private String mName;
    private String mVideoUrl;
    private String mDesc;
    private String mThumbnail;
    private String mTimeStamp;
    private String mAlbum;
    /**
     * mPrint has a setter but no getter, so it cannot be read back through this class.
     */
    private String mPrint;
    private String mOwner;
    private Double mFilesize;
    private String mKey;

    public VideoUpload() {
        //empty constructor needed
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public void setmVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    /**
     * The email argument is stored as the owner.
     */
    public VideoUpload(String videoUrl, String thumbnail, String album, String email, Double filesize, String name) {
        mVideoUrl = videoUrl;
        mThumbnail = thumbnail;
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

    public String getmThumbnail() {
        return mThumbnail;
    }

    /**
     * setName and setmName both write mName.
     */
    public void setName(String name) {
        mName = name;
    }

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

    @Exclude
    public void setKey(String key) {
        mKey = key;
    }
}
