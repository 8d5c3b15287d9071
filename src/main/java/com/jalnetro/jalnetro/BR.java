/*
 * Integer identifiers for data-binding properties, referenced by their constant names.
 */
package com.jalnetro.jalnetro;

public class BR {
  public static final int _all = 0;
  public static final int isPostcodeEmpty = 1;
  public static final int item = 2;
}
