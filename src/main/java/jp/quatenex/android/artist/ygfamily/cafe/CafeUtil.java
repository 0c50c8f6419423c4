/*
 * Parses and builds the colon-separated parameters string that the cafe screens pass around. The
 * form is boardId:title:mode with an optional fourth title-btn-disable token, or a bare mode. From
 * that string the helpers derive the CafeMode, the postListType extra, the intent action, the
 * title token and whether the title is shown as text or as a drawable.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import android.content.Context;
import android.content.Intent;

import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;
import jp.quatenex.cafe.android.enums.CafePostListType;

public class CafeUtil {
	private static final String TAG = "CafeUtil";
	
	public static enum CafeMode {
		CAFE_MODE_MESSAGE("message"),
		CAFE_MODE_STAFF("staff"),
		CAFE_MODE_CAFELIST("cafelist"),
		CAFE_MODE_BOARDLIST ("boardlist");
		
		String mode;
		CafeMode(String mode) {this.mode = mode;}
		public String getMode() {return mode;}
		/**
		 * Matches the lowercase mode text exactly; null or unknown text gives null.
		 */
		public static CafeMode fromType(String type) {
			
			if(type != null) {
				for (CafeMode t : values()) {
					if( t.getMode().equals(type))
						return t;
				}
			}
			return null;
		}
	}
	
	public static CafeMode getCafeMode(String parameters) {
		CafeMode mode = null;
		
		if (parameters != null) {
			// parameters : boardId:title:mode[:title-btn-disable], or the mode alone
			if (parameters.contains(":")) {
				String[] paramsArray = parameters.split(":");
				if (paramsArray.length >= 3) {
					String m = paramsArray[2];
					mode = CafeMode.fromType(m);
				}
			} else {
				mode = CafeMode.fromType(parameters);
			}
		}
		
		return mode;
	}

	public static Intent setCafeMode(Intent intent, String parameters) {
		// Returns null when either argument is null; an unknown mode returns the intent without a
		// postListType extra.
		if (intent != null && parameters != null) {
			CafeMode mode = getCafeMode(parameters);

			if (mode != null) switch (mode) {
			case CAFE_MODE_MESSAGE: {
				intent.putExtra("postListType", CafePostListType.MESSAGE.getType());
				break;
			}

			case CAFE_MODE_STAFF: {
				intent.putExtra("postListType", CafePostListType.STAFF.getType());
				break;
			}

			case CAFE_MODE_CAFELIST:
			// Both list modes map to the same CAFE post-list type.
			case CAFE_MODE_BOARDLIST: {
				intent.putExtra("postListType", CafePostListType.CAFE.getType());
				break;
			}

			}
		} else {
			intent = null;
		}

		return intent;
	}

	public static String getCafeListAction(String parameters) {
		String action = null;
		try {
			if (parameters != null) {
				CafeMode mode = getCafeMode(parameters);

				// BOARDLIST has no case and yields null; an unrecognised mode ends in the catch
				// block, so null comes back there too.
				switch (mode) {
				case CAFE_MODE_MESSAGE: {
					action = "jp.quatenex.android.artist.ygfamily.cafe.message";
					break;
				}
	
				case CAFE_MODE_STAFF: {
					action = "jp.quatenex.android.artist.ygfamily.cafe.staff";
					break;
				}
	
				case CAFE_MODE_CAFELIST: {
					action = "jp.quatenex.android.artist.ygfamily.cafe.cafelist";
					break;
				}
				}
			}			
		} catch (Exception e) {
			ExceptionHandler.printException(TAG, e);
		}

		return action;
	}

	public static boolean isTextTitle(Context context, String parameters) {
		if (parameters != null 
					&& parameters.contains(":")) {
			String[] paramsArray = parameters.split(":");
			if (paramsArray.length >= 2) {
				int drawableResource =
					ImageUtil.getDrawableResourceId(context, paramsArray[1]);
				// A zero resource id means no drawable has that name, so the token is shown as
				// text.
				return drawableResource == 0;
			}
		}
	
		return false;
	}

	public static boolean hasTextTitle(Context context, String parameters) {
		boolean hasText = false;
		if (parameters != null && context != null) {
			if (parameters.contains(":")) {
				String[] paramsArray = parameters.split(":");
				// True when there is a fourth token other than title-btn-disable, or when the
				// title token names no drawable. A string without a colon gives false.
				hasText = (paramsArray.length == 4
							&& !"title-btn-disable".equalsIgnoreCase(paramsArray[3]))
						|| (paramsArray.length >= 2
							&& ImageUtil.getDrawableResourceId(context, paramsArray[1]) == 0);
			} 
		}
	
		return hasText;
	}

	public static String getTitle(String parameters) {
		if (parameters != null 
				&& parameters.contains(":")) {
			String[] paramsArray = parameters.split(":");
			if (paramsArray.length >= 2) {
				return paramsArray[1];
			}
		}
	
		return null;
	}

	/**
	 * e.g. board 5 "Free", with both flags set, gives "5:Free:cafelist:title-btn-disable"; without
	 * titleDisable the result ends in "cafelist:". With currentTitleMode false the title comes
	 * from params, defaulting to title_fancafe. A colon in a board name shifts every later token.
	 */
	public static String getCafeListParameters(SimpleBoard board, String params, boolean currentTitleMode, boolean titleDisable) {
		StringBuilder buff = new StringBuilder();

		buff.append(board.getId()).append(":");

		String title = null;
		if (currentTitleMode) {
			title = board.getName();
		} else {
			title = StringUtility.nullSafety(
					CafeUtil.getTitle(params), "title_fancafe");
		}
		
		buff.append(title).append(":");
		buff	.append(CafeMode.CAFE_MODE_CAFELIST.getMode())
				.append(":");
		if (titleDisable) buff.append("title-btn-disable");

		return buff.toString();
	}
	
}
