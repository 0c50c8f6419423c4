/*
 * Exposes the C2D_MESSAGE permission name as a constant for code references.
 */
package jp.quatenex.gallery;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.quatenex.android.artist.ygfamily.permission.C2D_MESSAGE";
    }
}
