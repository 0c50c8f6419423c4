/*
 * Fills a list with posts. For each row, getView chooses a view type. Folded, loading and hidden
 * items get their own small layouts. Ordinary posts get a recycled PostViewWrapper filled by a
 * fixed run of process methods: author, board name, title and body, location, media thumbnails,
 * like and comment counts, and, in CAFE lists only, the liker avatars and the last two comments
 * with up to two replies each. The position being drawn is kept in a field that getView sets first
 * and the process methods read to tag clickable views. Every ImageView handed to the image
 * downloader goes into one of two public sets, so releaseBitmap can free those bitmaps and detach
 * the download listeners' context, and restoreBitmap can reattach it and redraw.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.ReplyItemModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.CafePostListType;
import jp.quatenex.cafe.android.enums.CountType;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.enums.PostListUIType;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.DateUtils;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.ImageUtil;
import jp.quatenex.cafe.android.util.JapaneseStringUtils;
import jp.quatenex.cafe.android.view.VisibleChildDetectableHorizontalScrollView;
import jp.quatenex.cafe.android.view.listitem.PostViewWrapper;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;

public class PostListAdapter extends ArrayAdapter<PostItemModel> {
	BeanContainer container = BeanContainerImpl.instance();
	LayoutInflater inflater;
	/**
	 * Row kinds returned by getItemViewType; getView compares against them to pick which layout to
	 * inflate.
	 */
	public static final int GENERAL_VIEW_TYPE = 0;
	public static final int FOLDED_VIEW_TYPE = 1;
	public static final int FOLDED_LOADING_VIEW_TYPE = 2;
	public static final int NOT_DISPLAY_VIEW_TYPE = 3;
	/**
	 * Sizes in dip, converted to pixels with the screen density inside processMediaInfoAndCount;
	 * at density 2.0 they become 252 px high, 576 px wide for video and 70 px as the smallest
	 * side.
	 */
	private static float MAX_HEIGHT_DIP = 126;
	private static float MAX_VIDEO_WIDTH_DIP = 288;
	private static float MIN_WITDH_DIP = 35.33f;

	Context context;
	/**
	 * Screen the list is shown on, one of the five constants below; it decides whether cafe and
	 * board names and top-blind posts appear.
	 */
	int from;
	public static final int SQUARE = 1;
	public static final int INDIVIDUAL_CAFE = 2;
	public static final int INDIVIDUAL_CAFE_BOARD = 3;
	public static final int INDIVIDUAL_USER_POST = 4;
	public static final int CAFE_POST_MINNANO = 5;
	/**
	 * Defaults to CAFE when the four-argument constructor is not used; only CAFE lists show the
	 * liker and comment sections.
	 */
	private CafePostListType postListType = CafePostListType.CAFE;

	/**
	 * The photo listener gets 0 and the video listener gets a video placeholder drawable, so
	 * failed or pending video thumbnails show that drawable.
	 */
	private ImageDownloader imageDownloader;
	private ImageDownloaderListenerImpl imagePhotoDownloaderListenerImpl;
	private ImageDownloaderListenerImpl imageVideoDownloaderListenerImpl;
	/**
	 * Both sets collect every ImageView handed to the downloader and are emptied by
	 * releaseBitmap. Media thumbnails also leave imageViewSet when their row is rebound.
	 */
	public HashSet<ImageView> thumbnailImageViewSet = new HashSet<ImageView>();
	public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
	/**
	 * Row slot counts: seven liker avatars, two comments, and two replies per comment, so four
	 * reply slots in all.
	 */
	private static final int DEFAULT_LIKES_SIZE_LIMIT = 7;
	private static final int DEFAULT_COMMENTS_SIZE_LIMIT = 2;
	private static final int DEFAULT_REPLIES_SIZE_LIMIT = 2;

	/**
	 * The from value is not checked here; an unknown value only fails later, when isNeededCafeName
	 * throws.
	 */
	public PostListAdapter(Context c, List<PostItemModel> aPostItemList, int from) {
		super(c, R.layout.list_item_post, aPostItemList);
		this.context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.from = from;
		imageDownloader = container.getBean(ImageDownloader.class);
		imagePhotoDownloaderListenerImpl = new ImageDownloaderListenerImpl(0, context);
		imageVideoDownloaderListenerImpl = new ImageDownloaderListenerImpl(R.drawable.nosetting_video_01, context);
	}

	public PostListAdapter(Context c, List<PostItemModel> aPostItemList, int from, CafePostListType postListType) {
		super(c, R.layout.list_item_post, aPostItemList);
		this.context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.from = from;
		this.postListType = postListType;
		imageDownloader = container.getBean(ImageDownloader.class);
		imagePhotoDownloaderListenerImpl = new ImageDownloaderListenerImpl(0, context);
		imageVideoDownloaderListenerImpl = new ImageDownloaderListenerImpl(R.drawable.nosetting_video_01, context);
	}

	/**
	 * 게시글의 카페명/보드명 표시 여부 체크.
	 */
	private boolean isNeededCafeName() {

		boolean displayCafeName = true;
		// SQUARE, INDIVIDUAL_USER_POST and CAFE_POST_MINNANO show the space above the name; the
		// two single-cafe screens hide it.
		if (this.from == SQUARE || this.from == INDIVIDUAL_USER_POST || this.from == CAFE_POST_MINNANO) {
			displayCafeName = true;
		} else if (this.from == INDIVIDUAL_CAFE
				|| this.from == INDIVIDUAL_CAFE_BOARD) {
			displayCafeName = false;
		} else {
			// Any other from value ends here. When reached from getView, the exception is caught
			// there and the row view is returned as it stands.
			throw new RuntimeException("Unknow from...");
		}

		return displayCafeName;
	}

	/**
	 * 게시글 리스트의 EmptySpace 처리
	 * (보드명 표시 여부에 따라 EmptySpace Bar 표시 처리)
	 */
	private void processEmptySpace(View rowView) {

		// 보드명 위로 빈공간 표시
		View emptySpaceView = rowView.findViewById(R.id.emptySpace);
		// Only some inflated layouts contain the emptySpace view, so a missing one is skipped
		// rather than failing.
		if (emptySpaceView != null) {
			if (isNeededCafeName()) {
				emptySpaceView.setVisibility(View.VISIBLE);
			} else {
				emptySpaceView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shared with processLike, processComment, processLikeLayout, processCommentLayout,
	 * processLocation and the media loop. It is valid only while getView is filling the row for
	 * this position.
	 */
	private int position;

	/**
	 * 게시글 row 를 생성한다.
	 * 접힘/로딩/비표시 항목은 별도 레이아웃을 반환하고, 일반 항목은 게시글 내용을 채운다.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Must be set before any process method runs, because they store it as a tag on clickable
		// views so click handlers know which item was tapped.
		this.position = position;
		try {

			final PostItemModel aPostModel = this.getItem(position);

			PostViewWrapper wrapper;
			int viewType = this.getItemViewType(position);

			// A view with no tag is treated as fresh and gets a new wrapper. If tagging fails, the
			// bare inflated row is returned unfilled.
			if (rowView == null || rowView.getTag() == null) {

				rowView = inflater.inflate(R.layout.list_item_post, null);
				wrapper = new PostViewWrapper(rowView);

				try {
					rowView.setTag(wrapper);
				} catch (Exception ignored) {
					return rowView;
				}
			} else {
				// A reused row still holds bitmaps from the post it showed before; they are
				// released before new downloads target the same ImageViews.
				wrapper = (PostViewWrapper) rowView.getTag();
				processReleaseBitmapInImageView(wrapper);
			}

			// Folded, loading and hidden items get a newly inflated layout on every call, so the
			// recycled rowView and its wrapper go unused for them.
			if (viewType == FOLDED_VIEW_TYPE) {

				View view = inflater.inflate(R.layout.list_item_common_folded_item, null);

				processEmptySpace(view);
				return view;
			} else if (viewType == FOLDED_LOADING_VIEW_TYPE) {

				View view = inflater.inflate(R.layout.list_item_common_folded_item_loading, null);

				processEmptySpace(view);
				return view;
			} else if (viewType == NOT_DISPLAY_VIEW_TYPE) {

				View view = inflater.inflate(R.layout.list_item_common_not_displayed, null);

				processEmptySpace(view);
				return view;
			} else {

				// The UI type chooses background resources for the top part and for the like and
				// comment blocks. Inside another app, MESSAGE and STAFF lists are forced to the
				// top-only variant.
				PostListUIType postListUIType = PostListUIType.getTypeByPostItemFromList(aPostModel);

				if (OtherAppHelper.isInOtherApp()) {

					if (CafePostListType.MESSAGE.equals(postListType) || CafePostListType.STAFF.equals(postListType)) {

						postListUIType = PostListUIType.TYPE_ONLY_TOP_BODY;
					}
				}

				wrapper.getListTopLayout().setBackgroundResource(postListUIType.getTopBodyLayout());

				// 사용자 정보
				processUserInfo(wrapper, aPostModel);

				// 카페 또는 보드 명 표시
				processBoardName(wrapper, aPostModel);

				// 게시글 제목 및 내용
				processTitleAndContent(wrapper, aPostModel);

				// 위치 정보
				processLocation(wrapper, aPostModel);

				// 미디어 썸네일, "사진 19장" 표시
				processMediaInfoAndCount(wrapper, aPostModel);

				// 좋아요 버튼, 좋아요 카운트
				processLike(wrapper, aPostModel);

				// 댓글 버튼, 댓글 카운트
				processComment(wrapper, aPostModel);

				// 카페 게시글 목록에서만 좋아요/댓글 레이아웃 표시
				if (postListType.equals(CafePostListType.CAFE)) {
					// 누가 좋아요 했는지 보여주는 레이아웃
					processLikeLayout(wrapper, aPostModel, postListUIType);

					// 댓글관련 Layout
					processCommentLayout(wrapper, aPostModel, postListUIType);
				}else {
					// 좋아요, 댓글 영역 숨김
					processLikeCommentViewGone(wrapper);
				}
			}
		} catch (Exception e) {
		}

		// Reached when the try block falls through without a view; an empty View keeps the list
		// from receiving null.
		if (rowView == null) {
			rowView = new View(parent.getContext());
		}
		return rowView;
	}

	/**
	 * 좋아요, 댓글 영역 제거
	 */
	private void processLikeCommentViewGone(PostViewWrapper wrapper) {

		// 좋아요 영역
		wrapper.getLikeUsersWrapLayout().setVisibility(View.GONE);

		// 댓글 영역
		wrapper.getCommentWrapLayout().setVisibility(View.GONE);
	}

	/**
	 * Covers every ImageView the wrapper can feed to the downloader: author, each media thumbnail
	 * still in the strip, seven likers, two commenters and four repliers.
	 */
	private void processReleaseBitmapInImageView(PostViewWrapper wrapper) {

		// 사용자 프로필 사진
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getUserPicture());

		// 미디어 썸네일 이미지들 (동영상 썸네일 포함)
		VisibleChildDetectableHorizontalScrollView scrollView = wrapper.getMediaListView();
		// Each child is a thumbnail item layout added by processMediaInfoAndCount, and each holds
		// a download_imageview.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			View rl = scrollView.getChildAt(i);
			ImageView iv = (ImageView) rl.findViewById(R.id.download_imageview);
			ImageCacheHelper.releaseBitmapInImageView(iv);
		}

		// 좋아요 사용자 리스트
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getLikeUser1());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getLikeUser2());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getLikeUser3());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getLikeUser4());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getLikeUser5());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getLikeUser6());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getLikeUser7());

		// 댓글 작성자 프로필 이미지
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getCommentUser1());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getCommentUser2());

		// 답글 작성자 프로필 이미지
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getReplyUser1());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getReplyUser2());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getReplyUser3());
		ImageCacheHelper.releaseBitmapInImageView(wrapper.getReplyUser4());
	}

	/**
	 * The like button's tag is the list position. Its selected state mirrors isLiked, so the
	 * selector drawable shows liked or not.
	 */
	private void processLike(PostViewWrapper wrapper, PostItemModel aPostModel) {
		wrapper.getLikeLayout().setTag(position);

		if (aPostModel.isLiked()) {
			wrapper.getLikeImage().setSelected(true);
		} else {
			wrapper.getLikeImage().setSelected(false);
		}

		// A positive count is shown in 13sp through the count formatter. Zero falls back to the
		// 11sp "do like" label, so a post with no likes shows a prompt instead of 0.
		if (aPostModel.getLikeCount() > 0) {
			wrapper.getLikeCount().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			wrapper.getLikeCount().setText(JapaneseStringUtils.getCountStringOf(aPostModel.getLikeCount(), CountType.TYPE_A));
		} else {
			wrapper.getLikeCount().setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			wrapper.getLikeCount().setText(R.string.do_like);
		}
	}

	/**
	 * Draws up to DEFAULT_LIKES_SIZE_LIMIT liker avatars. With 3 likers, slots 0 to 2 are shown
	 * and downloaded and slots 3 to 6 are hidden. The total like count is written beside them.
	 */
	private void processLikeLayout(PostViewWrapper wrapper, PostItemModel aPostModel, PostListUIType postListUIType) {

		if (aPostModel.getLikeUsers() != null && aPostModel.getLikeUsers().size() > 0) {
			for (int i = 0; i < DEFAULT_LIKES_SIZE_LIMIT; i++) {

				RelativeLayout rl = getLikeUserLayout(wrapper, i);
				ImageView iv = getLikeUser(wrapper, i);

				int likesSize = aPostModel.getLikeUsers().size();
				// The avatar tag holds the user hash and its container holds the cafe id; click
				// handlers read both from the tapped view.
				if (likesSize > i) {
					UserModel aPostLikeUser = aPostModel.getLikeUsers().get(i);
					String imgUrl = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, aPostLikeUser);
					iv.setTag(aPostLikeUser.getUserHash());
					rl.setTag(aPostModel.getBoard().getCafe().getId());
					rl.setVisibility(View.VISIBLE);
					imageDownloader.download(imgUrl, iv);
				} else {
					rl.setVisibility(View.GONE);
				}

				// Added even when the slot is hidden, so releaseBitmap frees the whole reused set
				// of avatars.
				thumbnailImageViewSet.add(iv);
			}

			// Shows the raw like count from the model, not the number of avatars drawn, so 40
			// likes with 7 avatars still reads 40.
			wrapper.getPostDetailLikeUsersCountTextView().setText(Integer.toString(aPostModel.getLikeCount()));

			//use when like clicked
			wrapper.getLikeUsersWrapLayout().setTag(position);

			wrapper.getLikeUsersWrapLayout().setVisibility(View.VISIBLE);
			wrapper.getLikeUsersWrapLayout().setBackgroundResource(postListUIType.getFeedLikeLayout());
		} else {
			wrapper.getLikeUsersWrapLayout().setVisibility(View.GONE);
		}
	}

	/**
	 * Maps slot index to the wrapper's liker avatar. Index 6 and anything above it land on the
	 * seventh view.
	 */
	private ImageView getLikeUser(PostViewWrapper wrapper, int i) {
		ImageView iv;
		switch (i) {
		case 0:
			iv = wrapper.getLikeUser1();
			break;
		case 1:
			iv = wrapper.getLikeUser2();
			break;
		case 2:
			iv = wrapper.getLikeUser3();
			break;
		case 3:
			iv = wrapper.getLikeUser4();
			break;
		case 4:
			iv = wrapper.getLikeUser5();
			break;
		case 5:
			iv = wrapper.getLikeUser6();
			break;
		// Reached for index 6, the last slot processLikeLayout asks for.
		default:
			iv = wrapper.getLikeUser7();
			break;
		}
		return iv;
	}

	private RelativeLayout getLikeUserLayout(PostViewWrapper wrapper, int i) {
		RelativeLayout rl;
		switch (i) {
		case 0:
			rl = wrapper.getLikeUserLayout1();
			break;
		case 1:
			rl = wrapper.getLikeUserLayout2();
			break;
		case 2:
			rl = wrapper.getLikeUserLayout3();
			break;
		case 3:
			rl = wrapper.getLikeUserLayout4();
			break;
		case 4:
			rl = wrapper.getLikeUserLayout5();
			break;
		case 5:
			rl = wrapper.getLikeUserLayout6();
			break;
		default:
			rl = wrapper.getLikeUserLayout7();
			break;
		}
		return rl;
	}

	/**
	 * Videos get the wider 212x140 item layout and everything else the 140x140 one. Each call
	 * inflates a new item, because the strip is emptied and rebuilt per bind.
	 */
	private RelativeLayout newMediaThumbnailItemLayout(PostViewWrapper wrapper, int imageViewIndex, MediaType mediaType) {
		RelativeLayout rl;
		if (mediaType == MediaType.VIDEO) {
			rl = (RelativeLayout) View.inflate(context, R.layout.download_imageview212x140, null);
		} else {
			rl = (RelativeLayout) View.inflate(context, R.layout.download_imageview140x140, null);
		}
		return rl;
	}

	/**
	 * The counter covers comments and replies together, so a post with 3 comments and 4 replies
	 * shows 7.
	 */
	private void processComment(PostViewWrapper wrapper, PostItemModel aPostModel) {
		wrapper.getCommentLayout().setTag(position);

		if (aPostModel.getCommentReplyTotalCount() > 0) {
			wrapper.getCommentCount().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			wrapper.getCommentCount().setText(JapaneseStringUtils.getCountStringOf(aPostModel.getCommentReplyTotalCount(), CountType.TYPE_A));
		} else {
			wrapper.getCommentCount().setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			wrapper.getCommentCount().setText(R.string.do_comment);
		}
	}

	// reply is using comment layout
	private void processCommentLayout(PostViewWrapper wrapper, PostItemModel aPostModel, PostListUIType postListUIType) {
		// Shows at most the two newest comments, each with its two newest replies. getComments
		// must not be null, since size() is called on it directly.
		int listIndex = 0;
		// All six comment and reply slots are hidden first, so a reused row does not keep entries
		// from the post it showed before.
		initCommentLayout(wrapper);

		if (aPostModel.getComments().size() > 0) {
			List<CommentItemModel> commentItemList = aPostModel.getComments();

			// 최근 댓글 2개만 남김
			if (commentItemList.size() > DEFAULT_COMMENTS_SIZE_LIMIT) {
				List<CommentItemModel> cutCommentItemList = new ArrayList<CommentItemModel>();
				cutCommentItemList.add(commentItemList.get(commentItemList.size() - 2));
				cutCommentItemList.add(commentItemList.get(commentItemList.size() - 1));
				aPostModel.setComments(cutCommentItemList);
			}

			// After the trim the list holds at most two comments, so listIndex ends up as the list
			// size, 1 or 2.
			if (aPostModel.getComments().size() > DEFAULT_COMMENTS_SIZE_LIMIT) {
				listIndex = DEFAULT_COMMENTS_SIZE_LIMIT;
			} else {
				listIndex = aPostModel.getComments().size();
			}
			for (int i = 0; i < listIndex; i++) {
				setCommentLayout(wrapper, aPostModel, i);
			}

			// 더보기 버튼 표시 여부 설정
			int moreCommentCount = getMoreCommentCount(listIndex, aPostModel);

			if (moreCommentCount > 0) {
				String s = String.format(context.getString(R.string.view_more_comment), aPostModel.getCommentReplyTotalCount());
				wrapper.getMoreCommentLayout().setVisibility(View.VISIBLE);
				wrapper.getMoreCommentTextView().setText(s);
				wrapper.getMoreCommentLayout().setTag(position);
			} else {
				wrapper.getMoreCommentLayout().setVisibility(View.GONE);
			}
			wrapper.getCommentWrapLayout().setVisibility(View.VISIBLE);
			wrapper.getCommentWrapLayout().setBackgroundResource(postListUIType.getFeedCommentsLayout());
		} else {
			wrapper.getCommentWrapLayout().setVisibility(View.GONE);
		}
	}

	/**
	 * Counts what the row leaves out. Comments drawn plus replies drawn, each comment capped at
	 * two replies, are taken from the total. Example: total 10, two comments with 3 and 1 replies
	 * gives 10 - (2 + 2 + 1) = 5.
	 */
	private static int getMoreCommentCount(int loop, PostItemModel aPostModel) {
		int countReply = 0;

		for (int i = 0; i < loop; i++) {
			CommentItemModel commentItem = aPostModel.getComments().get(i);
			int replySize = commentItem.getReplies().size();

			// Matches setReplyLayout, which draws at most two replies per comment.
			if (replySize > DEFAULT_REPLIES_SIZE_LIMIT) {
				replySize = DEFAULT_REPLIES_SIZE_LIMIT;
			}
			countReply += replySize;
		}
		// Can be zero or negative if the total is smaller than what is drawn; the caller shows the
		// link only when it is above zero.
		int size = aPostModel.getCommentReplyTotalCount() - (loop + countReply);

		return size;
	}

	private void initCommentLayout(PostViewWrapper wrapper) {
		wrapper.getComment1().setVisibility(View.GONE);
		wrapper.getComment2().setVisibility(View.GONE);
		wrapper.getReply1().setVisibility(View.GONE);
		wrapper.getReply2().setVisibility(View.GONE);
		wrapper.getReply3().setVisibility(View.GONE);
		wrapper.getReply4().setVisibility(View.GONE);
	}

	/**
	 * Fills comment slot i, then its replies. Comments that are not NORMAL show only a status
	 * message and a blank avatar, and their tags are cleared so they cannot be opened.
	 */
	private void setCommentLayout(PostViewWrapper wrapper, PostItemModel aPostModel, int i) {
		CommentItemModel aCommentItemModel = aPostModel.getComments().get(i);

		LinearLayout ll = getCommentLayout(wrapper, i);
		ImageView iv = getCommentUser(wrapper, i);

		// writer info layout
		LinearLayout commentItemWriterWrapLayout = (LinearLayout) ll.findViewById(R.id.commentItemWriterWrapLayout);
		// comment text layout
		LinearLayout listItemPostDetailComment = (LinearLayout) ll.findViewById(R.id.commentItemTextWrapLayout);
		// has blind post layout
		LinearLayout hiddenLayout = (LinearLayout)ll.findViewById(R.id.hiddenLayout);

		// Each comment slot reuses the same child ids, so these lookups are scoped to the slot
		// layout ll.
		TextView userNamTextView = (TextView)ll.findViewById(R.id.commentItemWriterNameTextView);
		TextView timeTextView = (TextView)ll.findViewById(R.id.commentItemTimeTextView);
		TextView textView = (TextView) ll.findViewById(R.id.commentItemCommentTextView);

		// 블라인드 상태가 정상이면 기존처럼 작성자 정보 표시및 글내용 표시
		if(aCommentItemModel.getStatus().equals(CafeObjectStatus.NORMAL)){

			// Tags carry the post and comment models to the click handlers. The avatar gets the
			// owner hash and its parent the cafe id, as for likers.
			commentItemWriterWrapLayout.setVisibility(View.VISIBLE);
			hiddenLayout.setVisibility(View.GONE);
			listItemPostDetailComment.setTag(aPostModel);
			commentItemWriterWrapLayout.setTag(aCommentItemModel);
			String imgUrl = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, aCommentItemModel.getOwner());
			imageDownloader.download(imgUrl, iv);

			iv.setTag(aCommentItemModel.getOwner().getUserHash());
			View parentView = (View) iv.getParent();
			parentView.setTag(aPostModel.getBoard().getCafe().getId());
			userNamTextView.setText(aCommentItemModel.getOwner().getName());
			timeTextView.setText(DateUtils.getRelativeDateString(aCommentItemModel.getCreated()));
			textView.setText(aCommentItemModel.getText());
			// Color, size and width are set again on every normal bind, because a reused slot may
			// still carry the grey 12sp style from a hidden comment.
			textView.setTextColor(0xFF434343);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		else{
			// 정상이 아닌경우에는 특수 메세지 표시만 가능하도록(프로필 이미지 및 기본 이미지 표시/상세/멀티클 기능 off)
			hiddenLayout.setVisibility(View.VISIBLE);
			// BLIND comments show their own status message; every other non-normal status shows
			// the DELETED message.
			commentItemWriterWrapLayout.setVisibility(View.GONE);
			// 기본 프로필 표시및 작성자 관련 기능 OFF
			iv.setImageResource(R.drawable.list_profile_blank_img_01);
			iv.setVisibility(View.VISIBLE);
			iv.setTag(null);
			View parentView = (View) iv.getParent();
			parentView.setTag(null);

			// 정보없음 메세지
			if (aCommentItemModel.getStatus().equals(CafeObjectStatus.BLIND))
				textView.setText(context.getResources().getText(aCommentItemModel.getStatus().getSpecialMessageResource()));
			else
				textView.setText(context.getResources().getText(CafeObjectStatus.DELETED.getSpecialMessageResource()));
			textView.setTextColor(0xFF999999);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		// The avatar is recorded even when it shows the blank drawable, so releaseBitmap still
		// covers it.
		thumbnailImageViewSet.add(iv);
		ll.setVisibility(View.VISIBLE);

		List<ReplyItemModel> replyList = aCommentItemModel.getReplies();
		// Replies are drawn only for comments that have them; their slots were already hidden by
		// initCommentLayout.
		if (replyList != null && replyList.size() > 0)
			setReplyLayout(wrapper, replyList, aPostModel, i);
	}

	/**
	 * i is the comment slot, which picks the reply pair. With more than two replies, only the last
	 * two are shown, kept in a local list so the model keeps all of them.
	 */
	private void setReplyLayout(PostViewWrapper wrapper,
			List<ReplyItemModel> replyListItem, PostItemModel aPostModel, int i) {

		if (replyListItem.size() > DEFAULT_REPLIES_SIZE_LIMIT) {
			List<ReplyItemModel> cutReplyItemList = new ArrayList<ReplyItemModel>();
			cutReplyItemList.add(replyListItem.get(replyListItem.size() - 2));
			cutReplyItemList.add(replyListItem.get(replyListItem.size() - 1));

			replyListItem = cutReplyItemList;
		}
		// j is 0 or 1 after the trim, matching the two reply views of this comment.
		for (int j = 0; j < replyListItem.size(); j++) {
			ReplyItemModel aReplyItemModel = replyListItem.get(j);

			// Comment 0 uses reply views 1 and 2 and comment 1 uses views 3 and 4; for example, i
			// = 1 and j = 0 selects reply 3.
			LinearLayout ll = getReplyLayout(wrapper, i, j);
			ImageView iv = getReplyUser(wrapper, i, j);

			// writer info layout
			LinearLayout commentItemWriterWrapLayout = (LinearLayout) ll.findViewById(R.id.commentItemWriterWrapLayout);
			// reply text layout
			LinearLayout listItemPostDetailComment = (LinearLayout) ll.findViewById(R.id.commentItemTextWrapLayout);
			LinearLayout hiddenLayout = (LinearLayout)ll.findViewById(R.id.hiddenLayout);

			TextView userNamTextView = (TextView)ll.findViewById(R.id.commentItemWriterNameTextView);
			TextView timeTextView = (TextView)ll.findViewById(R.id.commentItemTimeTextView);
			TextView textView = (TextView) ll.findViewById(R.id.commentItemCommentTextView);


			// 블라인드 상태가 정상이면 기존처럼 작성자 정보 표시및 글내용 표시
			if(aReplyItemModel.getStatus().equals(CafeObjectStatus.NORMAL)){

				commentItemWriterWrapLayout.setVisibility(View.VISIBLE);
				hiddenLayout.setVisibility(View.GONE);
				listItemPostDetailComment.setTag(aPostModel);
				commentItemWriterWrapLayout.setTag(aReplyItemModel);
				String imgUrl = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, aReplyItemModel.getOwner());
				imageDownloader.download(imgUrl, iv);

				iv.setTag(aReplyItemModel.getOwner().getUserHash());
				View parentView = (View) iv.getParent();
				parentView.setTag(aPostModel.getBoard().getCafe().getId());
				userNamTextView.setText(aReplyItemModel.getOwner().getName());
				timeTextView.setText(DateUtils.getRelativeDateString(aReplyItemModel.getCreated()));
				textView.setText(aReplyItemModel.getText());
				textView.setTextColor(0xFF434343);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			else{
				// 정상이 아닌경우에는 특수 메세지 표시만 가능하도록(프로필 이미지 및 기본 이미지 표시/상세/멀티클 기능 off)
				commentItemWriterWrapLayout.setVisibility(View.GONE);
				hiddenLayout.setVisibility(View.VISIBLE);

				// 기본 프로필 표시및 작성자 관련 기능 OFF
				iv.setImageResource(R.drawable.list_profile_blank_img_01);
				// Unlike the comment branch, the avatar and parent tags are left as they were.
				iv.setVisibility(View.VISIBLE);

				// 정보없음 메세지
				if (aReplyItemModel.getStatus().equals(CafeObjectStatus.BLIND))
					textView.setText(aReplyItemModel.getStatus().getSpecialMessageResource());
				else
					textView.setText(CafeObjectStatus.DELETED.getSpecialMessageResource());
				// The status message is passed as a string resource id; TextView.setText(int)
				// resolves it.
				textView.setTextColor(0xFF999999);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
			thumbnailImageViewSet.add(iv);
			ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any index other than 0 maps to the second slot; callers pass only 0 or 1.
	 */
	private LinearLayout getCommentLayout(PostViewWrapper wrapper, int i) {
		return (i == 0 ? wrapper.getComment1() : wrapper.getComment2());
	}

	/**
	 * Maps a comment slot and a reply index to one of the four reply layouts, in the same order as
	 * getReplyUser.
	 */
	private LinearLayout getReplyLayout(PostViewWrapper wrapper, int i, int j) {
		return ((i == 0? j == 0 ? wrapper.getReply1() : wrapper.getReply2() : j == 0 ?wrapper.getReply3() :wrapper.getReply4()));
	}

	private void initMediaLayout(PostViewWrapper wrapper) {
	}

	private ImageView getCommentUser(PostViewWrapper wrapper, int i) {
		return  (i == 0 ? wrapper.getCommentUser1(): wrapper.getCommentUser2());
	}

	/**
	 * Returns the avatar for reply j of comment i, using the same mapping as getReplyLayout.
	 */
	private ImageView getReplyUser(PostViewWrapper wrapper, int i, int j) {
		return(i == 0?  (j == 0 ? wrapper.getReplyUser1():wrapper.getReplyUser2()): (j == 0 ? wrapper.getReplyUser3() : wrapper.getReplyUser4()));
	}

	/**
	 * 미디어 썸네일 목록 구성 및 미디어 개수 표시.
	 * 썸네일 전체 폭이 화면 폭을 넘으면 미디어 개수를 표시한다.
	 */
	private void processMediaInfoAndCount(PostViewWrapper wrapper, final PostItemModel aPostModel) {
		// Rebuilds the horizontal thumbnail strip for this post. Item sizes come from the media
		// dimensions or the fixed video size, and the summed width decides whether the "N media"
		// label appears.
		final VisibleChildDetectableHorizontalScrollView scrollView = wrapper.getMediaListView();
		LinearLayout listLayout = scrollView.getLayout();

		initMediaLayout(wrapper);
		// Thumbnails from the previous post are released, dropped from imageViewSet and removed
		// before the new ones are added.
		for (int i = 0; i < listLayout.getChildCount(); i++) {
			ImageView oldImageView = (ImageView) listLayout.getChildAt(i).findViewById(R.id.download_imageview);
			ImageCacheHelper.releaseBitmapInImageView(oldImageView);
			imageViewSet.remove(oldImageView);
		}
		// After this the strip holds only children of the current post, which the visible-item
		// listener below relies on.
		listLayout.removeAllViews();

		if (aPostModel.getMediaList() != null && !aPostModel.getMediaList().isEmpty()) {

			// media 영역 컨트롤
			int mediaCount = aPostModel.getMediaList().size();
			final ArrayList<MediaModel> medias = aPostModel.getMediaList();
			RelativeLayout totalLayout;

			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			// Usable width is the screen width minus 29.04dip. At 720 px and density 2.0 the
			// margin is 58 px, leaving 662 px.
			float marginLR = 29.04f; // 좌우 마진 (dip)
			int maxValue = dm.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLR, dm); // 화면 폭에서 마진을 빼줌

			// Casting to int truncates, so 35.33dip at density 2.0 gives a minWidth of 70 px, not
			// 71.
			int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_HEIGHT_DIP, dm);
			int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_WITDH_DIP, dm);
			int maxVideoWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_VIDEO_WIDTH_DIP, dm);

			int currentLayoutWidth = 0;
			for (int i = 0; i < mediaCount; i++) {
				int width = 0;
				int height = 0;
				MediaModel aMediaModel = medias.get(i);

				int[] imageSize = null;
				// Images are scaled to fit maxHeight by ImageUtil. Videos always take the fixed
				// video width and maxHeight.
				if (aMediaModel.getType() == MediaType.IMAGE) {
					imageSize = ImageUtil.getSuitableImageHeightSize(aMediaModel.getWidth(), aMediaModel.getHeight(), maxHeight);
				} else if (aMediaModel.getType() == MediaType.VIDEO) {
					imageSize = new int[] { maxVideoWidth, maxHeight };
				} else {
					// Media that are neither image nor video are skipped: they add no width and
					// get no child in the strip.
					continue;
				}

				width = imageSize[0];
				height = imageSize[1];

				currentLayoutWidth += width;

				totalLayout = newMediaThumbnailItemLayout(wrapper, i, aMediaModel.getType());
				totalLayout.setVisibility(View.VISIBLE);
				// The item tag is the list position and the image tag is the media index, so a tap
				// can find both the post and the media.
				totalLayout.setTag(position);

				final ImageView iv = (ImageView) totalLayout.findViewById(R.id.download_imageview);
				iv.setTag(i);

				if (aMediaModel.getType() == MediaType.IMAGE) {
					ImageView ivBg = (ImageView) totalLayout.findViewById(R.id.download_backgroundImage);
					// When the shorter side is under minWidth, the background is shrunk to a
					// square of that side so it does not spill past a very narrow or flat image.
					if (Math.min(width, height) < minWidth) {
						ImageUtil.resize(ivBg, Math.min(width, height), Math.min(width, height));
					}
					// Only images get explicit sizes; a video item keeps the size from its
					// inflated layout.
					totalLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
					iv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				} else if (aMediaModel.getType() == MediaType.VIDEO) {
				} else {
					continue;
				}

				listLayout.addView(totalLayout);
			}
			scrollView.setVisibility(View.VISIBLE);

			// 화면에 보이는 썸네일만 다운로드
			scrollView.setOnVisibleItemChangedListener(new VisibleChildDetectableHorizontalScrollView.OnVisibleItemChangedListener() {
				@Override
				public void onVisibleItemChanged(VisibleChildDetectableHorizontalScrollView aScrollView, int startIndex, int lastIndex) {
					// Downloads start only for children the strip reports as visible. Bounding by
					// childCount keeps a stale lastIndex from going past the strip.
					int childCount = aScrollView.getLayout().getChildCount();
					// Child i is paired with medias.get(i), which lines up when every media item
					// is an image or a video, since those are the ones added as children.
					for (int i = startIndex; i <= lastIndex && i < childCount; i++) {
						MediaModel aMediaModel = medias.get(i);

						View v = aScrollView.getLayout().getChildAt(i);
						ImageView iv = (ImageView) v.findViewById(R.id.download_imageview);

						if (aMediaModel.getType() == MediaType.IMAGE) {
							imageDownloader.download(ImageUrlBuilder.buildMediaThumbnail(DownloadImageType.Media._568x252, aMediaModel), iv, imagePhotoDownloaderListenerImpl);
						} else {
							imageDownloader.download(ImageUrlBuilder.buildMediaThumbnail(DownloadImageType.Media._568x252, aMediaModel), iv, imageVideoDownloaderListenerImpl);
						}
						// Thumbnails go into imageViewSet, which releaseBitmap frees and which is
						// pruned when the row is rebound.
						imageViewSet.add(iv);
					}
				}
			});
			// Resetting the scroll shows the new post from its first thumbnail, instead of the
			// offset left by the previous post in this reused row.
			scrollView.resetScroll();

			// Example: two videos at 576 px each sum to 1152, above 662, so the label shows the
			// post's media count from getMediaCount.
			boolean doesDisplayMediaCount = currentLayoutWidth > maxValue;

			if (doesDisplayMediaCount) {
				String txt = MessageFormat.format(context.getString(R.string.media_count), aPostModel.getMediaCount());
				wrapper.getMediaCount().setText(txt);
				wrapper.getMediaCountLayout().setVisibility(View.VISIBLE);
			} else {
				wrapper.getMediaCountLayout().setVisibility(View.GONE);
			}
		} else {
			// Clearing the listener stops a reused row from downloading thumbnails for media it no
			// longer shows.
			scrollView.setVisibility(View.GONE);
			scrollView.setOnVisibleItemChangedListener(null);
			wrapper.getMediaCountLayout().setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards to GraphicUtils to turn a cafe color type into an image id.
	 */
	private int getAppColorSetType(int colortype) {
		return GraphicUtils.getCafeColourImageId(colortype);
	}

	/**
	 * The title shows only when the board allows titles and the title is not empty. getBoard and
	 * getConfiguration must not be null.
	 */
	private void processTitleAndContent(PostViewWrapper wrapper, PostItemModel aPostModel) {

		// 게시글 제목
		if (aPostModel.getBoard().getConfiguration().isTitleUsable()) {
			if (!NaverCafeStringUtils.isEmpty(aPostModel.getTitle())) {
				wrapper.getTitle().setVisibility(View.VISIBLE);
				wrapper.getTitle().setText(aPostModel.getTitle());
			} else {
				wrapper.getTitle().setVisibility(View.GONE);
			}
		} else {
			wrapper.getTitle().setVisibility(View.GONE);
		}

		// 게시글 내용
		if (!NaverCafeStringUtils.isEmpty(aPostModel.getText())) {
			// Clearing first matters on the SDK 7 branch, where the text is appended; otherwise it
			// would add to the previous post's text.
			wrapper.getContent().setText("");

			// API 7 에서는 SpannableStringBuilder 로 append
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
				SpannableStringBuilder spb = new SpannableStringBuilder(aPostModel.getText());
				wrapper.getContent().append(spb);
			} else {
				wrapper.getContent().setText(aPostModel.getText());
			}
			wrapper.getContent().setVisibility(View.VISIBLE);
		} else {
			wrapper.getContent().setVisibility(View.GONE);
		}

		// 게시글 제목과 내용 영역 둘 다 안 보일일 경우 이 영역 감춤.
		if (wrapper.getContent().getVisibility() == View.GONE && wrapper.getTitle().getVisibility() == View.GONE) {
			// Hides the whole body block so an untitled, empty post leaves no blank area.
			wrapper.getBodyLayout().setVisibility(View.GONE);
		} else {
			wrapper.getBodyLayout().setVisibility(View.VISIBLE);
		}
	}

	private void processUserInfo(PostViewWrapper wrapper, PostItemModel aPostModel) {

		// ImageView 에 사용자 정보 설정
		// 헤더에 '작성자 정보' 및 '글 쓴 시각' 표시
		imageDownloader.download(ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, aPostModel.getOwner()), wrapper.getUserPicture());
		wrapper.getUserPicture().setTag(aPostModel.getOwner().getUserHash());
		wrapper.getUserPictureLayout().setTag(aPostModel.getBoard().getCafe().getId());
		wrapper.getUsername().setText(aPostModel.getOwner().getName());
		wrapper.getUsername().setTag(aPostModel.getOwner().getUserHash());
		wrapper.getSubmissionTime().setText(DateUtils.getRelativeDateString(aPostModel.getCreated()));

		// The author picture is recorded so releaseBitmap frees it along with the other avatars.
		thumbnailImageViewSet.add(wrapper.getUserPicture());
	}

	private void processBoardName(PostViewWrapper wrapper, PostItemModel aPostModel) {

		// Hidden by default, so reused rows and every other from value show no board name.
		wrapper.getBoardNameLayout().setVisibility(View.GONE);

		// 카페 명 또는 보드 명 표시
		if (this.from == INDIVIDUAL_CAFE){

			//NPE 처리를 위해 보드명이 표시될 수 없을경우 처리
			if (!NaverCafeStringUtils.isEmpty(aPostModel.getBoard().getName()) && aPostModel.getBoard().getCafe().getPublicBoardCount() > 1) {

				// Shown only on a single-cafe list when the board has a name and the cafe has more
				// than one public board; with one public board the name is left out.
				wrapper.getBoardNameLayout().setVisibility(View.VISIBLE);
				wrapper.getBoardName().setText(aPostModel.getBoard().getName());
				wrapper.getBoardNameLayout().setTag(aPostModel);
			}
		}
	}

	private void processLocation(PostViewWrapper wrapper, PostItemModel aPostModel) {

		// The place name wins over the address. If both are empty or the location is null, the
		// whole location row is hidden.
		if (aPostModel.getLocation() != null && !NaverCafeStringUtils.isEmpty(aPostModel.getLocation().getName())) {
			wrapper.getLocationLayout().setVisibility(View.VISIBLE);
			wrapper.getLocation().setText(aPostModel.getLocation().getName());
			wrapper.getLocation().setTag(position);
		} else if (aPostModel.getLocation() != null && !NaverCafeStringUtils.isEmpty(aPostModel.getLocation().getAddress())) {
			wrapper.getLocationLayout().setVisibility(View.VISIBLE);
			wrapper.getLocation().setText(aPostModel.getLocation().getAddress());
			wrapper.getLocation().setTag(position);
		} else {
			wrapper.getLocationLayout().setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemViewType(int position) {

		// GENERAL posts are shown only as NORMAL, or as TOP_BLIND outside SQUARE. Any other status
		// gets the hidden layout.
		if (getItem(position).getItemType() == PostItemModel.ItemType.GENERAL) {

			if (getItem(position).getStatus() == CafeObjectStatus.NORMAL) {

				return GENERAL_VIEW_TYPE;

				// 스퀘어가 아닌 경우 TOP_BLIND 게시글도 표시
			} else if (from != SQUARE && getItem(position).getStatus() == CafeObjectStatus.TOP_BLIND) {

				// On SQUARE a TOP_BLIND post falls through to NOT_DISPLAY_VIEW_TYPE.
				return GENERAL_VIEW_TYPE;

			} else {

				return NOT_DISPLAY_VIEW_TYPE;
			}
		} else if (getItem(position).getItemType() == PostItemModel.ItemType.FOLDED) {

			return FOLDED_VIEW_TYPE;

		} else if (getItem(position).getItemType() == PostItemModel.ItemType.FOLDED_LOADING) {

			return FOLDED_LOADING_VIEW_TYPE;
		}

		// Item types other than the three checked are drawn as ordinary posts.
		return GENERAL_VIEW_TYPE;
	}


	/**
	 * 다운로드 리스너에 context 를 다시 설정하고 목록을 갱신한다.
	 */
	public void restoreBitmap() {
		// Pairs with releaseBitmap. notifyDataSetChanged makes the list ask for its visible rows
		// again, which starts new downloads into the ImageViews that were just freed.
		imagePhotoDownloaderListenerImpl.setCurrentContext(context);
		imageVideoDownloaderListenerImpl.setCurrentContext(context);
		notifyDataSetChanged();
	}

	/**
	 * 다운로드 리스너의 context 를 해제하고 보관 중인 ImageView 의 bitmap 을 해제한다.
	 */
	public void releaseBitmap() {
		// The listener contexts are cleared before the bitmaps are freed. The sets are emptied
		// afterwards, so later binds fill them only with the views they use.
		imagePhotoDownloaderListenerImpl.setCurrentContext(null);
		imageVideoDownloaderListenerImpl.setCurrentContext(null);
		ImageCacheHelper.releaseBitmapInHashSet(thumbnailImageViewSet);
		ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
		thumbnailImageViewSet.clear();
		imageViewSet.clear();
	}
}
