package jp.quatenex.cafe.android.view.dragndrop;

import android.view.View;

/**
 * An interface for sources of drag-n-drop operations.
 */
public interface DragSource {

    /**
     * Sets the drag controller.
     * 
     * @param dragger
     *            The DragController that manages the active drag. Can be used
     *            to cancel the drag.
     */
    void setDragController(DragController dragger);

    /**
     * This method is called to notify the source that the drop is complete.
     * Any cleanup should happen here.
     * 
     * @param target
     *            The object that received the drop.
     * @param success
     *            True if the drop was successful.
     */
    void onDropCompleted(View target, boolean success);
}
