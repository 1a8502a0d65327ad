package org.cocos2dx.Mahjong;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.app.MJTUUMO2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fenghuang";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.03";
  public static final String gameName = "ShanBen";
}
