package com.telraria.magicbox.library.model;

/** Argument of the annotation analytics call (WS 16): the product asked about. */
public class AnalyseAnnotationRequest {

	public String bookID;
}
