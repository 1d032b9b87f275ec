/*
 * Holds one project entry as mapped from Firebase: image URL, project id, key, amount and note,
 * with an empty constructor and getters; only amount can be changed after loading.
 */
package com.belvaro.zaap.util;

public class ItemProject {
    private String mImageUrl;
    private String projectId;
    private String key;
    private Integer amount;
    private String note;

    public ItemProject() {
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getProjectId() {return projectId; }

    public String getKey() {return key; }

    public Integer getAmount() {
        return amount;
    }

    public String getNote() {
        return note;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
