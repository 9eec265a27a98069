/*
 * Only getters are declared, so nothing in this class writes the scalar fields; they stay null
 * unless something fills them by reflection. The two lists differ: they are created with the
 * object and handed out as the same live instances, so attachments and teacher responses are added
 * to them directly through the getters. All scalar values, scores and flags included, are kept as
 * text.
 */
package com.telraria.magicbox.assessment.utils;

import java.util.ArrayList;

/**
 * One assignment of the signed-in learner as the server lists it, with its attachments and the
 * teacher's responses. Dates are MM-dd-yyyy (or MM/dd/yyyy) strings.
 */
public class AssignmentsDAO {

    /**
     * Created empty with the object, so getAttachmentDetailsDAOArrayList never returns null for a
     * new instance; it returns this list itself, not a copy, so a caller's additions or removals
     * change this assignment.
     */
    private ArrayList<AttachmentDetailsDAO> attachmentDetailsDAOArrayList = new ArrayList<AttachmentDetailsDAO>();
    /**
     * Same rule as the attachment list: empty from construction, never null for a new object, and
     * shared with every caller of the getter.
     */
    private ArrayList<TeacherResponseDAO> teacherResponseDAOArrayList = new ArrayList<TeacherResponseDAO>();
    /**
     * score and maxAssignmentScore are strings, so any arithmetic needs parsing first, and a null
     * or non-numeric value has to be handled by the caller.
     */
    private String score;
    private String maxAssignmentScore;
    private String grade;
    private String assignmentId;
    private String assignmentTimeStampData;
    /**
     * A String rather than a boolean, so callers compare its text instead of testing a flag.
     */
    private String hasAttachment;
    private String dueDateString;
    private String responseText;
    private String productID;
    private String title;
    private String description;
    private String submittedDate;
    private String assignmentStatus;
    private String assignmentStoredOn;
    private String transactionID;
    private String tincanObject;
    private String teacherUserName;
    private String teacherFirstName;
    private String teacherProfileImagePath;
    private String teacherProfileImageAdded;
    private String dueStatus;

    public ArrayList<AttachmentDetailsDAO> getAttachmentDetailsDAOArrayList() {
        return attachmentDetailsDAOArrayList;
    }

    public ArrayList<TeacherResponseDAO> getTeacherResponseDAOArrayList() {
        return teacherResponseDAOArrayList;
    }

    public String getScore() {
        return score;
    }

    public String getMaxAssignmentScore() {
        return maxAssignmentScore;
    }

    public String getGrade() {
        return grade;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public String getAssignmentTimeStampData() {
        return assignmentTimeStampData;
    }

    public String getHasAttachment() {
        return hasAttachment;
    }

    public String getDueDateString() {
        return dueDateString;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getProductID() {
        return productID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public String getAssignmentStatus() {
        return assignmentStatus;
    }

    public String getAssignmentStoredOn() {
        return assignmentStoredOn;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTincanObject() {
        return tincanObject;
    }

    public String getTeacherUserName() {
        return teacherUserName;
    }

    public String getTeacherFirstName() {
        return teacherFirstName;
    }

    public String getTeacherProfileImagePath() {
        return teacherProfileImagePath;
    }

    public String getTeacherProfileImageAdded() {
        return teacherProfileImageAdded;
    }

    public String getDueStatus() {
        return dueStatus;
    }
}
