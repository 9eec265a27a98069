package com.telraria.magicbox.reader.nuclei;

/**
 * A shared collaboration (nucleus) of the book as listed by the collaboration service; the
 * reader's own instance (ReaderLaunchActivity.nucleiDataBean) carries the access token (id) and
 * user id used to ask for that list.
 */
public class NucleiBean {
    private String nucleusId;
    private String moderated;
    private String statusId;
    private String pageref;
    private String title;
    private String userName;
    private String id;
    private String userId;

    public String getNucleusId() {
        return nucleusId;
    }

    public void setNucleusId(String nucleusId) {
        this.nucleusId = nucleusId;
    }

    public String getModerated() {
        return moderated;
    }

    public void setModerated(String moderated) {
        this.moderated = moderated;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getPageref() {
        return pageref;
    }

    public void setPageref(String pageref) {
        this.pageref = pageref;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
