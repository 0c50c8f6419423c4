/*
 * Shows one ticker bar, shared across the whole process, that cycles through the newest posts from
 * three news boards on top of whichever activity calls it. callOnResume creates the instance on
 * first use, positions it, sends a POST request for the latest posts and attaches it to the
 * activity; the network handler then refills the ViewFlipper and starts it. callOnPause stops
 * flipping and detaches the view so another activity can attach it next. Tapping a post opens it
 * through a VIEW intent built from its board's scheme; tapping close fades the bar out and keeps
 * it off until showTicker(true).
 */
package jp.quatenex.android.artist.ygfamily.newinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.HttpType;
import jp.quatenex.android.artist.ygfamily.common.ServerApiUtil;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.BoardItem;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPosts;

public class InformationTickerView extends FrameLayout implements View.OnClickListener {
    /**
     * The single shared instance, built with the first caller's context and reused by every later
     * callOnResume until releaseInstance clears it.
     */
    private static InformationTickerView mThis = null;

    private FrameLayout.LayoutParams layoutParams;
    private ViewFlipper infoFlipper;
    private ImageView infoIcon;
    private ImageView infoClose;

    private Handler handler;
    /**
     * Cleared by the close button. While false, callOnResume returns before requesting or
     * attaching, so the ticker stays off on every screen.
     */
    private boolean showTicker = true;

    /**
     * Per-board display data: the URI scheme used when an item from that board is tapped, and the
     * icon drawn beside its title.
     */
    private static class InfoList {
        String target;
        int iconResId;
    }

    /**
     * Keyed by the board ids that ArtistApplication.getAPI returns. The keys are also the board
     * list sent in the request, and each returned item's board id is looked up here for its icon
     * and scheme.
     */
    private Map<String, InfoList> mapInfo = new HashMap<String, InfoList>();

    private InformationTickerView(Context context) {
        this(context, null);
    }

    private InformationTickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private InformationTickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    /**
     * Fills the board map and creates the handler before inflating the ticker layout as this
     * frame's only child. Items slide upward as the flipper turns.
     */
    private void initialize() {
        initBoards();
        initHandler();

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.information_ticker, null);

        layoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        infoFlipper = (ViewFlipper) view.findViewById(R.id.info_flipper);
        infoIcon = (ImageView) view.findViewById(R.id.info_icon);
        infoClose = (ImageView) view.findViewById(R.id.info_close);

        infoFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.information_ticker_up_out));
        infoFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.information_ticker_up_in));
        infoClose.setOnClickListener(this);

        addView(view);
    }

    /**
     * A view can have only one parent, so callOnPause must detach the ticker from the previous
     * activity before this is called for the next one.
     */
    public static void callOnResume(Activity activity, int gravity, int margin) {
        if (mThis == null) {
            mThis = new InformationTickerView(activity);
        }

        if (mThis.showTicker == false) {
            return;
        }

        // 0 places the ticker at the top, anything else at the bottom
        if (gravity == 0) {
            mThis.layoutParams.gravity = Gravity.TOP;
            // The margin is in density-independent units and is turned into pixels with the
            // fraction dropped: margin 25 at density 1.5 gives 37 pixels.
            mThis.layoutParams.topMargin = Float.valueOf(margin * ArtistApplication.getInstance().getDensity())
                    .intValue();
        } else {
            mThis.layoutParams.gravity = Gravity.BOTTOM;
            mThis.layoutParams.bottomMargin = Float.valueOf(margin * ArtistApplication.getInstance().getDensity())
                    .intValue();
        }

        mThis.requestInformationItems();
        // The flipper stays hidden until a successful response arrives, so stale items from the
        // last screen are not shown while the request is running.
        mThis.infoFlipper.setVisibility(View.INVISIBLE);

        activity.addContentView(mThis, mThis.layoutParams);

    }

    /**
     * Only detaches the view. The instance and its items are kept for the next callOnResume.
     */
    public static void callOnPause() {
        if (mThis != null) {
            mThis.infoFlipper.stopFlipping();
            ViewGroup viewGroup = (ViewGroup) mThis.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mThis);
            }
        }
    }

    /**
     * The next callOnResume builds a fresh instance, with showTicker back at true.
     */
    public static void releaseInstance() {
        if (mThis != null) {
            mThis = null;
        }
    }

    public static void showTicker(boolean show) {
        if (mThis != null) {
            mThis.showTicker = show;
        }
    }

    private void initBoards() {
        InfoList il = new InfoList();
        il.target = "news";
        il.iconResId = getResources().getIdentifier("main_icon_press", "drawable", "jp.quatenex.android.artist.ygfamily");
        mapInfo.put(ArtistApplication.getInstance().getAPI("ygpress"), il);

        il = new InfoList();
        il.target = "news";
        il.iconResId = getResources()
                .getIdentifier("main_icon_notice", "drawable", "jp.quatenex.android.artist.ygfamily");
        mapInfo.put(ArtistApplication.getInstance().getAPI("ygnotice"), il);

        il = new InfoList();
        il.target = "news";
        il.iconResId = getResources().getIdentifier("main_icon_yglife", "drawable", "jp.quatenex.android.artist.ygfamily");
        mapInfo.put(ArtistApplication.getInstance().getAPI("yglife"), il);

    }

    private void initHandler() {
        handler = new NetworkHandler(getContext()) {

            @Override
            public void handleMessageForSuccess(Message msg) {
                // msg.obj carries the parsed MixPosts. A null payload leaves the current pages and
                // the hidden state as they are.
                if (null != msg.obj) {
                    // Old pages are removed first so that repeated resumes do not pile up
                    // duplicate items.
                    infoFlipper.removeAllViews();
                    addItemViews((MixPosts) msg.obj);
                    infoFlipper.startFlipping();
                    infoFlipper.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void postHandleMessage() {
            }
        };
    }

    /**
     * Asks for the 5 newest posts from offset 0 across all mapped boards, with cache option 0. The
     * board ids are sent both as a list string such as "[a, b, c]" and as the JSON body. The reply
     * reaches the handler from initHandler.
     */
    public void requestInformationItems() {
        int count = 5;
        String start = "0";
        List<String> boardIdList = new ArrayList<String>();

        for (String key : mapInfo.keySet()) {
            boardIdList.add(key);
        }

        if (boardIdList.size() == 0) {
            return;
        }
        String api = ServerApiUtil.getNewestUrlPOST(start, count);

        NetworkThread getNetworkThread = new NetworkThread(handler, MixPosts.class, api);
        getNetworkThread.setHttpType(HttpType.POST);
        getNetworkThread.setBoardId(boardIdList.toString());
        getNetworkThread.setJson(boardIdList);
        getNetworkThread.setCacheOption(0);

        NetworkThreadPoolExecutor.runTask(getNetworkThread);
    }

    /**
     * Builds one flipper page per returned item and tags both the icon and the title with the item
     * so that onClick can recover it. The icon image and its click listener are set only when the
     * item carries a board id.
     */
    private void addItemViews(MixPosts mixPosts) {
        if (null != mixPosts) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            List<MixItems> list = mixPosts.getResult().getItems();

            int size = list.size();
            for (int i = 0; i < size; i++) {
                MixItems mi = list.get(i);
                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.information_item, null);
                ImageView icon = (ImageView) layout.findViewById(R.id.info_icon);
                TextView title = (TextView) layout.findViewById(R.id.info_text);

                BoardItem bi = mi.getBoard();
                if (bi != null) {
                    String id = bi.getId();
                    if (id != null) {
                        InfoList info = mapInfo.get(id);
                        icon.setImageResource(info.iconResId);
                        icon.setOnClickListener(this);
                        icon.setTag(mi);
                    }
                }

                title.setText(mi.getTitle());
                title.setOnClickListener(this);
                title.setTag(mi);

                infoFlipper.addView(layout);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.info_close:
            // The guard stops repeated taps during the fade from restarting it. When the fade
            // ends, the ticker is detached through callOnPause.
            if (showTicker) {
                showTicker = false;
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.information_ticker_fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        callOnPause();
                    }
                });

                startAnimation(anim);
            }
            break;
        default:
            MixItems mi = (MixItems) v.getTag();
            String newinfoId = mi.getId();
            // The tapped item is stored in ShareData under its id, and the same id goes into the
            // id query parameter.
            ShareData.getInstance().setTag(newinfoId, mi);

            BoardItem bi = mi.getBoard();
            if (bi != null) {
                String id = bi.getId();
                if (id != null) {
                    InfoList info = mapInfo.get(id);
                    // For target news and id 123 this builds a URI with scheme news ending in
                    // ?id=123, which is opened with ACTION_VIEW.
                    String uriString = String.format(Locale.ENGLISH, "%1$s://jp.quatenex.android.artist.ygfamily?id=%2$s",
                            info.target, newinfoId);
                    Uri uri = Uri.parse(uriString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                }
            }
            break;
        }
    }
}
