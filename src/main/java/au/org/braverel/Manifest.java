/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package au.org.braverel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="au.org.braverel.permission.C2D_MESSAGE";
    }
}
