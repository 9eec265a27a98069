/*
 * Plain holder for one search row with six string fields whose getters and setters store values
 * unchanged. EPubExtractor.setContentStructureForSearch fills one per spine page, setting
 * bookMarkId and spineRef both to the manifest id, tag to "0" and spineIndex to the page's decimal
 * position.
 */
package com.telraria.magicbox.products.databeans;

/**
 * One searchable text block of a book page: its text, the page it is on and where in the spine.
 */
public class SearchDATFileDataBean {

    private String bodyText;
    private String bookMarkId;
    private String tag;
    private String pageRef;
    /**
     * Decimal text, e.g. "0" for the first spine page; parse it before any numeric use.
     */
    private String spineIndex;
    private String spineRef;

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getBookMarkId() {
        return bookMarkId;
    }

    public void setBookMarkId(String bookMarkId) {
        this.bookMarkId = bookMarkId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPageRef() {
        return pageRef;
    }

    public void setPageRef(String pageRef) {
        this.pageRef = pageRef;
    }

    public String getSpineIndex() {
        return spineIndex;
    }

    public void setSpineIndex(String spineIndex) {
        this.spineIndex = spineIndex;
    }

    public String getSpineRef() {
        return spineRef;
    }

    public void setSpineRef(String spineRef) {
        this.spineRef = spineRef;
    }
}
