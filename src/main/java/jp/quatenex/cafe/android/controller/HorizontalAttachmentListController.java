/*
 * Keeps a list of media attachments in step with the child views of a horizontal scroll view's
 * inner layout, one inflated row per item. add, remove and clear change the list and the views
 * together. Then notifyDataSetChanged rebinds every child to the item at the same index and tells
 * registered observers. A tap on a thumbnail is mapped back to a list position for the item click
 * listener. changeOrder reorders only the list, so the views follow at the next rebind.
 */
package jp.quatenex.cafe.android.controller;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.util.ImageUtil;
import jp.quatenex.cafe.android.view.OrderableHorizontalScrollView;
import jp.quatenex.cafe.android.view.dragndrop.DragController;
import jp.quatenex.cafe.android.view.dragndrop.ImageCell;

public class HorizontalAttachmentListController implements View.OnClickListener {

	public interface OnItemClickListener{
		void onItemClick(int position);
	}
	private Context context;
	private OnItemClickListener listener;
	private OrderableHorizontalScrollView hScrollView;
	private List<MediaAttachmentModel> items;
	private DataSetObservable dataSetObservable = new DataSetObservable();
	private DragController dragController;
	private View.OnLongClickListener onLongClickListener;
	private final HViewMode hViewMode;
	
	public HorizontalAttachmentListController(Context context, OrderableHorizontalScrollView hScrollView, HViewMode hViewMode) {
		this.context = context;
		this.hScrollView = hScrollView;
		this.items = new ArrayList<MediaAttachmentModel>();
		this.hViewMode = hViewMode;
	}	
	
	/**
	 * These are read on every rebind, so setting them after items exist takes effect at the next
	 * add, remove, clear or notifyDataSetChanged.
	 */
	public void setDragInfo(DragController dragController, View.OnLongClickListener onLongClickListener) {
		this.dragController = dragController;
		this.onLongClickListener = onLongClickListener;
	}
	
	/**
	 * 水平に並べられた画像添付レイアウトへの参照を取得する。
	 * @return
	 */
	public OrderableHorizontalScrollView getAdapterView() {
	return hScrollView;
	}

