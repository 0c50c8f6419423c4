/*
 * A thumbnail ImageView that is a drag source and reacts to drags over it by resizing its parent
 * frame, not itself. onDragEnter and onDragExit switch the frame between the widths given to
 * setEnteringSize and setOriginalSize and set the selected state to match. A width of 0 or less,
 * as before those setters run, leaves the frame unchanged. onDropCompleted makes the cell fully
 * opaque again when a drop ends.
 */
package jp.quatenex.cafe.android.view.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One attachment thumbnail that can be dragged and dropped on another to reorder. While a drag
 * is over it, its frame (the parent) takes enteringSize as width and is selected.
 */
public class ImageCell extends ImageView implements DragSource {

    /**
     * Stays -1 until setCellNumber is called.
     */
    private int cellNumber = -1;
    private int originalSize;
    private int enteringSize;
    private DragController dragController;

    public ImageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCell(Context context) {
        super(context);
    }

    public Integer getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(int cellNumber) {
        this.cellNumber = cellNumber;
    }

    /** Frame width when nothing is dragged over this cell. */
    public void setOriginalSize(int originalSize) {
        this.originalSize = originalSize;
    }

    /** Frame width while a dragged cell is over this one. */
    public void setEnteringSize(int enteringSize) {
        this.enteringSize = enteringSize;
    }

    @Override
    public void setDragController(DragController dragger) {
        this.dragController = dragger;
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        // Opaque again whether the drop succeeded or not; success is not read.
        setAlpha(1f);
    }

    /**
     * Package-private, so only code of this package can call it.
     */
    void onDragEnter() {
        setFrameWidth(enteringSize);
        setSelected(true);
    }

    void onDragExit() {
        setFrameWidth(originalSize);
        setSelected(false);
    }

    /**
     * Changes the parent's width. A width of 0 or less, a missing parent or missing layout params
     * skip the change. setLayoutParams is called again so that the new width is laid out.
     */
    private void setFrameWidth(int width) {
        View frame = (View) getParent();
        if (width > 0 && frame != null && frame.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            params.width = width;
            frame.setLayoutParams(params);
        }
    }
}
