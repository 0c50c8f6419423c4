/*
 * Callbacks for a suggestion flow: start at an index, query progress, completion, cancel, plus
 * start-index accessors.
 */
package jp.quatenex.cafe.android.interfaces;

public interface OnSuggestionEnableListener {
    void onStart(int startIndex);

    void inProgress(String query);

    void onCompletion();

    void onCancel();

    void setStartIndex(int startIndex);

    int getStartIndex();
}
