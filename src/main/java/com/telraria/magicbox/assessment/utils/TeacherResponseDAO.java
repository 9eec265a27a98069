package com.telraria.magicbox.assessment.utils;

/**
 * A teacher's response to an assignment, with the time it was given.
 */
public class TeacherResponseDAO {

    private String responseText;
    private String timeStampData;

    public String getResponseText() {
        return responseText;
    }

    public String getTimeStampData() {
        return timeStampData;
    }
}
