package com.telraria.magicbox.library.sort;

/**
 * One resource of a book listed in the reader's resources drawer: its title, the content it
 * belongs to, its file path and media type, and the spine page it sits on ("cover", "page1", ...).
 */
public class TeacherResourcesData {

    private String title;
    private String contentId;
    private String hrefPath;
    private String mimeType;
    private String spineId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getHrefPath() {
        return hrefPath;
    }

    public void setHrefPath(String hrefPath) {
        this.hrefPath = hrefPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSpineId() {
        return spineId;
    }

    public void setSpineId(String spineId) {
        this.spineId = spineId;
    }
}
