/*
 * Builds a notice-board screen as a vertical LinearLayout with a title view on top. Below the
 * title, a RelativeLayout stacks the loading, error, empty, list and decoration views in one
 * shared area. A caller fills a Builder with optional replacement views and drawables, then calls
 * build, which runs initViews once and creates a default for every null slot. Afterwards
 * setViewMode picks which of the four state views is visible, and setBBSListAdapter and
 * getListView reach the list. Every later lookup goes through findViewById with the fixed IDs
 * assigned in initViews, so those IDs must stay distinct.
 */
package jp.quatenex.common.android.bbsnotice.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jp.quatenex.common.android.bbsnotice.BBSNoticeConfig;

public class BBSRootView extends LinearLayout {
	/**
	 * IDs that initViews stamps on the children and that findViewById uses later; a supplied view
	 * loses any ID it had.
	 */
	private static final int TITLE_VIEW_ID = 0x6f021232;
	private static final int ERROR_VIEW_ID = 0x6f021235;
	private static final int EMPTY_VIEW_ID = 0x6f021236;
	private static final int LIST_VIEW_ID = 0x6f021237;
	private static final int LOADING_VIEW_ID = 0x6f021234;
	private static final int MAIN_CONTAINER_VIEW_ID = 0x6f021233;
	
	
	/**
	 * The states setViewMode can show; each one matches one child of the main container.
	 */
	public static enum Mode  {
		LOADING,
		ERROR,
		EMPTY,
		LIST,
	};
	
	/**
	 * Collects optional overrides for the root view, and any field left null makes initViews
	 * create a default. A supplied View can have only one parent, so building two roots from one
	 * Builder that holds custom views fails when the second root adds them.
	 */
	public static class Builder {
		private BBSNoticeConfig mConfig;
		private View mTitleView;
		private View mLoadingView;
		private View mErrorView;
		private View mEmptyView;
		private View mDecorationView;
		private Drawable mShadowDrawable;
		private Drawable mRootViewBackground;
		private Drawable mListViewBackground;
		
		
	    public Builder(BBSNoticeConfig config) {
	    	mConfig = config;
		}

	    /**
	     * Creates a new root on each call. The Builder is read only during construction, so later
	     * setter calls do not change a view that is already built.
	     */
	    public BBSRootView build(Context context) {
	    	return new BBSRootView(context, this);
	    }
	    
	    public BBSNoticeConfig getConfig() {
	    	return mConfig;
	    }
	    
	    public void setTitleView(View view) {
	    	mTitleView = view;
	    }
	    
	    public void setLoadingView(View view) {
	    	mLoadingView = view;
	    }
	    
	    public void setErrorView(View view) {
	    	mErrorView = view;
	    }
	    
	    public void setEmptyView(View view) {
	    	mEmptyView = view;
	    }
	    
	    public void setDecorationView(View view) {
	    	mDecorationView = view;
	    }
	    
	    public void setTitleShadowDrawable(Drawable shadowDrawable) {
	    	mShadowDrawable = shadowDrawable;
	    }
	    
	    public void setRootViewBackgroundDrawable(Drawable drawable) {
	    	mRootViewBackground = drawable;
	    }
	    
	    public void setListViewBackgroundDrawable(Drawable drawable) {
	    	mListViewBackground = drawable;
	    }
	    
	    private View getTitleView() {
	    	return mTitleView;
	    }
	    
	    private View getLoadingView() {
	    	return mLoadingView;
	    }
	    
	    private View getErrorView() {
	    	return mErrorView;
	    }
	    
	    private View getEmptyView() {
	    	return mEmptyView;
	    }
	    
	    private View getDecorationView() {
	    	return mDecorationView;
	    }
	    
	    private Drawable getTitleShadowDrawable() {
	    	return mShadowDrawable;
	    }
	    
	    private Drawable getRootViewBackgroundDrawable() {
	    	return mRootViewBackground;
	    }
	    
	    private Drawable getListViewBackgroundDrawable() {
	    	return mListViewBackground;
	    }
	}
	
	/**
	 * Finds the list through LIST_VIEW_ID on every call, so it works only on a view whose children
	 * were set up by initViews.
	 */
	public void setBBSListAdapter(BaseAdapter adapter) {
		ListView listView = (ListView)findViewById(LIST_VIEW_ID);
		listView.setAdapter(adapter);
	}
	
