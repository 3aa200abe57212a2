/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.fenletia.piclock;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.fenletia.piclock.permission.C2D_MESSAGE";
  }
}
