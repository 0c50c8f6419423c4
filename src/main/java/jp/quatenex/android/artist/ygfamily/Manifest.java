/*
 * Declares the app's custom permission name as a string constant for use in code.
 */
package jp.quatenex.android.artist.ygfamily;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="jp.quatenex.android.artist.ygfamily.permission.C2D_MESSAGE";
    }

}
