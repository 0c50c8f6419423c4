/*
 * Adapts the shared cafe post list screen to this app. It builds the title bar from the parameters
 * string and rewrites the intents that the base class creates. Intents for posts, comment text and
 * more-comments are pointed at CafeActivity. Every outgoing intent gets this screen's parameters
 * copied in by setParameters, with the board id and name replaced by the post's board where a post
 * is known. A board tap may instead resolve by an action chosen from the mode.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import android.content.ComponentName;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.login.LoginService;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.cafe.android.activity.cafe.CafePostListActivity;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;

public class CafeListActivity extends CafePostListActivity {

	@Override
	protected View getTitleView() {
    	// Inflated without a parent; used only when parameters exist.
    	ViewGroup titleLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.cafe_titlebar, null);
        View title = titleLayout; 
    	String params = Utility.getParameters(getIntent(), false);
    	if (params != null) {
    		// The second token decides: if it names no drawable it is shown as bold text,
    		// otherwise as an image, e.g. "-1:title_fancafe:cafelist" shows the title_fancafe
    		// drawable when that resource exists.
    		boolean hasTextTitle = CafeUtil.isTextTitle(this, params);
    		String titleResource = CafeUtil.getTitle(params);
			if (!hasTextTitle) {
				ImageView titleImage = (ImageView) titleLayout.findViewById(R.id.image_title);
				titleImage.setImageResource(
					ImageUtil.getDrawableResourceId(this, titleResource));
				titleImage.setVisibility(View.VISIBLE);
			} else {
				TextView titleText = (TextView) titleLayout.findViewById(R.id.text_title);
				titleText.setText(Html.fromHtml("<b>" + titleResource + "</b>"));
				titleText.setVisibility(View.VISIBLE);
			}
    	} else {
    		// Without parameters the base class supplies its own title view.
    		title = super.getTitleView();
    	}
    	
    	return title;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs after the base class has seen the result; only request code 1010 goes to the login
		// service.
		if (requestCode == 1010) {
			LoginService.getInstance().loginActivityResult(1, resultCode, data, this);
		}
	}
		
	@Override
	protected Intent createOnListItemClickIntent(ListView l, View v, int position, long id) {
		Intent intent =	super.createOnListItemClickIntent(l, v, position, id);
		// Overrides the target the base class chose while keeping its extras, so the post opens in
		// this app's CafeActivity.
		ComponentName componenetName = new ComponentName(getApplicationContext(), CafeActivity.class);
		intent.setComponent(componenetName);
		
		return setParameters(intent, null);
	}
	
	@Override
	protected Intent createOnClickCommentItemTextWrapLayout(View view, PostItemModel currentPost) {
		Intent intent =	super.createOnClickCommentItemTextWrapLayout(view, currentPost);
		ComponentName componenetName = new ComponentName(getApplicationContext(), CafeActivity.class);
		intent.setComponent(componenetName);
		
		return setParameters(intent, null);
	}

	@Override
	protected Intent createOnClickBoardIntent(View view) {
		Intent intent =	super.createOnClickBoardIntent(view);
		
		String parameters =	Utility.getParameters(getIntent(), false); 
		if (parameters != null) {
			// Clearing the component makes the intent resolve by the action chosen from the mode
			// field. A mode with no action keeps the component.
			String action = CafeUtil.getCafeListAction(parameters);
			if (action != null) {
				intent.setComponent(null);
				intent.setAction(action);
			}
		}
		
		// The view's tag is cast to PostItemModel, so it must hold one or be null; a post puts its
		// board into the first two tokens.
		return setParameters(intent, (PostItemModel) view.getTag());
	}
	
	@Override
	protected Intent createOnClickCommentIntent(View view, PostItemModel currentPost) {
		Intent intent = super.createOnClickCommentIntent(view, currentPost);
		// The component stays as the base class set it; only the parameters are added.
		return setParameters(intent, null);
	}

	@Override
	protected Intent createOnClickMoreCommentLayout(View view, PostItemModel currentPost) {
		Intent intent = super.createOnClickMoreCommentLayout(view, currentPost);

		ComponentName componenetName = new ComponentName(getApplicationContext(), CafeActivity.class);
		intent.setComponent(componenetName);

		return setParameters(intent, currentPost);
	}
	
	/**
	 * Copies this screen's parameters into the intent, e.g. "-1:All:cafelist:title-btn-disable"
	 * with a post on board 7 "News" becomes "7:News:cafelist:title-btn-disable". A null intent, or
	 * no parameters, returns the intent untouched.
	 */
	private Intent setParameters(Intent overrideIntent, PostItemModel item) {
		Intent intent = overrideIntent;
		if (intent != null) {
			String parameters =	Utility.getParameters(getIntent(), false); 
			if (parameters != null) {
				if (item != null) {
					// With fewer than two tokens the string is joined back unchanged.
					String[] groupToken = parameters.split(":");
					if (groupToken != null 
							&& groupToken.length >= 2) {
						groupToken[0] = String.valueOf(item.getBoard().getId());
						groupToken[1] = item.getBoard().getName();
					}
					parameters = StringUtility.join(groupToken, ":");
				}

				Utility.setParameters(intent, parameters);
					
				// A message-mode string also sets msgBoardMode on the intent.
				if (CafeUtil.CafeMode.CAFE_MODE_MESSAGE.equals(CafeUtil.getCafeMode(parameters))) {
					intent.putExtra("msgBoardMode", true);
				}
			}
		}
		
		return intent;
	}


	private final View.OnClickListener 	menuBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The array must have exactly four entries: target name, parameters for the target,
			// then the event area and item codes.
			String[] menuArray =	getResources().getStringArray(R.array.title_button);
			if (menuArray != null
					&& menuArray.length == 4) {
				
				String target = menuArray[0];
				Class<?> clazz = ArtistApplication.getInstance().getNavigatorClass(target);
				if (clazz != null) {
					Intent intent = new Intent(CafeListActivity.this, clazz);
					// The caller's action and raw parameters travel along as fromActivity and
					// fromParams.
					intent.putExtra("fromActivity",
							getIntent().getAction());
					intent.putExtra("fromParams",
							getIntent().getStringExtra("parameters"));
		
					String params = menuArray[1];
					// An empty entry adds no parameters extra.
					if (params != null
							&& params.length() > 0) {
						intent.putExtra("parameters", params);
					}

					String areaCode = menuArray[2];
					String itemCode = menuArray[3];
					if (areaCode != null && itemCode != null) {
						EventCollector.click(ArtistSession.getInstance(CafeListActivity.this),
								new ArtistEvent(areaCode, itemCode));
					}
					
					// Opened for a result with request code 100, animating only the incoming
					// screen.
					startActivityForResult(intent, 100);
					
					overridePendingTransition(R.anim.popupmenu_anim_in, 0);
				}
			}
		}
	};

}
