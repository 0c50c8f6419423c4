/*
 * Helpers shared by the news detail and list screens. They read an item id and a colon-separated
 * parameter string from an Intent, split that string into fields (first an API key, second a title
 * drawable name, third an nstat id), add media thumbnails to a layout, and attach a long-click
 * dialog that copies text. Each parameter getter splits the string again on its own, so callers
 * can use any one of them in any order.
 */
package jp.quatenex.android.artist.ygfamily.newinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.ui.widget.MediaThumbnailView;

/**
 * New Information関連のView共通UtilClass
 *
 */
public class NewInfoUtil {
    /**
     * 1件のデータを指定するためのID
     */
    private static final String ID_KEY = "id";

    /**
     * IDが含まれているIntentDataからIDを抽出する
     * @param intent Intent
     * @return ID
     */
    public static String getId(final Intent intent) {
        // The id is read first from the string extra "id", then from the "id" query parameter of
        // the intent's data URI. The result is null when the intent is null or neither source has
        // it.
        String id = null;
        if (intent != null) {
            id = intent.getStringExtra(ID_KEY);
            if (id == null) {
                final Uri data = intent.getData();
                if (data != null) {
                    id = data.getQueryParameter(ID_KEY);
                }
            }
        }
        return id;
    }

    /**
     *
     * Parameterを抽出するメソッド
     * @param intent Intent
     * @return type key value pattern
     */
    public static String getParameters(final Intent intent) {
        // Unlike getId, this has no null check, so the intent must be non-null. The result is null
        // when the "parameters" extra is missing.
        final String params = intent.getStringExtra("parameters");
        return params;
    }

    /**
     * BoardAPIからBoardIdを抽出するメソッド
     * @param params
     * @return boardID
     */
    public static String getBoardId(final String params) {
        // The first field is not the board id itself but a key passed to getAPI. For example,
        // "news:title_news:new" gives getAPI("news").
        final String[] arrParams = StringUtility.nullSafety(params, "").split(":");
        String boardId = null;
        // split never returns null, but the length check still matters: a string of only colons,
        // such as "::", splits to an empty array because trailing empty strings are dropped.
        if (arrParams != null && arrParams.length > 0) {
            boardId = ArtistApplication.getInstance().getAPI(arrParams[0]);
        }
        return boardId;
    }

    /**
     * BoardAPIからTitleDrawableからTitleDrawableを抽出するメソッド
    * @param params
     * @return TitleDrawable
     */
    public static String getTitleDrawableName(final String params) {
        final String[] arrParams = StringUtility.nullSafety(params, "").split(":");
        String titleDrawableName = null;
        // This takes the second field. "news:title_news" gives "title_news"; "news" alone gives
        // null; "news::new" gives an empty string.
        if (arrParams != null && arrParams.length > 1) {
            if (arrParams[1] != null) {
                titleDrawableName = arrParams[1];
            }
        }
        return titleDrawableName;
    }

    /**
     * BoardAPIからnstatIdを抽出するメソッド
     * @param params
     * @return nstatId
     */
    public static String getNstatId(final String params) {
        final String[] arrParams = StringUtility.nullSafety(params, "").split(":");
        String nstatId = null;
        // This takes the third field. For example, "news:title_news:new" gives "new", and
        // "news:title_news" gives null.
        if (arrParams.length > 2) {
            if (arrParams[2] != null) {
                nstatId = arrParams[2];
            }
        }
        return nstatId;
    }

    /**
     * Media要素をViewに表示するメソッド
     * @param activity 呼び出し元のActivity
     * @param mediaLayoutId About・News共通項目であるmediaLayoutId
     * @param item MixItems要素
     * @param nstatId そのActivity固有のNSTATに使用されるID
     */
    public static void setThumbMedia(final Activity activity, final int mediaLayoutId, final MixItems item, final String nstatId) {
        // The layout is looked up in the activity's current content view, and nothing is added
        // when it is absent. item must be non-null.
        final ViewGroup mediaLayout = (ViewGroup) activity.findViewById(mediaLayoutId);
        if (mediaLayout != null) {
            // The position only advances for image media, so it is the index among images. For
            // media [I, V, I] the two images get gallery positions 0 and 1.
            int mediaPosition = 0;
            final List<ThumbnailMedia> medias = item.getMedias();
            if (medias != null) {
                for (final ThumbnailMedia media : medias) {
                    if (media != null) {
                        String mediaProxyUrl = media.getThumbnailProxyUrl();
                        // A media entry without a thumbnail URL gets no view and takes no gallery
                        // position.
                        if (StringUtility.isNotNull(mediaProxyUrl)) {
                            // The proxy suffix depends on the media-image type and on whether the
                            // media is obs media.
                            mediaProxyUrl += ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.MEDIA_IMAGE, media.isObsMedia());
                            final MediaThumbnailView mediaThumbnailView = new MediaThumbnailView(activity);
                            mediaThumbnailView.setThumbnail(mediaProxyUrl);
                            // Appending a space keeps charAt(0) in range for a null or empty type,
                            // which then falls to default. Only the first letter is compared, so
                            // "I" and "IMAGE" both count as images.
                            switch ((StringUtility.nullSafety(media.getType(), "") + " ").charAt(0)) {
                            case 'I':
                                mediaThumbnailView.enableImageGallary(mediaPosition++, item);
                                mediaThumbnailView.setNstat(nstatId, "pht");
                                break;
                            case 'V':
                                mediaThumbnailView.setVideoLink(media.getUrl());
                                mediaThumbnailView.setNstat(nstatId, "vdo");
                                break;
                            default:
                                break;
                            }
                            // Every media with a thumbnail URL is attached, including types that
                            // match neither case; those show the thumbnail alone.
                            mediaThumbnailView.postAttatchViewTo(mediaLayout, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * NewInfo端テキストのLongClickListenerを設置して、テキストをCopyするメソッド
     * @param activity 呼び出し元のActivity
     * @param targetTextViewId xml順に設置しているTextViewのTextViewId
     */
    public static void setLongClickListenerToCopyText(final Activity activity, final int targetTextViewId) {
        // A null activity or a missing view leaves the text without a listener. Calling this again
        // replaces any earlier long-click listener on that view.
        if (activity != null) {
            final TextView body = (TextView) activity.findViewById(targetTextViewId);
            if (body != null) {
                body.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        final Context context = body.getContext();
                        // The dialog has a single entry, so the only index the click handler can
                        // receive is 0.
                        final CharSequence[] charsItems = {context.getString(R.string.copy_all_text)};
                        final DialogInterface.OnClickListener clk = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                case 0:
                                    // The text is read when the entry is clicked, so it copies
                                    // whatever the view shows at that moment.
                                    StringUtility.copyText(context,
                                            body.getText().toString(),
                                            context.getString(R.string.alert_dialog_text_copied));
                                    break;
                                default:
                                    break;
                                }
                            }
                        };
                        final Dialog dlg = new AlertDialog.Builder(context)
                            .setItems(charsItems, clk).create();
                        dlg.show();
                        // Returning false leaves the long click unconsumed, so other long-click
                        // handling on the view can still run.
                        return false;
                    }
                });
            }
        }
    }
}
