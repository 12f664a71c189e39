/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package drarilio.dorravel.novel.famille.mycard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "drarilio.dorravel.novel.famille.mycard.permission.C2D_MESSAGE";
    }
}
