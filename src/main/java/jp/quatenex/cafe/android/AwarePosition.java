/*
 * Declares one method, moveTopPosition, for implementers to move to their top position.
 */
package jp.quatenex.cafe.android;

public interface AwarePosition {
    void moveTopPosition();
}