	public ListView getListView() {
		ListView listview = (ListView)findViewById(LIST_VIEW_ID);
		return listview;
	}
	
	
	/**
	 * Hides all four state views first and then shows one, so exactly one is visible afterwards.
	 * LIST, and any mode not named in a case, falls to default. A null mode throws
	 * NullPointerException at the switch. The decoration view is never touched and stays drawn
	 * over whichever view is shown.
	 */
	public void setViewMode(Mode mode) {
		View errorView = findViewById(ERROR_VIEW_ID);
		View emptyView = findViewById(EMPTY_VIEW_ID);
		View listView = findViewById(LIST_VIEW_ID);
		View loadingView = findViewById(LOADING_VIEW_ID);
		
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		
		switch(mode) {
		case LOADING:
			loadingView.setVisibility(View.VISIBLE);
			break;
		case ERROR:
			errorView.setVisibility(View.VISIBLE);
			break;
		case EMPTY:
			emptyView.setVisibility(View.VISIBLE);
			break;
		default:
			listView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Private, so Builder.build is the only way to create a root.
	 */
	private BBSRootView(Context context, Builder builder) {
		super(context);
		
		initViews(builder);
	}
	
	
	private void initViews(Builder builder) {
		Context context = getContext();
		BBSNoticeConfig config = builder.getConfig();	
		
		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(rootLayoutParams);
		setOrientation(LinearLayout.VERTICAL);
		Drawable rootViewBackgroundDrawable = builder.getRootViewBackgroundDrawable();
		// Without a supplied background the root uses a fixed opaque colour.
		if (rootViewBackgroundDrawable == null) {
			setBackgroundColor(0xfff5f5f6);
		} else {
			setBackgroundDrawable(rootViewBackgroundDrawable);
		}
		
		View titleView = builder.getTitleView();
		if (titleView == null) {
			titleView = new TitleView(context, config);
		}
		// The title is added first, so the vertical layout keeps it above the main container.
		titleView.setId(TITLE_VIEW_ID);
		addView(titleView);
		
		// This RelativeLayout gives its children no position rules. They all sit at its top-left,
		// and later children draw over earlier ones.
		RelativeLayout mainContainer = new RelativeLayout(context);
		mainContainer.setId(MAIN_CONTAINER_VIEW_ID);
		addView(mainContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		
		View loadingView = builder.getLoadingView();
		if (loadingView == null) {
			loadingView = new LoadingView(context, config);
		}
		// Loading and error start hidden, but empty and list do not. Until setViewMode runs, both
		// empty and list are visible, with the list drawn over the empty view.
		loadingView.setVisibility(View.GONE);
		loadingView.setId(LOADING_VIEW_ID);
		mainContainer.addView(loadingView);
		
		View errorView = builder.getErrorView();
		if (errorView == null) {
			errorView = new ErrorView(context, config);
		}
		errorView.setVisibility(View.GONE);
		errorView.setId(ERROR_VIEW_ID);
		mainContainer.addView(errorView);
		
		View emptyView = builder.getEmptyView();
		if (emptyView == null) {
			emptyView = new EmptyView(context, config);
		}
		emptyView.setId(EMPTY_VIEW_ID);
		mainContainer.addView(emptyView);
		
		
		ListView listView = new ListView(context);
		ViewGroup.LayoutParams listViewLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(listViewLayoutParam);
    	Drawable listViewBackgroundDrawable = builder.getListViewBackgroundDrawable();
    	if (listViewBackgroundDrawable == null) {
    		listView.setBackgroundColor(0xfff5f5f6);
    	} else {
    		listView.setBackgroundDrawable(listViewBackgroundDrawable);
    	}
    	listView.setDividerHeight(0);  // Set Invisible
    	listView.setId(LIST_VIEW_ID);
		mainContainer.addView(listView);
	    

		// Added last, so it draws over every state view at the top of the container. The title
		// shadow drawable is used only for the default decoration and is ignored when a decoration
		// view is supplied.
		View decorationView = builder.getDecorationView();
		if (decorationView == null) {
			decorationView = new LinearLayout(context);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			decorationView.setLayoutParams(params);
	    	decorationView.setBackgroundDrawable(builder.getTitleShadowDrawable());
	    }
    	mainContainer.addView(decorationView);		
	}
}
