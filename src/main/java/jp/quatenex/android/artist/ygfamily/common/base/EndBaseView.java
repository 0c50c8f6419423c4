/*
 * A ListView that shows a post's comment and like rows through EndBaseAdapter and keeps a footer
 * sized so short content still fills the list. setItems calls initialize, which reads the board
 * configuration for the commentable and likable flags, builds a new adapter and asks the hosting
 * EndBaseActivity to refresh the preferred tab through refreshView. The isTabChanged flag ties
 * adjustPaddingHeight, onScroll and adjustPadding together: once set, the next scroll callback
 * recomputes the footer height from the last row. The view's context must be an EndBaseActivity
 * for refreshView and an Activity for showProgressState.
 */
package jp.quatenex.android.artist.ygfamily.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import jp.quatenex.android.artist.ygfamily.model.BoardItem;
import jp.quatenex.android.artist.ygfamily.model.Configuration;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.comment.CommentPosts;
import jp.quatenex.android.artist.ygfamily.model.end.EndDataModel;
import jp.quatenex.android.artist.ygfamily.model.like.LikePosts;
import jp.quatenex.android.artist.ygfamily.ui.WheelProgress;

public class EndBaseView extends ListView implements AbsListView.OnScrollListener{

    /**
     * Footer height used when adjustPaddingHeight is given -1.
     */
    private static int DEFAULT_PADDING = 700;
    private CommentPosts comments = null;
    private LikePosts likes = null;
    private Items items;
    /**
     * Set when the footer height needs recomputing; onScroll acts on it and a scroll state change
     * clears it.
     */
    private boolean isTabChanged = false;

    private EndBaseAdapter adapter = null;
    private String postId = null;
    private FrameLayout footer = null;
    private boolean isCommentable = false;
    private boolean isLikable = false;

    private  WheelProgress progressDialog = null;


    private EndDataModel parent;

    private boolean isComment;

