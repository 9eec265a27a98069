/*
 * Holds the app's custom permission name as a single string constant.
 */
package com.telraria.magicbox;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.magicbox.knimbus.permission.C2D_MESSAGE";
  }
}
