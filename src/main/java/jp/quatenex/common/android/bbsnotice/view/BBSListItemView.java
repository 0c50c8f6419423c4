/*
 * Builds one expandable notice row entirely in code. The header holds an optional new badge, a
 * title of up to two lines, a date, a loading spinner and an arrow, and the body below it holds
 * the notice contents. Children are found again by fixed IDs, which both the setters and the
 * RelativeLayout rules rely on. Each drawable comes from the shared Builder when set there,
 * otherwise from packaged images or fixed colors, and is resolved lazily and cached on the row.
 * The row draws its own pressed state and turns a released touch into a click.
 */
package jp.quatenex.common.android.bbsnotice.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;
import jp.quatenex.common.android.bbsnotice.res.BBSNoticeResources;
import jp.quatenex.common.android.bbsnotice.util.DateUtil;
import jp.quatenex.common.android.bbsnotice.util.DensityUtil;

public class BBSListItemView extends RelativeLayout {
    
    /**
     * IDs for the children created in initViews. They only need to be unique inside this row,
     * since lookups and layout rules search its own tree.
     */
    private static final int NEW_ICON_VIEW_ID = 269484037;
    private static final int PROGRESS_VIEW_ID = 269484035;
    private static final int TITLE_TEXT_VIEW_ID = 269484033;
    private static final int DATE_TEXT_VIEW_ID = 269484034;
    private static final int ARROW_ICON_VIEW_ID = 269484036;
    private static final int CONTENTS_TEXT_VIEW_ID = 269484038;
    private static final int HEADER_LAYOUT_ID = 269484039;
    private static final int BODY_LAYOUT_ID = 269484040;
    /**
     * Passed through DensityUtil.dipToPixel in initViews to get the int paddings used by the
     * layout.
     */
    private static final float PADDING_ROOT_HORIZONTAL = 11.88f;
    private static final float PADDING_HEADER_TOP = 6.5f;
    private static final float PADDING_HEADER_BOTTOM = 6.5f;
    private static final float PADDING_BODY_VERTICAL = 10.56f;
    /**
     * Passed to TextView.setTextSize, which reads it as scaled pixels.
     */
    private static final float TEXT_SIZE_DATE = 13f;
    
    /**
     * Holds optional drawables shared by every row built from it. Any slot left null makes the row
     * fall back to its built-in default for that slot.
     */
    public static class Builder {
        
        private Drawable mNormalBackground;
        private Drawable mPressedBackground;
        private Drawable mBodyBackground;
        private Drawable mNewIcon;
        private Drawable mUpArrowIcon;
        private Drawable mDownArrowIcon;
        
        /**
         * The config argument is accepted but not read.
         */
        public Builder(BBSNoticeConfig config) {
        }
        
        public BBSListItemView build(Context context) {
            return new BBSListItemView(context, this);
        }
        
        public void setNormalBackgroundDrawable(Drawable normalBackground) {
            mNormalBackground = normalBackground;
        }
        
        public void setPressedBackgroundDrawable(Drawable pressedBackground) {
            mPressedBackground = pressedBackground;
        }
        
        public void setBodyBackgroundDrawable(Drawable bodyBackgroundDrawable) {
            mBodyBackground = bodyBackgroundDrawable;
        }
        
        public void setNewIcon(Drawable icon) {
            mNewIcon = icon;
        }
        
        /**
         * The up icon is shown while the body is expanded, and the down icon while it is
         * collapsed.
         */
        public void setArrowIcon(Drawable upIcon, Drawable downIcon) {
            mUpArrowIcon = upIcon;
            mDownArrowIcon = downIcon;
        } 
        
        public Drawable getNormalBackgroundDrawable() {
            return mNormalBackground;
        }
        
        public Drawable getPressedBackgroundDrawable() {
            return mPressedBackground;
        }
        
        public Drawable getBodyBackgroundDrawable() {
            return mBodyBackground;
        }
        
        public Drawable getNewIcon() {
            return mNewIcon;
        }
        
        public Drawable getUpArrowIcon() {
            return mUpArrowIcon;
        }
        
        public Drawable getDownArrowIcon() {
            return mDownArrowIcon;
        }
    }
    
    /**
     * Per-row caches filled by the getters at the bottom of this class and dropped in
     * onDetachedFromWindow.
     */
    private Builder mBuilder;
    private Drawable mNormalBackgroundDrawable;
    private Drawable mPressedBackgroundDrawable;
    private Drawable mUpArrowIconDrawable;
    private Drawable mDownArrowIconDrawable;
    
