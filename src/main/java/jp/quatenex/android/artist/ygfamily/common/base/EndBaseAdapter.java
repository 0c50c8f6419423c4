/*
 * Backs a ListView with one flat, typed list of rows: a comment/like tab, comments, replies, likes
 * and "more" buttons, held in an EndListModel of EndDataModel. setComments, setReplies and
 * setLikes turn server responses into rows through the changeToModel overloads, and the list
 * model's add, set and remove calls decide where each row lands. getView inflates a layout per row
 * type in createView only when the list has no recycled view, then always binds it in setData. The
 * tab's count and tab views are fields filled when the tab row is inflated and read later by
 * setData and changeTab. Subclasses supply the first rows through createData, which the
 * constructor calls last.
 */
package jp.quatenex.android.artist.ygfamily.common.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.CommonConstant;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.Comments;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.Likes;
import jp.quatenex.android.artist.ygfamily.model.comment.CommentPosts;
import jp.quatenex.android.artist.ygfamily.model.end.EndDataModel;
import jp.quatenex.android.artist.ygfamily.model.end.EndListModel;
import jp.quatenex.android.artist.ygfamily.model.like.LikePosts;
import jp.quatenex.android.artist.ygfamily.model.profile.ProfilePosts;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.ReplyItemModel;
import jp.quatenex.common.android.login.LoginFacade;

public class EndBaseAdapter extends BaseAdapter implements ImageProviderEx.OnImageLoadListener {

    /**
     * The post on show; its counts feed the tab row and its liked flag decides whether setLikes
     * builds an own-like row.
     */
    private Items items = null;
    private Context context = null;

    /**
     * Rows in display order; getCount, getItem and getItemViewType all read this list, so it must
     * change only together with notifyDataSetChanged on the list.
     */
    private EndListModel<EndDataModel> data = new EndListModel<EndDataModel>();
    private EndDataModel  commentLike = null; 

    /**
     * Eight date formats from resources, handed whole as one array to
     * StringUtility.convertDisplayTime when a comment or reply row is bound.
     */
    private String[] listDateFormat = null;
    /**
     * This field and the next three stay null until a type 1 row is inflated by
     * initCommentLikeTab; a later inflation replaces them.
     */
    private TextView commentCountTextView = null;
    private TextView likeCountTextView = null;
    private View commentTab = null;
    private View likeTab = null;

    public EndBaseAdapter(Context context, Items items, EndBaseView view)
    {
        this.items = items;
        this.context = context;

        // Loaded once here so binding a row never has to look up resources for the date text.
        listDateFormat = new String[] {
                context.getString(R.string.before_second),
                context.getString(R.string.before_minute),
                context.getString(R.string.before_hour),
                context.getString(R.string.comment_format_before_1day),
                context.getString(R.string.comment_format_before_2day),
                context.getString(R.string.format_month_day),
                context.getString(R.string.comment_format_year_month_day),
                context.getString(R.string.comment_default_date_format)
        };

        // Runs last so an override already sees items, context and the formats; fields declared in
        // a subclass are not yet initialized at this point, since Java runs subclass initializers
        // after this constructor.
        createData();
    }

    public Items getItems()
    {
        return items;
    }

    public Context getContext()
    {
        return context;
    }

    public EndListModel<EndDataModel> getData()
    {
        return this.data;
    }

    /**
     * Hook for subclasses to fill data with their initial rows; empty here.
     */
    protected void createData()
    {
    }

