/*
 * Routes the touch events of a drag to the DragController given by setDragController. While that
 * controller reports a drag, onInterceptTouchEvent claims every event from the children and
 * onTouchEvent forwards it to the controller; otherwise the usual FrameLayout handling applies. As
 * the controller's DragListener, the layer asks its parent not to intercept when a drag starts and
 * lifts that request when it ends.
 */
package jp.quatenex.cafe.android.view.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of the write screen's attachment area: while a drag is on it takes every touch event
 * from its children and passes it to the current DragController.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {

    /**
     * Null until setDragController is called; every check below treats null as no drag.
     */
    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayer(Context context) {
        super(context);
    }

    public void setDragController(DragController controller) {
        this.dragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends this and the later events of the gesture to onTouchEvent below, and
        // the child that held the gesture gets a cancel instead.
        return (dragController != null && dragController.isDragging()) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragController != null && dragController.isDragging()) {
            // The controller's return value becomes the layer's, so the controller decides whether
            // the gesture stays with the layer.
            return dragController.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Keeps the views around the layer from taking the rest of the gesture; the layer itself
        // still takes it from its children in onInterceptTouchEvent.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDragEnd() {
        // Undoes the request of onDragStart so the parent may intercept again.
        getParent().requestDisallowInterceptTouchEvent(false);
    }
}
