/*
 * Holds permission names as string constants in a nested permission class, for code that refers to
 * them.
 */
package com.callario.fakecall;

public final class Manifest {
  public static final class permission {
    public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String C2D_MESSAGE="com.callario.fakecall.permission.C2D_MESSAGE";
  }
}