    public EndBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is its own scroll listener, so setting another scroll listener would stop
        // footer recomputation.
        this.setOnScrollListener(this);
        this.setSelector(android.R.color.transparent);
        this.setDividerHeight(0);
        // A 0 hint makes the scroll cache color transparent.
        this.setCacheColorHint(0);
        this.setFadingEdgeLength(0);
    }

    public void setParent(EndDataModel endModel)
    {
        this.parent = endModel;
    }

    public void setIsTabChanged(boolean isTabChanged)
    {
        this.isTabChanged = isTabChanged; 
    }

    public void setItems(Items items)
    {
        this.items = items;
        // Each call rebuilds the adapter from these items; the footer is made once and reused.
        initialize();
    }

    public Items getItems()
    {
        return this.items;
    }

    public boolean isComment()
    {
        // Reads the adapter's current tab; calling it before setItems throws, since the adapter is
        // null until initialize runs.
        return adapter.getData().getIsComment();
    }


    public void setOnCommentListItemClickListener(AdapterView.OnItemClickListener commentListItemClickListener)
    {
        this.setOnItemClickListener(commentListItemClickListener);
    }

    public void setOnCommentListItemLongClickListener( AdapterView.OnItemLongClickListener commentListItemClickListener)
    {
        this.setOnItemLongClickListener(commentListItemClickListener);
    }

    private void handleFailureMessage( Context context, Message msg )
    {
        if ( msg !=null )
        {

            // Only arg2 equal to 20403 acts, and only when the context is an Activity, closing it
            // with RESULT_OK.
            switch ( msg.arg2 )
            {
                case 20403:
                    if ( context instanceof Activity )
                    {
                        ((Activity)context).setResult(Activity.RESULT_OK);
                        ((Activity)context).finish();
                    }
                    break;
            }
        }
    }



    public EndBaseAdapter getOriginAdapter()
    {
        return this.adapter;
    }


    protected void initialize()
    {
        if ( footer == null )
        {
            footer = new FrameLayout(this.getContext());
            footer.setBackgroundColor(Color.WHITE);
            // Added once, before the first setAdapter, which older Android versions require for
            // footer views.
            addFooterView(footer);
        }
        // Shown on each initialize because a previous post without comments or likes may have
        // hidden it.
        footer.setVisibility(View.VISIBLE);

        // Missing items, board or configuration make both flags false.
        isCommentable = isCommentable(items);
        isLikable = isLikable(items);

        adapter = createAdapter();

        this.setAdapter(adapter);		
        // items must be non-null here or getId throws.
        postId = items.getId();

        // Comments are preferred; likes load only when comments are off, and with neither the
        // footer is hidden and the list model is flagged disabled.
        if ( isCommentable)
        {
            refreshView(true);
        }
        else if ( isLikable)
        {
            refreshView(false);
        }
        else
        {
            footer.setVisibility(View.GONE);
            adapter.getData().setCommentLikeDisabled(true);
        }
    }

    protected EndBaseAdapter createAdapter()
    {
        return new EndBaseAdapter(this.getContext(), items, this);
    }


    public void refreshView( boolean isComment )
    {
        // Only records the tab; the hosting EndBaseActivity does the loading, so a context of any
        // other type throws on the cast.
        this.isComment=isComment;
        ((EndBaseActivity)this.getContext()).refresh();
    }



    // Grows the footer so it fills the space below the last visible row.
    public void adjustPadding()
    {
        Log.d("won2", "adjust padding");

        // Cleared first and set again only when no row exists to measure, so the next onScroll
        // retries.
        isTabChanged = false;

        // The footer is skipped so the height is measured from the last content row.
        View lastChild = getChildAt(getChildCount()-1);
        if ( lastChild == footer )
        {
            lastChild = getChildAt(getChildCount()-2);
        }

        int inflateHeight = 0;
        if ( lastChild != null )
        {
            // For example a list 1000 high with the last row ending at 640 gives a 360 footer; a
            // row below the list's bottom gives 0.
            inflateHeight = getHeight() - lastChild.getBottom(); 
        }else
        {
            isTabChanged = true;
        }
        Log.d("won2", "add padding " + inflateHeight);

        if ( inflateHeight > 0 )
        {
            setFooterPaddingAsync(inflateHeight);
        }
        else
        {
            setFooterPaddingAsync(0);
        }

    }

    public void setFooterPadding(int needHeight)
    {
        // Only acts once the footer has layout params from the list.
        if ( footer !=null)
        {
            Log.d("won", "set footer padding");
            ViewGroup.LayoutParams param = footer.getLayoutParams();
            if ( param != null)
            {
                if ( needHeight <0 ) needHeight = 0;
                param.height = needHeight;
                footer.setLayoutParams(param);
            }
        }
    }

    private void setFooterPaddingAsync(int needHeight)
    {
        if ( footer !=null)
        {
            Log.d("won", "set footer padding async");
            ViewGroup.LayoutParams param = footer.getLayoutParams();
            if ( param != null)
            {
                // The height is set on the params now but applied in a posted runnable, after the
                // current layout pass, since this runs from scroll and layout callbacks.
                if ( needHeight <0 ) needHeight = 0;
                param.height = needHeight;
                final ViewGroup.LayoutParams lp = param;
                this.post(new Runnable() {
                    public void run()
                    {
                        footer.setLayoutParams(lp);
                    }
                });
            }
        }
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        Log.d("won2", "on scroll");
        if ( isTabChanged )
        {
            adjustPadding();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A user scroll cancels any pending footer recomputation.
        isTabChanged = false; 
        Log.d("won2", "scroll changed");
    }


    @Override
    protected void layoutChildren() {
        super.layoutChildren();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void showProgressState()
    {	
        // A new dialog is shown only when none is showing; cancelling it behaves like a back press
        // in the activity.
        if ( progressDialog == null || progressDialog.isShowing() == false)
        {
            final Activity activity = (Activity)getContext();
            progressDialog = WheelProgress.show(getContext(), null, true, new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog)
                {
                    activity.onBackPressed();
                }
            });
        }
    }

    public void hideProgressState()
    {
        if (progressDialog != null )
        {
            progressDialog.dismiss();

        }
    }

    protected boolean isCommentable(Items items)
    {
        if ( items != null )
        {
            BoardItem item = items.getBoard(); 
            if ( item != null )
            {
                Configuration config = item.getConfiguration();
                if ( config != null )
                {
                    return config.isCommentable();
                }
            }
        }

        return false;
    }

    protected boolean isLikable(Items items)
    {
        if ( items != null )
        {
            BoardItem item = items.getBoard(); 
            if ( item != null )
            {
                Configuration config = item.getConfiguration();
                if ( config != null )
                {
                    return config.isLikeable();
                }
            }
        }

        return false;
    }

    public boolean getIsCommentable()
    {
        return isCommentable;
    }

    public boolean getIsLikable()
    {
        return isLikable;
    }



    // A height of -1 selects the default footer padding.
    public void adjustPaddingHeight( int height)
    {
        // The first scroll callback after this replaces the given height with one measured from
        // the rows.
        isTabChanged = true;
        if ( height == -1 )
        {
            setFooterPadding(DEFAULT_PADDING);
        }
        else
        {
            setFooterPadding(height);
        }
    }

}
