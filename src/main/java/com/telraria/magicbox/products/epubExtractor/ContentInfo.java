package com.telraria.magicbox.products.epubExtractor;

/**
 * One manifest item of an extracted book: its id, path and media type, the folder its path is
 * relative to, and, for pages, the page size, the SMIL file and the page text once read.
 */
public class ContentInfo {

    private String contentID;
    public String href;
    private String type;
    private String productID;
    private String baseURL;
    private String smilFileName;
    private String htmlContent;
    private String bodyText;
    private double pageWidth;
    private double pageHeight;
    private int dataMultiplier = 1;
    private String leftMargin;
    private String topMargin;

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    /** "file://" + the folder the href is relative to, ending in "/". */
    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /** Path of the page's SMIL file relative to the base URL, or null when the page has none. */
    public String getSmilFileName() {
        return smilFileName;
    }

    public void setSmilFileName(String smilFileName) {
        this.smilFileName = smilFileName;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public double getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(double pageWidth) {
        this.pageWidth = pageWidth;
    }

    public double getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(double pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getDataMultiplier() {
        return dataMultiplier;
    }

    public void setDataMultiplier(int dataMultiplier) {
        this.dataMultiplier = dataMultiplier;
    }

    public String getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(String leftMargin) {
        this.leftMargin = leftMargin;
    }

    public String getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(String topMargin) {
        this.topMargin = topMargin;
    }
}
