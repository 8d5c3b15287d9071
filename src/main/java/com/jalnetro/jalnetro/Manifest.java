/*
 * Exposes the app's messaging permission name as a string constant.
 */
package com.jalnetro.jalnetro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.jalnetro.phovietnamvejle.gcm.permission.C2D_MESSAGE";
  }
}
