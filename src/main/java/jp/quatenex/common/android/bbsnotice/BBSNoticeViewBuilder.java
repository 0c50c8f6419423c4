/*
 * Collects view changes for the notice screen by wrapping a root-view builder and a list-item
 * builder, both created from the same config. BBSNoticeActivity creates one, passes it to
 * onInitializeViews so that a subclass can call the setters, then reads both builders back through
 * the protected getters and builds the views right after that hook returns. Each setter hands its
 * value to one of the two builders, and colour setters first wrap the colour in a ColorDrawable.
 */
package jp.quatenex.common.android.bbsnotice;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import jp.quatenex.common.android.bbsnotice.view.BBSListItemView;
import jp.quatenex.common.android.bbsnotice.view.BBSRootView;

public class BBSNoticeViewBuilder {
    private BBSNoticeConfig mConfig;
    private BBSRootView.Builder mRootViewBuilder;
    private BBSListItemView.Builder mListItemViewBuilder;

    public BBSNoticeViewBuilder(BBSNoticeConfig config) {
        mConfig = config;

        // Both builders share the one config passed in, which getConfig also returns to
        // subclasses.
        mRootViewBuilder = new BBSRootView.Builder(config);
        mListItemViewBuilder = new BBSListItemView.Builder(config);
    }

    public BBSNoticeConfig getConfig() {
        return mConfig;
    }

    /**
     * Unlike the other setters this one is not marked deprecated; it goes to the root-view
     * builder.
     */
    public void setTitleView(View titleView) {
        this.mRootViewBuilder.setTitleView(titleView);
    }

    @Deprecated
    public void setLoadingView(View loadingView) {
        this.mRootViewBuilder.setLoadingView(loadingView);
    }

    @Deprecated
    public void setErrorView(View errorView) {
        this.mRootViewBuilder.setErrorView(errorView);
    }

    @Deprecated
    public void setEmptyView(View emptyView) {
        this.mRootViewBuilder.setEmptyView(emptyView);
    }

    @Deprecated
    public void setDecorationView(View decorationView) {
        this.mRootViewBuilder.setDecorationView(decorationView);
    }

    @Deprecated
    public void setShadowDrawableUnderTitle(Drawable shadowDrawable) {
        this.mRootViewBuilder.setTitleShadowDrawable(shadowDrawable);
    }

    @Deprecated
    public void setRootViewBackgroundColor(int backgroundColor) {
        // The colour is wrapped in a ColorDrawable so that colour setters and drawable setters
        // feed the same builder method.
        this.mRootViewBuilder.setRootViewBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    @Deprecated
    public void setRootViewBackgroundDrawable(Drawable backgroundDrawable) {
        this.mRootViewBuilder.setRootViewBackgroundDrawable(backgroundDrawable);
    }

    @Deprecated
    public void setListViewBackgroundColor(int backgroundColor) {
        this.mRootViewBuilder.setListViewBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    @Deprecated
    public void setListViewBackgroundDrawable(Drawable backgroundDrawable) {
        this.mRootViewBuilder.setListViewBackgroundDrawable(backgroundDrawable);
    }

    /**
     * List-item setters go to the item builder, which BBSNoticeActivity.initViews passes to
     * BBSListAdapter.
     */
    @Deprecated
    public void setListItemBackgroundNoramlDrawable(Drawable backgroundNormal) {
        this.mListItemViewBuilder.setNormalBackgroundDrawable(backgroundNormal);
    }

    @Deprecated
    public void setListItemBackgroundNoramlColor(int backgroundNormalColor) {
        this.mListItemViewBuilder.setNormalBackgroundDrawable(new ColorDrawable(backgroundNormalColor));
    }

    @Deprecated
    public void setListItemBackgroundPressedDrawable(Drawable backgroundPressed) {
        this.mListItemViewBuilder.setPressedBackgroundDrawable(backgroundPressed);
    }

    @Deprecated
    public void setListItemBackgroundPressedColor(int backgroundPressedColor) {
        this.mListItemViewBuilder.setPressedBackgroundDrawable(new ColorDrawable(backgroundPressedColor));
    }

    @Deprecated
    public void setListItemNewIconDrawable(Drawable newIconDrawable) {
        this.mListItemViewBuilder.setNewIcon(newIconDrawable);
    }

    @Deprecated
    public void setListItemArrowDrawable(Drawable upArrow, Drawable downArrow) {
        // The up and down arrows are set together in one call.
        this.mListItemViewBuilder.setArrowIcon(upArrow, downArrow);
    }

    // Builders used by BBSNoticeActivity
    protected BBSRootView.Builder getRootViewBuilder() {
        // Protected, so only BBSNoticeActivity and other classes in this package, plus subclasses,
        // can reach the builders directly.
        return mRootViewBuilder;
    }

    protected BBSListItemView.Builder getListItemViewBuilder() {
        return mListItemViewBuilder;
    }
}
