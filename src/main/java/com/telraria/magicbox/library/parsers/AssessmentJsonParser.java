/*
 * Turns the hotspot JSON into a list of AssessmentVO, one per assessmentList entry, copying five
 * id strings and the raw objectJSON text of each. The method never returns null: missing wrappers
 * give an empty list, and a parse error returns the rows built up to that point.
 */
package com.telraria.magicbox.library.parsers;

import com.telraria.magicbox.assessment.utils.AssessmentVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the page hotspots of a product (the JSON of AssessmentHotspotDownloadResponse,
 * {"object":{"code":200,"assessmentList":[{...}]}}) into AssessmentVO rows.
 */
public class AssessmentJsonParser {

    public ArrayList<AssessmentVO> parseServerResponse(String json) {
        ArrayList<AssessmentVO> assessmentVOs = new ArrayList<AssessmentVO>();
        try {
            JSONObject object = new JSONObject(json).optJSONObject("object");
            // A reply without "object", or without "assessmentList" inside it, ends up here as
            // null and returns the empty list.
            JSONArray assessmentList = object == null ? null : object.optJSONArray("assessmentList");
            if (assessmentList == null) {
                return assessmentVOs;
            }
            for (int i = 0; i < assessmentList.length(); i++) {
                // getJSONObject throws for an entry that is not an object, which stops the loop;
                // for example, a bad third entry leaves two rows.
                JSONObject item = assessmentList.getJSONObject(i);
                AssessmentVO assessmentVO = new AssessmentVO();
                // optString yields "" for a missing key, so each id setter receives a non-null
                // string.
                assessmentVO.setAssignmentId(item.optString("assignmentId"));
                assessmentVO.setAssessmentId(item.optString("assessmentId"));
                assessmentVO.setContentId(item.optString("contentId"));
                assessmentVO.setObject_id(item.optString("object_id"));
                assessmentVO.setQuestionId(item.optString("questionId"));
                // objectJSON may be an object, an array or a string, and toString stores its JSON
                // text. A missing key stores "", while a JSON null stores "null".
                Object hotspot = item.opt("objectJSON");
                assessmentVO.setObjectJSON(hotspot == null ? "" : hotspot.toString());
                assessmentVOs.add(assessmentVO);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, so the caller receives an empty or partial list and
            // cannot tell it apart from a product with fewer hotspots.
            e.printStackTrace();
        }
        return assessmentVOs;
    }
}
