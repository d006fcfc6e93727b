/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package io.talradex.customer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="io.talradex.customer.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.example.app.permission.MAPS_RECEIVE";
  }
}
