/*
 * Plain holder for one page recording row: fifteen string fields, each with a getter and setter
 * that store and return the value unchanged, with no checks or defaults, so every field is null
 * until set.
 */
package com.telraria.magicbox.products.databeans;

/**
 * One recorded audio file of a page (a student's page recording or a teacher-requested recording) and its upload state.
 */
public class ContentAudioPageDataBean {

    /**
     * The identifiers below are plain strings; the bean enforces no format, presence or
     * uniqueness, so two beans may carry the same ids.
     */
    private String userID;
    private String productID;
    private String objectID;
    private String transactionID;
    private String pageTitle;
    /**
     * Two paths are kept side by side, a download location and a local one; the bean neither
     * relates nor checks them, so either may be set without the other.
     */
    private String fileDownloadPath;
    private String fileLocalPath;
    /**
     * Only stored; nothing here computes the checksum or compares it against the file.
     */
    private String fileChecksum;
    private String actionType;
    private String resourceType;
    /**
     * Flags such as this one and isSubmitted are strings, not booleans, so callers compare text
     * and must allow for null.
     */
    private String isDirty;
    private String hotspotId;
    /**
     * Free text; the bean restricts it to no set of values.
     */
    private String status;
    private String resourceName;
    private String isSubmitted;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getFileDownloadPath() {
        return fileDownloadPath;
    }

    public void setFileDownloadPath(String fileDownloadPath) {
        this.fileDownloadPath = fileDownloadPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getFileChecksum() {
        return fileChecksum;
    }

    public void setFileChecksum(String fileChecksum) {
        this.fileChecksum = fileChecksum;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(String isDirty) {
        this.isDirty = isDirty;
    }

    public String getHotspotId() {
        return hotspotId;
    }

    public void setHotspotId(String hotspotId) {
        this.hotspotId = hotspotId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getIsSubmitted() {
        return isSubmitted;
    }

    public void setIsSubmitted(String isSubmitted) {
        this.isSubmitted = isSubmitted;
    }
}
