/*
 * Callback that receives a selection range as start and end indexes.
 */
package jp.quatenex.cafe.android.interfaces;

public interface OnSelectionChangedListener {
    void onSelectionChanged(int selStart, int selEnd);
}
