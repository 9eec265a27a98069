/*
 * Holds the signed-in user's details taken from a login response map. Role flags and the view type
 * live in static fields shared by the whole process. setLoginDetails copies the map entries into
 * instance fields, derives one role flag per user type string, and sets the static viewType from
 * the device view name. getLoginType then maps that viewType to a login type.
 */
package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.util.AppLogs;

import java.util.ArrayList;
import java.util.Map;

public class LoginDetailsManager implements PersistenceConstants {

	private String token;
	private String firstName;
	private String lastName;
	private String userName;
	private String title;
	private int tenantId;
	private String tenantName;
	private String userStatus;
	private ArrayList<String> assignedBookIds;
	private String userType;
	public final static byte VIEW_TYPE_TEACHER=1;
	public final static byte VIEW_TYPE_LEARNER=2;
	public final static byte VIEW_TYPE_ECOM_USER=5;
	public final static byte VIEW_TYPE_SCHOOLADMIN=6;

	/**
	 * Starts at 0, which matches none of the VIEW_TYPE constants, and stays there until
	 * setViewType recognises a screen name.
	 */
	public static byte viewType;
	public final static byte LOGINTYPE_TEACHER=1;
	public final static byte LOGINTYPE_STUDENT=2;
	public final static byte LOGINTYPE_SKIP=3;
	public final static byte LOGINTYPE_PUBLISHER=4;
	public final static byte LOGINTYPE_ECOM_USER=5;
	public final static byte LOGIN_TYPE_ADMIN=5;

	public static final String SCHOOL_ADMIN="SCHOOL_ADMIN";
	public static final String DISTRICT_ADMIN="DISTRICT_ADMIN";
	public static final String IND_USER="IND_USER";
	public static final String IND_TEACHER="IND_TEACHER";
	public static final String TEACHER="TEACHER";
	public static final String LEARNER="LEARNER";
	public static final String ECOM_USER="ECOM_USER";
	public static final String IND_LEARNER="IND_LEARNER";
	public static final String screen_type_one = "SCREEN_ONE";
	public static final String screen_type_two = "SCREEN_TWO";

	/**
	 * Static, so each setLoginDetails call overwrites them for the whole process; because the user
	 * type constants all differ, at most one of these flags is true after that call.
	 */
	public static boolean isSchoolAdmin;
	public static boolean isDistrictAdmin;
	public static boolean isIndividualUser;
	public static boolean isIndividualTeacher;
	public static boolean isTeacher;
	public static boolean isStudent;
	public static boolean isEcomUser;
	public static boolean isIndividualLearner;
	public static String userPassword;



	public static boolean isSchoolAdmin() {
		return isSchoolAdmin;
	}
	public static void setSchoolAdmin(boolean isSchoolAdmin) {
		LoginDetailsManager.isSchoolAdmin = isSchoolAdmin;
	}
	public static boolean isIndividualUser() {
		return isIndividualUser;
	}
	public static void setIndividualUser(boolean isIndividualUser) {
		LoginDetailsManager.isIndividualUser = isIndividualUser;
	}
	public static boolean isIndividualLearner() {
		return isIndividualLearner;
	}
	public static void setIndividualLearner(boolean isIndividualLearner) {
		LoginDetailsManager.isIndividualLearner = isIndividualLearner;
	}
	public static boolean isIndividualTeacher() {
		return isIndividualTeacher;
	}
	public static void setIndividualTeacher(boolean isIndividualTeacher) {
		LoginDetailsManager.isIndividualTeacher = isIndividualTeacher;
	}
	public static boolean isTeacher() {
		return isTeacher;
	}
	public static void setTeacher(boolean isTeacher) {
		LoginDetailsManager.isTeacher = isTeacher;
	}
	public static boolean isStudent() {
		return isStudent;
	}
	public static void setStudent(boolean isStudent) {
		LoginDetailsManager.isStudent = isStudent;
	}
	public static boolean isEcomUser() {
		return isEcomUser;
	}
	public static void setEcomUser(boolean isEcomUser) {
		LoginDetailsManager.isEcomUser = isEcomUser;
	}

	public static boolean isDistrictAdmin() {
		return isDistrictAdmin;
	}
	public static void setDistrictAdmin(boolean isDistrictAdmin) {
		LoginDetailsManager.isDistrictAdmin = isDistrictAdmin;
	}



