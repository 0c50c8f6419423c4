/*
 * Shows one post image full screen in a zoomable view as one page of a swipeable pager, identified
 * by its position. A local image is decoded from its file path under a memory-based pixel cap. A
 * remote image is downloaded through the shared big-image downloader, using the URL the host
 * returns for the position. The host activity must implement IFragmentSwipableContainer: each page
 * registers with it in onCreate, turns single taps into mode toggles, and reports through
 * canSwipeLeft and canSwipeRight whether the image is scrolled to an edge.
 */
package jp.quatenex.cafe.android.activity.post;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.interfaces.IFragmentSwipable;
import android.support.v4.interfaces.IFragmentSwipableContainer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.NetworkUtils;
import jp.quatenex.cafe.android.util.UploadImageUtils;
import jp.quatenex.cafe.android.view.ZoomImageView;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.SafeBitmap;

public class PostDetailImageEndFragment extends Fragment implements IFragmentSwipable {

    public static final String KEY_ID = "key_id";
    public static final String KEY_MEDIA = "key_media";

    /**
     * Position within the pager; it keys both registration with the host and the URL lookup.
     */
    private int pos = 0;
    private ZoomImageView zoomImageView;
    private ImageDownloader bigImageDownloader;
    private BigImageDownloadListener bigImageDownloadListener;
    private BeanContainer container = BeanContainerImpl.instance();
    private MediaModel media;

    public static PostDetailImageEndFragment newInstance(int pos, MediaModel media) {
        Logger.d("ImageEndFragment.newInstance() : pos=" + pos);
        Bundle args = new Bundle();
        args.putInt(KEY_ID, pos);
        args.putParcelable(KEY_MEDIA, media);

        PostDetailImageEndFragment f = new PostDetailImageEndFragment();
        f.setArguments(args);
        return f;
    }

    private IFragmentSwipableContainer getFragmentSwipableContainer() {
        // The hosting activity must implement IFragmentSwipableContainer, or this cast throws
        // ClassCastException.
        return (IFragmentSwipableContainer) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.d("ImageEndFragment.onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDataFromArguments(getArguments());
        Logger.d("[" + pos + "] ImageEndFragment.onCreate()");
        initImageDownloader();
        registerSelf();
    }

    private void initDataFromArguments(Bundle args) {
        if (args == null) {
            // A fragment built without the arguments from newInstance fails fast here.
            throw new IllegalArgumentException("no arguments!!");
        } else {
            pos = args.getInt(KEY_ID);
            media = args.getParcelable(KEY_MEDIA);
        }
    }

    private void initImageDownloader() {
        bigImageDownloader = container.getBean("bigImageDownloader", ImageDownloader.class);
        bigImageDownloadListener = new BigImageDownloadListener();
        // Runs in onCreate while the fragment is attached, so getActivity() returns the host here
        // and in the listener's constructor.
        bigImageDownloadListener.setCurrentContext(getActivity());
    }

    private void registerSelf() {
        getFragmentSwipableContainer().registerFragment(pos, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("[" + pos + "] ImageEndFragment.onCreateView()");

        View v = inflater.inflate(R.layout.screen_image_end_fragment, container, false);
        zoomImageView = (ZoomImageView) v.findViewById(R.id.zoomImageView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d("[" + pos + "] ImageEndFragment.onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Done in onActivityCreated, after onCreateView has assigned zoomImageView.
        initImage();
    }

    private void initImage() {
        bindImage();
        zoomImageView.setOnSingleTapUpListener(new ZoomImageView.OnSingleTapUpListener() {
            @Override
            public void onSingleTapUp() {
                getFragmentSwipableContainer().toggleMode();
            }
        });
    }

    private void bindImage() {
        if (media.isLocal()) {
            try {
                // Catching Throwable also covers an OutOfMemoryError from decoding, which falls
                // back to the placeholder image.
                int maxPixels = UploadImageUtils.getMaxPixelsByMem();
                Bitmap bitmap = UploadImageUtils.decodeFileRotatedWithMaxPixels(new File(media.getFilePath()),
                        maxPixels);
                zoomImageView.setImageBitmap(bitmap);
            } catch (Throwable e) {
                zoomImageView.setImageResource(R.drawable.nosetting_photo_01);
            }
        } else {
            // The remote URL comes from the host by position, not from media.
            String url = (String) getFragmentSwipableContainer().getContent(pos);
            downloadImage(url);
        }
    }

    private void downloadImage(String url) {
        Logger.d("download url : " + url);
        bigImageDownloader.download(url, zoomImageView, bigImageDownloadListener);
    }

    @Override
    public void onDestroyView() {
        Logger.d("[" + pos + "] ImageEndFragment.onDestroyView()");

        if (media.isLocal()) {
            // ローカル画像のBitmapを解放する.
            if (zoomImageView != null) {
                Drawable drawable = zoomImageView.getDrawable();
                if(drawable != null && drawable instanceof BitmapDrawable){
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // The drawable is detached before recycling, so the view never draws a
                    // recycled bitmap.
                    zoomImageView.setImageDrawable(null);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            
        } else {
            bigImageDownloader.cancelDownload(zoomImageView);
            // Remote images cancel any pending download into this view and are released through
            // ImageCacheHelper rather than recycled here.
            ImageCacheHelper.releaseBitmapInImageView(zoomImageView);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d("[" + pos + "] ImageEndFragment.onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("[" + pos + "] ImageEndFragment.onDetach()");
        super.onDetach();
    }

    @Override
    public int getPosition() {
        return pos;
    }

    @Override
    public void onHidden() {
        // Resets the zoom when the page is hidden, so it appears unzoomed when shown again.
        initImageZoom();
    }

    private void initImageZoom() {
        if (zoomImageView != null) {
            zoomImageView.zoomInit();
        }
    }

    @Override
    public boolean canSwipeLeft() {
        // Before the view exists neither swipe is allowed; after that, a swipe passes to the pager
        // only once the image is scrolled to that edge.
        return (zoomImageView != null) ? zoomImageView.isScrollLeftEnd() : false;
    }

    @Override
    public boolean canSwipeRight() {
        return (zoomImageView != null) ? zoomImageView.isScrollRightEnd() : false;
    }

    class BigImageDownloadListener extends ImageDownloaderListenerImpl {

        public BigImageDownloadListener() {
            super(R.drawable.nosetting_photo_01, PostDetailImageEndFragment.this.getActivity());
        }

        @Override
        public void onLoadCompleted(ImageView iv, boolean result, SafeBitmap safeBitmap) {
            super.onLoadCompleted(iv, result, safeBitmap);
            // After the base listener handles the result, a failed load shows an alert only when
            // no network is available; other failures show no message here.
            if (result == false) {
                if (NetworkUtils.isNetworkAvailable(PostDetailImageEndFragment.this.getActivity()) == false) {
                    AlertHelper.show(PostDetailImageEndFragment.this.getActivity(), R.string.b1_err_exception_network);
                }
            }
        }
    }
}
