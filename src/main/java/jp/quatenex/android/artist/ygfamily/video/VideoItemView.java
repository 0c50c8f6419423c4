/*
 * A list-item view that inflates a layout chosen by the caller into itself, shows one video
 * entry's title, running time, comment and like counts and thumbnail, and starts playback when one
 * of three controls is tapped. The constructor looks up the child views once and makes this view
 * their click listener. setItem stores the entry and fills the views, then requests the thumbnail
 * from the image provider; the load listener swaps the progress overlay for either the image with
 * a play icon or an error icon. onClick reads the entry stored by setItem, shows a progress wheel
 * and passes playVideo two callbacks, one of which dismisses that wheel.
 */
package jp.quatenex.android.artist.ygfamily.video;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.VideoUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.BoardItem;
import jp.quatenex.android.artist.ygfamily.model.Configuration;
import jp.quatenex.android.artist.ygfamily.model.video.VideoItems;
import jp.quatenex.android.artist.ygfamily.model.video.VideoThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.WheelProgress;
import jp.quatenex.android.artist.ygfamily.ui.widget.SelectorLayout;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * Acts as the click listener for its own end-page, comment and like views, and dims the thumbnail
 * while pressed.
 */
public class VideoItemView extends FrameLayout implements View.OnClickListener {

    private final SelectorLayout itemSelector;
    private final ImageView imageThumbnail;
    private final View viewProgress;
    private final ImageView imagePlay;
    private final ImageView imageError;
    private final TextView titleVideo;
    private final TextView timeVideo;
    private final ViewGroup videoEndPage;
    private final ImageView imageComment;
    private final TextView countComment;
    private final ImageView imageLike;
    private final TextView countLike;

    /**
     * Entry last passed to setItem; onClick reads its video URL from here, so it stays null until
     * setItem gets a non-null item.
     */
    private VideoItems item;
    /**
     * Holds -1 until setItem is first called.
     */
    private int position = -1;

    /**
     * Wheel created on each click; the completion callback given to playVideo reads this field to
     * dismiss it, so a second click before then replaces the reference.
     */
    private WheelProgress progressDialog = null;

    /**
     * Inflates the given layout with this view as parent, so its root views become children of
     * this FrameLayout; the three views that get listeners must exist in that layout or the
     * constructor throws a NullPointerException.
     */
    public VideoItemView(final Context context, final int videoItemLayoutId) {
        super(context, null, 0);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(videoItemLayoutId, this);
        this.itemSelector = (SelectorLayout) root.findViewById(R.id.item_selector);
        this.imageThumbnail = (ImageView) root.findViewById(R.id.image_thumbnail);
        this.viewProgress = root.findViewById(R.id.view_overlap_progress);
        this.imagePlay = (ImageView) root.findViewById(R.id.image_overlap_play);
        this.imageError = (ImageView) root.findViewById(R.id.image_error);
        this.titleVideo = (TextView) root.findViewById(R.id.title_video);
        this.timeVideo = (TextView) root.findViewById(R.id.time_video);
        this.videoEndPage = (ViewGroup) root.findViewById(R.id.video_end_page);
        this.imageComment = (ImageView) root.findViewById(R.id.image_comment);
        this.countComment = (TextView) root.findViewById(R.id.count_comment);
        this.imageLike = (ImageView) root.findViewById(R.id.image_like);
        this.countLike = (TextView) root.findViewById(R.id.count_like);

        // All three tap targets go to onClick, which handles them the same way.
        this.videoEndPage.setOnClickListener(this);
        this.imageComment.setOnClickListener(this);
        this.imageLike.setOnClickListener(this);
    }

