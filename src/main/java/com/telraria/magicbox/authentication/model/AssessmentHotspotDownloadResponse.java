package com.telraria.magicbox.authentication.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * Page hotspots / hotspot questions of a product (WS 12, WS 45). Re-serialised with Gson and read
 * by AssessmentJsonParser into AssessmentHotspotInfo rows:
 * {"object":{"code":200,"assessmentList":[{"assignmentId","assessmentId","contentId","object_id",
 * "questionId","objectJSON":{...hotspot data...}}]}}.
 */
public class AssessmentHotspotDownloadResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("assessmentList")
		public ArrayList<Assessment> assessmentList;
	}

	public static class Assessment {

		@SerializedName("assignmentId")
		public String assignmentId;

		@SerializedName("assessmentId")
		public String assessmentId;

		@SerializedName("contentId")
		public String contentId;

		/** page number */
		@SerializedName("object_id")
		public String object_id;

		@SerializedName("questionId")
		public String questionId;

		@SerializedName("objectJSON")
		public JsonElement objectJSON;
	}
}
