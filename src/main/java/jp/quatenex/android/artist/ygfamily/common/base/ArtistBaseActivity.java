/*
 * Base activity that wraps each screen's layout in a shared title bar and adds common behaviour on
 * top. Tapping the title bar scrolls the view tagged "scrolltotop" to the top, and the right image
 * button opens a navigator target read from R.array.title_button. The activity also provides an
 * options menu, a reusable progress wheel, and delayed finishing. Subclasses call
 * setContentViewWithTitle; getTitleBar and initTitleBar work on the title bar it creates, so
 * initTitleBar has to come after it. The "scrolltotop" tag is also how popup menu results and
 * onNewIntent reach the list: they call showRefreshList on it when it is a CommonListView. Request
 * codes 100 and 200 count as popup menu returns; every other code is passed to LoginService.
 */
package jp.quatenex.android.artist.ygfamily.common.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.login.LoginService;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.settings.SettingsActivity;
import jp.quatenex.android.artist.ygfamily.ui.WheelProgress;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;
import jp.quatenex.android.artist.ygfamily.ui.widget.DropdownMenuLayout;
import jp.quatenex.android.artist.ygfamily.ui.widget.TitleBarLayout;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.commons.nstat.EventCollector;

public class ArtistBaseActivity extends Activity implements MenuItem.OnMenuItemClickListener {
	public static final String TAG = "ArtistBaseActivity";
	
