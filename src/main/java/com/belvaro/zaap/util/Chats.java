/*
 * Read-only message record filled by Firebase through the empty constructor; time is a primitive
 * long, so a missing value reads as 0.
 */
package com.belvaro.zaap.util;

/**
 * One message under messages/<uid>/<other uid>, as ChatActivity writes it. time is the
 * ServerValue.TIMESTAMP of the write.
 */
public class Chats {

    private String message;
    private String from;
    private long time;

    public Chats() {
    }

    public String getMessage() {
        return message;
    }

    public String getFrom() {
        return from;
    }

    public long getTime() {
        return time;
    }

}
