package com.telraria.magicbox.reader.model;

/** Argument of the annotation fetch (WS 23): the product whose annotations are asked for. */
public class GetAnnotationsRequest {

	public String content_id;
}