	/**
	 * Created by setContentViewWithTitle and null before that; its images are released in
	 * onDestroy.
	 */
	private TitleBarLayout titleBarLayout;
	private ImageView titleGradationShadow;
	/**
	 * Created on the first showProgressState call, then reused by later show and hide calls;
	 * cleared in onDestroy.
	 */
	private WheelProgress progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (titleBarLayout != null) ImageProviderEx.getInstance().explicitRecycleAll(titleBarLayout);
	    progressDialog = null;
	}
	
	@Override
	public void onBackPressed() {
	    // When this activity is the navigator's "popupmenu" class (simple names compared ignoring
	    // case), back finishes it with RESULT_OK and logs no event. Every other activity gets
	    // normal back handling plus a "bas"/"backbtn" click event.
	    String activityClassName = this.getClass().getSimpleName();
        if (activityClassName != null) {
            String popupMenuActivityClassName = ArtistApplication.getInstance().getNavigatorClass("popupmenu").getSimpleName();
            if (   popupMenuActivityClassName != null
                && activityClassName.equalsIgnoreCase(popupMenuActivityClassName)) {
                // RESULT_OK reaches the opener's onActivityResult under request 100 or 200, where
                // it triggers a list refresh.
                setResult(RESULT_OK);
                finish();
                return;                
            }
        }
	    
	    super.onBackPressed();
	    EventCollector.click(ArtistSession.getInstance(this),
                             new ArtistEvent("bas", "backbtn"));
	}
	
	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    ExceptionHandler.printLog(TAG, "onActivityResult() - requestCode: " + requestCode);

		// 100 is the code the right image button uses to open the popup menu, and 200 is treated
		// the same way. Every other code, including 1 from the login menu item, goes to
		// LoginService.
		switch (requestCode) {
		    case 100:
		    case 200:
	            ExceptionHandler.printLog(TAG, "onActivityResult() - got popup menu result, code: " + resultCode);
	            // Only a result other than RESULT_CANCELED refreshes the list; the RESULT_OK set
	            // in onBackPressed qualifies.
	            if (resultCode != RESULT_CANCELED) {
	                // from popup menu
	                View foundView = this.getWindow().getDecorView().findViewWithTag("scrolltotop");
	                if (foundView != null) {
	                    if (foundView instanceof CommonListView) {
	                        ((CommonListView)foundView).showRefreshList();
	                    }
	                }    
	            }
		    	break;
		    default:
		        LoginService.getInstance().loginActivityResult(requestCode, resultCode, data, this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        ExceptionHandler.printLog(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        
        // Runs when an existing instance is brought back with a new intent, for example by the
        // home menu item's CLEAR_TOP | SINGLE_TOP intent; the tagged list is refreshed in that
        // case.
        View foundView = this.getWindow().getDecorView().findViewWithTag("scrolltotop");
        if (foundView != null) {
            if (foundView instanceof CommonListView) {
                ((CommonListView)foundView).showRefreshList();
            }
        }        
    }	
	
    public interface OnTryLoginSuccessListner {
        public void onTryLoginSuccess();
        public void onEndOfTryLogin();
    }
	
	/**
	 * Inflates the layout and adds it to main_form inside a new TitleBarLayout, scales the
	 * background to the screen size, and wires the title tap. When the intent's "from" extra is
	 * "newinfo", the layout is set by resource id and the title bar is not shown.
	 */
	public void setContentViewWithTitle(int layoutResID) {
		final View view = LayoutInflater.from(this).inflate(layoutResID, null);
		titleBarLayout = new TitleBarLayout(this);
		
		// 이미지리소스를 업로드할 때 배경이미지를 화면 사이즈에 맞게 스케일링한다.
		final ImageView mainBgImageView = (ImageView) titleBarLayout.findViewById(R.id.main_background);
		ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP,
				mainBgImageView, 
				ArtistApplication.getInstance().getWidth(), 
				ArtistApplication.getInstance().getHeight(true));
		
		titleGradationShadow = (ImageView) titleBarLayout.findViewById(R.id.title_gradation_shadow);
		FrameLayout frameLayout = (FrameLayout) titleBarLayout.findViewById(R.id.main_form);
		// Index 0 draws the content beneath any children main_form already has.
		frameLayout.addView(view, 0);
		ViewGroup viewGroup = (ViewGroup) titleBarLayout.findViewById(R.id.titlebar);
		viewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is looked up inside the content view only. CommonListView is tested
				// before ListView, so it gets showTopRow rather than setSelection(0) if it is also
				// a ListView.
				View scrollView = view.findViewWithTag("scrolltotop");
				if( scrollView != null ) {
					if(scrollView instanceof ScrollView) {
						((ScrollView)scrollView).scrollTo(0, 0);
					} else if(scrollView instanceof CommonListView) {
						((CommonListView)scrollView).showTopRow();
					} else if(scrollView instanceof ListView) {
						((ListView)scrollView).setSelection(0);
					}
				}
			}
		});
		
		if ( isFromNewInfo() ) {
		   super.setContentView(layoutResID);
		} else {
            super.setContentView(titleBarLayout);
		}
	}
	
    /**
     * Same wrapping as the resource-id version, but for a view that already exists.
     */
    public void setContentViewWithTitle(final View view) {
        titleBarLayout = new TitleBarLayout(this);
        
        // 이미지리소스를 업로드할 때 배경이미지를 화면 사이즈에 맞게 스케일링한다.
        final ImageView mainBgImageView = (ImageView) titleBarLayout.findViewById(R.id.main_background);
        ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP,
                mainBgImageView, 
                ArtistApplication.getInstance().getWidth(), 
                ArtistApplication.getInstance().getHeight(true));
        
        titleGradationShadow = (ImageView) titleBarLayout.findViewById(R.id.title_gradation_shadow);
        FrameLayout frameLayout = (FrameLayout) titleBarLayout.findViewById(R.id.main_form);
        frameLayout.addView(view, 0);
        ViewGroup viewGroup = (ViewGroup) titleBarLayout.findViewById(R.id.titlebar);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View scrollView = view.findViewWithTag("scrolltotop");
                if( scrollView != null ) {
                    if(scrollView instanceof ScrollView) {
                        ((ScrollView)scrollView).scrollTo(0, 0);
                    } else if(scrollView instanceof CommonListView) {
                        ((CommonListView)scrollView).showTopRow();
                    } else if(scrollView instanceof ListView) {
                        ((ListView)scrollView).setSelection(0);
                    }
                }
            }
        });
        
        if ( isFromNewInfo() ) {
           // A view can have only one parent, so it is detached from main_form before it becomes
           // the content directly; otherwise setContentView would throw.
           frameLayout.removeView(view);
           super.setContentView(view);
        } else {
            super.setContentView(titleBarLayout);
        }
    }
    
    public TitleBarLayout getTitleBar() {
        return titleBarLayout;
    }
    public ImageView getTitleGradationShadow() {
        return titleGradationShadow;
    }
    /**
     * @Param int titleImgResId
     * 타이틀 이미지를 적용해준다.
     * */
    public void initTitleBar(int titleImgResId) {
        TitleBarLayout blayout = getTitleBar();
        blayout.getCenterImage().setBackgroundResource(titleImgResId);
        blayout.getRightButton().setVisibility(View.INVISIBLE);
    }
    /**
     * @Param (int)titleImgResId
     * @Param (String)rightBtnText 
     * 타이틀 이미지를 적용해준다.
     * */
    public void initTitleBar(int titleImgResId, String rightBtnText) {
        // The base overload hides the right button first; it is shown again here with the given
        // text.
        initTitleBar(titleImgResId);
        TitleBarLayout blayout = getTitleBar();
        if (blayout != null) {
            Button but = blayout.getRightButton();
            if (but != null) {
                but.setText(rightBtnText);
                but.setVisibility(View.VISIBLE);
            }                
        }
    }
    /**
     * @Param (int)titleImgResId
     * @Param (int)titleButtonSelector
     * 타이틀 이미지를 적용해준다.
     * */
    public void initTitleBar(int titleImgResId, int titleButtonSelector) {
        // Leaves the text button hidden and turns on the right image button, which opens a target
        // defined by R.array.title_button.
        initTitleBar(titleImgResId);
        final TitleBarLayout blayout = getTitleBar();
        if (blayout != null) {
            ImageView imgv = blayout.getRightImgBtnImage();
            if (imgv != null) {
                imgv.setImageResource(titleButtonSelector);
            }        
            blayout.getRightImgBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The array must have exactly 4 entries: [0] is the navigator key, [1] is a
                    // "parameters" extra (skipped when empty), and [2] and [3] are logged as a
                    // click event. Any other length makes the tap do nothing.
                    String[] arrayList = getResources().getStringArray(R.array.title_button);
                    if (arrayList != null && arrayList.length == 4) {
                        String target = arrayList[0];                    
                        Class<?> clazz = ArtistApplication.getInstance().getNavigatorClass(target);
                        if (clazz != null) {
                            Intent intent = new Intent(ArtistBaseActivity.this, clazz);
                            // Passes on the caller's simple class name and its own "parameters"
                            // extra, as "fromActivity" and "fromParams".
                            intent.putExtra("fromActivity", ArtistBaseActivity.this.getClass().getSimpleName());
                            intent.putExtra("fromParams", ArtistBaseActivity.this.getIntent().getStringExtra("parameters"));
                            String params = arrayList[1];
                            if ( params != null && params.length()>0) intent.putExtra("parameters", params);
                            
                            String nstat1 = arrayList[2]; 
                            String nstat2 = arrayList[3];
                            if (nstat1 != null && nstat2 != null) {
                                EventCollector.click(ArtistSession.getInstance(ArtistBaseActivity.this), 
                                                     new ArtistEvent(nstat1, nstat2));
                            }
                            
                            // Request code 100 lets onActivityResult refresh the tagged list when
                            // the popup returns a result other than cancel.
                            startActivityForResult(intent, 100);
                            // Must follow startActivityForResult to animate that launch; 0 means
                            // no exit animation for this activity.
                            overridePendingTransition(R.anim.popupmenu_anim_in, 0);
                        }
                    }
                }
            });
            blayout.enableRightImageButton();            
        }        
    }
    
    /**
     * titlebar의 visibility를 수정할때 사용
     * @param visibility
     */
    public void setTitleBarVisibility(int visibility) {
        // Looks up R.id.titlebar in the current content and casts it to RelativeLayout.
        RelativeLayout layer = (RelativeLayout) this.findViewById(R.id.titlebar);
        layer.setVisibility(visibility);
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids: 0 is home and 1 is refresh. Ids 2 and 3 are managed in onPrepareOptionsMenu.
        MenuItem home = menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.menu_home));
        home.setIcon(R.drawable.icon_home);
        home.setOnMenuItemClickListener(this);
        
        MenuItem refresh = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.menu_refresh));
        refresh.setIcon(R.drawable.icon_refresh);
        refresh.setOnMenuItemClickListener(this);
        
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Runs before each display of the menu. Removing ids 2 and 3 first keeps repeated calls
    	// from stacking duplicates; only id 3 (settings) is added back.
    	menu.removeItem(2);
    	menu.removeItem(3);

    	MenuItem logout = menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.menu_settings));
    	logout.setIcon(R.drawable.icon_setting);
        logout.setOnMenuItemClickListener(this);
                
        return true;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for ids 0 to 3 and false for any other id. Id 1 does nothing here;
        // EndBaseActivity overrides it.
        boolean bReturn = true;
        switch(item.getItemId()) {
            case 0:
                Intent intent = new Intent(getApplicationContext(), ArtistApplication.getInstance().getNavigatorClass("main"));
                // CLEAR_TOP | SINGLE_TOP reuses an existing main instance and closes the
                // activities above it, delivering onNewIntent there.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case 2:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // Request code 1 falls to the default branch of onActivityResult, so LoginService
                // gets the login result.
                startActivityForResult(loginIntent, 1);
                break;
            case 1:
                break;
            case 3:
                Intent prefsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(prefsIntent);
                break;
            default:
                bReturn = false;
                break;
        }
        return bReturn;
    }

    /**
     * True while the activity is not finishing; the dialog methods check it so no dialog is shown
     * or dismissed on a closing window.
     */
    public boolean isProgressAvailable() {
        boolean result = false;
        if (isFinishing() == false) {
            result = true;
        }
        return result;
    }
    
    public void showProgressState() {
        if (isProgressAvailable()) {
    		if (progressDialog == null) {
    			progressDialog = WheelProgress.show(this);
    		}
    		else if (!progressDialog.isShowing()) {
    			progressDialog.show();
    		}
    	}
    }
    
    /**
     * The cancel listener is used only when the dialog is first created. If the dialog already
     * exists, the listener it was created with stays in effect.
     */
    public void showProgressState(DialogInterface.OnCancelListener onCanceledlistner) {
        if (isProgressAvailable()) {
			if (progressDialog == null) {
				progressDialog =  WheelProgress.show(this, null, true, onCanceledlistner);
			}
			else if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
    	}
    }
    
    public void hideProgressState() {
        if (isProgressAvailable()) {
        	if (progressDialog != null && progressDialog.isShowing()) {
        		progressDialog.dismiss();
        	}
        }
    }
    
    /**
     * Posts the finish on the decor view, so it runs on the UI thread after the given delay in
     * milliseconds.
     */
    public void postGoBack(long millis) {
    	this.getWindow().getDecorView().postDelayed(new Runnable() {
    		@Override
			public void run() {
    			ArtistBaseActivity.this.finish();
    		}
    	}, millis);
    }
    
    
    private boolean isFromNewInfo() {
        // True only when the intent's "from" extra equals "newinfo"; a missing extra counts as not
        // newinfo.
        String from = StringUtility.nullSafety(getIntent().getStringExtra("from"), "");
       if ( "newinfo".equals(from) ) {
           return true;
       } else {
           return false;
       }
    }
    
    
    /**
     * Shows the dropdown only when dropdownMenuLayout and dropdownMenuTitle both exist, and pushes
     * main_form's content down by the title's height. Example: top padding 10 and title height 48
     * give a new top padding of 58.
     */
    public DropdownMenuLayout showDropdownMenu() {
    	DropdownMenuLayout layout =
    		(DropdownMenuLayout)findViewById(R.id.dropdownMenuLayout);
    	if (layout != null) {
    		RelativeLayout title =
    			(RelativeLayout)findViewById(R.id.dropdownMenuTitle);
    		if (title != null) {
    			FrameLayout mainForm =
    				(FrameLayout)findViewById(R.id.main_form);
    			if (mainForm != null) {
    				int left = mainForm.getPaddingLeft();
    				int top = mainForm.getPaddingTop() + title.getLayoutParams().height;
    				int right = mainForm.getPaddingRight();
    				int bottom = mainForm.getPaddingBottom();
    				mainForm.setPadding(left, top, right, bottom);
    			}
    			layout.setVisibility(View.VISIBLE);
    		}
    	}
    	// Returned whether or not it was shown; it is null when the layout has no
    	// dropdownMenuLayout.
    	return layout;
    }
}
