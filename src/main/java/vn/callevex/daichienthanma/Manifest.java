/*
 * Holds the package-prefixed C2D_MESSAGE permission name as a compile-time string constant.
 */
package vn.callevex.daichienthanma;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "vn.callevex.daichienthanma.permission.C2D_MESSAGE";
    }
}
