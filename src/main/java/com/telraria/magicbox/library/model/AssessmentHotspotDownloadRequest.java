package com.telraria.magicbox.library.model;

/** Argument of the page hotspot / hotspot question calls (WS 12, WS 45): the product. */
public class AssessmentHotspotDownloadRequest {

	public String bookID;
}
