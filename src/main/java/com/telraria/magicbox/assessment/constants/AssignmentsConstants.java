package com.telraria.magicbox.assessment.constants;

import com.telraria.magicbox.assessment.utils.AssignmentsDAO;

import java.util.ArrayList;

/**
 * Shared state of the offline assignments: the list that
 * ReadOfflineDatabaseHandler.insertUserAssignments and insertAttachmentAndTeacherResponse write
 * into the AssignmentDetails, AttachmentDetails and TeacherResponseDetails tables.
 */
public class AssignmentsConstants {

    public static ArrayList<AssignmentsDAO> assignmentsDAOArrayList = new ArrayList<AssignmentsDAO>();
}
