/*
 * Carries two image link strings, exposed only through getters and never set in this class.
 */
package com.belvaro.zaap.util;

public class postData {
    private String mImageUrl;
    private String mImageOri;

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getmImageOri() {
        return mImageOri;
    }
}
