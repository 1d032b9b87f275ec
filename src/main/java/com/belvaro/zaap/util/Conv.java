/*
 * Conversation record filled by Firebase; seen is a Boolean, so it is null when the node lacks it.
 */
package com.belvaro.zaap.util;

/**
 * One conversation under chat/<uid>/<other uid>: the other user and whether the last message was
 * seen.
 */
public class Conv {

    private String userId;
    private Boolean seen;

    public Conv() {
    }

    public String getUserId() {
        return userId;
    }

    public Boolean getSeen() {
        return seen;
    }

}
