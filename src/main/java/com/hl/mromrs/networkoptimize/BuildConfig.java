package com.hl.mromrs.networkoptimize;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.hl.mromrs.networkoptimize";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 25;
  public static final String versionName = "3.5.1";
}