    /**
     * Private, so rows are only made through Builder.build.
     */
    private BBSListItemView(Context context, Builder builder) {
        super(context);
        initViews(builder);
    }
    
    public void setTitle(String title) {
        TextView textView = (TextView) findViewById(TITLE_TEXT_VIEW_ID);
        textView.setText(title);
    }
    
    /**
     * date is a millisecond timestamp and is shown in DateUtil's display format.
     */
    public void setDate(long date) {
        TextView textView = (TextView) findViewById(DATE_TEXT_VIEW_ID);
        textView.setText(DateUtil.formatForDisplay(date));
    }
    
    /**
     * Uses GONE rather than INVISIBLE, so the badge frees its space and the title, anchored below
     * it with alignWithParent, moves up to the header's top edge.
     */
    public void showNewIcon(boolean show) {
        View view = findViewById(NEW_ICON_VIEW_ID);
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    
    public void setContentsText(Spanned text) {
        TextView textView = (TextView) findViewById(CONTENTS_TEXT_VIEW_ID);
        textView.setText(text);
    }
    
    public void showProgress(boolean show) {
        View view = findViewById(PROGRESS_VIEW_ID);
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * Expands or collapses the body and swaps the arrow to match. The instanceof checks skip the
     * swap if the arrow view is missing or of another type.
     */
    public void showBody(boolean show) {
        View bodyView = findViewById(BODY_LAYOUT_ID);
        View arrowView = findViewById(ARROW_ICON_VIEW_ID);
        Context context = bodyView.getContext();
        
        if (show) {
            bodyView.setVisibility(View.VISIBLE);
            if (arrowView instanceof ImageView) {
                ImageView imageView = (ImageView) arrowView;
                imageView.setImageDrawable(getUpArrowIcon(context));
            }
        } else {
            bodyView.setVisibility(View.GONE);
            if (arrowView instanceof ImageView) {
                ImageView imageView = (ImageView) arrowView;
                imageView.setImageDrawable(getDownArrowIcon(context));
            }
        }
    }
    
    /**
     * Consumes every event so this view keeps receiving the gesture through ACTION_UP. It switches
     * to the pressed background on down, back to the normal one on up, cancel or outside, and
     * performs a click on up. getAction is not masked, so secondary-pointer actions that carry an
     * index fall to default and change nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            setBackgroundDrawable(getPressedBackground());
            break;
        case MotionEvent.ACTION_UP:
            setBackgroundDrawable(getNormalBackground());
            super.performClick();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            setBackgroundDrawable(getNormalBackground());
            break;
        default:
            break;
        }
        return true;
    }
    
    /**
     * Drops the cached drawables and the Builder reference when the row leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mNormalBackgroundDrawable = null;
        mPressedBackgroundDrawable = null;
        mUpArrowIconDrawable = null;
        mDownArrowIconDrawable = null;
        mBuilder = null;
    }
    
    private void initViews(Builder builder) {
        // mBuilder must be set first, because the arrow and background getters used later in this
        // method read it.
        mBuilder = builder;
        
        Context context = getContext();
        int paddingRootHorizontal = DensityUtil.dipToPixel(context, PADDING_ROOT_HORIZONTAL);
        int paddingHeaderTop = DensityUtil.dipToPixel(context, PADDING_HEADER_TOP);
        int paddingHeaderBottom = DensityUtil.dipToPixel(context, PADDING_HEADER_BOTTOM);
        int paddingBodyVertical = DensityUtil.dipToPixel(context, PADDING_BODY_VERTICAL);
        
        /* header view start */
        
        // title text
        TextView titleTextView = new TextView(context);
        titleTextView.setId(TITLE_TEXT_VIEW_ID);
        titleTextView.setTextColor(0xFF111111);
        // Long titles stop at two lines and end with an ellipsis.
        titleTextView.setMaxLines(2);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        
        // N icon
        ImageView newIconView = new ImageView(context);
        // A badge from the Builder wins; otherwise the packaged new-icon image is loaded.
        Drawable newIconDrawable = mBuilder.getNewIcon();
        if (newIconDrawable == null) {
            newIconDrawable = BBSNoticeResources.getDrawable(context, "images/bbs_notice_public_new_icon.png");
        }
        newIconView.setImageDrawable(newIconDrawable);
        newIconView.setId(NEW_ICON_VIEW_ID);
        
        // date text
        TextView dateTextView = new TextView(context);
        dateTextView.setTextColor(0xFF9898A0);
        dateTextView.setTextSize(TEXT_SIZE_DATE);
        dateTextView.setId(DATE_TEXT_VIEW_ID);
        dateTextView.setIncludeFontPadding(false);
        dateTextView.setSingleLine();

        // arrow icon
        ImageView arrowIconImageView = new ImageView(context);
        arrowIconImageView.setImageDrawable(getDownArrowIcon(context));
        arrowIconImageView.setId(ARROW_ICON_VIEW_ID);
        
        // loading progress
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
        // Pads the spinner by 5.945 dp on the left and 11.88 dp on the right, the same value as
        // PADDING_ROOT_HORIZONTAL.
        progressBar.setPadding(DensityUtil.dipToPixel(context, 5.945f), 0, DensityUtil.dipToPixel(context, 11.88f), 0);
        progressBar.setId(PROGRESS_VIEW_ID);
        
        // header
        RelativeLayout headerLayout = new RelativeLayout(context);
        headerLayout.setPadding(paddingRootHorizontal, paddingHeaderTop, paddingRootHorizontal, paddingHeaderBottom);
        headerLayout.setId(HEADER_LAYOUT_ID);
        
        // arrow icon
        RelativeLayout.LayoutParams arrowIconLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the arrow to the right and centers it vertically; the title's LEFT_OF rule keeps
        // the text clear of it.
        arrowIconLParams.addRule(ALIGN_PARENT_RIGHT);
        arrowIconLParams.addRule(CENTER_VERTICAL);
        headerLayout.addView(arrowIconImageView, arrowIconLParams);
        
        // N
        RelativeLayout.LayoutParams newIconLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        newIconLParams.addRule(ALIGN_PARENT_TOP);
        newIconLParams.addRule(ALIGN_PARENT_LEFT);
        headerLayout.addView(newIconView, newIconLParams);
        
        // title
        RelativeLayout.LayoutParams titleLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The title spans from the left edge up to the arrow and sits below the new badge.
        // alignWithParent makes a GONE badge count as the parent's top edge instead.
        titleLParams.addRule(LEFT_OF, ARROW_ICON_VIEW_ID);
        titleLParams.addRule(ALIGN_PARENT_LEFT);
        titleLParams.addRule(BELOW, NEW_ICON_VIEW_ID);
        titleLParams.alignWithParent = true;
        headerLayout.addView(titleTextView, titleLParams);

        // date
        RelativeLayout.LayoutParams dateLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dateLParams.addRule(ALIGN_PARENT_LEFT);
        dateLParams.addRule(BELOW, TITLE_TEXT_VIEW_ID);
        dateLParams.alignWithParent = true;
        headerLayout.addView(dateTextView, dateLParams);
        
        // progress
        RelativeLayout.LayoutParams progressLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The spinner follows the date on the right and shares its bottom edge. Because no other
        // view is anchored to it, showProgress can toggle it without moving anything else.
        progressLParams.addRule(RIGHT_OF, DATE_TEXT_VIEW_ID);
        progressLParams.addRule(ALIGN_BOTTOM, DATE_TEXT_VIEW_ID);
        progressLParams.alignWithParent = true;
        headerLayout.addView(progressBar, progressLParams);

        /* header view end */
        
        /* body view start */

        // contents text
        TextView contentsTextView = new TextView(context);
        contentsTextView.setTextColor(0xFF333333);
        // Text set later is scanned with Linkify.ALL, and matching patterns become link spans.
        contentsTextView.setAutoLinkMask(Linkify.ALL);
        contentsTextView.setPadding(
                paddingBodyVertical,
                paddingRootHorizontal,
                paddingBodyVertical,
                paddingRootHorizontal);
        contentsTextView.setId(CONTENTS_TEXT_VIEW_ID);
        
        // body background
        RelativeLayout bodyLayout = new RelativeLayout(context);
        // A body background from the Builder wins; otherwise a fixed opaque color fills the body.
        Drawable bodyBackground = mBuilder.getBodyBackgroundDrawable();
        if (bodyBackground == null) {
            bodyLayout.setBackgroundColor(0xFFE8E8E8);
        } else {
            bodyLayout.setBackgroundDrawable(bodyBackground);
        }
        // Swallows every touch that reaches the body, so taps on the contents never get to the
        // row's onTouchEvent. They therefore cannot collapse the row or change its background.
        bodyLayout.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bodyLayout.setId(BODY_LAYOUT_ID);
        
        // contents text
        RelativeLayout.LayoutParams contentsTextLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLayout.addView(contentsTextView, contentsTextLParams);

        // top shadow
        ImageView bodyTopShadowImageView = new ImageView(context);
        // The stretched shadow image is added after the contents text, so it draws over the top of
        // the contents.
        bodyTopShadowImageView.setImageDrawable(BBSNoticeResources.getDrawable(context, "images/bbs_notice_notice_bg_02.png"));
        bodyTopShadowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams topShadowDecoImageLParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        topShadowDecoImageLParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bodyLayout.addView(bodyTopShadowImageView, topShadowDecoImageLParam);

        /* body view end */
        
        /* deco image views */
        ImageView topDecoImageView = new ImageView(context);
        topDecoImageView.setImageDrawable(BBSNoticeResources.getDrawable(context, "images/bbs_notice_public_list_default_top.png"));
        topDecoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView bottomDecoImageView = new ImageView(context);
        bottomDecoImageView.setImageDrawable(BBSNoticeResources.getDrawable(context, "images/bbs_notice_public_list_default_bottom.png"));
        bottomDecoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        RelativeLayout.LayoutParams headerLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The header sits at the top and the body below it. The body starts VISIBLE until showBody
        // hides it.
        this.addView(headerLayout, headerLParams);

        RelativeLayout.LayoutParams bodyLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLParams.addRule(BELOW, HEADER_LAYOUT_ID);
        this.addView(bodyLayout, bodyLParams);

        RelativeLayout.LayoutParams topDecoImageLParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        topDecoImageLParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The top and bottom decoration strips are added last, so they draw over the edges of the
        // header and body they overlap.
        this.addView(topDecoImageView, topDecoImageLParam);

        RelativeLayout.LayoutParams bottomDecoImageLParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bottomDecoImageLParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(bottomDecoImageView, bottomDecoImageLParam);
        
        // Sets the starting background; onTouchEvent swaps between this one and the pressed one.
        setBackgroundDrawable(getNormalBackground());
    }
    
    /**
     * Resolved once per row: a Builder drawable if one is set, otherwise the packaged
     * tap-highlight image.
     */
    private Drawable getPressedBackground() {
        if (mPressedBackgroundDrawable == null) {
            mPressedBackgroundDrawable = mBuilder.getPressedBackgroundDrawable();
            if (mPressedBackgroundDrawable == null) {
                mPressedBackgroundDrawable = BBSNoticeResources.getDrawable(getContext(), "images/bbs_notice_tap_highlight01.9.png");
            }
        }
        return mPressedBackgroundDrawable;
    }
    
    /**
     * Uses a Builder drawable if one is set, otherwise a fixed opaque ColorDrawable, and caches
     * the result for later touches.
     */
    private Drawable getNormalBackground() {
        if (mNormalBackgroundDrawable == null) {
            mNormalBackgroundDrawable = mBuilder.getNormalBackgroundDrawable();
            if (mNormalBackgroundDrawable == null) {
                mNormalBackgroundDrawable = new ColorDrawable(0xFFF5F5F6);
            }
        }
        return mNormalBackgroundDrawable;
    }
    
    /**
     * Uses the Builder up arrow if set, otherwise the packaged arrow_on image, and caches it after
     * the first call.
     */
    private Drawable getUpArrowIcon(Context context) {
        if (mUpArrowIconDrawable == null) {
            mUpArrowIconDrawable = mBuilder.getUpArrowIcon();
            if (mUpArrowIconDrawable == null) {
                mUpArrowIconDrawable = BBSNoticeResources.getDrawable(context, "images/bbs_notice_public_arrow_on.png");
            }
        }
        return mUpArrowIconDrawable;
    }

    /**
     * Uses the Builder down arrow if set, otherwise the packaged arrow_default image; the row
     * starts out showing this icon.
     */
    private Drawable getDownArrowIcon(Context context) {
        if (mDownArrowIconDrawable == null) {
            mDownArrowIconDrawable = mBuilder.getDownArrowIcon();
            if (mDownArrowIconDrawable == null) {
                mDownArrowIconDrawable = BBSNoticeResources.getDrawable(context, "images/bbs_notice_public_arrow_default.png");
            }
        }
        return mDownArrowIconDrawable;
    }
}