    /**
     * Builds the type 1 tab row from the post's comment and like counts and appends it at the end
     * of data.
     */
    private void addCommentLikeTab()
    {
        commentLike = new EndDataModel(1);
        commentLike.setCommentCount(items.getCommentCount());
        commentLike.setLikeCount(items.getLikeCount());
        data.add(commentLike);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EndDataModel getItem(int position) {
        return data.get(position);
    }

    /**
     * Every row reports id 0, so row ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public int getItemViewType(int position) {
        // The row's own type number is its view type, so the list only hands getView a recycled
        // view that was inflated for the same type.
        return data.get(position).getType();
    }


    @Override
    public int getViewTypeCount() {
        // Must stay above the largest type returned by getItemViewType, which is 10 in createView;
        // ListView requires every view type to be below this count.
        return 16;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("won", "getView");


        // A non-null convertView already has this row type's layout because recycling is per view
        // type, so only setData has to run on it.
        View view = convertView;
        EndDataModel model = data.get(position);
        if (view == null )
        {
            view = createView(parent, model);
        }
        setData(view, parent, model);
        return view;	
    }	

    public void setComments(CommentPosts comments)
    {
        // Index counts from 0 within this batch and is passed to addComment, so the batch keeps
        // the server's order.
        int index = 0;
        if ( comments.getResult().getItems() != null)
        {
            for ( Comments comment : comments.getResult().getItems())
            {
                EndDataModel dataModel = null;
                // Blinded or deleted comments get type 6, a placeholder row whose text setData
                // takes from resources instead of the comment.
                if ( comment.isBlinded() ||comment.isDeleted())
                {
                    dataModel = changeToModel(comment, 6);
                }
                else
                {
                    dataModel = changeToModel(comment, 2);
                }

                this.data.addComment(index++,dataModel );
                // Replies inside the response may be fewer than the comment's reply count; for
                // example a count of 5 with 2 replies gives two reply rows and a type 5 reply-more
                // row.
                int totalSize = comment.getReplyCount();
                List<Comments> replys = comment.getReplies();
                // With no reply list the comment gets no reply rows and no reply-more row, even
                // when its reply count is above 0.
                if (replys == null)
                {
                    continue;
                }
                int replySize = replys.size();

                boolean hasMore = false;
                if ( totalSize > replySize )
                {
                    hasMore = true;
                }

                int replyIndex = 0;
                for ( Comments reply : replys)
                {
                    // Each reply is type 3, or type 6 when blinded or deleted, added under its
                    // parent row in response order.
                    EndDataModel replyModel= changeToModel(reply, ( reply.isBlinded() || reply.isDeleted()) ? 6 : 3);
                    this.data.addReply(dataModel, replyIndex++, replyModel);
                }

                if ( hasMore)
                {
                    EndDataModel more = new EndDataModel(5);
                    this.data.setReplyMore(dataModel, more);
                }
            }
            // The previous cursor, not the next one, pages comments; the type 4 row keeps it so a
            // tap can fetch the next batch.
            String nextCursor = comments.getResult().getPreviousCursor();

            if ( needMoreCursor(nextCursor) )
            {
                EndDataModel model = new EndDataModel(4);
                model.setCursor(nextCursor);
                this.data.setMore(model);
            }
            else
            {
                // Without a usable cursor any earlier more row is dropped so the list ends at the
                // last comment.
                this.data.removeMore();
            }
        }
    }

    /**
     * Adds a page of replies under parent, counting indexes from 0 as setComments does; a null
     * item list leaves the rows unchanged.
     */
    public void setReplies(EndDataModel parent, CommentPosts comments)
    {

        int index = 0;

        if ( comments.getResult().getItems() != null)
        {
            for ( Comments reply : comments.getResult().getItems())
            {
                EndDataModel dataModel = null;
                if ( reply.isBlinded() || reply.isDeleted())
                {
                    dataModel = changeToModel(reply, 6);
                }
                else
                {
                    dataModel = changeToModel(reply, 3);
                }
                this.data.addReply(parent, index++, dataModel);
            }
            String nextCursor = comments.getResult().getPreviousCursor();
            // The reply-more row here stores no cursor, unlike the comment more row built in
            // setComments.
            if ( needMoreCursor(nextCursor) )
            {
                EndDataModel model = new EndDataModel(5);
                this.data.setReplyMore(parent ,model);
            }
            else
            {
                this.data.removeReplyMore(parent);
            }

        }

    }



    /**
     * Packs the fields setData reads into the row's map under CONTENTS, DATE, URL and USERHASH;
     * the comment's owner must be non-null or the getOwner calls throw.
     */
    public EndDataModel changeToModel(Comments comment, int type)
    {
        EndDataModel model = new EndDataModel(type, comment.getId());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("CONTENTS", comment.getText());
        param.put("DATE", comment.getCreated());
        param.put("URL", comment.getOwner().getProfileImage());
        param.put("USERHASH", comment.getOwner().getUserHash());
        model.setData(param);
        model.setName(comment.getOwner().getName());
        model.setBlinded(comment.isBlinded());
        model.setDeleted(comment.isDeleted());

        return model;
    }

    public EndDataModel changeToModel(CommentItemModel comment, int type)
    {
        // The numeric id and creation time become strings, because setData casts the map's DATE to
        // String; both flags are false, so only the type the caller passes can make this a
        // placeholder row.
        EndDataModel model = new EndDataModel(type, String.valueOf(comment.getId()));
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("CONTENTS", comment.getText());
        param.put("DATE", String.valueOf(comment.getCreated()));
        param.put("URL", comment.getOwner().getProfileImage());
        param.put("USERHASH", comment.getOwner().getUserHash());
        model.setData(param);
        model.setName(comment.getOwner().getName());
        model.setBlinded(false);
        model.setDeleted(false);

        return model;
    }

    public EndDataModel changeToModel(ReplyItemModel comment, int type)
    {
        // Same mapping as the CommentItemModel overload, applied to a reply item.
        EndDataModel model = new EndDataModel(type, String.valueOf(comment.getId()));
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("CONTENTS", comment.getText());
        param.put("DATE", String.valueOf(comment.getCreated()));
        param.put("URL", comment.getOwner().getProfileImage());
        param.put("USERHASH", comment.getOwner().getUserHash());
        model.setData(param);
        model.setName(comment.getOwner().getName());
        model.setBlinded(false);
        model.setDeleted(false);

        return model;
    }



    public void setLikes(LikePosts likes, boolean isRefresh)
    {
        // A response with no like list only drops the like-more row and leaves existing likes and
        // the own-like row as they were.
        if ( likes.getResult().getItems() == null )
        {
            this.data.removeLikeMore();
        }
        else
        {
            // The signed-in user's own like is shown once, as a separate type 8 row set through
            // setLiked, and never again among the type 7 rows.
            if ( items != null &&  items.isLiked() && LoginFacade.isLogined() )
            {
                String userHash = LoginFacade.getUserHash();
                String name = LoginFacade.getAccount().getNickname();

                // The URL starts empty; the loop fills it when this page holds the user's own
                // like, otherwise setLikeItem later fetches the profile image.
                EndDataModel meModel = changeToModel(name, "", 8);
                data.setLiked(meModel);

                for ( Likes like : likes.getResult().getItems())
                {
                    // Matching is by user hash against the signed-in user; the owner's hash must
                    // be non-null or equals throws.
                    if ( like.getOwner().getUserHash().equals(userHash))
                    {
                        meModel.getData().put("URL", like.getOwner().getProfileImage());
                    }
                    else
                    {
                        EndDataModel model = changeToModel(like, 7);
                        this.data.addLike(model);
                    }
                }
            }
            else
            {
                // Clearing the own-like row keeps a stale type 8 row from staying after a logout
                // or unlike.
                data.setLiked(null);
                for ( Likes like : likes.getResult().getItems() )
                {
                    EndDataModel model = changeToModel(like, 7);
                    this.data.addLike(model);
                }
            }
            // Likes page with the next cursor, unlike comments, and the type 9 row keeps it for
            // the following request.
            String nextCursor = likes.getResult().getNextCursor();
            if ( needMoreCursor(nextCursor))
            {
                EndDataModel model = new EndDataModel(9);
                model.setCursor(nextCursor);
                this.data.setLikeMore(model);
            }else
            {
                this.data.removeLikeMore();
            }
        }

    }


    public EndDataModel changeToModel(Likes like, int type)
    {
        // Like rows carry only URL in their map, since setLikeItem reads nothing else from it.
        EndDataModel model = new EndDataModel(type, like.getId());

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("URL", like.getOwner().getProfileImage());
        model.setData(param);

        model.setName(like.getOwner().getName());
        return model;
    }

    public EndDataModel changeToModel(String name, String url, int type)
    {
        // Rows built here have a null id; setLikes uses this for the own-like row.
        EndDataModel model = new EndDataModel(type, null);

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("URL", url);
        model.setData(param);

        model.setName(name);
        return model;
    }


    private boolean needMoreCursor(String nextCursor)
    {
        // Null and "0" both mean no further page; for example "0" gives false, any other non-null
        // cursor gives true.
        return ( nextCursor != null && !"0".equals(nextCursor));

    }

    // View types: 1 tab, 2 comment, 3 reply, 4 more, 5 reply more,
    // 6 disabled comment, 7 like, 8 own like, 9 like more, 10 loading text
    protected View createView(View parent, EndDataModel model)
    {
        View view = null;
        // Any type not listed below leaves view null.
        switch ( model.getType() )
        {
            case 1:
                // Also stores the tab and count views into this adapter's fields.
                view = initCommentLikeTab(parent);
                break;
            case 2:
            case 3:
                // Comments and replies share one row layout and differ only in type; inflating
                // with a null root lets the list supply the row's layout params.
                view = LayoutInflater.from(context).inflate(R.layout.comment_list_row, null);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.comment_list_more_btn, null);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.comment_list_reply_more_btn, null);
                view.setVisibility(View.VISIBLE);
                break;
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.comment_list_disable_row, null);
                break;
            case 7:
            case 8:
            case 9:
                // A like row is built with all its item slots up front; setLikeItem fills or hides
                // them.
                view = getLikeView();
                break;
            case 10:
                // Type 10 is a code-built, fixed-height white text row whose text setData takes
                // from the TEXT key.
                TextView textView = new TextView(context);
                view = textView;
                textView.setHeight(200);
                textView.setBackgroundColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                break;
        }
        return view;
    }

    protected void setData(View view, View parent, EndDataModel model)
    {
        // Binds data to a view that is either fresh from createView or recycled for the same type,
        // so every branch must overwrite everything a previous row could have set.
        switch ( model.getType() )
        {
            case 1:
                // Relies on the count views stored when a type 1 row was inflated; binding a tab
                // row before any was inflated would throw here.
                this.likeCountTextView.setText(StringUtility.convertDisplayCount(this.getContext(), model.getLikeCount()));
                this.commentCountTextView.setText(StringUtility.convertDisplayCount(this.getContext(), model.getCommentCount()));

                // A recycled tab view may still show the other tab selected, so the selection is
                // re-synced from the list model.
                changeTab( data.getIsComment());
                break;
            case 2:
            case 3:
                TextView listId = (TextView)view.findViewById(R.id.listId);
                TextView listDate = (TextView)view.findViewById(R.id.listDate);
                TextView listContents = (TextView)view.findViewById(R.id.listContents);

                listId.setText(model.getName());

                String dateValue = (String)model.getData().get("DATE");
                listDate.setText(StringUtility.convertDisplayTime(dateValue, listDateFormat));


                String contentsValue = (String)model.getData().get("CONTENTS");
                listContents.setText(contentsValue);

                ImageView commentProfileImage = (ImageView)view.findViewById(R.id.commentProfileImage);
                String profileImageUrl = (String)model.getData().get("URL");
                // With a blank URL no load starts; onImageLoaded is called directly so the
                // rounding still runs on whatever the ImageView holds.
                if ( !StringUtils.isBlank(profileImageUrl ) )
                {
                    // The 45x45 size is added as a parameter for URLs isObsUrl accepts, and
                    // otherwise as a path suffix: path p becomes p + "/c.45x45".
                    if ( StringUtility.isObsUrl(profileImageUrl ))
                    {
                        profileImageUrl = StringUtility.appendTidParameter(profileImageUrl, "c.45x45");
                    }
                    else
                    {
                        profileImageUrl = profileImageUrl + "/c.45x45";
                    }
                    // The adapter is the load listener, so onImageLoaded rounds the image once it
                    // arrives.
                    ImageProviderEx.getInstance().getImage(profileImageUrl, commentProfileImage, this);
                }
                else
                {
                    onImageLoaded(false, null, commentProfileImage, null);
                }
                break;
            case 6:
                // Deleted wins over blinded when both flags are set; neither flag leaves the
                // string null.
                String disableString = null;
                if ( model.isDeleted() )
                {
                    disableString = context.getString(R.string.comment_deleted_title);
                }
                else if ( model.isBlinded() )
                {
                    disableString = context.getString(R.string.blinded_title);
                }

                TextView disableListContents = (TextView)view.findViewById(R.id.listContents);
                disableListContents.setText(disableString);

                ImageView disableProfile = (ImageView)view.findViewById(R.id.commentProfileImage);
                // Placeholder rows never load a profile image, only round the current one.
                onImageLoaded(false, null, disableProfile, null);
                break;
            case 7:
            case 8:
            case 9:
                setLikeItem(view, parent, model);
                break;
            case 10:
                TextView textView = (TextView) view;
                textView.setText((String)model.getData().get("TEXT"));
                break;
            // Reply-more rows need no binding; createView already made them visible.
            case 5:
                break;
        }
    }

    /**
     * parent is the list passed into getView, and it is cast to EndBaseView, so this adapter only
     * works inside an EndBaseView.
     */
    private View initCommentLikeTab( final View parent)
    {
        View tabLayout = LayoutInflater.from(context).inflate(R.layout.comment_like_tab, null);
        commentTab = tabLayout.findViewById(R.id.tabComment); 
        likeTab = tabLayout.findViewById(R.id.tabLike);
        // Hidden tabs use INVISIBLE, so they keep their space and the other tab stays where it is.
        if ( ((EndBaseView)parent).getIsCommentable() == false)
        {
            commentTab.setVisibility(View.INVISIBLE);
        }

        if ( ((EndBaseView)parent).getIsLikable() == false)
        {
            likeTab.setVisibility(View.INVISIBLE);
        }

        this.commentCountTextView = (TextView)tabLayout.findViewById(R.id.tabCommentCount);
        this.likeCountTextView = (TextView)tabLayout.findViewById(R.id.tabLikeCount);

        // The comment tab starts selected; setData then re-syncs it from the list model.
        commentTab.setSelected(true);
        commentTab.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // Selection changes at once for feedback, then the view asks the hosting activity
                // to reload the comment tab.
                commentTab.setSelected(true);
                likeTab.setSelected(false);
                ((EndBaseView)parent).refreshView(true);
            }
        });

        likeTab.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // Same as the comment tab, reloading the like tab instead.
                commentTab.setSelected(false);
                likeTab.setSelected(true);
                ((EndBaseView)parent).refreshView(false);
            }
        });


        return tabLayout;
    }

    public void changeTab( boolean isComment)
    { 
        // Does nothing until a tab row has been inflated and the tab fields are set.
        if ( commentTab != null && likeTab != null ) 
        {
            if ( isComment )
            {
                commentTab.setSelected(true);
                likeTab.setSelected(false);
            }
            else
            {
                commentTab.setSelected(false);
                likeTab.setSelected(true);
            }
        }
    }


    private View getLikeView()
    {
        View view = null; 
        view = LayoutInflater.from(context).inflate(R.layout.like_list_row, null);
        LinearLayout likeLayout = (LinearLayout)view.findViewById(R.id.likeLayout);

        // Slots are made once per inflated row; recycling keeps them, so setLikeItem only shows or
        // hides them.
        for ( int i = 0; i < CommonConstant.LIKE_COUNT_PER_ROW; i ++)
        {
            LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.like_item, null); 
            likeLayout.addView(itemLayout);
        }
        return view;
    }

    private void setLikeItem(View view, View parent, EndDataModel model)
    {

        // A like row shows its own like and the likes that follow, one per slot, walking the list
        // with getNextLike until the slots or the likes run out.
        EndDataModel item = model;
        LinearLayout likeLayout = (LinearLayout)view.findViewById(R.id.likeLayout);
        if ( likeLayout != null)
        {
            for ( int i = 0; i < CommonConstant.LIKE_COUNT_PER_ROW; i ++)
            {
                LinearLayout temp = (LinearLayout)likeLayout.getChildAt(i); 
                // Slots past the last like are made INVISIBLE so the row keeps its width; for
                // example 2 likes left show two slots and hide the rest.
                if ( temp != null)
                {
                    if ( item != null )
                    {
                        temp.setVisibility(View.VISIBLE);
                        ImageView likeProfileImage = (ImageView)temp.findViewById(R.id.likeProfileImage);
                        TextView likeId = (TextView)temp.findViewById(R.id.likeId);

                        likeId.setText(item.getName());

                        String likeProfileImageUrl = (String)item.getData().get("URL");

                        // own like without a profile image yet: fetch it from the server
                        if ( item.getType() == 8 && ( likeProfileImageUrl == null || likeProfileImageUrl.length()<1))
                        {
                            // Each bind while this URL is still empty starts another profile
                            // request.
                            getProfileImage(item);
                        }
                        else if ( !StringUtils.isBlank(likeProfileImageUrl ) )
                        {
                            if ( StringUtility.isObsUrl(likeProfileImageUrl ))
                            {
                                likeProfileImageUrl = StringUtility.appendTidParameter(likeProfileImageUrl, "c.45x45");
                            }
                            else
                            {
                                likeProfileImageUrl = likeProfileImageUrl + "/c.45x45";
                            }

                            ImageProviderEx.getInstance().getImage(likeProfileImageUrl, likeProfileImage, this);
                        }
                        else
                        {
                            onImageLoaded(false, null, likeProfileImage, null);
                        }

                        // Moving on here is what lets a single list row show several likes.
                        item = data.getNextLike(item);

                    }
                    else
                    {
                        temp.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } 
    }

    private void getProfileImage(final EndDataModel model)
    {
        // On success the own-like row's URL is filled in and the list is rebound, so the next
        // setLikeItem takes the image-loading branch instead of fetching again.
        Handler mHandler = new NetworkHandler(getContext())
        {

            @Override
            public void postHandleMessage()
            {
            }

            @Override
            public void handleMessageForSuccess(Message msg)
            {
                if ( msg != null )
                {
                    ProfilePosts posts = (ProfilePosts)msg.obj;
                    model.getData().put("URL", posts.getResult().getProfileImage());
                    EndBaseAdapter.this.notifyDataSetChanged();
                }
            }
        };

        Class<ProfilePosts> parseClass = ProfilePosts.class;
        // Requests the signed-in user's profile from the API domain's user path with that user's
        // hash.
        String url = String.format("%s/user/%s", ArtistApplication.getInstance().getAPI("domain"), LoginFacade.getUserHash());
        NetworkThread tasker = new NetworkThread(mHandler, parseClass, url);
        NetworkThreadPoolExecutor.runTask(tasker);

    }

    @Override
    public boolean onPreImageLoad(String url, ImageView imageView, String path) {
        // Returns true for every image request.
        return true;
    }

    @Override
    public void onImageLoaded(boolean success, String url, ImageView imageView,
                              String path) {
        // Rounds the ImageView's current image with a corner value of 8; runs after loads and for
        // rows with no image URL.
        ImageUtil.processRoundedCornerBitmap(imageView,8);


    }

    @Override
    public void onPostImageLoad(String url, ImageView imageView, String path) {

    }



}
