/*
 * Implements the post API by turning each call into one request built from the helpers GetApi,
 * JsonApi and DeleteApi. Reads create a GetApi whose ItemJacksonParser fills a fresh model, set a
 * path and usually a cafe-id header from the inherited addCafeIdHeader, and supply the query
 * through an anonymous GetRequestParam. Writes build a JSON body, send it through JsonApi, and
 * unwrap the result object into a model or boolean, rethrowing JSONException as
 * InvalidResponseException. Deletes use DeleteApi with a parser for the expected result type. The
 * only shared state is the etag map stored by useEtag, which several list reads pass on to their
 * GetApi.
 */
package jp.quatenex.cafe.android.api.task.post;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.cafe.android.api.helper.BooleanTypeParser;
import jp.quatenex.cafe.android.api.helper.DeleteApi;
import jp.quatenex.cafe.android.api.helper.GetApi;
import jp.quatenex.cafe.android.api.helper.GetRequestParam;
import jp.quatenex.cafe.android.api.helper.ItemJacksonParser;
import jp.quatenex.cafe.android.api.helper.JsonApi;
import jp.quatenex.cafe.android.api.helper.StringTypeParser;
import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.CommentListModel;
import jp.quatenex.cafe.android.api.model.post.LikeListModel;
import jp.quatenex.cafe.android.api.model.post.NavigablePostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.model.post.ReplyItemModel;
import jp.quatenex.cafe.android.api.model.post.ReplyListModel;
import jp.quatenex.cafe.android.api.model.post.WriteCommentRequestModel;
import jp.quatenex.cafe.android.api.model.post.WritePostRequestModel;
import jp.quatenex.cafe.android.api.model.post.WriteReplyRequestModel;
import jp.quatenex.cafe.android.api.request.RequestGetImageBitmap;
import jp.quatenex.cafe.android.api.task.ApiRequestTask;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.DirectionType;
import jp.quatenex.cafe.android.enums.PostFilterType;
import jp.quatenex.cafe.android.enums.SlideType;
import jp.quatenex.cafe.android.util.JSONUtils;
import jp.quatenex.cafe.android.util.QueryUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostApiImpl extends ApiRequestTask implements PostApi {

	/**
	 * Holds whatever map the last useEtag call supplied; it stays null until then, and the same
	 * reference is handed to every etag-aware read.
	 */
	private HashMap<String, String> etagMap;

	/**
	 * Starts from the first page by passing cursor 0 to the overload below.
	 */
	@Override
	public PostListModel getPostsByBoardId(long cafeId, long boardId, PostFilterType filter, String date) {

		return getPostsByBoardId(cafeId, boardId, 0L, filter, date);
	}

	@Override
	public PostListModel getPostsByBoardId(final long cafeId, final long boardId, final long cursor, final PostFilterType filter, final String date) {

		GetApi<PostListModel> postApi = new GetApi<PostListModel>(new ItemJacksonParser<PostListModel>(new PostListModel()));

		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {

				String url = "?commentCount=%d&replyCount=%d&likeCount=%d&cursor=%d";

				// The filter picks one extra parameter: NEWCOMMENT and NEWPOST add a sortType,
				// PAST adds a startDate, and any other filter adds none. With NEWPOST and cursor 0
				// the query is "?commentCount=2&replyCount=2&likeCount=7&cursor=0&sortType="
				// followed by the filter value.
				if (filter == PostFilterType.NEWCOMMENT || filter == PostFilterType.NEWPOST) {
					url += "&sortType=" + filter.getValue();
				} else if (filter == PostFilterType.PAST) {
					url += "&startDate=" + date;
				}

				return String.format(url,
						2,
						2,
						7,
						cursor);
			}
		};

		// POPULAR has no query parameter of its own; it is expressed only by the "/hot" path
		// segment.
		if (filter == PostFilterType.POPULAR) {
			postApi.setPath("/" + Long.toString(boardId) + "/hot/posts");
		} else {
			postApi.setPath("/" + Long.toString(boardId) + "/posts");
		}

		// Gives the request the etag map, so repeated board reads can use it.
		postApi.useEtag(etagMap);
		postApi.setHeaderMap(addCafeIdHeader(cafeId));

		return postApi.execute(param);
	}

	@Override
	public NavigablePostItemModel getSlidePost(final long cafeId, long postId, final String userHash, final long commentCursor, SlideType slideType) {

		GetApi<NavigablePostItemModel> postApi = new GetApi<NavigablePostItemModel>(new ItemJacksonParser<NavigablePostItemModel>(
				new NavigablePostItemModel()));

		GetRequestParam param = new GetRequestParam() {
			public String getQueryString() {

				// A nonzero comment cursor asks for every comment in direction N starting at and
				// including the cursor, with the count set to Integer.MAX_VALUE. A zero cursor
				// asks for the first 20 comments, each with 20 replies, and 7 likes.
				if (0L != commentCursor) {
					return String.format("?userHash=%s&replyCount=%d&likeCount=%d&commentDirectionType=N&includeCursor=1" +
							"&commentCount=%d&commentCursor=%s&cafeId=%s",
							userHash,
							20,
							7,
							Integer.MAX_VALUE,
							Long.toString(commentCursor),
							Long.toString(cafeId));
				}
				return String.format("?userHash=%s&commentCount=%d&replyCount=%d&likeCount=%d&cafeId=%s",
						userHash,
						20,
						20,
						7,
						Long.toString(cafeId));
			}
		};
		postApi.setHeaderMap(addCafeIdHeader(cafeId));
		postApi.setPath("/post/" + Long.toString(postId) + "/slide/" + slideType.getCode());

		return postApi.execute(param);
	}

	@Override
	public NavigablePostItemModel getSlidePost(final long cafeId, long postId, SlideType slideType, final long commentCursor) {

		GetApi<NavigablePostItemModel> postApi = new GetApi<NavigablePostItemModel>(new ItemJacksonParser<NavigablePostItemModel>(
				new NavigablePostItemModel()));

		GetRequestParam param = new GetRequestParam() {
			public String getQueryString() {

				// Cursor 0 gives "?commentCount=20&replyCount=20&likeCount=7", while a cursor of
				// 15 gives direction N, includeCursor=1, commentCount=2147483647 and
				// commentCursor=15 with 20 replies per comment.
				if (0L != commentCursor) {
					return String.format("?replyCount=%d&likeCount=%d&commentDirectionType=N&includeCursor=1&commentCount=%d&commentCursor=%s",
							20,
							7,
							Integer.MAX_VALUE,
							Long.toString(commentCursor));
				}
				return String.format("?commentCount=%d&replyCount=%d&likeCount=%d",
						20,
						20,
						7);
			}
		};
		postApi.setHeaderMap(addCafeIdHeader(cafeId));
		postApi.setPath("/post/" + Long.toString(postId) + "/slide/" + slideType.getCode());

		return postApi.execute(param);
	}

	@Override
	public NavigablePostItemModel getSlidePostAfterWriteComment(final long cafeId, long postId, SlideType slideType, final long commentCursor) {

		GetApi<NavigablePostItemModel> postApi = new GetApi<NavigablePostItemModel>(new ItemJacksonParser<NavigablePostItemModel>(
				new NavigablePostItemModel()));

		GetRequestParam param = new GetRequestParam() {
			public String getQueryString() {

				// Unlike the other slide reads, there is no cursor-zero branch here: the count
				// stays at 20 and the cursor is sent even when it is 0.
				return String.format("?replyCount=%d&likeCount=%d&commentDirectionType=P&includeCursor=1&commentCount=%d&commentCursor=%s",
						20,
						7,
						20,
						Long.toString(commentCursor));
			}
		};
		postApi.setHeaderMap(addCafeIdHeader(cafeId));
		postApi.setPath("/post/" + Long.toString(postId) + "/slide/" + slideType.getCode());

		return postApi.execute(param);
	}

	@Override
	public NavigablePostItemModel getSlidePost(final long cafeId, long postId, final char notificationType,
			final long commentCursor) {
		GetApi<NavigablePostItemModel> postApi = new GetApi<NavigablePostItemModel>(
				new ItemJacksonParser<NavigablePostItemModel>(new NavigablePostItemModel()));

		GetRequestParam param = new GetRequestParam() {
			public String getQueryString() {
				// Uses the same cursor rule as the other slide reads: a nonzero cursor asks for
				// all comments from the cursor onward, and zero asks for the first 20.
				if (0L != commentCursor) {
					return String.format("?replyCount=%d&likeCount=%d&notificationType=%s" +
							"&commentDirectionType=N&includeCursor=1&commentCount=%d&commentCursor=%s",
							20,
							7,
							Character.toString(notificationType),
							Integer.MAX_VALUE,
							Long.toString(commentCursor));
				}
				return String.format("?commentCount=%d&replyCount=%d&likeCount=%d&notificationType=%s",
						20,
						20,
						7,
						Character.toString(notificationType));
			}
		};
		postApi.setHeaderMap(addCafeIdHeader(cafeId));
		postApi.setPath("/post/" + Long.toString(postId) + "/slide/" + SlideType.NOTIFICATION.getCode());

		return postApi.execute(param);
	}

	@Override
	public PostListModel getNotice(final long cafeId, long boardId) {

		GetApi<PostListModel> postApi = new GetApi<PostListModel>(new ItemJacksonParser<PostListModel>(new PostListModel()));

		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {

				return String.format("?&fetchSize=%d&noticeView=true", Integer.MAX_VALUE);

			}
		};
		postApi.setHeaderMap(addCafeIdHeader(cafeId));
		postApi.setPath("/" + Long.toString(boardId) + "/posts");

		return postApi.execute(param);
	}

	@Override
	public PostListModel getNewPostsOfHiroba() {
		// Cursor 0 and fetch size 0 are passed straight through as query values. Unlike the hot
		// variants below, they are not dropped.
		return getNewPostsOfHiroba(0, 0);
	}

	@Override
	public PostListModel getNewPostsOfHiroba(final long cursor, final int fetchSize) {
		GetApi<PostListModel> postApi = new GetApi<PostListModel>(new ItemJacksonParser<PostListModel>(new PostListModel()));

		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {

				return String.format("?&commentCount=%d&replyCount=%d&likeCount=%d&cursor=%s&fetchSize=%d",
						2,
						2,
						7,
						Long.toString(cursor),
						fetchSize);

			}
		};

		postApi.setPath("/hiroba/posts/new");
		// Shares the etag map with the other list reads, so unchanged results can be answered by
		// etag.
		postApi.useEtag(etagMap);

		return postApi.execute(param);
	}

	@Override
	public PostListModel getHotPostsOfHiroba() {
		return getHotPostsOfHiroba(0, 0);
	}

	@Override
	public PostListModel getHotPostsOfHiroba(final long cursor, final int fetchSize) {
		GetApi<PostListModel> postApi = new GetApi<PostListModel>(new ItemJacksonParser<PostListModel>(new PostListModel()));
		String temp = "";
		// Zero means "not given": a zero cursor or fetch size adds nothing. Cursor 123 with fetch
		// size 10 appends "&timestampCursor=123&fetchSize=10", while 0 and 10 append only
		// "&fetchSize=10".
		if (cursor != 0) {
			temp = "&timestampCursor=" + Long.toString(cursor);
		}
		if (fetchSize != 0) {
			temp += "&fetchSize=" + fetchSize;
		}
		final String queryString = temp;
		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {
				return String.format("?&commentCount=%d&replyCount=%d&likeCount=%d",
						2,
						2,
						7) + queryString;

			}
		};

		// This read sets no etag map, unlike the matching method for "/minnano/posts/hot".
		postApi.setPath("/hiroba/posts/hot");

		return postApi.execute(param);
	}

	@Override
	public PostListModel getPostsOfParticipatedCafe(final String userHash) {
		GetApi<PostListModel> postApi = new GetApi<PostListModel>(new ItemJacksonParser<PostListModel>(new PostListModel()));

		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {

				return String.format("?&commentCount=%d&replyCount=%d&likeCount=%d",
						2,
						2,
						7);

			}
		};

		postApi.setPath("/user/" + userHash + "/posts");

		return postApi.execute(param);
	}

	@Override
	public PostListModel getPostsOfEntireBoardInIndividualCafe(long cafeId, PostFilterType filter, String date) {

		return getPostsOfEntireBoardInIndividualCafe(cafeId, 0L, filter, date);

	}

	@Override
	public PostListModel getPostsOfEntireBoardInIndividualCafe(final long cafeId, final long cursor, final PostFilterType filter,
			final String date) {
		GetApi<PostListModel> postApi = new GetApi<PostListModel>(new ItemJacksonParser<PostListModel>(new PostListModel()));

		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {

				String url = "?commentCount=%d&replyCount=%d&likeCount=%d&cursor=%d";

				if (filter == PostFilterType.NEWCOMMENT || filter == PostFilterType.NEWPOST) {
					url += "&sortType=" + filter.getValue();
				} else if (filter == PostFilterType.PAST) {
					url += "&startDate=" + date;
				}

				return String.format(url,
						2,
						2,
						7,
						cursor);
			}
		};

		postApi.setHeaderMap(addCafeIdHeader(cafeId));
		// As with board listings, POPULAR is chosen only by the "/hot" path segment, which here is
		// keyed by the cafe id rather than a board id.
		if (filter == PostFilterType.POPULAR) {
			postApi.setPath("/" + cafeId + "/hot/posts/all");
		} else {
			postApi.setPath("/" + cafeId + "/posts/all");
		}

		postApi.useEtag(etagMap);

		postApi.setHeaderMap(addCafeIdHeader(cafeId));

		return postApi.execute(param);
	}

	@Override
	public PostItemModel writePost(WritePostRequestModel contents) {
		JsonApi jsonPostApi = new JsonApi();

		try {
			jsonPostApi.setHeaderMap(addCafeIdHeader(contents.getCafeId()));
			return PostItemModel.valueOf(JSONUtils.getResultJSONObject(jsonPostApi.getPostJsonString("/post",
					contents.makeWriteRequestBody())));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	@Override
	public PostItemModel modifyPost(WritePostRequestModel contents, long postId) {

		JsonApi jsonPostApi = new JsonApi();
		try {
			// The post id is written into the body as "id" and is also used in the PUT path, so
			// both carry the same value.
			JSONObject jsonObject = contents.makeWriteRequestBody();
			jsonObject.put("id", postId);
			jsonPostApi.setHeaderMap(addCafeIdHeader(contents.getCafeId()));

			return PostItemModel.valueOf(JSONUtils.getResultJSONObject(
					jsonPostApi.getPutJsonString("/post/" + Long.toString(postId), jsonObject)));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	@Override
	public CommentItemModel writeComment(WriteCommentRequestModel content) {
		JsonApi jsonPostApi = new JsonApi();

		try {
			jsonPostApi.setHeaderMap(addCafeIdHeader(content.getCafeId()));
			return CommentItemModel.valueOf(JSONUtils.getResultJSONObject(jsonPostApi.getPostJsonString("/comment",
					content.makeWriteCommentRequestBody())));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	@Override
	public ReplyListModel getReplies(final long cafeId, long parentCommentId, final long cursor) {

		GetApi<ReplyListModel> postApi = new GetApi<ReplyListModel>(new ItemJacksonParser<ReplyListModel>(new ReplyListModel()));
		GetRequestParam param = new GetRequestParam() {
			public String getQueryString() {

				return String.format("?replyCount=%d&cursor=%s&fetchSize=%d&directionType=%s",
						20,
						Long.toString(cursor),
						20,
						DirectionType.POSITIVE.getValue());
			}
		};
		postApi.setPath("/" + Long.toString(parentCommentId) + "/replies");
		postApi.setHeaderMap(addCafeIdHeader(cafeId));

		return postApi.execute(param);
	}

	@Override
	public ReplyItemModel writeReply(WriteReplyRequestModel content) {

		JsonApi jsonPostApi = new JsonApi();

		try {
			jsonPostApi.setHeaderMap(addCafeIdHeader(content.getCafeId()));
			return ReplyItemModel.valueOf(JSONUtils.getResultJSONObject(jsonPostApi.getPostJsonString("/reply",
					content.makeWriteReplyRequestBody())));
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}

	}

	@Override
	public LikeListModel getLikes(final long cafeId, long postId, final long cursor, final int fetchSize) {
		GetApi<LikeListModel> getApi = new GetApi<LikeListModel>(new ItemJacksonParser<LikeListModel>(new LikeListModel()));

		GetRequestParam param = new GetRequestParam() {
			public String getQueryString() {
				return String.format("?cursor=%s&fetchSize=%d", Long.toString(cursor), fetchSize);
			}
		};
		getApi.setPath("/" + Long.toString(postId) + "/likes");
		getApi.setHeaderMap(addCafeIdHeader(cafeId));

		return getApi.execute(param);
	}

	@Override
	public CommentListModel getCommentsAfterCursor(final long cafeId, long postId, final long cursor) {

		GetApi<CommentListModel> postApi = new GetApi<CommentListModel>(
				new ItemJacksonParser<CommentListModel>(new CommentListModel()));
		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {

				return String.format("?replyCount=%d&cursor=%s&fetchSize=%d&directionType=%s",
						20,
						Long.toString(cursor),
						20,
						DirectionType.POSITIVE.getValue());
			}

		};
		postApi.setHeaderMap(addCafeIdHeader(cafeId));
		postApi.setPath("/" + Long.toString(postId) + "/comments");

		return postApi.execute(param);
	}


	@Override
	public boolean doLike(long cafeId, long postId) {
		JsonApi jsonPostApi = new JsonApi();
		JSONObject json = new JSONObject();
		try {
			jsonPostApi.setHeaderMap(addCafeIdHeader(cafeId));
			String jsonString = jsonPostApi.getPostJsonString("/" + postId + "/like", json);
			return JSONUtils.getBooleanResultJSONObject(jsonString);
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	@Override
	public boolean doUnlike(long cafeId, long postId) {

		// BooleanTypeParser turns the DELETE response into the Boolean that execute returns, and
		// that value is unboxed for the return.
		DeleteApi<Boolean> api = DeleteApi.newInstance();
		api.setParser(new BooleanTypeParser());
		api.setPath("/" + postId + "/like");
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	@Override
	public PostListModel getNewPostsOfMinnano() {
		return getNewPostsOfMinnano(0, 0);
	}

	@Override
	public PostListModel getNewPostsOfMinnano(final long cursor, final int fetchSize) {
		GetApi<PostListModel> postApi = new GetApi<PostListModel>(new ItemJacksonParser<PostListModel>(new PostListModel()));

		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {

				return String.format("?&commentCount=%d&replyCount=%d&likeCount=%d&cursor=%s&fetchSize=%d",
						2,
						2,
						7,
						Long.toString(cursor),
						fetchSize);

			}
		};

		postApi.setPath("/minnano/posts/new");
		postApi.useEtag(etagMap);

		return postApi.execute(param);
	}

	@Override
	public PostListModel getHotPostsOfMinnano() {
		return getHotPostsOfMinnano(0, 0);
	}

	@Override
	public PostListModel getHotPostsOfMinnano(final long cursor, final int fetchSize) {
		GetApi<PostListModel> postApi = new GetApi<PostListModel>(new ItemJacksonParser<PostListModel>(new PostListModel()));
		String temp = "";
		if (cursor != 0) {
			temp = "&timestampCursor=" + Long.toString(cursor);
		}
		if (fetchSize != 0) {
			temp += "&fetchSize=" + fetchSize;
		}
		final String queryString = temp;
		GetRequestParam param = new GetRequestParam() {

			public String getQueryString() {
				return String.format("?&commentCount=%d&replyCount=%d&likeCount=%d",
						2,
						2,
						7) + queryString;

			}
		};

		postApi.setPath("/minnano/posts/hot");
		postApi.useEtag(etagMap);
		return postApi.execute(param);
	}

	@Override
	public boolean deletePost(long cafeId, long postId) {

		DeleteApi<String> api = DeleteApi.newInstance();
		api.setParser(new StringTypeParser());
		api.setPath("/post/" + postId);
		api.setHeaderMap(addCafeIdHeader(cafeId));
		String result = api.execute();
		return CafeObjectStatus.valueOf(result).equals(CafeObjectStatus.DELETED)
				|| CafeObjectStatus.valueOf(result).equals(CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR);
	}

	@Override
	public Bitmap getBitmapFrom(String imageUrl) {
		RequestGetImageBitmap request = new RequestGetImageBitmap(imageUrl);
		return getResponseAsBitmap(request);
	}

	@Override
	public boolean deleteComment(long cafeId, long commentId) {
		DeleteApi<Boolean> api = DeleteApi.newInstance();
		api.setParser(new BooleanTypeParser());
		api.setPath("/comment/" + commentId);
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	@Override
	public boolean deleteReply(long cafeId, long replyId) {
		DeleteApi<Boolean> api = DeleteApi.newInstance();
		api.setParser(new BooleanTypeParser());
		api.setPath("/reply/" + replyId);
		api.setHeaderMap(addCafeIdHeader(cafeId));
		return api.execute();
	}

	@Override
	public CommentListModel getSimpleMessageThreads(long cafeId, final long postId, final String userHash) {
		GetApi<CommentListModel> postApi = new GetApi<CommentListModel>(
				new ItemJacksonParser<CommentListModel>(new CommentListModel()));
		GetRequestParam param = new GetRequestParam() {
			public String getQueryString() {
				return String.format("?&fetchSize=%d&replyCount=%d",
						20, 20);
			}
		};
		postApi.setPath("/artist/" + Long.toString(postId) + "/comments_replies/" + userHash);
		return postApi.execute(param);
	}

	@Override
	public CommentListModel getFullMessageThreads(long cafeId, final long postId, final String userHash,
			final long commentCursor, final boolean isMore) {
		// The page size starts at 20. It changes only when a positive cursor is given and isMore
		// is false.
		int requestCommentCount = 20;

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// A zero or negative cursor sends only fetchSize=20 and replyCount=20. Cursor 50 with
		// isMore true adds cursor=50 and the POSITIVE direction. With isMore false it adds
		// includeCursor=1 and the NEGATIVE direction, and raises fetchSize to Integer.MAX_VALUE so
		// that every earlier comment comes back in one response.
		if (0L < commentCursor) {
			list.add(new BasicNameValuePair("cursor", Long.toString(commentCursor)));
			if (isMore) {
				list.add(new BasicNameValuePair("directionType", DirectionType.POSITIVE.getValue()));
			} else {
				list.add(new BasicNameValuePair("includeCursor", Integer.toString(1)));
				list.add(new BasicNameValuePair("directionType", DirectionType.NEGATIVE.getValue()));
				requestCommentCount = Integer.MAX_VALUE;
			}
		}

		list.add(new BasicNameValuePair("fetchSize", Integer.toString(requestCommentCount)));
		list.add(new BasicNameValuePair("replyCount", Integer.toString(20)));
		// The query is built before the anonymous class so that the class captures one final
		// string. The pairs keep the order in which they were added.
		final String query = QueryUtils.makeQueryString(list);
		GetApi<CommentListModel> postApi = new GetApi<CommentListModel>(
				new ItemJacksonParser<CommentListModel>(new CommentListModel()));

		GetRequestParam param = new GetRequestParam() {
			public String getQueryString() {
				return query;
			}
		};

		postApi.setPath("/artist/" + Long.toString(postId) + "/comments/" + userHash);

		CommentListModel result = postApi.execute(param);

		// every earlier comment was fetched backwards from the cursor, so there is no previous page
		if (0L < commentCursor) {
			if (!isMore) {
				result.setPreviousCursor(-1L);
			}
		}

		return result;
	}

	@Override
	public boolean reportContents(long cafeId, long postId) {
		JsonApi jsonPostApi = new JsonApi();
		JSONObject json = new JSONObject();
		try {
			jsonPostApi.setHeaderMap(addCafeIdHeader(cafeId));
			json.put("cafeId", String.valueOf(cafeId));
			json.put("postId", String.valueOf(postId));
			String jsonString = jsonPostApi.getPostJsonString("/declaration", json);
			return JSONUtils.getBooleanResultJSONObject(jsonString);
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}

	@Override
	public void useEtag(HashMap<String, String> etagMap) {
		this.etagMap = etagMap;
	}

}
