/*
 * Empty model class with no fields or behaviour of its own.
 */
package com.telraria.magicbox.common.model;

public class MasterResponse {
}
