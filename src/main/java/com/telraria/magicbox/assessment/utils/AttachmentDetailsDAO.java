package com.telraria.magicbox.assessment.utils;

/**
 * A file attached to an assignment, as the server lists it.
 */
public class AttachmentDetailsDAO {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
