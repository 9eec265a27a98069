package com.telraria.magicbox.library.model;

/** Argument of the external tool credential lookup (WS 21). */
public class GetUserProviderInfoRequest {

	public String toolID;
	public String bookID;
}
