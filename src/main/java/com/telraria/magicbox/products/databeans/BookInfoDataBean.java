/*
 * Plain holder of one book's reader metadata: thirteen string fields, each with a getter and
 * setter that store and return the value unchanged, with no checks or defaults, so every field is
 * null until set.
 */
package com.telraria.magicbox.products.databeans;

/**
 * What the reader keeps about an extracted book (the values insertBookInfo stores); renderType is "true" for reflowable books.
 */
public class BookInfoDataBean {

    private String productID;
    /**
     * A string, not a boolean, so code that tests it compares text, and it may be null until set.
     */
    private String renderType;
    private String title;
    /**
     * Stored as given; no date format is parsed or enforced here.
     */
    private String date;
    private String author;
    private String language;
    private String orientation;
    private String contentImageType;
    private String viewtype;
    private String fontstyle;
    /**
     * Also a string; callers that need a number must parse it and allow for null or non-numeric
     * text.
     */
    private String fontsize;
    /**
     * No values are checked here; EPubExtractor.setContentStructuture produces a value under this
     * name from the spine's page-progression-direction, "ltr" by default.
     */
    private String spreadProperty;
    /**
     * EPubExtractor yields a media:active-class value under this name that defaults to an empty
     * string; this field stays null until set, so callers may see either.
     */
    private String smilHighlight;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getContentImageType() {
        return contentImageType;
    }

    public void setContentImageType(String contentImageType) {
        this.contentImageType = contentImageType;
    }

    public String getViewtype() {
        return viewtype;
    }

    public void setViewtype(String viewtype) {
        this.viewtype = viewtype;
    }

    public String getFontstyle() {
        return fontstyle;
    }

    public void setFontstyle(String fontstyle) {
        this.fontstyle = fontstyle;
    }

    public String getFontsize() {
        return fontsize;
    }

    public void setFontsize(String fontsize) {
        this.fontsize = fontsize;
    }

    public String getSpreadProperty() {
        return spreadProperty;
    }

    public void setSpreadProperty(String spreadProperty) {
        this.spreadProperty = spreadProperty;
    }

    public String getSmilHighlight() {
        return smilHighlight;
    }

    public void setSmilHighlight(String smilHighlight) {
        this.smilHighlight = smilHighlight;
    }
}
