/*
 * Plain data holder for an account record. It has eight public fields, each with a getter and none
 * with a setter, so values are assigned directly.
 */
package com.belvaro.zaap.util;

public class User {
    public String username;
    public String email;
    public String uid;
    public String mobile;
    public Long timestamp;
    /**
     * Boxed types let premium, premiumExp and maxSize be null when absent, so callers must check
     * them before unboxing.
     */
    public Integer premium;
    public Long premiumExp;
    public Integer maxSize;

    public String getMobile() {
        return mobile;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getPremium() {
        return premium;
    }

    public Long getPremiumExp() {
        return premiumExp;
    }

    public Integer getMaxSize() {
        return maxSize;
    }
}
