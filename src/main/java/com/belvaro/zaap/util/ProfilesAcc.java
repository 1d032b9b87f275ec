/*
 * Holds one account's uid, username and profile image URL in public fields, with an empty
 * constructor so a mapper can fill it by field name.
 */
package com.belvaro.zaap.util;

public class ProfilesAcc {
    public String uid;
    public String username;
    public String profile_img;

    public ProfilesAcc() {
    }

}
