/*
 * A plain holder of six strings, each with a getter and a setter; nothing is checked or converted,
 * so a field stays null until its setter runs and keeps exactly the value passed in.
 */
package com.telraria.magicbox.assessment.utils;

/**
 * One assessment hotspot of a product page (table AssessmentHotspotInfo): the assignment and
 * assessment it belongs to, the content and question ids and the hotspot JSON.
 */
public class AssessmentVO {

    private String assignmentId;
    private String assessmentId;
    private String contentId;
    /**
     * The field keeps the underscore of the JSON key, so its accessors are getObject_id and
     * setObject_id rather than bean-style names.
     */
    private String object_id;
    /**
     * Stored as a String, so nothing here parses or validates the hotspot JSON; whoever reads it
     * must parse the text itself.
     */
    private String objectJSON;
    private String questionId;

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getAssessmentId() {
        return assessmentId;
    }

    public void setAssessmentId(String assessmentId) {
        this.assessmentId = assessmentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getObjectJSON() {
        return objectJSON;
    }

    public void setObjectJSON(String objectJSON) {
        this.objectJSON = objectJSON;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
