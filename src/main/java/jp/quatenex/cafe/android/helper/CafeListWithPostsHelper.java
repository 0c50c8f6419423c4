/*
 * Keeps a cached list of cafes, each holding a list of posts, in step with a post that was deleted
 * or edited elsewhere. Both methods find the post by id, edit the cached lists in place and set
 * the source-modified flag. They return whether a match was found.
 */
package jp.quatenex.cafe.android.helper;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.model.CafeListWithPostsModel;
import jp.quatenex.cafe.android.api.model.CafeWithPostsModel;
import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;

public class CafeListWithPostsHelper {

	public static boolean applyRemovedContent(PostItemModel originalModel, CafeListWithPostsModel cafelistWithPostsModel) {
		if (cafelistWithPostsModel.isEmpty()) return false;

		// Both indexes stay -1 until a match; the outer loop condition stops scanning further
		// cafes once one is found.
		int index_i = -1;
		int index_j = -1;
		for (int i = 0; i < cafelistWithPostsModel.getItems().size() && index_i < 0; ++i) {
			CafeWithPostsModel m = cafelistWithPostsModel.getItems().get(i);
			PostListModel postListModel = m.getPostList();
			for (int j = 0; j < postListModel.getItems().size(); ++j) {
				PostItemModel post = postListModel.getItems().get(j);
				if (originalModel.getId() == post.getId()) {
					index_i = i;
					index_j = j;
					break;
				}
			}
		}

		// Only the first occurrence is removed if the same post id appears more than once.
		if (index_i >= 0 && index_j >= 0) {
			cafelistWithPostsModel.setSourceModified(true);
			PostListModel targetPostList = cafelistWithPostsModel.getItems().get(index_i).getPostList();
			targetPostList.getItems().remove(index_j);
			// A cafe left with no posts is dropped as well; for example, removing the only post of
			// cafe 2 removes cafe 2 itself.
			if (targetPostList.getItems().isEmpty()) {
				cafelistWithPostsModel.getItems().remove(index_i);
			}
			return true;
		}

		return false;
	}
	
	public static boolean applyUpdatedContent(PostItemModel originalModel, CafeListWithPostsModel cafelistWithPostsModel) {
		// Returns on the first matching post, so a post listed twice is replaced only at its first
		// position.
		if (cafelistWithPostsModel.isEmpty() || originalModel == null) return false;

		for (int i = 0; i < cafelistWithPostsModel.getItems().size(); ++i) {
			CafeWithPostsModel m = cafelistWithPostsModel.getItems().get(i);
			PostListModel postListModel = m.getPostList();
			for (int j = 0; j < postListModel.getItems().size(); ++j) {
				PostItemModel post = postListModel.getItems().get(j);
				
				// carry the cafe over from the listed post to the updated one
				if (originalModel.getId() == post.getId()) {
					originalModel.getBoard().setCafe(post.getBoard().getCafe());
					cafelistWithPostsModel.setSourceModified(true);
										
					//collect newest 2 comments
					List<CommentItemModel> latestComment = new ArrayList<CommentItemModel>();
					if (originalModel.getComments().size() == 1) {
						latestComment.add(originalModel.getComments().get(0));
					}
					else if (originalModel.getComments().size() > 1){
						int commentEnd = originalModel.getComments().size() - 1; 
						latestComment.add(originalModel.getComments().get(commentEnd - 1));
						latestComment.add(originalModel.getComments().get(commentEnd));
					}
					//collect newest 2 replies
					for (CommentItemModel commentItemModel : latestComment) {
						if (commentItemModel.getReplies().size() > 1) {
							int stopIndex = commentItemModel.getReplies().size() - 2;
							// Keeps only the last two replies: with five replies stopIndex is 3,
							// so index 0 is removed three times; with two or fewer, nothing is
							// removed. This trims the updated model's comment objects in place.
							for (int k = 0; k < stopIndex; k++) {
								commentItemModel.getReplies().remove(0);
							}
						}
					}
					originalModel.setComments(latestComment);
					// The trimmed, updated model replaces the cached post at the same position.
					cafelistWithPostsModel.getItems().get(i).getPostList().getItems().set(j, originalModel);
					return true;
				}
			}
		}
		
		return false;
	}
}
