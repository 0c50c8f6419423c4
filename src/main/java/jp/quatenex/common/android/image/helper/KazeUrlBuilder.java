/*
 * Builds download URLs for the KAZE storage type by mapping each requested size to a resize option
 * of the image proxy, or to a size chosen from the screen or from memory. The generic entry point
 * dispatches on the concrete enum family to one of three overloads.
 */
package jp.quatenex.common.android.image.helper;

import jp.quatenex.cafe.android.helper.CafeContextKeeper;
import jp.quatenex.cafe.android.util.ImageProxyURLUtil;
import jp.quatenex.cafe.android.util.ImageProxyURLUtil.ThumbnailType.Resize;
import jp.quatenex.cafe.android.util.ImageUtil;
import jp.quatenex.common.android.image.helper.DownloadImageType.Cafe;
import jp.quatenex.common.android.image.helper.DownloadImageType.Media;
import jp.quatenex.common.android.image.helper.DownloadImageType.User;

public class KazeUrlBuilder extends AbsUrlBuilder {
    /**
     * Shared instance handed out by ImageUrlBuilder.
     */
    static final KazeUrlBuilder INSTANCE = new KazeUrlBuilder();

    @Override
    public String buildDownloadUrl(String url, DownloadImageType type) {
        if (type instanceof DownloadImageType.User) {
            return buildDownloadUrl(url, (DownloadImageType.User) type);
        }

        if (type instanceof DownloadImageType.Cafe) {
            return buildDownloadUrl(url, (DownloadImageType.Cafe) type);
        }

        if (type instanceof DownloadImageType.Media) {
            return buildDownloadUrl(url, (DownloadImageType.Media) type);
        }

        // A size type outside the three known families produces an empty URL, not an exception.
        return "";
    }

    public String buildDownloadUrl(String url, Cafe type) {
        switch (type) {
            // The requested size and the proxy size need not match, e.g. _123x123 is served as
            // _140x140.
            case _123x123:
                return ImageProxyURLUtil.makeURL(url, Resize._140x140);
            case _160x160:
                return ImageProxyURLUtil.makeURL(url, Resize._160x160);
            case _640x640:
                // The largest size uses the _592x0 resize option, as it also does for users and
                // for _568x960_v.
                return ImageProxyURLUtil.makeURL(url, Resize._592x0);
            default:
                return "";
        }
    }

    public String buildDownloadUrl(String url, Media type) {
        switch (type) {
            case _190x142:
                return ImageProxyURLUtil.makeURL(url, Resize._120x90);
            case _568x170:
                return ImageProxyURLUtil.makeURL(url, Resize._580x170);
            case _568x252:
                return ImageProxyURLUtil.makeURL(url, Resize._580x252);
            case _568x960:
                // The size comes from the current screen, read through the context held by
                // CafeContextKeeper.
                return ImageUtil.makeMigUrlByScreenSize(CafeContextKeeper.getInstance().getContext(), url);
            case _568x960_v:
                return ImageProxyURLUtil.makeURL(url, Resize._592x0);
            case _1280x1280:
                // The size comes from available memory rather than from the screen.
                return ImageUtil.makeMigUrlByMemSize(url);
            default:
                return "";
        }
    }

    public String buildDownloadUrl(String url, User type) {
        switch (type) {
            // _73x73 and _112x112 both map to the same _120x120 resize option.
            case _73x73:
                return ImageProxyURLUtil.makeURL(url, Resize._120x120);
            case _112x112:
                return ImageProxyURLUtil.makeURL(url, Resize._120x120);
            case _160x160:
                return ImageProxyURLUtil.makeURL(url, Resize._160x160);
            case _640x640:
                return ImageProxyURLUtil.makeURL(url, Resize._592x0);
            default:
                return "";
        }
    }

}
