/*
 * Backs a list of media attachment thumbnails: the adapter owns a list of MediaAttachmentModel
 * items, and each mutator calls notifyDataSetChanged so rows are rebuilt. getView inflates the
 * layout chosen by ViewMode and keeps the looked-up child views in an AttachmentViewHolder stored
 * as the row's tag. In PHOTO_WRITE_POST mode it also sizes the thumbnail, its frame and the cancel
 * button from the media dimensions and the screen width. Positional inserts go through addIndex,
 * which callers set back to 0 with resetIndex.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.util.ImageUtil;

public class AttachmentThumbnailImageAdapter extends BaseAdapter {

    /**
     * Picks the row layout; only PHOTO_WRITE_POST also gets the size computation in getView.
     */
    public static enum ViewMode {
        PHOTO_WRITE_POST(R.layout.list_item_photo_attach_thumbnail_write_post),
        VIDEO(R.layout.list_item_video_attach_thumbnail);

        private final int layoutResId;

        private ViewMode(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public int getLayoutResId() {
            return layoutResId;
        }
    }

    private List<MediaAttachmentModel> items;

    private LayoutInflater inflater;

    private final ViewMode viewMode;

    private boolean clickable;

    private Context context;

    /**
     * Next insert position for addUsingIncrementIndex; it must stay no greater than items.size(),
     * or List.add(int, E) throws IndexOutOfBoundsException, for instance after clear() without
     * resetIndex().
     */
    private int addIndex;

    public AttachmentThumbnailImageAdapter(Context context, ViewMode viewMode) {
        clickable = true;
        addIndex = 0;
        items = new ArrayList<MediaAttachmentModel>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewMode = viewMode;

        this.context = context;
    }

    public void add(MediaAttachmentModel item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Keeps a batch in its own order ahead of older items: with [A, B] and addIndex 0, adding X
     * then Y gives [X, A, B] and then [X, Y, A, B].
     */
    public void addUsingIncrementIndex(MediaAttachmentModel item) {
        add(getThenIncrementIndex(), item);
        notifyDataSetChanged();
    }

    private void add(int pos, MediaAttachmentModel item) {
        items.add(pos, item);
        notifyDataSetChanged();
    }

    public void resetIndex() {
        addIndex = 0;
    }

    private int getThenIncrementIndex() {
        return addIndex++;
    }

    public void remove(MediaAttachmentModel item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it skip notifyDataSetChanged.
     */
    public List<MediaAttachmentModel> getItems() {
        return items;
    }

    /**
     * Builds a new list of only the items whose isLocal() is true, in list order; getLocalCount
     * counts the same items without building a list.
     */
    public List<MediaAttachmentModel> getLocalItems() {
        List<MediaAttachmentModel> localItems = new ArrayList<MediaAttachmentModel>();
        for (MediaAttachmentModel item : items) {
            if (item.isLocal()) {
                localItems.add(item);
            }
        }
        return localItems;
    }

    /**
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    public int getLocalCount() {
        int localCount = 0;
        for (MediaAttachmentModel item : items) {
            if (item.isLocal()) {
                ++localCount;
            }
        }
        return localCount;
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public MediaAttachmentModel getItem(int pos) {
        // An out-of-range position yields null instead of an exception.
        MediaAttachmentModel item = null;
        try {
            item = items.get(pos);
        } catch (IndexOutOfBoundsException e) {
            // do nothing.
        }
        return item;
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * @see android.widget.BaseAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // Enables or disables all rows together, whatever the position.
        return isClickable();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * 最適なサムネールのview情報をセットし返すメソッド.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        AttachmentViewHolder attachmentViewHolder = null;
        // A null view means there is nothing to recycle; a recycled view brings back its holder
        // through the tag, so findViewById runs only once per row view.
        if (view == null) {
            view = inflater.inflate(this.viewMode.getLayoutResId(), null);
            attachmentViewHolder = new AttachmentViewHolder(view, pos);
            view.setTag(attachmentViewHolder);
        } else {
            attachmentViewHolder = (AttachmentViewHolder) view.getTag();
        }

        if (viewMode == ViewMode.PHOTO_WRITE_POST) {
            int mediaW = items.get(pos).getMediaInfo().getWidth();
            int mediaH = items.get(pos).getMediaInfo().getHeight();

            final DisplayMetrics dm = context.getResources().getDisplayMetrics();

            // 左右の余白（単位：dp）
            float marginLR = 29.04f;

            // サムネイルの最大の高さ（単位：dp）
            int viewMaxSizeH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85.33f, dm);

            // 縁取り分のサイズ（単位：dp）
            int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.66f, dm);

            // 上の余白サイズ（単位：dp）
            int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.7f, dm);

            // X button size
            int scaleX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, dm);

            // At a density of 2 the height limit above is 85.33 dp = 170 px after truncation, the
            // border 21 px, the top margin 15 px and the X button 44 px; the result is read as
            // width at [0] and height at [1].
            int[] mediaSizeWH = ImageUtil.getSuitableImageHeightSize(mediaW, mediaH, viewMaxSizeH);

            // 画面幅から左右の余白を除いた横サイズの上限
            int viewMaxSizeW = dm.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLR, dm);

            // On a 720 px wide screen the limit is 720 - 58 = 662 px, so a result 700 px wide is
            // fitted again with the width as the limit.
            if (mediaSizeWH[0] >= viewMaxSizeW) {
                // 基準サイズを超えてしまうサイズの場合は、基準を横サイズに変更し、再度算出する
                mediaSizeWH = ImageUtil.getSuitableImageWidthSize(mediaSizeWH[0], mediaSizeWH[1], viewMaxSizeW);
            }

            // view size
            int viewSizeW = mediaSizeWH[0] + side;
            // The frame is the thumbnail plus the border on each axis: a 300 x 170 px thumbnail
            // gives a 321 x 191 px frame.
            int viewSizeH = mediaSizeWH[1] + side;

            // Background thumbnail image margin
            int thumbnailTopMargin = top;

            attachmentViewHolder.getBackgroundLayout().setLayoutParams(new RelativeLayout.LayoutParams(viewSizeW, // view width
                                                                                                                  // size
                                                                                                                  // horizontal
                    viewSizeH // view height size
            ));
            int thumbSizeW = mediaSizeWH[0];
            int thumbSizeH = mediaSizeWH[1];
            attachmentViewHolder.getAttachmentThumbnailImageView().setLayoutParams(new FrameLayout.LayoutParams(
                    thumbSizeW, thumbSizeH));
            attachmentViewHolder.getAttachmentThumbnailImageView().setScaleType(ImageView.ScaleType.FIT_XY);

            // The frame params set just above supply the width and height copied here, so that
            // step must come first; only the top margin is added before they are set again.
            ViewGroup.MarginLayoutParams mlp_thumbTop = new ViewGroup.MarginLayoutParams(
                    attachmentViewHolder.getBackgroundLayout().getLayoutParams());

            mlp_thumbTop.setMargins(0, // left
                    thumbnailTopMargin, // top
                    0, // right
                    0); // bottom
            attachmentViewHolder.getBackgroundLayout().setLayoutParams(new RelativeLayout.LayoutParams(mlp_thumbTop));

            // When the thumbnail is narrower than the X button, the button is moved right by half
            // the thumbnail width, e.g. 15 px for a 30 px thumbnail.
            if (scaleX > thumbSizeW) {
                ViewGroup.MarginLayoutParams mlp_cancelRight = new ViewGroup.MarginLayoutParams(
                        attachmentViewHolder.getAttachmentCancelImageView().getLayoutParams());
                mlp_cancelRight.setMargins(thumbSizeW / 2, // left
                        0, // top
                        0, // right
                        0); // bottom
                attachmentViewHolder.getAttachmentCancelImageView().setLayoutParams(
                        new RelativeLayout.LayoutParams(mlp_cancelRight));
            }
        }

        // Runs in both modes; the model tags let code holding only an ImageView read back the
        // row's item.
        attachmentViewHolder.getAttachmentThumbnailImageView().setImageBitmap(items.get(pos).getThumbnail());
        attachmentViewHolder.getAttachmentThumbnailImageView().setTag(items.get(pos));
        attachmentViewHolder.getAttachmentCancelImageView().setSelected(false);
        attachmentViewHolder.setTagOnCancelImageView(items.get(pos));

        return view;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    private class AttachmentViewHolder {

        /**
         * Finds the thumbnail and cancel views at once through the lazy getters; the background
         * frame is found on first use.
         */
        public AttachmentViewHolder(View baseView, int index) {
            this.baseView = baseView;
            this.attachmentThumbnailImageView = getAttachmentThumbnailImageView();
            this.attachmentCancelImageView = getAttachmentCancelImageView();
        }

        public void setTagOnCancelImageView(MediaAttachmentModel mediaAttachmentModel) {
            attachmentCancelImageView.setTag(mediaAttachmentModel);
        }

        public ImageView getAttachmentThumbnailImageView() {
            if (attachmentThumbnailImageView == null) {
                attachmentThumbnailImageView = (ImageView) baseView.findViewById(R.id.attachmentThumbnailImageView);
            }
            return attachmentThumbnailImageView;
        }

        public ImageView getAttachmentCancelImageView() {
            if (attachmentCancelImageView == null) {
                attachmentCancelImageView = (ImageView) baseView.findViewById(R.id.attachmentCancelImageView);
            }
            return attachmentCancelImageView;
        }

        public FrameLayout getBackgroundLayout() {
            if (backgroundLayout == null) {
                backgroundLayout = (FrameLayout) baseView.findViewById(R.id.background_layout);
            }
            return backgroundLayout;
        }

        private View baseView;

        private ImageView attachmentThumbnailImageView;

        private ImageView attachmentCancelImageView;

        private FrameLayout backgroundLayout;
    }

}
