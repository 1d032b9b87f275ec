/*
 * Read-only holder of five string fields, set1 to set5, and an event key; nothing declared here
 * assigns them, so an object made with the default constructor has them all null.
 */
package com.belvaro.zaap.util;

public class EvReg {

    private String set1;
    private String set2;
    private String set3;
    private String set4;
    private String set5;
    private String eventKey;

    public String getSet2() {
        return set2;
    }

    public String getSet1() {
        return set1;
    }

    public String getSet5() {
        return set5;
    }

    public String getSet4() {
        return set4;
    }

    public String getSet3() {
        return set3;
    }

    public String getEventKey() {
        return eventKey;
    }
}
