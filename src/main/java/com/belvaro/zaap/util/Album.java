/*
 * Plain holder that Firebase fills from an album node through its public fields and its empty
 * constructor.
 */
package com.belvaro.zaap.util;

/**
 * An album under albums/<uid>, or a bookmarked one under follows/<uid>. The fields carry the
 * keys that AlbumFragment and SelectedalbumActivity write.
 */
public class Album {
    public String album_name;
    public String uid;
    public String owner;
    public String tag_user;
    public String pin;
    public String share;
    public Long timeStamp;

    public Album() {
    }

}
