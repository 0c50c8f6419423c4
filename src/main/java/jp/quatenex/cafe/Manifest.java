/*
 * Holds one permission-name constant under a nested permission class.
 */
package jp.quatenex.cafe;

public final class Manifest { 
    public static final class permission { 
        public final static String C2D_MESSAGE="jp.quatenex.android.artist.ygfamily.permission.C2D_MESSAGE";
    }
}
