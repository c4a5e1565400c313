/*
 * Exposes the app's C2D_MESSAGE permission name as a constant inside a nested permission class.
 */
package us.velvivan.flexihub;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="us.velvivan.flexihub.permission.C2D_MESSAGE";
    }
}
