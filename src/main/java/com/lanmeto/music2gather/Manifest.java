/*
 * Holds the app's custom permission name as a string constant.
 */
package com.lanmeto.music2gather;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.lanmeto.music2gather.permission.C2D_MESSAGE";
  }
}
