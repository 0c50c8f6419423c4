/*
 * Shows one media item of a post body: a video thumbnail in a frame whose height scales with the
 * screen, or an image frame sized to a height cap and the screen width. The constructor inflates
 * the layout, finds both frames and reads the display metrics once. drawContent then downloads the
 * thumbnail through the "bigImageDownloader" bean and makes only the matching frame visible. Both
 * frames hold a child with the same id, and the position passed to drawContent is stored as that
 * child's tag.
 */
package jp.quatenex.cafe.android.view.listitem.postdetail;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.util.ImageUtil;
import jp.quatenex.common.android.image.ImageDownloaderImpl;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;

/**
 * The Class ContentMiddleMediaViewHolder.
 *
 * 포스트 본문의 동영상/이미지를 보여줌다.
 * 
 */
public class ContentMiddleMediaViewHolder {
    /** Video thumbnail height at the standard screen height; scaled up on taller screens. */
    static final int MAXIMUM_VIDEO_HEIGHT = 291;
    /**
     * Height cap that ImageUtil applies when sizing an image frame, before the width fit.
     */
    static final int MAXIMUM_IMAGE_HEIGHT = 870;

    /** The standard screen height of Hdpi. */
    static final int STANDARD_HDPI_HEIGHT = 800;
    
    private final Activity activityContext;
    /**
     * Filled once in the constructor; drawContent uses only heightPixels, to scale the video
     * frame.
     */
    private final DisplayMetrics displayMetrics;
    private final View baseView;
    private final BeanContainer container;
    private RelativeLayout attachVideoView;
    private RelativeLayout attachImageView;

    public ContentMiddleMediaViewHolder(Activity activityContext) {
        this.activityContext = activityContext;
        this.displayMetrics = new DisplayMetrics();
        this.container = BeanContainerImpl.instance();
        this.baseView = activityContext.getLayoutInflater().inflate(R.layout.list_item_post_detail_middle_media, null);
        this.attachVideoView = (RelativeLayout) baseView.findViewById(R.id.downloadImageViewVideo);
        this.attachImageView = (RelativeLayout) baseView.findViewById(R.id.downloadImageViewImage);

        // Read only here, so drawContent keeps using the display height from construction time.
        activityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }
    
    /**
	 * Draw content.
	 *
	 * @param media the media
	 * @param position the position
	 */
    public void drawContent(MediaModel media, int position) {
        // Used only for images; videos fill the parent width instead.
        int availableWidth = ImageUtil.getAvailableWidthWithMargins(activityContext, 14.75f);// 좌우 마진 필요
        // Videos ask for the video thumbnail variant of the same size type; everything else uses
        // the image variant.
        String url = ImageUrlBuilder.buildMediaThumbnail(
                (media.getType()==MediaType.VIDEO) ? DownloadImageType.Media._568x960_v :  DownloadImageType.Media._568x960, media);
        
        // The shared listener bean is pointed at this activity before any download starts.
        ImageDownloaderListenerImpl listener = container.getBean("bigImageDownloaderListener", ImageDownloaderListenerImpl.class);
        listener.setCurrentContext(activityContext);
        
        if (media.getType().equals(MediaType.VIDEO)) {
            int thumbnailImageHeight = MAXIMUM_VIDEO_HEIGHT;

            // Scales only on screens taller than 800 px. For example, 1280 px gives a rate of 1.6,
            // and 291 × 1.6 = 465.6 rounds to 466; at 800 px or less the height stays 291.
            if (displayMetrics.heightPixels > STANDARD_HDPI_HEIGHT) {
                float resizeRate = (float) (displayMetrics.heightPixels / (float) STANDARD_HDPI_HEIGHT);
                thumbnailImageHeight = Math.round(MAXIMUM_VIDEO_HEIGHT * resizeRate);
            }

            // Full width at the computed height, so the video frame's size does not depend on the
            // thumbnail's size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, thumbnailImageHeight);
            attachVideoView.setLayoutParams(params);
            ImageDownloaderImpl attachImageDownloader = (ImageDownloaderImpl) container.getBean("bigImageDownloader");
            attachImageDownloader.download(url, (ImageView) attachVideoView.findViewById(R.id.downloadImageView));
            ((ImageView) attachVideoView.findViewById(R.id.downloadImageView)).setTag(position);

            attachVideoView.setVisibility(View.VISIBLE);
            attachImageView.setVisibility(View.GONE);

        } else {
            int maximumHeight = Math.min(media.getHeight(), MAXIMUM_IMAGE_HEIGHT);
            // First fits the media size under the height cap, then fits that result into the
            // available width; each call returns {width, height}, used for the frame's layout
            // params.
            int[] tmp = ImageUtil.getSuitableImageHeightSize(media.getWidth(), media.getHeight(), MAXIMUM_IMAGE_HEIGHT);
            tmp = ImageUtil.getSuitableImageWidthSize(tmp[0], tmp[1], availableWidth);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tmp[0], tmp[1]);
            attachImageView.setLayoutParams(params);
            ImageDownloaderImpl attachImageDownloader = (ImageDownloaderImpl) container.getBean("bigImageDownloader");
            // Downloads into the child image view of the image frame, found by id each time.
            attachImageDownloader.download(url, getAttachImageView());
            getAttachImageView().setTag(position);

            // Exactly one frame stays visible, so a holder that showed a video before hides its
            // video frame when it draws an image.
            attachVideoView.setVisibility(View.GONE);
            attachImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
	 * Gets the base view.
	 *
	 * @return the base view
	 */
    public View getBaseView() {
        return baseView;
    }
    
    /**
	 * Gets the attach image view.
	 *
	 * @return the attach image view
	 */
    public ImageView getAttachImageView() {
        // Searches inside the image frame, since the video frame holds a child with the same id; a
        // lookup from baseView could return either one.
        return (ImageView) attachImageView.findViewById(R.id.downloadImageView);
    }
    
    /**
	 * Gets the attach video view.
	 *
	 * @return the attach video view
	 */
    public ImageView getAttachVideoView() {
        return (ImageView) attachVideoView.findViewById(R.id.downloadImageView);
    }
}
