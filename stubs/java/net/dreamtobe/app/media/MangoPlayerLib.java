// Stand-in for the streaming video player library (net.dreamtobe.app.media.MangoPlayerLib) over android.media.MediaPlayer:
// the cookie header is sent with the data source, and a "server died" error is reported to the relay-server
// disconnect listener when one is set.
package net.dreamtobe.app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MangoPlayerLib extends MediaPlayer {
    public interface OnMangoPlayerServerDisconnectListener {
        void OnMangoPlayerServerDisconnect(int onserverevent);
    }

    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private OnErrorListener mOnErrorListener;
    private OnMangoPlayerServerDisconnectListener mDisconnectListener;

    public MangoPlayerLib() {
        super.setOnErrorListener(new OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (what == MEDIA_ERROR_SERVER_DIED && mDisconnectListener != null) {
                    mDisconnectListener.OnMangoPlayerServerDisconnect(extra);
                    return true;
                }
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnMangoRelayServerDisconnectListener(OnMangoPlayerServerDisconnectListener listener) {
        mDisconnectListener = listener;
    }

    /** Asks for streaming over TCP rather than UDP; MediaPlayer picks the transport itself, so nothing to do. */
    public void setTCPStreaming(boolean tcp) {
    }

    /** Takes one header line, e.g. "Cookie: a=1;", sent with the next data source. */
    public void setCookieHeader(String headerLine) {
        int colon = headerLine.indexOf(':');
        mHeaders.clear();
        if (colon > 0) {
            mHeaders.put(headerLine.substring(0, colon).trim(), headerLine.substring(colon + 1).trim());
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, mHeaders);
    }
}
