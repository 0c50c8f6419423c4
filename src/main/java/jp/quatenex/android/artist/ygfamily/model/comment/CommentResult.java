/*
 * Result whose items are narrowed, through a covariant override of getItems, to a list of
 * Comments; with no setter here the list stays null unless it is filled in some other way.
 */
package jp.quatenex.android.artist.ygfamily.model.comment;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Comments;
import jp.quatenex.android.artist.ygfamily.model.Result;

/**
 * Result of POSTS data
 * 
 */
public class CommentResult extends Result {

    private List<Comments> items;

    @Override
    public List<Comments> getItems() {
        return items;
    }

}
