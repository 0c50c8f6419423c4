/*
 * Tracks one drag at a time. startDrag records the dragged view, its source and its cell number,
 * and fades the view. onTouchEvent then hit-tests each event against the visible cells and sends
 * enter and exit calls to the cell under the finger. A release or cancel goes through drop, which
 * reorders the controller's items on a real drop and restores the view. drop then tells the source
 * and the listener, and clears all drag state so that isDragging is false again.
 */
package jp.quatenex.cafe.android.view.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.controller.HorizontalAttachmentListController;

/**
 * Runs one drag of an attachment cell: DragLayer hands it the touch events while a drag is on,
 * and a drop on another cell moves the item there in the controller.
 */
public class DragController {

    /**
     * Told when a drag starts and ends, so it can take the touch events meanwhile.
     */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private static final float DRAGGING_ALPHA = 0.5f;

    private final Context context;
    private final HorizontalAttachmentListController controller;
    private DragListener listener;

    private boolean dragging;
    private View dragView;
    private DragSource dragSource;
    private Object dragInfo;
    private ImageCell lastTarget;

    public DragController(Context context, HorizontalAttachmentListController controller) {
        this.context = context;
        this.controller = controller;
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * @param dragInfo the cell number (Integer) of v
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        dragging = true;
        dragView = v;
        dragSource = source;
        this.dragInfo = dragInfo;
        lastTarget = null;
        v.setAlpha(DRAGGING_ALPHA);
        if (listener != null) {
            listener.onDragStart(source, dragInfo, dragAction);
        }
    }

    /**
     * Follows the finger over the cells; on ACTION_UP over another cell the item moves there.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        // The raw coordinates are compared with the global visible rectangles that findTarget
        // reads for each cell.
        ImageCell target = findTarget((int) ev.getRawX(), (int) ev.getRawY());
        // Masking removes the pointer index bits so that multi-touch actions still match. Other
        // actions, such as ACTION_DOWN, change nothing but are still consumed.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // Enter and exit fire only when the cell under the finger changes, so each cell
                // gets one onDragEnter per visit.
                if (target != lastTarget) {
                    if (lastTarget != null) {
                        lastTarget.onDragExit();
                    }
                    if (target != null) {
                        target.onDragEnter();
                    }
                    lastTarget = target;
                }
                break;
            case MotionEvent.ACTION_UP:
                drop(target);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops on no target, so the order stays the same and the source is told
                // that the drop failed.
                drop(null);
                break;
        }
        return true;
    }

    private void drop(ImageCell target) {
        if (lastTarget != null) {
            lastTarget.onDragExit();
        }
        // A drop on the dragged view itself, or with info that is not an Integer cell number,
        // leaves the order unchanged.
        boolean success = target != null && target != dragView && dragInfo instanceof Integer;
        if (success) {
            // E.g. dragging cell 2 onto cell 0 calls changeOrder(2, 0) before the list is redrawn.
            controller.changeOrder((Integer) dragInfo, target.getCellNumber());
            controller.notifyDataSetChanged();
        }
        dragView.setAlpha(1f);
        dragSource.onDropCompleted(target, success);
        // State is reset before onDragEnd, so the listener already sees isDragging as false.
        dragging = false;
        dragView = null;
        dragSource = null;
        dragInfo = null;
        lastTarget = null;
        if (listener != null) {
            listener.onDragEnd();
        }
    }

    /** The cell under the screen point, or null. */
    private ImageCell findTarget(int x, int y) {
        LinearLayout layout = controller.getAdapterView().getLayout();
        Rect rect = new Rect();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The ImageCell is looked up under R.id.imageCell inside each child of the layout.
            // Hidden cells are skipped by isShown, and cells with no visible area by
            // getGlobalVisibleRect.
            View cell = layout.getChildAt(i).findViewById(R.id.imageCell);
            if (cell instanceof ImageCell && cell.isShown() && cell.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return (ImageCell) cell;
            }
        }
        return null;
    }
}
