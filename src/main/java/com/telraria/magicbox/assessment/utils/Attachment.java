package com.telraria.magicbox.assessment.utils;

/**
 * An attachment of an assignment still to be synced (a row of AttachmentDetails: assignment id,
 * login id, attachment URL).
 */
public class Attachment {

    private String assignmentId;
    private String loginId;
    private String attachmentUrl;

    public Attachment(String assignmentId, String loginId, String attachmentUrl) {
        this.assignmentId = assignmentId;
        this.loginId = loginId;
        this.attachmentUrl = attachmentUrl;
    }
}