	/**
	 * Each value must have its cast type. A missing tenantId fails unboxing with a
	 * NullPointerException, and a missing deviceViewName fails in setViewType, while other missing
	 * keys just store null. Fields are written in order, so an exception partway leaves earlier
	 * fields and flags already updated.
	 */
	public void setLoginDetails(Map<String, Object> loginDetails) {

		token 			= ((String)loginDetails.get("token"));
		firstName 		= ((String)loginDetails.get("firstName"));
		lastName 		= ((String)loginDetails.get("lastName"));
		tenantId 		= ((Integer)loginDetails.get("tenantId"));
		tenantName 		= ((String)loginDetails.get("tenantName"));
		title 			= ((String)loginDetails.get("title"));
		guid 			= ((String)loginDetails.get("guid"));
		userType		= ((String)loginDetails.get("type"));
		// Matching ignores case but needs the whole string: a type of "learner" sets isStudent and
		// clears the rest, while "IND_LEARNER" sets only isIndividualLearner.
		isSchoolAdmin	= SCHOOL_ADMIN.equalsIgnoreCase(userType);
		isStudent		= LEARNER.equalsIgnoreCase(userType);
		isDistrictAdmin = DISTRICT_ADMIN.equalsIgnoreCase(userType);
		isIndividualUser = IND_USER.equalsIgnoreCase(userType);
		isIndividualTeacher =IND_TEACHER.equalsIgnoreCase(userType);
		isTeacher		= TEACHER.equalsIgnoreCase(userType);
		isEcomUser		= ECOM_USER.equalsIgnoreCase(userType);
		isIndividualLearner		=IND_LEARNER.equalsIgnoreCase(userType);
		userName		= (String)loginDetails.get("userName");
		userStatus 		= (String)loginDetails.get("userStatus");
		setViewType((String)loginDetails.get("deviceViewName"));

	}
	public String getUserName() {
		return userName;
	}
	public String getTitle() {
		return title;
	}
	
	/**
	 * Only view types 1 and 2 map directly. Any other value, such as the initial 0,
	 * VIEW_TYPE_ECOM_USER or VIEW_TYPE_SCHOOLADMIN, throws inside the try and is caught, so the
	 * method falls back to LOGINTYPE_TEACHER.
	 */
	public byte getLoginType() {
		try {
			switch (getViewType()) {
			case VIEW_TYPE_TEACHER:
				return LOGINTYPE_TEACHER;
			case VIEW_TYPE_LEARNER:
				return LOGINTYPE_STUDENT;
			default:
				throw new IllegalArgumentException("invalid reset type");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return LOGINTYPE_TEACHER;
		}
		
	}
	public ArrayList<String>  getAssignedBookIds() {
		return assignedBookIds;
	}
	/**
	 * Stores the given list object itself, so addAssignedBookIds later adds to the caller's list
	 * as well.
	 */
	public void setAssignedBookIds(ArrayList<String> assignedBookIds) {
		this.assignedBookIds = assignedBookIds;
	}
	/**
	 * Needs a list from setAssignedBookIds first; after construction or setNull the field is null
	 * and addAll throws.
	 */
	public void addAssignedBookIds(ArrayList<String> assignedProductId) {			
		this.assignedBookIds.addAll(assignedProductId);
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	private String guid;
	
	/**
	 * Clears instance fields only, so the static role flags, viewType and userType keep their
	 * values.
	 */
	public void setNull() {
		token 			= null;
		firstName 		= null;
		lastName 		= null;
		tenantId 		= 0;
		tenantName 		= null;
		title 			= null;
		userName		= null;
		userStatus 		= null;
		assignedBookIds = null;
		guid 			= null;

	}

	/**
	 * The list must be set and the index must lie from 0 to size minus one, or the get call
	 * throws.
	 */
	public String getAssignedProductId(int index) {
		return assignedBookIds.get(index);
	}

	public static byte getViewType() {
		return viewType;
	}

	/**
	 * Trims and compares case-insensitively: " SCREEN_ONE " gives VIEW_TYPE_LEARNER and
	 * "screen_two" gives VIEW_TYPE_TEACHER. Any other text leaves the previous viewType unchanged,
	 * and null throws on trim. The resulting value is logged either way.
	 */
	public static void setViewType(String viewType) {
		if(screen_type_one.equalsIgnoreCase(viewType.trim()))
			LoginDetailsManager.viewType = VIEW_TYPE_LEARNER;
		else if(screen_type_two.equalsIgnoreCase(viewType.trim())) {
			LoginDetailsManager.viewType = VIEW_TYPE_TEACHER;
		}
		AppLogs.e(LoginDetailsManager.viewType);
	}

}
