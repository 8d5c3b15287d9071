package com.jalnetro.jalnetro;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalnetro.phovietnamvejle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 505;
  public static final String VERSION_NAME = "6.3.20";
  public static final String ServerStartPoint = "https://api.ordering.example/api/";
  public static final String MobilePay = "YOUR_MOBILEPAY_MERCHANT_ID";
}
