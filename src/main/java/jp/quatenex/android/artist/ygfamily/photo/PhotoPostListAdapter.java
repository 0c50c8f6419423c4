/*
 * Feeds a list in which each row holds several photo thumbnails side by side. The constructor
 * sizes the cells from dimension resources scaled by the application's delta, fits as many columns
 * as the screen width allows, keeps only image media from the post, and flags which first-screen
 * thumbnails are already downloaded. getView fills each row's cells from a flat index of row times
 * columns plus cell, hides cells past the last photo, and asks the image provider to load each
 * thumbnail into its view. The load callback plays an animation once per photo index, using the
 * index stored in the image view's tag.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;

public class PhotoPostListAdapter extends BaseAdapter implements ImageProviderEx.OnImageLoadListener {

    private final LayoutInflater inflater;
    private final Context context;
    private final int columnWidth;
    private final int columnHeight;
    private final int columnPadding;
    private final int columnCount;    
    private final ImageProviderEx imageProviderEx;
    
    private List<ThumbnailMedia> thumbnailMediaList;
    
    /**
     * One flag per photo index; true means the appear animation has already run or is not wanted,
     * so it is not played again when a cell reloads that photo.
     */
    private final List<Boolean> animationedPosition = new ArrayList<Boolean>();
    
    public PhotoPostListAdapter(Context context, MixItems item) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageProviderEx = ImageProviderEx.getInstance();
        
        ArtistApplication artistApplication = ArtistApplication.getInstance();
        Resources resources = context.getResources();
        // Cell width and height in pixels are scaled by the application's delta factor; the
        // padding between cells is not scaled.
        columnWidth = (int)(resources.getDimensionPixelSize(R.dimen.photolist_width) * artistApplication.getDelta());
        columnHeight = (int)(resources.getDimensionPixelSize(R.dimen.photolist_height) * artistApplication.getDelta());
        columnPadding = resources.getDimensionPixelSize(R.dimen.photolist_space);
        
        // Must come after the width and padding assignments, since calcColumnCount reads them.
        columnCount = calcColumnCount(); 
        
        thumbnailMediaList = getThumbnailMedia(item);
        setAnimationedPosition(thumbnailMediaList);
    }
    
    public int getColumnWidth(){
    	return columnWidth;
    }
    public int getColumnHeight(){
    	return columnHeight;
    }
    public int getCoumnCount(){
    	return columnCount;
    }
    public int getGridItemCount(){
    	return thumbnailMediaList.size();
    }
    
    /**
     * Counts how many cells fit across the screen width, returning at least 1; the padding is
     * added only from the third cell on. Example: width 720, cell 200, padding 10: the total goes
     * 200, then 400 (count 2), then 610 (count 3), and then 820 exceeds 720, so the loop stops at
     * 3.
     */
    private int calcColumnCount() {
    	
    	ArtistApplication artistApplication = ArtistApplication.getInstance();
    	int width = artistApplication.getWidth();
    	
    	int calcCount = 1;
    	int totalWidth = columnWidth;
    	while( totalWidth <= width) {
    		totalWidth += columnWidth;
    		if (calcCount > 1)
    			totalWidth += columnPadding;    		
    		
    		if (width < totalWidth) {
    			break;
    		}
    		calcCount++;
    	}
    	
        return calcCount;
    }
    
    /**
     * 첫 화면에 보이는 아이템 중 썸네일이 이미 다운로드된 위치는
     * 애니메이션을 하지 않도록 true로 표시함
     * @param itemList
     */
    private void setAnimationedPosition(List<ThumbnailMedia> itemList){
    	// Every photo first gets a false flag. The first screen's worth of cells is then checked:
    	// rows are screen height divided by cell height, times columns. Any cell whose thumbnail
    	// the provider has already downloaded is set true, so images that appear at once do not
    	// animate. Example: height 1000, cell 300 and 3 columns give 3 rows, so the first 9 photos
    	// are checked.
    	animationedPosition.clear();
    	addAnimationedPosition(itemList);
    	int height = ArtistApplication.getInstance().getHeight(false);
		int row = height/columnHeight;
		int size = row*columnCount;
		
		int usedSize = Math.min(size, itemList.size());

		int pos = 0;
		for (int i=0; i<usedSize; i++){
			ThumbnailMedia thumbnailMedia = itemList.get(i);
			if (thumbnailMedia != null){
				final String proxyUrl = thumbnailMedia.getThumbnailProxyUrl();
				if (proxyUrl != null && proxyUrl.length() > 0) {
					// The suffix matches the one built in setChildView, so the downloaded-path
					// lookup checks the same URL that the cells load.
					final String thumbnailProxyUrl = proxyUrl + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.PHOTO_LIST_THUMBNAIL, thumbnailMedia.isObsMedia());
					String path = imageProviderEx.getDownloadedPath(thumbnailProxyUrl);
					if (path != null){
						animationedPosition.set(pos, true);
					}
				}
			}
			pos++;
		}
    }
    private void addAnimationedPosition(List<ThumbnailMedia> itemList){
    	
    	int size = itemList.size();
    	for (int i=0; i<size; i++){
    		animationedPosition.add(false);
    	}
    }
    
    
    /**
     * 사진만 가져옴
     * @param item
     * @return 
     */
    private List<ThumbnailMedia> getThumbnailMedia(MixItems item){
    	List<ThumbnailMedia> imageMedias = new ArrayList<ThumbnailMedia>();
    	List<ThumbnailMedia> allMedias = item.getMedias();
    	
    	for(ThumbnailMedia media : allMedias){
	    	// Only media of type "I" are kept, so every grid index counts images only, and these
	    	// are the indices sent to the viewer.
	    	if ("I".equals(media.getType())){
	    		imageMedias.add(media);
	    	}
        }
    	
    	return imageMedias;
    }

    @Override
    public ThumbnailMedia getItem(int position) {
    	
    	// The index here is a flat photo index into the image list.
    	return thumbnailMediaList != null ? thumbnailMediaList.get(position) : null;
    }
    
    @Override
    public int getCount() {
    	
    	int count;
    	if (thumbnailMediaList == null){
    		count = 0;
    	}else{
	    	// The row count is the photo count divided by the column count, rounded up: 7 photos
	    	// in 3 columns give 2 full rows plus 1, so 3 rows.
	    	int div = thumbnailMediaList.size() / columnCount;
	    	int mod = thumbnailMediaList.size() % columnCount;
	    	count = div;
	    	if (mod > 0)
	    		count++;
    	}
    	
    	return count; 
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
        // A row is inflated only when no recycled view is passed in; its cell groups are kept as
        // the row's tag, so recycled rows reuse the same cells.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.photo_list_row, parent, false);            
            ViewGroup viewGroup = (ViewGroup) convertView.findViewById(R.id.photo_list_row_items);
            
            List<ViewGroup> childrenViewGroup = createChildView(viewGroup);
            convertView.setTag(childrenViewGroup);
        }
        
        List<ViewGroup> viewGroupList = (List<ViewGroup>) convertView.getTag();
        for (int index = 0; index < viewGroupList.size() ; ++index) {   
            ViewGroup childViewGroup = (ViewGroup)viewGroupList.get(index);            
            
            Integer correctPosition = getCorrectPosition(position, index);
            
            // Cells past the last photo occur only in the final row, and they are hidden with
            // GONE. Other cells are made visible again, since a recycled row may have hidden them.
            if (correctPosition < thumbnailMediaList.size()) {
                if (childViewGroup.getVisibility() != View.VISIBLE) {
                    childViewGroup.setVisibility(View.VISIBLE);
                }
                
                setChildView(position, index, childViewGroup);            
            } else {
                if (childViewGroup.getVisibility() != View.GONE) {
                	childViewGroup.setVisibility(View.GONE);
                }
            }
        }
        
        return convertView;
    }
    
    protected List<ViewGroup> createChildView(ViewGroup parent) {        
        List<ViewGroup> viewGroupList = null;
        
        if (parent != null) {
            viewGroupList = new ArrayList<ViewGroup>();
    
            for (int index = 0; index < columnCount; ++index) {
                ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.photo_list_item, parent, false);
                //LayoutParams 추가
                viewGroup.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnHeight));
                
                // Each cell after the first gets a left margin equal to the padding, so gaps
                // appear only between cells.
                if (index > 0) {
                	//균일한 간격으로 margin 추가
                	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
                	layoutParams.setMargins(columnPadding, 0, 0, 0);
                	viewGroup.setLayoutParams(layoutParams);
                }
                // Each cell's tag holds its image view and its own animation instance;
                // onImageLoaded finds them through the image view's parent.
                ImageViewHolder imageViewHolder = new ImageViewHolder();
                imageViewHolder.iv = (ImageView) viewGroup.findViewById(R.id.imageView);
                imageViewHolder.anime = AnimationUtils.loadAnimation(context, R.anim.imageview_animation);
                
                viewGroup.setTag(imageViewHolder);
                
                parent.addView(viewGroup);
                viewGroupList.add(viewGroup);
            }   
        }
        
        return viewGroupList;
    }
    
    protected void setChildView(int position, int index, ViewGroup childViewGroup) {    	
    	
        if (childViewGroup != null) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) childViewGroup.getTag();
            
            // Resetting to the placeholder first keeps a recycled cell from showing its previous
            // photo while the new one loads.
            clearImageView(imageViewHolder.iv);
            
            Integer correctPosition = getCorrectPosition(position, index);
            // The image view's tag carries the flat photo index so the load callback knows which
            // animation flag to check.
            imageViewHolder.iv.setTag(correctPosition);
            
            ThumbnailMedia thumbnailMedia = getItem(position, index);
            if (thumbnailMedia != null) {
            	
                final String proxyUrl = thumbnailMedia.getThumbnailProxyUrl();
                if (proxyUrl != null && proxyUrl.length() > 0) {
                	final String thumbnailProxyUrl = proxyUrl + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.PHOTO_LIST_THUMBNAIL, thumbnailMedia.isObsMedia());
                	
                    // The adapter itself is the load listener. A second request then asks for the
                    // preload-suffixed variant of the same URL, with no view and no listener.
                    imageProviderEx.getImage(thumbnailProxyUrl, imageViewHolder.iv, this);
                    
                    imageProviderEx.getImagePreload(proxyUrl + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.PHOTO_PRELOAD_THUMBNAIL, thumbnailMedia.isObsMedia()), null);
                }
            }
        }
    }
    
    /**
     * 이미지 표시전 imageview 리셋
     * @param imageView
     */
    private void clearImageView(ImageView imageView){
    	if (imageView != null){
    		if (imageView.getVisibility() != View.VISIBLE){
        		imageView.setVisibility(View.VISIBLE);
        	}
        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	imageView.setImageResource(R.drawable.noimage);
    	}
    }
    
    private ThumbnailMedia getItem(int position, int cell) {        
        ThumbnailMedia ThumbnailMedia = null;
        
        Integer correctPosition = getCorrectPosition(position, cell);
        if (thumbnailMediaList.size() > correctPosition) {
            ThumbnailMedia = (ThumbnailMedia) thumbnailMediaList.get(correctPosition);
        }
        
        return ThumbnailMedia;
    }
    
    
    /**
     * The flat index is row times columns plus cell, and row 0 gives the cell index itself.
     * Example: row 2, cell 1 with 3 columns gives 7.
     */
    private int getCorrectPosition(int position, int index) {
    	
    	int correctPosition = index;
    	if (position > 0) {
    		correctPosition = index + (columnCount * position);
        }
        
        return correctPosition;
    }

	@Override
	public boolean onPreImageLoad(String url, ImageView iv, String path) {
		return true;
	}

	@Override
	public void onImageLoaded(boolean isSuccess, String url, ImageView iv,
			String path) {
		//애니메이션 및 이미지 초기화 
		if (isSuccess){
			//애니메이션 시작
			Integer correctPosition = (Integer) iv.getTag();
			// The animation runs only after a successful load whose flag is still false, and then
			// the flag is set, so that photo does not animate again. A failed load instead shows
			// the error image, centered without cropping.
			if (animationedPosition.get(correctPosition).booleanValue() == false){
				ImageViewHolder imageViewHolder = getImageViewHolderFromTag(iv); 
				if (imageViewHolder != null){
					iv.startAnimation(imageViewHolder.anime);
					//이미지 로딩성공시 해당 아이템의 값 변경
					animationedPosition.set(correctPosition, true);	
				}
			}
		}else{
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.image_error);
		}
	}

	@Override
	public void onPostImageLoad(String url, ImageView iv, String path) {
		//사용하지 않음		
	}
	
	private ImageViewHolder getImageViewHolderFromTag(ImageView iv){
		ImageViewHolder imageViewHolder = null;
		
		if (iv != null){
			// The holder is stored on the cell group, which is the image view's parent, as set in
			// createChildView.
			ViewGroup viewGroup = (ViewGroup) iv.getParent();
            Object tag = viewGroup.getTag();
            if (tag != null) {
                imageViewHolder = (ImageViewHolder) tag;
            }
		}
		
		return imageViewHolder;
	}
}