    /**
     * Position and item are stored before the null check, so a null item clears the stored entry
     * but leaves the views showing the previous content.
     */
    public void setItem(final int position, final VideoItems item) {
        this.position = position;
        this.item = item;

        if (null == item) return;

        // Items that are not openable get the closed_title string, a single space and then the
        // title; Locale.ENGLISH keeps this formatting the same on any device locale.
        if (true == item.isOpenable()) {
            this.titleVideo.setText(item.getTitle());
        } else {
            this.titleVideo.setText(String.format(Locale.ENGLISH, "%1$s %2$s", getContext().getString(R.string.closed_title), item.getTitle()));
        }

        // getVideo() must be non-null here and again below, where the thumbnail URL is read from
        // it.
        this.timeVideo.setText(item.getVideo().getRunningTime());

        // Comments and likes default to shown; they are turned off only when the item has a board
        // and that board has a configuration.
        boolean isCommentable = true;
        boolean isLikeable = true;

        final BoardItem board = item.getBoard();
        if (board != null) {
            final Configuration configration = board.getConfiguration();
            if (configration != null) {
                isCommentable = configration.isCommentable();
                isLikeable = configration.isLikeable();
            }
        }

        if (true == isCommentable) {
            this.imageComment.setVisibility(View.VISIBLE);
            this.countComment.setVisibility(View.VISIBLE);
            this.countComment.setText(StringUtility.convertDisplayCount(getContext(), item.getCommentCount()));
        } else {
            // INVISIBLE, not GONE, so the hidden icon and count still take up their space in the
            // layout.
            this.imageComment.setVisibility(View.INVISIBLE);
            this.countComment.setVisibility(View.INVISIBLE);
        }

        if (true == isLikeable) {
            this.imageLike.setVisibility(View.VISIBLE);
            this.countLike.setVisibility(View.VISIBLE);
            this.countLike.setText(StringUtility.convertDisplayCount(getContext(), item.getLikeCount()));
        } else {
            this.imageLike.setVisibility(View.INVISIBLE);
            this.countLike.setVisibility(View.INVISIBLE);
        }

        // 이미지 표시 전이므로 아래 항목들을 미리 감춘다.
        this.viewProgress.setVisibility(View.VISIBLE);
        this.imagePlay.setVisibility(View.INVISIBLE);
        this.imageError.setVisibility(View.INVISIBLE);
        this.imageThumbnail.setVisibility(View.INVISIBLE);

        final VideoThumbnailMedia videoPost = item.getVideo();
        final String url = videoPost.getThumbnailProxyUrl();

        // With a null or empty thumbnail URL, the method returns with the progress overlay still
        // visible and neither the image nor the error icon shown.
        if (null == url || 0 == url.length()) {
            return;
        } else {
            // The proxy suffix is chosen for list-size video thumbnails and differs depending on
            // whether the media is OBS media.
            String thumbnailUrl = url + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.VIDEO_LIST_THUMBNAIL, videoPost.isObsMedia());
            ImageProviderEx.OnImageLoadListener imageLoadListener = new ImageProviderEx.OnImageLoadListener() {
                @Override
                public boolean onPreImageLoad(final String key, final ImageView imageView, final String uri) {
                    return true;
                }

                /** {@inheritDoc} */
                @Override
                public void onImageLoaded(final boolean success, final String key, final ImageView imageView, final String uri) {
                    // The progress overlay is hidden on both outcomes; success reveals the
                    // thumbnail and play icon, and failure sets a fallback background and shows
                    // the error icon.
                    VideoItemView.this.viewProgress.setVisibility(View.INVISIBLE);

                    if (true == success) {
                        VideoItemView.this.imageThumbnail.setVisibility(View.VISIBLE);
                        VideoItemView.this.imagePlay.setVisibility(View.VISIBLE);
                    } else {
                        VideoItemView.this.imageThumbnail.setBackgroundResource(R.drawable.video_no_image_selector);
                        VideoItemView.this.imageError.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostImageLoad(final String key, final ImageView imageView, final String uri) {
                }
            };

            // Requests the image from the EXTERNAL source into imageThumbnail, with the listener
            // above handling the result.
            ImageProviderEx.getInstance().getImage(ImageProviderEx.TYPE.EXTERNAL, thumbnailUrl, this.imageThumbnail, imageLoadListener);
        }
    }

    @Override
    protected void dispatchSetPressed(final boolean pressed) {
        super.dispatchSetPressed(pressed);
        if (true == pressed) {
            this.imageThumbnail.setAlpha(127);
        } else {
            this.imageThumbnail.setAlpha(255);
        }
    }

    @Override
    public void onClick(final View v) {
        // The three ids share one path that plays the item's video URL and logs the same click
        // event; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.video_end_page:
            case R.id.image_comment:
            case R.id.image_like:
                VideoThumbnailMedia videoPost = item.getVideo();
                progressDialog = WheelProgress.show(getContext());
                // The first callback pauses the music player through the application context; the
                // second dismisses the wheel.
                VideoUtil.playVideo(getContext(), videoPost.getUrl(), new Runnable() {
                    @Override
                    public void run() {
                        VideoUtil.pauseMusicPlayer(getContext().getApplicationContext());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        if (context != null) {
                            // The dismiss is skipped when the context is an Activity that is
                            // finishing; a context that is not an Activity always goes on to
                            // dismiss.
                            if ((context instanceof Activity && ((Activity) context).isFinishing()) == false) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }
                });
                // Every click on these three ids is logged with screen code "vli" and action
                // "cmnt", whichever view was tapped.
                EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("vli", "cmnt"));
                break;

            default:
                break;
        }
    }

}
