/*
 * Declares an empty public class with no fields or methods.
 */
package jp.quatenex.android.artist.ygfamily.comment;

@SuppressWarnings("rawtypes")
public class CommentItemClickListener {
}
