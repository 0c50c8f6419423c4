/*
 * Posts response whose getResult is narrowed, by covariant override, to a CommentResult that holds
 * comment items.
 */
package jp.quatenex.android.artist.ygfamily.model.comment;

import jp.quatenex.android.artist.ygfamily.model.Posts;

public class CommentPosts extends Posts {
    
    private CommentResult result;

    @Override
    public CommentResult getResult() {
        return result;
    }
}
