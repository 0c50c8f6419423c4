/*
 * Shows a remote thumbnail inside an inflated frame, with a placeholder image and spinner until
 * ImageProviderEx reports the load. It then sizes the image to the parent slot and, on tap, either
 * opens a detail screen for a gallery item or starts video playback. Callers set properties, the
 * thumbnail URL and at most one of gallery or video mode, then attach the view to a slot, which
 * adds it and starts the load. The load callback reads the slot width, padding, fill flag and mode
 * set earlier, so those setters must run before attaching or loading. Taps are wired only after a
 * successful load, with this same view acting as touch listener for the pressed dimming and as
 * click listener.
 */
package jp.quatenex.android.artist.ygfamily.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.VideoUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.MediaThumbnailDetailActivity;
import jp.quatenex.android.artist.ygfamily.ui.WheelProgress;
import jp.quatenex.android.commons.nstat.EventCollector;

public class MediaThumbnailView extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        ImageProviderEx.OnImageLoadListener {

    /**
     * Chosen by whichever of enableImageGallary or setVideoLink last accepted its input; NONE
     * means a loaded thumbnail gets no tap handling.
     */
    private enum MODE {
        NONE,
        IMAGE,
        VIDEO
    };

    // view
    private ViewGroup thumbnailView;
    private ViewGroup thumbnailFrame;
    private ImageView mediaThumbnail;
    private ImageView defaultImage;

    private ImageView videoOverlayMark;
    private ProgressBar imageProgress;
    private ViewGroup parentSlot;
    /**
     * Zero means the width is read from parentSlot when the image arrives.
     */
    private int parentSlotWidth = 0;

    // data
    private String thumbnailUrl = null;
    private String videoLinkUrl = null;
    /**
     * Stays -1 unless gallery mode is on; in gallery mode it is sent to the detail screen as the
     * image position.
     */
    private int mediaPosition = -1;

    private MixItems item = null;
    private WheelProgress progressDialog = null;
    /**
     * Set while a video launch is pending, so repeated taps open only one progress dialog and
     * start only one playback.
     */
    private boolean preparePlay = false;
    private boolean imageFillParent = false;
    private int errorImageResId = R.drawable.image_error;

    private boolean imageLoadSuccess = false;
    private MODE mode = MODE.NONE;
    private String nstatSession = null;
    private String nstatEvent = null;

    private static final float VIDEO_DEFAULT_BORDER_WIDTH = 2.67f;
    private Paint borderPaint = null;

    public MediaThumbnailView(Context context) {
        this(context, null);
    }

