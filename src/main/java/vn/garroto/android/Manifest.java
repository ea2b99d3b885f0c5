/*
 * Holds the app's custom message permission name as a string constant.
 */
package vn.garroto.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="vn.garroto.android.permission.C2D_MESSAGE";
    }
}
