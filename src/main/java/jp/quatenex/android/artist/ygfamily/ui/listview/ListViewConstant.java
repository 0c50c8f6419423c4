/*
 * Positions that a gesture or a running load can refer to.
 */
package jp.quatenex.android.artist.ygfamily.ui.listview;

public class ListViewConstant {
    public static enum POSITION {
        TOP_EDGE,
        HEADER,
        NONE,
        FOOTER,
    }

}
