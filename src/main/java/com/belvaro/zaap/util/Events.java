/*
 * Event record read from the database, with getters named after the stored fields; EventsAdapter
 * uses it for the title, description, cover, owner uid, album link and registration. The key is
 * marked @Exclude, so it is left out of serialization and callers set it with setKey.
 */
package com.belvaro.zaap.util;

import com.google.firebase.database.Exclude;

public class Events {

    private String eventName;
    private String album_name;
    private String mDesc;
    private String eventCoverImg;
    /**
     * EventsAdapter opens registration screen 1 or 2 from this value and treats an openReg of 0 as
     * closed.
     */
    private Integer type;
    private String uid;
    private String timeStamp;
    private Integer openReg;
    private String mKey;


    public String getEventCoverImg() {
        return eventCoverImg;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getEventName() {
        return eventName;
    }

    public String getmDesc() {
        return mDesc;
    }

    public Integer getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public Integer getOpenReg() {
        return openReg;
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
