/*
 * Guards actions that need cafe membership. When a cafe requires approval and the user has not
 * joined, it shows a yes/no dialog whose positive button starts a join task behind a progress
 * indicator. The returned boolean tells the caller whether the alert was shown in place of its own
 * action.
 */
package jp.quatenex.cafe.android.helper;

import android.app.Activity;
import android.content.DialogInterface;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.command.CafeJoinTask;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.app.CafeDialog;
import jp.quatenex.cafe.android.enums.CafeType;

public class CafeJoinHelper {

	/**
	 * A null post, or a post with no board or cafe, counts as not requiring a join.
	 */
	public static boolean checkJoinRequired(Activity activity, PostItemModel itemModel) {
		if (itemModel == null || itemModel.getBoard() == null || itemModel.getBoard().getCafe() == null) {
			return false;
		}
		return checkJoinRequired(activity, itemModel.getBoard().getCafe());
	}

	public static boolean checkJoinRequired(Activity activity, CafeItemModel cafeModel) {
		// Only approval-type cafes are checked; other types return false even when the user has
		// not joined.
		if (cafeModel.getType() == CafeType.APPROVAL && cafeModel.isJoined() == false) {
			showJoinRequiredAlert(activity, cafeModel);
			return true;
		}
		return false;
	}

	public static void showJoinRequiredAlert(final Activity activity, final CafeItemModel cafeModel) {

		CafeDialog.Builder builder = new CafeDialog.Builder(activity);
		builder.setMessage(R.string.c1_alert_dialog_join_required);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startCafeJoinActivity(activity, cafeModel);
			}

		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	/**
	 * Joins the cafe in place; CafeJoinTask marks the model as joined, so the action can be retried.
	 */
	public static void startCafeJoinActivity(Activity activity, CafeItemModel cafeModel) {
		new ProgressAsyncTask(activity, new CafeJoinTask(activity, cafeModel)).execute();
	}

}
