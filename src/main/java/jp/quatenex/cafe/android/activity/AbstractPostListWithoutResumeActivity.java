/*
 * Base activity for post-list screens. It holds the list view, its adapter, the loaded
 * PostListModel and the status views, and it routes taps on parts of a post row to the detail,
 * map, video, image, board, cafe, like-user and comment screens. Before each navigation it records
 * the first visible row as a sequential id. When a detail or comment screen returns and the model
 * reports a source change, onActivityResult refreshes the adapter and scrolls back by searching
 * for that id. Like and unlike run as background commands that edit the tapped item in place and
 * then notify the adapter. Writing a comment goes through a membership check, an optional join,
 * and then WriteCommentActivity.
 */
package jp.quatenex.cafe.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.cafe.CafePostListActivity;
import jp.quatenex.cafe.android.activity.post.LikeUserActivity;
import jp.quatenex.cafe.android.activity.post.PostDetailActivity;
import jp.quatenex.cafe.android.activity.post.PostDetailImageEndActivity;
import jp.quatenex.cafe.android.activity.post.WriteCommentActivity;
import jp.quatenex.cafe.android.activity.post.spot.SpotMapActivity;
import jp.quatenex.cafe.android.api.command.CafeIsJoinedTask;
import jp.quatenex.cafe.android.api.command.CafeJoinTask;
import jp.quatenex.cafe.android.api.model.ETagModel;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.post.LocationModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.api.task.post.PostApi;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.api.task.user.UserPostApi;
import jp.quatenex.cafe.android.api.task.user.UserPostApiImpl;
import jp.quatenex.cafe.android.enums.ErrorCodes;
import jp.quatenex.cafe.android.enums.PostFilterType;
import jp.quatenex.cafe.android.enums.SlideType;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.cafe.android.util.ActivityUtils;
import jp.quatenex.cafe.android.util.ListUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.MemorySaveUtils;
import jp.quatenex.cafe.android.util.PreferenceUtils;
import jp.quatenex.cafe.android.video.VideoAsyncTask;
import jp.quatenex.cafe.android.view.adapter.PostListAdapter;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.login.LoginFacade;
import jp.quatenex.common.android.widget.ExRefreshableListView;

/**
 * 게시글 리스트 화면들의 공통 처리를 담는 추상클래스
 */
public abstract class AbstractPostListWithoutResumeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for WriteCommentActivity launches. onActivityResult refreshes the list for it
     * in the same way as for REQUEST_END_VIEW.
     */
    protected static final int WRITE_A_COMMENT = 1;

    /**
     * Request code for PostDetailActivity launches from a row, a comment or "더보기".
     */
    protected static final int REQUEST_END_VIEW = 7;

    protected static final int DEFAULT_LIKES_SIZE_LIMIT = 7;

    /**
     * Shared bean container. processVisibilityOfListAndEmptyViewAndFailVew removes the ETagModel
     * bean from it when the fail view is shown.
     */
    protected BeanContainer container = BeanContainerImpl.instance();

    /**
     * When true, a failed load still leaves the list visible.
     * processVisibilityOfListAndEmptyViewAndFailVew resets it to false at the end of every call,
     * so it applies to one result only.
     */
    protected boolean isProgressBarCanceled = false; // 프로그래스바가 취소되었는지 여부

    protected LinearLayout emptyView;

    protected LinearLayout failView;

    protected LinearLayout notFoundCafeView;

    protected PostListAdapter postListAdapter;

    protected ExRefreshableListView refreshListView;

    protected ListView listView;

    /**
     * Loaded list data. searchPositionInAdapter and copyPostListModel read its items, and
     * onActivityResult refreshes only when isSourceModified() is true.
     */
    protected PostListModel postListModel;

    protected PostFilterType currentFilter;

    /**
     * A null board means the all-boards mode; see isEveryBoardMode.
     */
    protected BoardModel currentBoard;

    /**
     * Its code is sent as the "slideType" extra to the detail and comment screens.
     */
    protected SlideType slideType = SlideType.UNDEFINED;

    protected boolean failedState;

    /**
     * Set by processVisibilityOfListAndEmptyViewAndFailVew. It is true when the list is shown and
     * false when the empty view or the fail view is shown.
     */
    protected boolean isTotallySucceded;

    protected CafeItemModel cafeModel;

    protected long cafeId;

    protected ImageDownloader imageDownloader;

    /**
     * Raw first visible position, headers included, captured by saveCurrentPosition.
     */
    protected int initialPosInListView;

    /**
     * Sequential id of the post at initialPosInListView. Unlike a raw position, it stays valid
     * when the list contents change.
     */
    protected long initialItemId;

    /**
     * True when a header row was at the top at save time. The position-correction methods then do
     * nothing.
     */
    protected boolean isSeenHeaderView;

    protected RelativeLayout noItemLayout;

    protected TextView noItemTextTitle;

    protected TextView noItemTextBody;

    protected ImageView noItemArrow;

    protected Button noItemActionBtn;

    protected ProgressBar titleProgress;

    /**
     * Set by onClickBodyImage just before it starts the image end view.
     */
    protected boolean isPhotoEndViewLaunched = false;

    /**
     * Subclasses name their list model here. The name is passed as "listModelObjectName" to the
     * detail and comment screens.
     */
    abstract public String getListModelObjectName();

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast assumes the listener is attached to a ListView.
        onListItemClick((ListView)adapterView, view, position, id);
    }

    /**
     * 리스트뷰 아이템 클릭했을 때의 처리 <br>
     * 현재 위치를 저장한 뒤 PostDetailActivity로 이동한다.
     * @param listView
     * @param view
     * @param position
     * @param id 리스트뷰 아이템의 인덱스 (일련번호)
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {

        // The adapter index comes from id, not position, because position also counts header rows.
        // Rows outside the adapter data get a negative id and are ignored, as are rows whose
        // adapter view type is not 0.
        if (0 <= id && postListAdapter.getItemViewType((int)id) == 0) {
            saveCurrentPosition();

            Intent g2Intent = createOnListItemClickIntent(listView, view, position, id);

            // The launch goes through the activity from ActivityUtils.getTopParent rather than
            // this one.
            ActivityUtils.getTopParent(this).startActivityForResult(g2Intent, REQUEST_END_VIEW); // REQUEST_END_VIEW값으로 구분
        }
    }

    /**
     * 리스트뷰 아이템 클릭 시 PostDetailActivity로 넘길 Intent를 만든다. <br>
     * 선택된 포스팅과 카페/게시판 정보, 리스트 모델 이름을 함께 넘긴다.
     * 
     * @param listView
     * @param view
     * @param position
     * @param id 리스트뷰 아이템의 인덱스 (일련번호)
     * @return
     */
    protected Intent createOnListItemClickIntent(ListView listView, View view, int position, long id) {

        Intent g2Intent = new Intent(this, PostDetailActivity.class);

        g2Intent.putExtra("slideType", slideType.getCode());
        // Each extra looks the item up again with (int)id, so id must be a valid adapter index.
        g2Intent.putExtra("cafeColor", postListAdapter.getItem((int)id).getBoard().getCafe().getAppColorSetType());
        g2Intent.putExtra("cafeName", postListAdapter.getItem((int)id).getBoard().getCafe().getName());
        g2Intent.putExtra("boardName", postListAdapter.getItem((int)id).getBoard().getName());

        g2Intent.putExtra("cafeId", postListAdapter.getItem((int)id).getBoard().getCafe().getId());
        g2Intent.putExtra("postId", postListAdapter.getItem((int)id).getId());
        g2Intent.putExtra("post", (Parcelable)postListAdapter.getItem((int)id));

        g2Intent.putExtra("listModelObjectName", getListModelObjectName());
        // Forwards this activity's own "postListType" extra unchanged. It is null if the launching
        // intent had none.
        g2Intent.putExtra("postListType", getIntent().getStringExtra("postListType"));

        return g2Intent;
    }

    /**
     * Turns the saved raw position into a sequential id. With one header and initialPosInListView
     * 5, the header check fails and the id of the PostItemModel at list position 5 is stored. With
     * position 0, isSeenHeaderView becomes true and initialItemId keeps its old value.
     */
    protected void savePositionOfListView() {

        if (initialPosInListView < listView.getHeaderViewsCount()) {
            isSeenHeaderView = true;
        } else {
            isSeenHeaderView = false;

            // A position at or past the row count leaves initialItemId unchanged.
            if (listView.getCount() > initialPosInListView) {
                // The cast assumes every non-header row is a PostItemModel.
                initialItemId = ((PostItemModel)listView.getItemAtPosition(initialPosInListView)).getSequentialId();
            }
        }
    }

    /**
     * 게시글이나 답글 수정 시, 해당 Post Model이 수정됐는지 확인한다. <br>
     * 수정되었다면, (명시적으로)갱신을 하고, 이때 아이템 선택의 위치의 보정이 필요하면 보정한다.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The refresh runs only for the two request codes started from this class, and only when
        // the model says its source changed. This avoids needless redraws and scroll jumps.
        if ((requestCode == REQUEST_END_VIEW || requestCode == WRITE_A_COMMENT) && postListModel != null
                && postListModel.isSourceModified()) {
            postListAdapter.notifyDataSetChanged();
            correctPositionOfListView();
        }

        // -1 is Activity.RESULT_OK. The returned "failUsers" array may be null and is passed on as
        // it is.
        if (-1 == resultCode && data != null) {
            String[] failUsers = data.getStringArrayExtra("failUsers");
            showSummonFailedDialogIfExist(failUsers);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores the row saved by saveCurrentPosition and keeps the current pixel offset of the
     * first child. Example: if the id is found at adapter index 4 with one header,
     * setSelectionFromTop(5, top) is called.
     */
    protected void correctPositionOfListView() {
        if (!isSeenHeaderView) {
            int finalPositionInAdapter = searchPositionInAdapter(initialItemId);
            if (finalPositionInAdapter == -1) {
                // If the saved post is no longer in the model, the list falls back to position 1.
                listView.setSelection(1);
            } else {
                View v = listView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                listView.setSelectionFromTop(finalPositionInAdapter + listView.getHeaderViewsCount(), top);
            }
        }
    }

    /**
     * Pixel top of the first visible child, or 0 when the list has no children. Callers capture it
     * before changing the data and pass it to correctPositionOfListViewFromTop.
     */
    protected int getListViewTop() {
        View v = listView.getChildAt(0);
        return (v == null) ? 0 : v.getTop();
    }

    /**
     * Same as correctPositionOfListView, but the pixel offset is the one the caller captured
     * earlier rather than the current one.
     */
    protected void correctPositionOfListViewFromTop(int prevTop) {
        if (!isSeenHeaderView) {
            int finalPositionInAdapter = searchPositionInAdapter(initialItemId);
            if (finalPositionInAdapter == -1) {
                listView.setSelection(1);
            } else {
                listView.setSelectionFromTop(finalPositionInAdapter + listView.getHeaderViewsCount(), prevTop);
            }
        }
    }

    /**
     * SequentialId로 postListModel에서 해당 model의 index를 찾아 반환하는 함수
     * 
     * @param sequentialId
     * @return 찾지 못하면 -1
     */
    private int searchPositionInAdapter(long sequentialId) {
        // Linear scan that returns the first matching index. It expects postListModel and its item
        // list to be non-null.
        int finalPositionInAdapter = -1;
        for (int i = 0; i < postListModel.getItems().size(); i++) {
            PostItemModel tmpModel = (PostItemModel)postListModel.getItems().get(i);
            if (tmpModel.getSequentialId() == sequentialId) {
                finalPositionInAdapter = i;
                break;
            }
        }
        return finalPositionInAdapter;
    }

    /**
     * 지정한 개수까지만 아이템을 남긴 새로운 postListModel을 만드는 함수 <br>
     * 복제에 실패하면 기존 postListModel을 그대로 반환한다.
     * @param listPositionInActivity 남겨놓아야 하는 아이템의 개수
     * @return listPositionInActivity의 크기에 맞게 list 내용을 잘라낸 새로운 postListModel
     */
    protected PostListModel copyPostListModel(int listPositionInActivity) {
        // Example: with 10 items and listPositionInActivity 3, indices 9 down to 3 are removed and
        // items 0 to 2 remain. A count at or above the size removes nothing. Whether the original
        // model's list is also affected depends on how clone copies the items.
        PostListModel newPostListModel = null;
        try {
            newPostListModel = (PostListModel)postListModel.clone();
            // A null or empty item list gives m = 0, so the removal loop is skipped.
            int m = ListUtils.isEmpty(newPostListModel.getItems()) ? 0 : newPostListModel.getItems().size();
            // Removing from the end keeps the remaining indices stable during the loop.
            for (int i = m - 1; i >= listPositionInActivity; i--) {
                newPostListModel.getItems().remove(i);
            }
        } catch (CloneNotSupportedException e) {
            // On clone failure the same, untrimmed instance is returned.
            newPostListModel = postListModel;
        }
        return newPostListModel;
    }

    /**
     * 사용자에게 읽혀지게되는 visibility property를 갱신
     * @param isFailed caller로부터 넘어온 failedState 혹은 isTotallySucceeded
     */
    protected void processVisibilityOfListAndEmptyViewAndFailVew(boolean isFailed) {
        // On failure, rows that are already loaded, or a canceled progress bar, still count as
        // success and keep the list visible. Only an empty adapter with no cancel shows the fail
        // view.
        if (isFailed) {
            // && binds tighter than ||. The test reads as (adapter non-null and non-empty) or
            // canceled, so a cancel alone shows the list.
            if (null != postListAdapter && !postListAdapter.isEmpty() || isProgressBarCanceled) {
                isTotallySucceded = true;
                refreshListView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                notFoundCafeView.setVisibility(View.GONE);
            } else {
                isTotallySucceded = false;

                refreshListView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                failView.setVisibility(View.VISIBLE);
                container.clearBean(ETagModel.class);

                notFoundCafeView.setVisibility(View.GONE);
            }
        } else {
            // On a non-failed load, data decides between the list and the empty view.
            // notFoundCafeView is hidden in every branch of this method.
            if (postListAdapter != null && !postListAdapter.isEmpty()) {
                isTotallySucceded = true;
                refreshListView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                notFoundCafeView.setVisibility(View.GONE);
            } else {
                isTotallySucceded = false;

                refreshListView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                notFoundCafeView.setVisibility(View.GONE);
            }
        }
        isProgressBarCanceled = false;
    }

    /**
     * 일련의 noItem 시리즈(noItemTextTitle, noItemTextBody, noItemArrow, noItemActionBtn) <br>
     * 의 visibility를 GONE으로 지정.
     */
    protected void setNoItemViewGone() {
        // All four noItem views are hidden. noItemLayout itself is not touched.
        noItemTextTitle.setVisibility(View.GONE);
        noItemTextBody.setVisibility(View.GONE);
        noItemArrow.setVisibility(View.GONE);
        noItemActionBtn.setVisibility(View.GONE);
    }

    /**
     * True only when a user is logged in, cafeModel is set, the login hash equals the cafe owner's
     * hash, and the cafe reports isJoined. A null cafeModel or a null user hash gives false.
     */
    protected boolean isOpener() {

        boolean isOpener = false;

        if (null != cafeModel && null != LoginFacade.getUserHash()) {
            if (LoginFacade.getUserHash().equals(cafeModel.getOwner().getUserHash())) {
                if (cafeModel.isJoined()) {
                    isOpener = true;
                }
            }
        }

        return isOpener;
    }

    protected boolean isEveryBoardMode() {
        return null == currentBoard;
    }

    protected boolean isNewPostMode() {
        return currentFilter == PostFilterType.NEWPOST;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // 차단된 멤버 안내 다이얼로그
            case 3000:
                // The dialog is built on the top parent activity's context. Its positive button
                // only dismisses it. Any other id goes to BaseActivity.
                dialog = new AlertDialog.Builder(ActivityUtils.getTopParent(this)).setTitle(R.string.information)
                        .setMessage(R.string.a3_err_membership_blocked_member).setPositiveButton(R.string.yes, null)
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    protected void doLike(View view, boolean isDoLike) {
        Activity activity = getParent() == null ? this : getParent();
        // The view stays unclickable while the request runs, which blocks repeated taps.
        // DoLikeUnlikeTask makes it clickable again when it ends. The view tag holds the adapter
        // position of the post.
        view.setClickable(false);

        // The view tag must hold the post's adapter position as an Integer. The item is read on
        // this thread before the request starts.
        if (postListAdapter != null && view.getTag() != null) {
            ProgressAsyncTask task = new ProgressAsyncTask(activity, new DoLikeUnlikeTask(activity,
                    postListAdapter.getItem((Integer)view.getTag()), isDoLike, view));
            task.execute();
        }
    }

    /**
     * Fetches the current user's info, saves it to preferences, and then calls doLike on success,
     * failure and exception alike. setLikeLayout reads the user from preferences, so this refresh
     * lets it match the right like entry. refreshProfileInfo starts this command.
     */
    class LoadUserDataAsyncTask implements AsyncCommand {

        Context ctx;

        MyInfoModel userModel;

        View view;

        boolean isLiked;

        LoadUserDataAsyncTask(Context ctx, View view, boolean isLiked) {
            this.ctx = ctx;
            this.view = view;
            this.isLiked = isLiked;
        }

        @Override
        public boolean executeExceptionSafely() {
            UserPostApi userApi = new UserPostApiImpl();
            // The result may be null. The command still returns true, so a null model simply skips
            // the preference update.
            userModel = userApi.getMyInfo(LoginFacade.getUserHash());

            return true;
        }

        @Override
        public void onSucceeded() {
            if (userModel != null) {
                PreferenceUtils.setMyInfoPref(ctx, userModel);
            }

            // Preferences are written before doLike, so the like request and its layout update see
            // the refreshed user.
            doLike(view, isLiked);
        }

        @Override
        public void onFailed() {
            // The like still proceeds, using whatever user info is already stored.
            doLike(view, isLiked);
        }

        @Override
        public void onException(Exception e, String extMessage) {
            doLike(view, isLiked);
        }
    }

    /**
     * Sends a like or unlike for one post. On a confirmed result it updates that post's liked
     * flag, like-user list and count in place. The view is made clickable again in every outcome.
     */
    class DoLikeUnlikeTask extends DefaultExtAsyncCommand {

        private Context context;

        private PostItemModel item;

        private boolean isDoLike;

        private View view;

        private boolean result;

        public DoLikeUnlikeTask(Context context, PostItemModel item, boolean isDoLike, View v) {
            this.context = context;
            this.item = item;
            this.isDoLike = isDoLike;
            this.view = v;
        }

        @Override
        public boolean executeExceptionSafely() {
            PostApi postApi = new PostApiImpl();
            if (isDoLike) {
                // The API's boolean is kept in result and also returned as the command's outcome.
                result = postApi.doLike(item.getBoard().getCafe().getId(), item.getId());
            } else {
                result = postApi.doUnlike(item.getBoard().getCafe().getId(), item.getId());
            }
            return result;
        }

        @Override
        public void onSucceeded() {
            // The local model changes only when the server returned true.
            if (result) setLikeLayout();
            view.setClickable(true);
        }

        @Override
        public void onFailed() {
            view.setClickable(true);
            super.onFailed();
        }

        @Override
        public void onException(Context activityContext, Exception e, String extMessage) {
            view.setClickable(true);
            // 이미 좋아요한 게시글에 좋아요 버튼 / 좋아요 안한 게시글에 좋아요 취소 버튼
            if (e instanceof InvalidStatusCodeException) {
                InvalidStatusCodeException error = (InvalidStatusCodeException)e;
                // These two codes mean the post is already in the requested state. The local model
                // is updated as if the call had succeeded, and other codes get the default error
                // handling.
                if (error.actualCode == ErrorCodes.LIKE_NOT_EXIST.getCode()
                        || error.actualCode == ErrorCodes.LIKE_ALREADY_LIKED.getCode()) {
                    setLikeLayout();
                } else {
                    super.onException(activityContext, e, extMessage);
                }
            } else {
                super.onException(activityContext, e, extMessage);
            }
        }

        /**
         * Edits the item held by the adapter, so the notify at the end is enough to redraw it.
         * Example: liking a post with 3 like users that do not include the current user adds that
         * user at the front and raises likeCount from 3 to 4. likeCount is adjusted separately
         * from the list size.
         */
        private void setLikeLayout() {
            // The current user comes from the preferences written by LoadUserDataAsyncTask. It is
            // compared by user hash.
            MyInfoModel myInfo = PreferenceUtils.getMyInfoPref(context);
            if (isDoLike) {
                item.setLiked(true);
                LinkedList<UserModel> users = item.getLikeUsers();
                // The duplicate check covers a repeated like or an already-liked result, so the
                // user is not added twice and the count is not inflated.
                int count = users.size();
                boolean isExist = false;
                for (int i = 0; i < count; i++) {
                    UserModel modelUser = users.get(i);
                    if (modelUser.getUserHash().equals(myInfo.getUserHash())) {
                        isExist = true;
                        break;
                    }
                }

                /*
                 * 리스트에 중복 추가하지 않기
                 */
                if (!isExist) {
                    // The current user goes to the head of the list.
                    item.getLikeUsers().addFirst(UserModel.fromMyInfoModel(myInfo));
                    item.setLikeCount(item.getLikeCount() + 1);
                }
            } else {
                item.setLiked(false);
                LinkedList<UserModel> userList = item.getLikeUsers();
                int size = userList.size();
                // Only the first entry with a matching hash is removed. The break is needed
                // because removing an element shifts the indices and makes size stale.
                for (int i = 0; i < size; i++) {
                    String userhash = userList.get(i).getUserHash();
                    if (myInfo.getUserHash().equals(userhash)) {
                        item.getLikeUsers().remove(i);
                        item.setLikeCount(item.getLikeCount() - 1);
                        break;
                    }
                }
            }

            // 좋아요 상태 변경을 리스트에 반영
            postListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The state argument is ignored. The title progress is always made INVISIBLE.
     */
    protected void headerLoading(int state) {
        titleProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * 카페 이름 클릭 시 해당 카페의 게시글 리스트로 이동.
     * @param view
     */
    public void onClickCafeName(View view) {
        // Every click handler saves the scroll position first, so returning from the opened screen
        // can restore it.
        saveCurrentPosition();
        // The view tag holds the post's adapter position.
        CafeItemModel cafe = postListAdapter.getItem((Integer)view.getTag()).getBoard().getCafe();
        if (null != cafe) {
            Context activity = getParent() == null ? this : getParent();
            Intent i = new Intent(activity, CafePostListActivity.class);
            i.putExtra("cafe", (Parcelable)cafe);
            activity.startActivity(i);
        }
    }

    /**
     * Video Post에 대응하는 OnClick Event Handler
     * @param view
     */
    public void onClickBodyVideo(View view) {
        saveCurrentPosition();
        // The image view's tag is the media index inside the post. It defaults to 0 when the view
        // has no download_imageview child.
        ImageView iv = (ImageView)view.findViewById(R.id.download_imageview);
        int index = 0;
        if (iv != null) {
            index = (Integer)iv.getTag();
        }

        // The outer view's tag is the post's adapter position.
        int inListPosition = (Integer)view.getTag();
        MediaModel mediaModel = ((PostItemModel)postListAdapter.getItem(inListPosition)).getMediaList().get(index);
        long postId = postListAdapter.getItem(inListPosition).getId();

        Activity activity = getParent() == null ? this : getParent();

        if (mediaModel != null) {
            // The cafe id passed is this activity's cafeId field, not the post's own cafe id.
            ProgressAsyncTask task = new ProgressAsyncTask(activity, new VideoAsyncTask(this, cafeId, postId,
                    mediaModel));

            task.execute();
        }

    }

    /**
     * Post Item의 위치 정보에 대응하는 OnClick Event Handler
     * @param view
     */
    public void onClickLocation(View view) {
        saveCurrentPosition();

        // The tag is an adapter position. A post without a location opens nothing.
        LocationModel locationModel = postListAdapter.getItem((Integer)view.getTag()).getLocation();

        if (null != locationModel) {

            Context activity = getParent() == null ? this : getParent();
            Intent mapIntent = new Intent(activity, SpotMapActivity.class);

            mapIntent.putExtra("location", (Parcelable)locationModel);

            activity.startActivity(mapIntent);
        }
    }

    /**
     * LikeUser Post Item에 대응하는 OnClick Event Handler
     * @param view
     */
    public void onClickLikeUsersWrapLayout(View view) {
        saveCurrentPosition();

        PostItemModel currentPost = postListAdapter.getItem((Integer)view.getTag());

        if (null != currentPost) {
            // The like-user screen is started from this activity, not from a parent.
            Intent g2Intent = new Intent(this, LikeUserActivity.class);

            g2Intent.putExtra("id", currentPost.getId());
            g2Intent.putExtra("cafeId", currentPost.getBoard().getCafe().getId());
            g2Intent.putExtra("count", currentPost.getLikeCount());
            g2Intent.putExtra("appColorSetType", currentPost.getBoard().getCafe().getAppColorSetType());

            startActivity(g2Intent);
        }

    }

    /**
     * Detail View 등에서 돌아왔을 때 해당 위치를 다시 잡을 수 있도록,
     * 현재 리스트뷰의 position에 대한 정보를 저장하는 함수
     */
    protected void saveCurrentPosition() {
        // The position counts header rows. savePositionOfListView uses it to decide whether a
        // header was at the top.
        initialPosInListView = listView.getFirstVisiblePosition();
        savePositionOfListView();
    }

    public void onClickCommentItemTextWrapLayout(View view) {

        saveCurrentPosition();

        // In this handler the tag holds the PostItemModel itself, not a position.
        PostItemModel currentPost = (PostItemModel)(view.getTag());
        if (null != currentPost) {
            Intent g2Intent = createOnClickCommentItemTextWrapLayout(view, currentPost);

            ActivityUtils.getTopParent(this).startActivityForResult(g2Intent, REQUEST_END_VIEW); // REQUEST_END_VIEW값으로 구분
        }

    }

    /**
     * View 안의 CommentWriterLayout TAG에 있는 Comment를 가져와 Intent에 붙여 반환 <br>
     * receiver :  onClickCommentItemTextWrapLayout()
     * @param view Tag에 Comment가 담긴 commentItemWriterWrapLayout을 포함하는 View
     * @param currentPost
     * @return Comment를 붙여서 PostDetailActivity로 넘겨주는 Intent
     */
    protected Intent createOnClickCommentItemTextWrapLayout(View view, PostItemModel currentPost) {

        Intent g2Intent = getSetPostDetailActivityIntent(currentPost);

        // The child's tag must be a Parcelable comment. It is sent as "comment" so the detail
        // screen knows which comment was tapped.
        View commentWriterLayout = view.findViewById(R.id.commentItemWriterWrapLayout);

        g2Intent.putExtra("comment", (Parcelable)commentWriterLayout.getTag());

        return g2Intent;
    }

    /**
     * Builds the same extras as createOnListItemClickIntent, but from a model instead of an
     * adapter index. It is shared by the comment and more-comment intents.
     */
    protected Intent getSetPostDetailActivityIntent(PostItemModel currentPost) {
        Intent g2Intent = new Intent(this, PostDetailActivity.class);

        g2Intent.putExtra("slideType", slideType.getCode());
        g2Intent.putExtra("cafeColor", currentPost.getBoard().getCafe().getAppColorSetType());
        g2Intent.putExtra("cafeName", currentPost.getBoard().getCafe().getName());
        g2Intent.putExtra("boardName", currentPost.getBoard().getName());

        g2Intent.putExtra("cafeId", currentPost.getBoard().getCafe().getId());
        g2Intent.putExtra("postId", currentPost.getId());
        g2Intent.putExtra("post", (Parcelable)currentPost);

        g2Intent.putExtra("listModelObjectName", getListModelObjectName());
        g2Intent.putExtra("postListType", getIntent().getStringExtra("postListType"));

        return g2Intent;
    }

    /**
     * Joins a cafe and, on success, opens the comment writer for the stored post through
     * doThingAfterCafeJoin before running the parent's success handling. The invite-code
     * constructor does not set postItem.
     */
    public class CafeJoinThenProcessTask extends CafeJoinTask {

        PostItemModel postItem;

        public CafeJoinThenProcessTask(Context context, CafeItemModel cafeModel, PostItemModel postItem) {
            super(context, cafeModel);
            this.postItem = postItem;
        }

        public CafeJoinThenProcessTask(Context context, CafeItemModel cafeModel, String inviteCode) {
            super(context, cafeModel, inviteCode);
        }

        @Override
        public void onSucceeded() {
            // item is the joined cafe held by CafeJoinTask.
            doThingAfterCafeJoin(context, item, postItem);
            super.onSucceeded();
        }
    }

    /**
     * Checks membership before commenting. A member goes straight to WriteCommentActivity. A
     * non-member is asked to join, and "yes" runs CafeJoinThenProcessTask, which then opens the
     * writer.
     */
    public class CafeIsJoinedThenProcessTask extends CafeIsJoinedTask {

        protected PostItemModel postItem;
        public CafeIsJoinedThenProcessTask(Context ctx, CafeItemModel cafeItem, PostItemModel postItem) {
            super(ctx, cafeItem);
            this.postItem = postItem;
        }

        @Override
        public void onSucceeded() {
            if (result.isResultTrue()) {
                Intent g2Intent = new Intent(context, WriteCommentActivity.class);

                g2Intent.putExtra("slideType", slideType.getCode());
                g2Intent.putExtra("owner", getClass().getName());
                g2Intent.putExtra("cafeId", cafeItem.getId());
                g2Intent.putExtra("cafe", (Parcelable)cafeItem);
                g2Intent.putExtra("postId", postItem.getId());

                g2Intent.putExtra("listModelObjectName", getListModelObjectName());

                // Started on the outer activity with WRITE_A_COMMENT, so onActivityResult
                // refreshes the list when the writer changes the model.
                startActivityForResult(g2Intent, WRITE_A_COMMENT);

            } else {
                AlertDialog.Builder alertBld = new AlertDialog.Builder(context);
                alertBld.setTitle(R.string.alert_dialog_title_confirm);
                alertBld.setMessage(R.string.c1_alert_dialog_join_required);
                alertBld.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The join runs behind a progress dialog and keeps postItem, so the writer
                        // opens for the same post afterward.
                        ProgressAsyncTask task = new ProgressAsyncTask(context, new CafeJoinThenProcessTask(context,
                                cafeItem, postItem));
                        task.execute();
                    }

                });
                alertBld.setNegativeButton(R.string.no, null);
                alertBld.show();
            }

            super.onSucceeded();
        }
    }

    /**
     * Opens the comment writer with the same extras as the joined branch of
     * CafeIsJoinedThenProcessTask. postItem must be non-null.
     */
    protected void doThingAfterCafeJoin(Context context, CafeItemModel cafeItem, PostItemModel postItem) {
        Intent g2Intent = new Intent(context, WriteCommentActivity.class);

        g2Intent.putExtra("slideType", slideType.getCode());
        g2Intent.putExtra("owner", getClass().getName());
        g2Intent.putExtra("cafeId", cafeItem.getId());
        g2Intent.putExtra("cafe", (Parcelable)cafeItem);
        g2Intent.putExtra("postId", postItem.getId());

        g2Intent.putExtra("listModelObjectName", getListModelObjectName());
        startActivityForResult(g2Intent, WRITE_A_COMMENT);
    }

    /**
     * LinkData Post Item에 대응하는 OnClick Event Handler
     * @param linkString
     */
    public void onClickBodyLink(String linkString) {
        saveCurrentPosition();

        // The link string is parsed as given and handed to whatever app handles ACTION_VIEW for
        // it.
        Uri linkUrl = Uri.parse(linkString);
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(linkUrl);
        startActivity(browser);
    }

    /**
     * Photo Post Item에 대응하는 OnClick Event Handler
     * @param view
     */
    public void onClickBodyImage(View view) {
        saveCurrentPosition();
        ImageView iv = (ImageView)view.findViewById(R.id.download_imageview);
        int index = 0;
        if (iv != null) {
            index = (Integer)iv.getTag();
        }
        // Any failure while reading the tags or the media list is swallowed, and no screen opens.
        try {
        	int inListPosition = (Integer)view.getTag();
            PostItemModel post = postListAdapter.getItem(inListPosition);
            ArrayList<MediaModel> imageList = post.getMediaList();
            isPhotoEndViewLaunched = true;
            Intent i = new Intent(this, PostDetailImageEndActivity.class);
            i.putParcelableArrayListExtra("media", imageList);
            // "id" carries the tapped media index, not a post id.
            i.putExtra("id", index);
            startActivity(i);
        } catch (Exception e) {
        	// 이미지 정보를 가져오지 못하면 무시한다.
        }
    }

    /**
     * Post의 CafeName/BoardName Item에 대응하는 OnClick Event Handler
     * 개별게시판으로 이동시키는 act 공통...
     * @param view
     */
    public void onClickBoard(View view) {
        saveCurrentPosition();
        Intent g2Intent = createOnClickBoardIntent(view);

        startActivity(g2Intent);
    }

    protected Intent createOnClickBoardIntent(View view) {
        // The tag holds the PostItemModel. The intent opens the post's cafe list with its board
        // preselected.
        PostItemModel post = (PostItemModel)(view.getTag());
        Activity activity = getParent() == null ? this : getParent();
        Intent g2Intent = new Intent(activity, CafePostListActivity.class);
        g2Intent.putExtra("cafe", (Parcelable)post.getBoard().getCafe());
        g2Intent.putExtra("selectedBoard", (Parcelable)post.getBoard());
        return g2Intent;
    }

    /**
     * Comments Item의 "더보기" OnClick Event Handler
     * @param view
     */
    public void onClickMoreCommentLayout(View view) {
        saveCurrentPosition();

        PostItemModel currentPost = postListAdapter.getItem((Integer)view.getTag());
        if (null != currentPost) {
            Intent g2Intent = createOnClickMoreCommentLayout(view, currentPost);

            // "moreComment" is added after the shared extras, so the detail screen can tell this
            // path from a plain row tap.
            g2Intent.putExtra("moreComment", true);

            ActivityUtils.getTopParent(this).startActivityForResult(g2Intent, REQUEST_END_VIEW); // REQUEST_END_VIEW값으로 구분
        }
    }

    /**
     * 댓글 "더보기" 시 PostDetailActivity로 넘겨주는 Intent를 반환 <br>
     * receiver :  onClickMoreCommentLayout()
     * @param view
     * @param currentPost
     * @return PostDetailActivity로 넘겨주는 Intent
     */
    protected Intent createOnClickMoreCommentLayout(View view, PostItemModel currentPost) {
        Intent g2Intent = getSetPostDetailActivityIntent(currentPost);

        return g2Intent;
    }

    /**
     * Hook for subclasses. By default it returns the write-comment intent from the shared builder
     * with no extra fields.
     */
    protected Intent createOnClickCommentIntent(View view, PostItemModel currentPost) {
        Intent g2Intent = getSetWriteCommentActivityIntent(currentPost);

        return g2Intent;
    }

    /**
     * Unlike the detail intent, this one also carries the cafe parcel, the boardId and an "owner"
     * class name.
     */
    private Intent getSetWriteCommentActivityIntent(PostItemModel currentPost) {
        Intent g2Intent = new Intent(this, WriteCommentActivity.class);
        g2Intent.putExtra("slideType", slideType.getCode());
        g2Intent.putExtra("owner", getClass().getName());
        g2Intent.putExtra("cafe", (Parcelable)currentPost.getBoard().getCafe());
        g2Intent.putExtra("cafeName", currentPost.getBoard().getCafe().getName());
        g2Intent.putExtra("cafeColor", currentPost.getBoard().getCafe().getAppColorSetType());

        g2Intent.putExtra("cafeId", currentPost.getBoard().getCafe().getId());
        g2Intent.putExtra("postId", currentPost.getId());
        g2Intent.putExtra("boardId", currentPost.getBoard().getId());
        g2Intent.putExtra("postListType", getIntent().getStringExtra("postListType"));

        g2Intent.putExtra("listModelObjectName", getListModelObjectName());
        return g2Intent;
    }

    /**
     * Refreshes the stored user info in the background and then runs doLike through
     * LoadUserDataAsyncTask.
     */
    protected void refreshProfileInfo(View view, boolean isDoLike) {
        Activity activity = getParent() == null ? this : getParent();
        ProgressAsyncTask task = new ProgressAsyncTask(activity, new LoadUserDataAsyncTask(activity, view, isDoLike),
                true);
        task.execute();
    }

    @Override
    protected void onDestroy() {
        Logger.d("onDestroy");
        if (listView != null) {
            // The adapter is cleared only when MemorySaveUtils asks for it, and the notify updates
            // the list to match the empty adapter.
            if (MemorySaveUtils.isNeedMemorySave() && postListAdapter != null) {
                postListAdapter.clear();
                postListAdapter.notifyDataSetChanged();
            }
            listView.onWindowFocusChanged(false);
        }
        super.onDestroy();
    }
}