	private void updateView(int position, int totalPosition,
			MediaAttachmentModel item, View v) {
		
		AttachmentViewHolder holder = (AttachmentViewHolder)v.getTag();
		
		
		int imgWidth = 0;
		int imgHeight = 0;
		int maxHeight = 0; // 許容最大の高さ
		int padding = 0; // 写真のpadding分
		int topMargin = 0;
		int imgCancelWidth = 0;
		// Only photo rows are resized here; video rows keep the sizes of their own layout.
		if(hViewMode == HViewMode.PHOTO_WRITE_POST) {
			
			imgWidth = items.get(position).getMediaInfo().getWidth();
			imgHeight = items.get(position).getMediaInfo().getHeight();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
        	float w = 85.33f;
        	float marginLR = 29.04f;
        	float pad = 10.66f; // 10.66dp
        	float topMar = 7.7f; // 7.7dp
        	float cancelImgW = 22f;
            // Each dp value is turned into pixels and truncated. At density 2.0, 85.33dp gives a
            // 170px height limit, 10.66dp a 21px padding, 7.7dp a 15px top margin and 22dp a 44px
            // cancel width.
            maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, dm);
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pad, dm);
            topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMar, dm);
            imgCancelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cancelImgW, dm);
        	int[] whArray = ImageUtil.getSuitableImageHeightSize(imgWidth, imgHeight, maxHeight);
        	// The space left for an image is the screen width minus 29.04dp. On a 720px screen at
        	// density 2.0 that is 720 - 58 = 662px, and a width of 662 or more is scaled again to
        	// fit it.
        	int layoutWidth = dm.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLR, dm);
        	if(whArray[0] >= layoutWidth) {
        		//widthに合わせてリサイズ
        		whArray = ImageUtil.getSuitableImageWidthSize(whArray[0], whArray[1], layoutWidth);
        	}
        	// The frame is the image size plus the padding on each axis, and the same padded width
        	// goes to the cell's original and entering sizes.
        	holder.getBackgroundLayout().setLayoutParams(new RelativeLayout.LayoutParams(whArray[0]+ padding, whArray[1]+ padding));
        	holder.getImageCell().setLayoutParams(new FrameLayout.LayoutParams(whArray[0], whArray[1]));
        	holder.getImageCell().setScaleType(ImageView.ScaleType.FIT_XY);
        	holder.getImageCell().setOriginalSize(whArray[0]+ padding);
        	holder.getImageCell().setEnteringSize(whArray[0] + padding);
        	// Copying the frame's current params keeps the width and height just set while adding
        	// the top margin, so this must come after the sizing call.
        	ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(holder.getBackgroundLayout().getLayoutParams());
    	    marginParams1.setMargins(0, topMargin, 0, 0);
    	    holder.getBackgroundLayout().setLayoutParams(new RelativeLayout.LayoutParams(marginParams1));
        	
        	if(imgCancelWidth > whArray[0]) {
	    	    // Xボタンが画像上はみ出さないように位置をずらす
	    	    ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(holder.getAttachmentCancelImageView().getLayoutParams());
	    	    // Example at density 2.0: a 30px-wide image is narrower than the 44px cancel
	    	    // image, so the cancel image's left margin becomes 15px.
	    	    marginParams2.setMargins(whArray[0] / 2, 0, 0, 0);
	    	    holder.getAttachmentCancelImageView().setLayoutParams(new RelativeLayout.LayoutParams(marginParams2));
        	}
        }
		// Each call rebinds the whole row. The model becomes the cell's tag for onClick, the
		// position is stored as the cell number and in the holder, and the cancel image is reset
		// to unselected and tagged with the same model.
		holder.getImageCell().setImageBitmap(items.get(position).getThumbnail());
        holder.getImageCell().setTag(items.get(position));
        holder.getImageCell().setCellNumber(position);
        holder.getImageCell().setDragController(dragController);
        holder.getImageCell().setOnLongClickListener(onLongClickListener);
        holder.getAttachmentCancelImageView().setSelected(false);
        holder.setTagOnCancelImageView(items.get(position));
        holder.setPosition(position);
        holder.getImageCell().setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(listener != null){
			ImageCell cell = (ImageCell)v;
			MediaAttachmentModel model = (MediaAttachmentModel) cell.getTag();
			// The index comes from the tagged model rather than a stored position, so it stays
			// right after reorders. indexOf gives the first equal item, or -1 if the model is no
			// longer listed.
			int index = items.indexOf(model);
			listener.onItemClick(index);
		}
	}

	/**
	 * HorizontalScrollViewの子Viewを新しいデータで更新する
	 */
	public void notifyDataSetChanged() {
		
		// Reads items.get(i) for each child view, so the list must hold at least as many items as
		// there are children; add, remove and clear keep the two counts equal.
		for (int i = 0; i < hScrollView.getLayout().getChildCount(); i++) {
			MediaAttachmentModel item = items.get(i);
			View v = hScrollView.getLayout().getChildAt(i);
			int childCount = hScrollView.getLayout().getChildCount();
			updateView(i, childCount, item, v);
		}
		dataSetObservable.notifyChanged();
	}
	
	public enum HViewMode{
		PHOTO_WRITE_POST(R.layout.list_item_photo_attach_thumbnail_write_post),
		VIDEO(R.layout.list_item_video_attach_thumbnail),
		;
		
		private final int layoutResId;
		private HViewMode(int layoutResourceId){
			this.layoutResId = layoutResourceId;
		}
		
		public int getLayoutResId(){
			return this.layoutResId;
		}
	}
	
	/**
	 * 引数で指定された画像情報をHorizontalScrollViewに追加する
	 * @param item
	 */
	public void add(MediaAttachmentModel item) {
        // The item is appended before its view is added, so the counts match when
        // notifyDataSetChanged rebinds every row, the new one included.
        items.add(item);
        View view = View.inflate(this.context, hViewMode.getLayoutResId(), null);
        view.setTag(new AttachmentViewHolder(view));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageCell imageCell = (ImageCell)view.findViewById(R.id.imageCell);
        hScrollView.getLayout().addView(view, layoutParams);
        notifyDataSetChanged();
	}
	
	/**
	 * 引数で指定された画像情報リストをHorizontalScrollViewに追加する
	 * @param list
	 */
	public void addAll(List<MediaAttachmentModel> list) {
		for (MediaAttachmentModel item : list) {
			add(item);
		}
	}
	
	/**
	 * 引数で指定された画像情報をHorizontalScrollViewから削除する
	 * @param item
	 */
	public void remove(MediaAttachmentModel item){
		// The item must be in the list; if indexOf returns -1, items.remove throws
		// IndexOutOfBoundsException before any view is touched.
		int pos = items.indexOf(item);
		items.remove(pos);
		hScrollView.getLayout().removeViewAt(pos);
		notifyDataSetChanged();
	}
	
	/**
	 * 添付写真が存在すれば全て削除する。
	 */
	public void clear(){
		items.clear();
		// With no children left, the rebind loop runs zero times and only the observers are
		// notified.
		hScrollView.getLayout().removeAllViewsInLayout();
		notifyDataSetChanged();
	}
	
	/**
	 * 内部にあるすべてのAttachmentModelを取得する
	 * @return
	 */
	public List<MediaAttachmentModel> getItems() {
		// Returns the live list, so changes made through it bypass the view updates done by add,
		// remove and clear.
		return items;
	}
	
	/**
	 * 内部にあるAttachmentModelの内、サーバーへのアップロード前の写真一覧を取得する
	 * @return
	 */
	public List<MediaAttachmentModel> getLocalItems() {
		List<MediaAttachmentModel> localItems = new ArrayList<MediaAttachmentModel>();
		for (MediaAttachmentModel item : items) {
			if(item.isLocal()) {
				localItems.add(item);
			}
		}
		return localItems;
	}
	
	public int getCount() {
		return items.size();
	}
	
	/**
	 * サーバーへのアップロード前の写真数を取得する
	 * @return
	 */
	public int getLocalCount() {
		int count = 0;
		for (MediaAttachmentModel item : items) {
			if(item.isLocal()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * リストが未生成または空であればtrue
	 */
	public boolean isEmpty() {
		return items == null || items.isEmpty();
	}
	
	/**
	 * 指定の位置の画像の情報を取得する
	 * @param position
	 * @return
	 */
	public MediaAttachmentModel getItem(int position) {
		MediaAttachmentModel item = null;
		try {
			 item = items.get(position);
		} catch (IndexOutOfBoundsException e) {}
		return item;
	}
	
	/**
	 * 画像添付を一つずつ押下する時のリスナを指定する
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void registerDataSetObserver(DataSetObserver listener) {
		dataSetObservable.registerObserver(listener);
	}
	
	public void unregisterDataSetObserver(DataSetObserver listener) {
		dataSetObservable.unregisterObserver(listener);
	}
	
	/**
	 * Moves one item within the list only. Example: [A, B, C] with src 0 and target 2 removes A to
	 * get [B, C], then inserts it at 2 to give [B, C, A]. No views move and observers hear nothing
	 * until notifyDataSetChanged is called.
	 */
	public void changeOrder(int src, int target) {
		MediaAttachmentModel item = this.items.remove(src);
		this.items.add(target, item);
	}
	
    /**
     * Caches a row's child views. The image cell and cancel view are found on construction, the
     * frame on first use, and each lookup is kept once it succeeds.
     */
    private class AttachmentViewHolder {
    	private View baseView;
    	private ImageCell imageCell;
    	private ImageView attachmentCancelImageView;
    	private FrameLayout backgroundLayout;
    	private int position;
    	
    	public AttachmentViewHolder(View baseView){
    		this.baseView = baseView;
    		imageCell = this.getImageCell();
    		attachmentCancelImageView = this.getAttachmentCancelImageView();
    	}

    	public void setTagOnCancelImageView(MediaAttachmentModel mediaAttachmentModel) {
    		attachmentCancelImageView.setTag(mediaAttachmentModel);
    	}

    	public ImageCell getImageCell() {
    		if(imageCell == null) {
    			imageCell = (ImageCell)baseView.findViewById(R.id.imageCell);
    		}
    		return imageCell;
    	}
    	
    	public ImageView getAttachmentCancelImageView() {
    		if(attachmentCancelImageView == null) {
    			attachmentCancelImageView = (ImageView)baseView.findViewById(R.id.attachmentCancelImageView);
    		}
    		return attachmentCancelImageView;
    	}

    	public FrameLayout getBackgroundLayout() {
    		if(backgroundLayout == null) {
    			backgroundLayout = (FrameLayout)baseView.findViewById(R.id.background_layout);
    		}
    		return backgroundLayout;
    	}
    	
    	public void setPosition(int position){
    		this.position = position;
    	}
    	
    	public int getPosition(){
    		return this.position;
    	}
    }
}
