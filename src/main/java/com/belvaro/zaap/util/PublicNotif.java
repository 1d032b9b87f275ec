/*
 * Read-only holder for a notification's image, text and detail strings; only getters are declared.
 */
package com.belvaro.zaap.util;

public class PublicNotif {
    private String _notifImg;
    private String _notifText;
    private String _notifDetil;

    public String get_notifImg() {
        return _notifImg;
    }

    public String get_notifText() { return _notifText; }

    public String get_notifDetil() {
        return _notifDetil;
    }
}
