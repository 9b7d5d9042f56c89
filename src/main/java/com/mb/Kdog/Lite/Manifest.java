package com.mb.Kdog.Lite;

/**
 * Convenience class for accessing constants in the AndroidManifest.xml file.
 */
public final class Manifest {

  /**
   * Convenience class for accessing permissions in the AndroidManifest.xml file.
   */
  public static final class permission {
    /**
     * Must match the permission name declared in AndroidManifest.xml, including its package
     * prefix.
     */
    public static final String C2D_MESSAGE = "com.mb.Kdog.Lite.permission.C2D_MESSAGE";
  }
}
