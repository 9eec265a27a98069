package com.telraria.magicbox.library.model;

/** Argument of the book completion analytics call (WS 15): the product asked about. */
public class AnalyseBookCompletionRequest {

	public String bookID;
}
