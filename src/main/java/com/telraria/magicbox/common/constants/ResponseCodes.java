package com.telraria.magicbox.common.constants;

/**
 * Marker of the classes that handle server response codes. The implementers use no member of it.
 */
public interface ResponseCodes {
}
