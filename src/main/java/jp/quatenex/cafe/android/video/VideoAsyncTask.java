/*
 * Works out in the background how to play one media item, then opens it. executeExceptionSafely
 * builds the Intent field. It chooses among the YouTube app, the in-app VideoPlayer, a plain view
 * of the URL, or a three-call service lookup, and onSucceeded starts that Intent. Lookup failures
 * store a server code in resCode, which onFinally turns into an alert.
 */
package jp.quatenex.cafe.android.video;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.activity.post.VideoPlayer;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.post.VideoPlayUrlResultModel;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.common.android.login.LoginFacade;

import org.apache.http.cookie.Cookie;

public class VideoAsyncTask extends DefaultExtAsyncCommand {
    Context context;
    Intent intent;
    /**
     * -1 means no server failure was recorded; onFinally shows nothing for -1 or 0.
     */
    int resCode = -1;
    long cafeId;
    long postId;
    MediaModel item;

    public VideoAsyncTask(Context context, long cafeId, long postId, MediaModel item) {
        this.context = context;
        this.cafeId = cafeId;
        this.postId = postId;
        this.item = item;
    }

    @Override
    public boolean executeExceptionSafely() {
        if (item != null) {
            Uri uri = Uri.parse(item.getUrl());

            // YouTube links return true only when the YouTube app is installed, and the view
            // intent is then aimed at that app. Otherwise, or when the package lookup throws, the
            // method returns false without setting resCode, so no alert follows.
            if (item.getUrl().startsWith("http://www.youtube.com")) {
                Logger.d("Play youtube video");

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);

                PackageManager packageManager = context.getPackageManager();
                try {
                    if (packageManager.getPackageInfo("com.google.android.youtube", 0) != null) {
                        intent.setPackage("com.google.android.youtube");
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                return false;
            }

            VideoApi api = new VideoApiImpl();
            // A non-empty oid sends the item through the JSON play-URL endpoint and the in-app
            // player, whatever its URL.
            if(!TextUtils.isEmpty(item.getOid())){
                VideoPlayUrlResultModel resultModel = api.getObsPlayUrl(cafeId, postId, item.getId());
                String playUrl = resultModel.getVideoUrl();
                createLaunchIntentForVideoPlayer(playUrl);
            }else if (!item.getUrl().startsWith("http://serviceapi.nmv.quatenex.jp")) {
                Logger.d("Play web video");
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);

            } else {
                Logger.d("Play serviceapi video");
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);

                // The three calls below must run in order, because the key from getInKey is needed
                // by both later calls. Each failure copies the API's last failure code into
                // resCode before returning false.
                String vid = CafeVideoUtils.getVid(item.getUrl());
                Logger.d("Url : " + item.getUrl());

                // getInKey
                String inkey = api.getInKey(vid);
                Logger.d("InKey : " + inkey);
                if (inkey == null) {
                    resCode = api.getResponseCode();
                    Logger.e("resCode : " + String.valueOf(resCode));
                    return false;
                }

                // CheckIfEncode
                boolean is_encoding = api.isVideoEncoding(vid, inkey);
                if(!is_encoding) {
                    resCode = api.getResponseCode();
                    Logger.e("resCode : " + String.valueOf(resCode));
                    return false;
                }

                // getPlayUrl
                String playUrl = api.getPlayUrl(vid, inkey);
                Logger.d("playUrl : " + playUrl);
                if (playUrl == null) {
                    resCode = api.getResponseCode();
                    Logger.e("resCode : " + String.valueOf(resCode));
                    return false;
                }

                uri = Uri.parse(playUrl);
                // The view intent's data is replaced with the resolved play URL and typed as
                // video, so video players can handle it.
                intent.setDataAndType(uri, "video/*");
            }
        }
        return true;
    }

    private void createLaunchIntentForVideoPlayer(String videoUrl) {
        intent = new Intent();
        intent.setClass(context, VideoPlayer.class);
        intent.putExtra("downloadUrl", videoUrl);
        intent.putExtra("cookie", getCookie());
    }

    private static String getCookie() {
        StringBuilder sb = new StringBuilder();
        List<Cookie> cookies = LoginFacade.getLoginCookieStore().getCookies();

        for (Cookie cookie : cookies) {
            // Keeps cookies whose domain contains the base URL's host. For example, cookies a=1
            // and b=2 on that host give "a=1;b=2;", and no matching cookies give an empty string.
            if (cookie.getDomain().contains(Uri.parse(ConstFields.buildPhase.getBaseURL()).getHost())) {
                sb.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
            }
        }

        String cookieString = sb.toString();

        Logger.d("get video playing cookie");
        return cookieString;
    }

    @Override
    public void onSucceeded() {
        // When running inside another app, a broadcast limited to this package announces the start
        // before the activity opens.
        if (OtherAppHelper.isInOtherApp()) {
            OtherAppHelper.setVideoPlay(true);
            Intent intent = new Intent();
            intent.setAction("jp.quatenex.cafe.android.VIDEO_PLAY_START");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        try {
            // This is the field built in executeExceptionSafely; the local Intent above is used
            // only for the broadcast. If starting the activity fails, control falls back to
            // onFailed.
            context.startActivity(intent);
        } catch (Exception e) {
            onFailed();
        }
    }

    @Override
    public void onFailed() {
        Logger.e("onFailed");
        onFinally();
    }

    @Override
    public void onException(Context context, Exception exception, String userMessage) {
        super.onException(context, exception, userMessage);
    }

    @Override
    public void onFinally() {
        // Unknown codes map to the UNDEFINED message. For example, 308 shows the not-found text
        // and 5 shows the temporary-problem text.
        if (resCode != 0 && resCode != -1) {
            int resourceId = VideoErrorCodes.byCode(resCode).getResourceId();
            AlertHelper.show(context, resourceId);
        }
    }
}
