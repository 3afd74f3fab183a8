/*
 * Holds the two custom permission name strings declared for the app package.
 */
package com.raldanix.kingscars;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.raldanix.itraveltaxi.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.raldanix.itraveltaxi.permission.MAPS_RECEIVE";
  }
}
