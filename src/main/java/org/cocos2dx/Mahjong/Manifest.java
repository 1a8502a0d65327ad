/*
 * Exposes a single permission-name constant, prefixed with BuildConfig's application ID.
 */
package org.cocos2dx.Mahjong;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.app.MJTUUMO2.permission.C2D_MESSAGE";
  }
}
