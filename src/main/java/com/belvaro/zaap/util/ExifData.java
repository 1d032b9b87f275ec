/*
 * Carries one image's record: sixteen EXIF tag values such as date, flash, GPS position and camera
 * settings, plus its URL, album, owner, file size, an imageOri value and a name. Every value is
 * set through the full constructor and read through getters. There are no setters, so an instance
 * made with the no-argument constructor keeps all fields null. Tag values are stored as strings
 * exactly as passed, with no parsing or checks.
 */
package com.belvaro.zaap.util;

public class ExifData {
    private String mTAG_DATETIME;
    private String mTAG_FLASH;
    private String mTAG_GPS_LATITUDE;
    private String mTAG_GPS_LATITUDE_REF;
    private String mTAG_GPS_LONGITUDE;
    private String mTAG_GPS_LONGITUDE_REF;
    private String mTAG_MAKE;
    private String mTAG_MODEL;
    private String mTAG_APERTURE_VALUE;
    private String mTAG_ISO_SPEED_RATINGS;
    private String mTAG_ARTIST;
    private String mTAG_COPYRIGHT;
    private String mTAG_EXPOSURE_TIME;
    private String mTAG_WHITE_BALANCE;
    private String mTAG_FOCAL_LENGTH;
    private String mTAG_ORIENTATION;
    private String mImageOri;
    private String mImageUrl;
    private String mAlbum;
    private String mOwner;
    /**
     * Boxed Double, so a missing size can be held as null; getmFilesize returns that same object,
     * and unboxing a null there throws.
     */
    private Double mFilesize;
    private String mName;

    /**
     * Leaves every field null, so every getter returns null, including getmFilesize.
     */
    public ExifData(){

    }

    /**
     * All 22 arguments are positional: the sixteen tag strings come first, in the same order as
     * the fields, then imageUrl, album, email, filesize, imageOri and name. Swapping two
     * neighbouring strings still compiles and stores the values under the wrong tag.
     */
    public ExifData (String TAG_DATETIME, String TAG_FLASH, String TAG_GPS_LATITUDE, String TAG_GPS_LATITUDE_REF, String TAG_GPS_LONGITUDE, String TAG_GPS_LONGITUDE_REF, String TAG_MAKE, String TAG_MODEL, String TAG_APERTURE_VALUE, String TAG_ISO_SPEED_RATINGS, String TAG_ARTIST, String TAG_COPYRIGHT, String TAG_EXPOSURE_TIME, String TAG_WHITE_BALANCE, String TAG_FOCAL_LENGTH, String TAG_ORIENTATION, String imageUrl, String album, String email, Double filesize, String imageOri, String name){

        mTAG_DATETIME = TAG_DATETIME;
        mTAG_FLASH = TAG_FLASH;
        mTAG_GPS_LATITUDE = TAG_GPS_LATITUDE;
        mTAG_GPS_LATITUDE_REF = TAG_GPS_LATITUDE_REF;
        mTAG_GPS_LONGITUDE = TAG_GPS_LONGITUDE;
        mTAG_GPS_LONGITUDE_REF = TAG_GPS_LONGITUDE_REF;
        mTAG_MAKE = TAG_MAKE;
        mTAG_MODEL = TAG_MODEL;
        mTAG_APERTURE_VALUE = TAG_APERTURE_VALUE;
        mTAG_ISO_SPEED_RATINGS = TAG_ISO_SPEED_RATINGS;
        mTAG_ARTIST = TAG_ARTIST;
        mTAG_COPYRIGHT = TAG_COPYRIGHT;
        mTAG_EXPOSURE_TIME = TAG_EXPOSURE_TIME;
        mTAG_WHITE_BALANCE = TAG_WHITE_BALANCE;
        mTAG_FOCAL_LENGTH = TAG_FOCAL_LENGTH;
        mTAG_ORIENTATION = TAG_ORIENTATION;
        mImageOri = imageOri;

        mImageUrl = imageUrl;
        mAlbum = album;
        // The email argument is kept as the owner and is read back only through getmOwner.
        mOwner = email;
        mFilesize = filesize;
        mName = name;
    }

    public String getmTAG_DATETIME() {
        return mTAG_DATETIME;
    }

    public String getmTAG_FLASH() {
        return mTAG_FLASH;
    }

    public String getmTAG_GPS_LATITUDE() {
        return mTAG_GPS_LATITUDE;
    }

    public String getmTAG_GPS_LATITUDE_REF() {
        return mTAG_GPS_LATITUDE_REF;
    }

    public String getmTAG_GPS_LONGITUDE() {
        return mTAG_GPS_LONGITUDE;
    }

    public String getmTAG_GPS_LONGITUDE_REF() {
        return mTAG_GPS_LONGITUDE_REF;
    }

    public String getmTAG_MAKE() {
        return mTAG_MAKE;
    }

    public String getmTAG_MODEL() {
        return mTAG_MODEL;
    }

    public String getmTAG_APERTURE_VALUE() {
        return mTAG_APERTURE_VALUE;
    }

    public String getmTAG_ISO_SPEED_RATINGS() {
        return mTAG_ISO_SPEED_RATINGS;
    }

    public String getmTAG_ARTIST() {
        return mTAG_ARTIST;
    }

    public String getmTAG_COPYRIGHT() {
        return mTAG_COPYRIGHT;
    }

    public String getmTAG_EXPOSURE_TIME() {
        return mTAG_EXPOSURE_TIME;
    }

    public String getmTAG_WHITE_BALANCE() {
        return mTAG_WHITE_BALANCE;
    }

    public String getmTAG_FOCAL_LENGTH() {
        return mTAG_FOCAL_LENGTH;
    }

    public String getmTAG_ORIENTATION() {
        return mTAG_ORIENTATION;
    }

    public String getmName() {
        return mName;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getmAlbum() {
        return mAlbum;
    }

    public String getmOwner() {
        return mOwner;
    }

    public Double getmFilesize() {
        return mFilesize;
    }

    public String getmImageOri() {
        return mImageOri;
    }
}