    public MediaThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // inflate this view
        thumbnailView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.common_media_thumbnail, this);
        thumbnailFrame = (ViewGroup)thumbnailView.findViewById(R.id.common_media_frame);
        mediaThumbnail = (ImageView)thumbnailView.findViewById(R.id.common_media_thumbnail);
        defaultImage = (ImageView)thumbnailView.findViewById(R.id.common_default_image);
        videoOverlayMark = (ImageView)thumbnailView.findViewById(R.id.common_video_overlay_mark);
        imageProgress = (ProgressBar)thumbnailView.findViewById(R.id.common_image_progress);
    }

    /* Properties (Begin) */
    public void setPadding(int padding) {
        thumbnailFrame.setPadding(padding, padding, padding, padding);
    }

    public void setDefaultImage(int defaultImageResId, boolean fixDefaultSize) {
        defaultImage.setImageResource(defaultImageResId);
        // Sizing the thumbnail to the placeholder drawable's intrinsic size with CENTER_CROP makes
        // the loaded image fill exactly the box the placeholder took, cropping any overflow; this
        // relies on the drawable just set being non-null.
        if ( true == fixDefaultSize ) {
            mediaThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = (LayoutParams)mediaThumbnail.getLayoutParams();
            lp.width = defaultImage.getDrawable().getIntrinsicWidth(); // constant value (DefaultImage size)
            lp.height = defaultImage.getDrawable().getIntrinsicHeight(); // constant value (DefaultImage size)
            mediaThumbnail.setLayoutParams(lp);
        }
    }

    public void setErrorImage(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    public void setVideoButtonImage(int videoPlayImageResId) {
        videoOverlayMark.setImageResource(videoPlayImageResId);
    }

    /**
     * Fixed pixel size for the thumbnail; onImageLoaded may still overwrite it when
     * imageFillParent is set, or with wrap_content on failure.
     */
    public void setImageRegion(int imageWidth, int imageHeight) {
        LayoutParams lp = (LayoutParams)mediaThumbnail.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;
        mediaThumbnail.setLayoutParams(lp);
    }

    public void setNstat(final String session, final String event) {
        nstatSession = session;
        nstatEvent = event;
    }

    /**
     * Takes the place of reading the slot's width in onImageLoaded, which would be 0 if the slot
     * has not been laid out yet.
     */
    public void setAttachInfo(int parentSlotWidth) {
        this.parentSlotWidth = parentSlotWidth;
    }
    /* Properties (End) */

    public void attatchViewTo(ViewGroup parentSlot, boolean imageFillParent) {
        this.parentSlot = parentSlot;
        this.imageFillParent = imageFillParent;

        runAttatch();
    }

    /**
     * Same as attatchViewTo, but the add and the load are queued with post and run on the UI
     * thread after the calling code has finished.
     */
    public void postAttatchViewTo(ViewGroup parentSlot, boolean imageFillParent) {
        this.parentSlot = parentSlot;
        this.imageFillParent = imageFillParent;

        // call by UI thread
        post(new Runnable() {

            @Override
            public void run() {
                runAttatch();
            }
        });
    }

    private void runAttatch() {
        if ( parentSlot != null ) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Appends at the end of the slot with wrap_content width and height, centred
            // horizontally; with no slot the view is only loaded.
            parentSlot.addView(this, parentSlot.getChildCount(), params);
        }

        loadImage();
    }

    public void loadImage() {
        // Resets to the placeholder and spinner first; when thumbnailUrl is null nothing here ends
        // that state, since only the loader's callback hides the spinner.
        prepareLoad();

        if ( thumbnailUrl != null ) {
            ImageProviderEx.getInstance().getImage(thumbnailUrl, mediaThumbnail, this);
        }
    }

    public void postLoadImage() {
        // Unlike loadImage this does not call prepareLoad, so whatever is visible stays until the
        // callback.
        if ( thumbnailUrl != null ) {
            // call by UI thread
            post(new Runnable() {

                @Override
                public void run() {
                    ImageProviderEx.getInstance().getImage(thumbnailUrl, mediaThumbnail, MediaThumbnailView.this);
                }
            });
        }
    }

    public void setImageBackgroundColor(int color) {
        mediaThumbnail.setBackgroundColor(color);
    }

    public void setThumbnail(String thumbnailUrl) {
        // Null or empty input is ignored and the earlier URL is kept.
        if ( thumbnailUrl != null && thumbnailUrl.length() != 0 ) {
            this.thumbnailUrl = thumbnailUrl;
        }
    }

    /**
     * Switches to gallery mode and clears any video link; a null item leaves the current mode
     * untouched.
     */
    public void enableImageGallary(int position, MixItems item) {
        if ( item != null ) {
            this.mode = MODE.IMAGE;
            this.mediaPosition = position;
            this.item = item;
            this.videoLinkUrl = null;
        }
    }

    public void setVideoLink(String videoLinkUrl) {
        // Switches to video mode and clears gallery data; null or empty input leaves the current
        // mode.
        if ( videoLinkUrl != null && videoLinkUrl.length() != 0 ) {
            this.mode = MODE.VIDEO;
            this.mediaPosition = -1;
            this.item = null;
            this.videoLinkUrl = videoLinkUrl;
        }
    }

    private void prepareLoad() {
        mediaThumbnail.setVisibility(View.GONE);
        defaultImage.setVisibility(View.VISIBLE);
        imageProgress.setVisibility(View.VISIBLE);
        videoOverlayMark.setVisibility(View.GONE);
    }



    @Override
    public void onClick(View v) {
        switch (this.mode) {
        case IMAGE:
            {
                ShareData sd = ShareData.getInstance();
                // The item is kept in ShareData under its id, and the same id plus the image
                // position go in the intent extras, so the two must stay in step.
                sd.setTag(item.getId(), item);

                Context context = this.getContext();
                Intent intent = new Intent(context, MediaThumbnailDetailActivity.class);
                intent.putExtra("MEDIATHUMB_POST_ID", this.item.getId());
                intent.putExtra("MEDIATHUMB_IMG_POSITION", this.mediaPosition);
                context.startActivity(intent);

                if ( nstatSession != null && nstatEvent != null ) {
                    EventCollector.click(ArtistSession.getInstance(this.getContext()), new ArtistEvent(nstatSession, nstatEvent));
                }
            }
        break;
        case VIDEO:
            // preparePlay blocks new launches until the Runnable passed to VideoUtil.playVideo
            // clears it and dismisses the dialog.
            if (true != preparePlay && videoLinkUrl != null && videoLinkUrl.compareTo("") != 0) {
                preparePlay = true;
                progressDialog = WheelProgress.show(this.getContext(), null, true, null);

                VideoUtil.playVideo(this.getContext(), videoLinkUrl, null, new Runnable() {

                    @Override
                    public void run() {
                        preparePlay = false;
                        progressDialog.dismiss();
                    }
                });

                if ( nstatSession != null && nstatEvent != null ) {
                    EventCollector.click(ArtistSession.getInstance(this.getContext()), new ArtistEvent(nstatSession, nstatEvent));
                }
            }
        break;
        case NONE:
        break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // dim the thumbnail while pressed
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The int setAlpha sets image alpha on a 0 to 255 scale, so 191 dims to about 75%
                // and 255 restores full opacity.
                mediaThumbnail.setAlpha(191);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mediaThumbnail.setAlpha(255);
                break;
            default:
        }

        // Returning false leaves the event unconsumed, so the click listener still gets the tap.
        return false;
    }

    public static void callOnResume(Context context) {
        VideoUtil.playMusicPlayer(context.getApplicationContext());
    }

    @Override
    public boolean onPreImageLoad(String url, ImageView iv, String path) {
        return true;
    }

    @Override
    public void onImageLoaded(boolean success, String url, ImageView iv, String path) {
        defaultImage.setVisibility(View.GONE);
        imageProgress.setVisibility(View.GONE);
        imageLoadSuccess = success;

        if ( true == imageLoadSuccess ) {
            // Slot width is parentSlotWidth if set, else the slot's current width, minus the
            // frame's left and right padding.
            int slotWidth = parentSlotWidth;

            if ( slotWidth == 0 && parentSlot != null ) {
                slotWidth = parentSlot.getWidth();
            }

            slotWidth -= (thumbnailFrame.getPaddingLeft() + thumbnailFrame.getPaddingRight());

            // Example: a slot of 340 with 10 px padding each side gives 320; a 640x480 drawable
            // gives ratio 0.5 and 320x240, and since 320 < 640 it is resized. A 200x100 drawable
            // gives ratio 1.6 and 320x160 and is not resized; only the fill branch below stretches
            // it to that box. If slotWidth is 0 or less, no sizing happens.
            if ( slotWidth > 0 ) {
                float width = iv.getDrawable().getIntrinsicWidth();
                float height = iv.getDrawable().getIntrinsicHeight();

                float ratio = (float)slotWidth / width;
                float resizeWidth = width * ratio;
                float resizeHeight = height * ratio;

                if ( slotWidth < width ) {
                    // re-calc
                    ImageUtil.resize(iv, (int)resizeWidth, (int)resizeHeight);
                }

                // FIT_XY with the computed size stretches the image to the slot width, keeping its
                // aspect ratio through the matching height.
                if ( true == imageFillParent ) {
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    LayoutParams lp = (LayoutParams)iv.getLayoutParams();
                    lp.width = (int)resizeWidth;
                    lp.height = (int)resizeHeight;
                    iv.setLayoutParams(lp);
                }
            }

            // Tap handling is attached only here, after a successful load; a failed load leaves
            // the thumbnail without listeners.
            switch (this.mode) {
            case IMAGE:
                videoOverlayMark.setVisibility(View.GONE);
                mediaThumbnail.setOnTouchListener(this);
                mediaThumbnail.setClickable(true);
                mediaThumbnail.setOnClickListener(this);
            break;
            case VIDEO:
                videoOverlayMark.setVisibility(View.VISIBLE);
                mediaThumbnail.setOnTouchListener(this);
                mediaThumbnail.setClickable(true);
                mediaThumbnail.setOnClickListener(this);
            break;
            case NONE:
            break;
            }

            mediaThumbnail.setVisibility(View.VISIBLE);
        }
        else {
            // error image
            LayoutParams lp = (LayoutParams)iv.getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            iv.setLayoutParams(lp);

            iv.setImageResource(errorImageResId);
            iv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPostImageLoad(String url, ImageView iv, String path) {
    }


}
