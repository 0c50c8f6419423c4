/*
 * Builds the server's REST URLs by formatting request values into fixed paths under the domain
 * entry of ArtistApplication's API configuration. Each method reads the domain afresh and formats
 * with Locale.ENGLISH, so numbers always use ASCII digits. Values are inserted exactly as given,
 * so callers must supply them already fit for a URL.
 */
package jp.quatenex.android.artist.ygfamily.common;

import java.util.Locale;

public class ServerApiUtil {
	public static String getPostsUrl(String boardId, String cursor, int fetchSize) {
		String targetUrl = null;
		
		String domain = ArtistApplication.getInstance().getAPI("domain");
		
		// With domain D, boardId b1, cursor c9 and fetchSize 20 this gives
		// D/b1/posts?cursor=c9&fetchSize=20; a null cursor is written as the text null.
		String format = "%1$s/%2$s/posts?cursor=%3$s&fetchSize=%4$d";
		
		targetUrl = String.format(Locale.ENGLISH, format, domain, boardId, cursor, fetchSize);

		return targetUrl;
	}
	
	/**
	 * Appends to the basic list URL, giving e.g.
	 * D/b1/posts?cursor=c9&fetchSize=20&likeCount=3&commentCount=5, so the earlier query
	 * parameters keep their order.
	 */
	public static String getPostsUrl(String boardId, String cursor, int fetchSize, int likeCount, int commentCount) {
		String targetUrl =  getPostsUrl(boardId, cursor, fetchSize);
		
		String format = "%1$s&likeCount=%2$d&commentCount=%3$d";
		return String.format(Locale.ENGLISH, format, targetUrl, likeCount, commentCount);
	}

	public static String getPostUrl(String postId, int likeCount, int commentCount) {

		String targetUrl = null;

		String domain = ArtistApplication.getInstance().getAPI("domain");

		// postId p7 with counts 3 and 5 gives D/post/p7?likeCount=3&commentCount=5.
		String format = "%1$s/post/%2$s?likeCount=%3$d&commentCount=%4$d";

		targetUrl = String.format(Locale.ENGLISH, format, domain, postId, likeCount, commentCount);

		return targetUrl;
	}
	
	public static String getVideoUrl(String vid) {

		String targetUrl = null;

		String domain = ArtistApplication.getInstance().getAPI("domain");

		String format = "%1$s/media/video/%2$s";

		targetUrl = String.format(Locale.ENGLISH, format, domain, vid);

		return targetUrl;
	}

	public static String getPostUrlPOST() {
		String targetUrl = null;

		String domain = ArtistApplication.getInstance().getAPI("domain");

		String format = "%1$s/post";

		targetUrl = String.format(Locale.ENGLISH, format, domain);

		return targetUrl;
	}

	/**
	 * Produces the same D/post/<id> URL as getPostUrlDELETE.
	 */
	public static String getPostUrlPUT(String id) {
		String targetUrl = null;

		String domain = ArtistApplication.getInstance().getAPI("domain");

		String format = "%1$s/post/%2$s";

		targetUrl = String.format(Locale.ENGLISH, format, domain, id);

		return targetUrl;
	}

	public static String getPostUrlDELETE(String id) {
		String targetUrl = null;

		String domain = ArtistApplication.getInstance().getAPI("domain");

		String format = "%1$s/post/%2$s";

		targetUrl = String.format(Locale.ENGLISH, format, domain, id);

		return targetUrl;
	}

	/**
	 * Produces the same D/<postId>/like URL as getLikeUrlDELETE, with the post id directly under
	 * the domain.
	 */
	public static String getLikeUrlPOST(String postId) {
		String targetUrl = null;

		String domain = ArtistApplication.getInstance().getAPI("domain");

		String format = "%1$s/%2$s/like";

		targetUrl = String.format(Locale.ENGLISH, format, domain, postId);

		return targetUrl;
	}

	public static String getLikeUrlDELETE(String postId) {
		String targetUrl = null;

		String domain = ArtistApplication.getInstance().getAPI("domain");

		String format = "%1$s/%2$s/like";

		targetUrl = String.format(Locale.ENGLISH, format, domain, postId);

		return targetUrl;
	}
	

	/**
	 * Unlike the board list, this path has no board id:
	 * D/artist/posts/newest?cursor=<cursor>&fetchSize=<n>.
	 */
	public static String getNewestUrlPOST(String cursor, int fetchSize) {
		String targetUrl = null;

		String domain = ArtistApplication.getInstance().getAPI("domain");

		String format = "%1$s/artist/posts/newest?cursor=%2$s&fetchSize=%3$d";

		targetUrl = String.format(Locale.ENGLISH, format, domain, cursor, fetchSize);

		return targetUrl;
	}
}
