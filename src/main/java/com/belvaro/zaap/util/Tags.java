/*
 * Public-field record of one album tag: album name, owner uid, owner, tagged user and pin, with an
 * empty constructor for mapping.
 */
package com.belvaro.zaap.util;

public class Tags {
    public  String uid;
    public  String album_name;
    public  String owner;
    public  String tag_user;
    public  String pin;

    public Tags() {
    }


}
