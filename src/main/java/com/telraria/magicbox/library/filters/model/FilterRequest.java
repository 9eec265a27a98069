package com.telraria.magicbox.library.filters.model;

/**
 * Argument of the filter list call (WS 11). The call sends only the login token, in the URL, so
 * the request carries nothing.
 */
public class FilterRequest {
}
