/*
 * Read-only holder for one project's name, description, type, id, timestamp and image URL. Only
 * getters are declared, so no code shown here sets the private fields.
 */
package com.belvaro.zaap.util;

public class Projects {
    private String timeStamp;

    private String desc;
    private String projectId;
    private String type;
    private String projectName;
    private String mImageUrl;

    public String getDesc() {
        return desc;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getType() {
        return type;
    }


}
