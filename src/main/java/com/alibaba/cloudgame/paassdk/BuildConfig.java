package com.alibaba.cloudgame.paassdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.alibaba.cloudgame.paassdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 919162315;
  public static final String VERSION_NAME = "2.8.22091618_androidx";
  public static final String FLAVOR_EXTRA = "";
  public static final String VERSION_NAME_BASE = "2.8.22091618";
  public static final Boolean FEATURE_FLAG_01 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_02 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_03 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_04 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_05 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_06 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_07 = Boolean.parseBoolean("true");
  public static final Boolean FEATURE_FLAG_08 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_09 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_10 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_11 = Boolean.parseBoolean("false");
  public static final Boolean FEATURE_FLAG_12 = Boolean.parseBoolean("false");
}
