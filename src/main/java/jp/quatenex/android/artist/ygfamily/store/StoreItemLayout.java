/*
 * Builds one store list row by inflating a caller-chosen layout into itself, then fills in the
 * title text and thumbnail from a StoreItems. Thumbnails load asynchronously through
 * ImageProviderEx, with this view as the listener, and a progress view is shown until
 * onImageLoaded hides it. Items without a thumbnail get a bundled default drawable, or have the
 * image area hidden. The adapter reuses rows, so setItem can run many times on one instance; each
 * call shows the progress view again before loading.
 */
package jp.quatenex.android.artist.ygfamily.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.store.StoreItems;

/**
 * store list의 화면을 구성한다.
 */
public class StoreItemLayout extends LinearLayout implements ImageProviderEx.OnImageLoadListener
{

    /**
     * Inflating with this as root returns this, so view ends up referring to the row itself; the
     * null checks guard only the time before initView.
     */
    private View view = null;
    
    private ImageView image = null;

    private LinearLayout titleImageLayout = null;
    
    /**
     * @param context
     * @param rowResourceId
     */
    public StoreItemLayout(Context context, int rowResourceId) {
        super(context);
        // No AttributeSet is passed, because rows are built in code rather than from XML.
        initView(context, null, rowResourceId);
    }

    /**
     * holder에서 데이터에 대한 view 생성및 초기화
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs, int rowResourceId) {
    	LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching the inflated layout to this makes its children direct content of the row, so
        // later findViewById calls search the row.
        view = inflater.inflate(rowResourceId, this);

        titleImageLayout = (LinearLayout)view.findViewById(R.id.listTitleImageLayout);
        
        image = (ImageView) view.findViewById(R.id.listTitleImage);
    }
    
    public void setItem(StoreItems item){
        if(item != null) {
            if (view != null) {

                // 제목
                String title = item.getTitle();
                TextView titleItem = (TextView)view.findViewById(R.id.storeListTitle);
                if (titleItem != null) {
                    titleItem.setText(title);
                }

                // thumbmail 이미지
                ThumbnailMedia thumbnail = item.getThumbnailMedia();
                // Called even when the thumbnail is null, because setThumbImage handles that case
                // by showing the default image.
                this.setThumbImage(thumbnail);
            }

        }

    }
    
    private void setThumbImage(ThumbnailMedia thumbnail){
        //Progress바 표시
        View progress = view.findViewById(R.id.lodingProgress);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        
        // thumbmail 이미지가 존재하는 경우
        if (thumbnail != null) {
            String thumbnailUrl = thumbnail.getThumbnailProxyUrl();
            if (thumbnailUrl != null) {
                // The proxy suffix chosen for list thumbnails, and for whether the media is obs
                // media, is appended to the base proxy URL. Completion comes back through
                // onImageLoaded.
                ImageProviderEx.getInstance().getImage(thumbnailUrl
                        + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.LIST_THUMBNAIL, thumbnail.isObsMedia()), image, this);
            }
        }
        // 존재하지 않을 경우 기본이미지 표시
        else {
            // Looked up by name, so a build without a "news_default" drawable gets 0 instead of
            // failing to compile. In that case the whole title image layout is hidden instead of
            // showing an empty image.
            int noImageId = getResources().getIdentifier("news_default", "drawable", getContext().getPackageName());
            if (noImageId == 0) {
                if (titleImageLayout != null) {
                    titleImageLayout.setVisibility(View.GONE);
                }
            }
            else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), noImageId);

                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);
            }
            //로딩바 숨김
            if (progress != null) {
                // Only the no-thumbnail branch hides progress here; on the network path,
                // onImageLoaded does it.
                progress.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        
		// Dims the image to about half opacity (127 of 255) while the row is pressed, and restores
		// full opacity (0xFF) on release.
		if (image != null) {
		    if (pressed == true) {
		        image.setAlpha(127);
		    }
		    else {
		        image.setAlpha(0xFF);
		    }
		}
    }
    
    @Override
	public boolean onPreImageLoad(String url, ImageView iv, String path) {
		// Returns true for every URL and does nothing else.
		return true;
	}
    
	@Override
	public void onPostImageLoad(String url, ImageView iv, String path) {}

	@Override
	public void onImageLoaded(boolean result, String url, ImageView iv, String path) {
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
			// The progress view is found through the image's parent, so the row layout must keep
			// lodingProgress under that same parent.
			View progress = ((View) iv.getParent()).findViewById(R.id.lodingProgress);
			progress.setVisibility(View.GONE);
			if(result == false) {
	        	// A failed load still makes the image visible and hides progress, but shows the
	        	// error drawable instead.
	        	iv.setImageResource(R.drawable.image_error);
			}
		}
	}

}
