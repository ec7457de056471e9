/*
 * Defines the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.fenvedex.bargain;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.fenvedex.bargain.permission.C2D_MESSAGE";

  }
}
