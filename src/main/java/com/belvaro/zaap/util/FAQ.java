/*
 * Holds one question and answer pair, readable only through getters.
 */
package com.belvaro.zaap.util;

public class FAQ {

    private String q;
    private String a;

    public String getQ() {
        return q;
    }

    public String getA() {
        return a;
    }

}
