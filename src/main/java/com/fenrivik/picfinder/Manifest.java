/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.fenrivik.picfinder;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fenrivik.picfinder.permission.C2D_MESSAGE";
  }
}
