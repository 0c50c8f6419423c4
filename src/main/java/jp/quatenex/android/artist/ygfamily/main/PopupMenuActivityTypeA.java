/*
 * Shows a full-screen popup menu: a fixed three-by-three grid of icons in a TableLayout, with
 * "new" badges and navigation on tap. onStart builds the item list and works out column and icon
 * sizes. onResume rebuilds the rows from those items, registers a last-modified callback and
 * starts a badge check. Badge results reach updateTable from either NewestHandler or the callback;
 * it recomputes each item's isNew and swaps drawables on the existing ImageViews, which it finds
 * through their tags. A static reference finishes the previous menu instance whenever a new one is
 * launched fresh.
 */
package jp.quatenex.android.artist.ygfamily.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.cafe.CafeApplication;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.BoardStatusService;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.model.Boards;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;
import jp.quatenex.android.artist.ygfamily.music.MusicPlayer;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

public class PopupMenuActivityTypeA extends ArtistBaseActivity {

	private static final String TAG = "PopupMenuActivityTypeA";
	
	/**
	 * Holds the most recent instance; onCreate uses it to finish the previous menu with
	 * RESULT_CANCELED, so repeated launches do not stack menus.
	 */
	private static Activity prevInstance = null;

	private TableLayout mTableLayout;
	/**
	 * Set from the launching intent extras; isSameActivity compares them with a tapped item to
	 * detect that the item points back to the screen that opened the menu.
	 */
	private String mFromClass;
	private String mFromParams;

	private List<PopupMenuItem> mPopupMenuItemList;

	/**
	 * Column and icon sizes are computed in onStart and read later by getFrameLayout and
	 * setPadding, so views must not be built before onStart runs.
	 */
	private int mColumnWidth;
	private int mColumnHeight;
	private int mIconWidth;
	private int mIconHeight;
	/**
	 * Set only by browserTrigger when it paused playing music; onResume resumes playback and
	 * clears the flag.
	 */
	private boolean musicAutoStop = false;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExceptionHandler.printLog(TAG, "onCreate()");

		// A restored instance (non-null savedInstanceState) leaves prevInstance alone; only a
		// fresh launch closes the older menu.
		if (savedInstanceState == null && prevInstance != null) {
			prevInstance.setResult(Activity.RESULT_CANCELED);
			prevInstance.finish();
		}

		prevInstance = this;

		setContentView(R.layout.popupmenu_type_a);

		mTableLayout = (TableLayout) findViewById(R.id.popupmenu_table);
		mTableLayout.setHorizontalScrollBarEnabled(false);
		mTableLayout.setVerticalScrollBarEnabled(false);
		// Consuming ACTION_MOVE keeps drags on the table from doing anything, while returning
		// false for other actions lets taps reach the icons.
		mTableLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});

		final Intent intent = getIntent();
		mFromClass = intent.getStringExtra("fromActivity");
		mFromParams = intent.getStringExtra("fromParams");
	}

	@Override
	protected void onStart() {
		super.onStart();

		ExceptionHandler.printLog(TAG, "onStart()");

		// The list is rebuilt on every onStart, so each return to the activity starts from fresh
		// items whose badge state comes from setApi.
		mPopupMenuItemList = getPopupMenuItemList();

		final ArtistApplication artistApplication = ArtistApplication
				.getInstance();
		final float density = artistApplication.getDensity();
		final float delta = artistApplication.getDelta();
		// Element 1 of the popup_menu array is a width scaled by density and delta and rounded up,
		// e.g. 100 * 1.5 * 1.0 = 150 px.
		mColumnWidth = (int) Math.ceil(Float.parseFloat(getResources()
				.getStringArray(R.array.popup_menu)[1]) * density * delta);

		// Element 0 is the row count; the column height splits the screen height evenly and rounds
		// up, e.g. 800 / 3 = 266.67 -> 267 px.
		final int numRows = Integer.parseInt(getResources().getStringArray(
				R.array.popup_menu)[0]);
		mColumnHeight = (int) Math.ceil((float) artistApplication
				.getHeight(true) / numRows);

		// 아이콘 높이/넓이를 구한다.
		final PopupMenuItem popupMenuItem = (PopupMenuItem) mPopupMenuItemList
				.get(0);
		// Every icon is assumed to match the first item's normal image in size, and that drawable
		// is cast to BitmapDrawable to read it.
		if (popupMenuItem != null) {
			final int[] menu = popupMenuItem.getDefaultImage();
			final BitmapDrawable menuBitmapDrawable = (BitmapDrawable) getResources()
					.getDrawable(menu[0]);
			final Bitmap menuBitmap = menuBitmapDrawable.getBitmap();
			mIconWidth = menuBitmap.getWidth();
			mIconHeight = menuBitmap.getHeight();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		ExceptionHandler.printLog(TAG, "onResume()");

		// Registered here and unregistered in onPause, so badge callbacks only arrive while the
		// menu is in the foreground.
		BoardStatusService.getInstance().registerReceiver(this,
				lastModifiedCallback);

		// newest 검사.
		checkNewest();

		// onResume runs on every return, so old rows are cleared first; without this the grid
		// would be appended again each time.
		mTableLayout.removeAllViews();
		final List<TableRow> tableRowList = new ArrayList<TableRow>();

		for (final PopupMenuItem popupMenuItem : mPopupMenuItemList) {
			ExceptionHandler.printLog(TAG, "onResume() - popupMenuItem: "
					+ popupMenuItem);

			// tableRow create
			if (popupMenuItem.isFirstInRow()) {
				final TableRow tableRow = new TableRow(this);
				tableRow.setLayoutParams(new TableRow.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tableRowList.add(tableRow);
			}

			// tablerow 안에 계속해서 column 을 붙임
			final ViewGroup viewGroup = viewGroupGenerator(popupMenuItem);
			viewGroup.setTag(popupMenuItem);

			// An item that came before any first-in-row item would have no row and be silently
			// dropped.
			final int size = tableRowList.size();
			if (size > 0) {
				final TableRow tableRow = (TableRow) tableRowList.get(size - 1);
				if (tableRow != null) {
					tableRow.addView(viewGroup);
				}
			}
		}

		for (final TableRow tableRow : tableRowList) {
			ExceptionHandler.printLog(TAG, "onResume() - attached tablerow");
			mTableLayout.addView(tableRow, new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		
		// Restores music that browserTrigger paused before opening the browser.
		if(true == musicAutoStop){
			musicAutoStop = false;
			MusicPlayer musicPlayer = MusicPlayer.getInstance(getApplicationContext());
			if (musicPlayer != null) {
				musicPlayer.play();
			}
		}
	}

	@Override
	protected void onPause() {
		BoardStatusService.getInstance().unregisterReceiver(this);

		super.onPause();
	}

	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		boolean retValue = true;
		// Item id 1 reruns the badge check; every other id is left to the base class.
		switch (item.getItemId()) {
		// Refresh 메뉴에 대한 처리
		case 1:
			checkNewest();
			break;
		default:
			retValue = super.onMenuItemClick(item);
			break;
		}

		return retValue;
	}

	/**
	 * 팝업 메뉴에서 보여질 아이템중 네비게이션 명령을 지칭하는 target, 명령시 필요한 파라미터를 지칭하는 params,
	 * new 뱃지 판별시 사용되는 API이름을 지칭하는 api, NewStat사용시 로그를 쌓기 위한 이벤트 이름을 지칭하는
	 * nstat을 정리하고 객체로 리턴한다.
	 *
	 * @return 팝업 메뉴 아이템 목록
	 */
	private List<PopupMenuItem> getPopupMenuItemList() {
		// The order of additions is the grid order, read left to right and row by row. The api
		// argument lists board names separated by colons, and a null api means the item is never
		// badged.
		List<PopupMenuItem> popupMenuItemList = new ArrayList<PopupMenuItem>();
		PopupMenuItem popupMenuItem;

		// main
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_1_home_normal,
				R.drawable.menu_1_home_pressed,
				R.drawable.menu_1_home_normal,
				R.drawable.menu_1_home_pressed,
				R.drawable.menu_bg_normal, R.drawable.menu_bg_pressed,
				"main", null, null, "mnu.home");
		popupMenuItem.setFirstInRow(true);
		popupMenuItemList.add(popupMenuItem);

		// news
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_2_news_normal,
				R.drawable.menu_2_news_pressed,
				R.drawable.menu_2_news_new_normal,
				R.drawable.menu_2_news_new_pressed,
				R.drawable.menu_bg_normal, R.drawable.menu_bg_pressed,
				"newinfo", null, "ygpress:ygnotice:yglife", "mnu.news");
		popupMenuItemList.add(popupMenuItem);

		// schedule
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_6_schedule_normal,
				R.drawable.menu_6_schedule_pressed,
				R.drawable.menu_6_schedule_new_normal,
				R.drawable.menu_6_schedule_new_pressed,
				R.drawable.menu_bg_normal,
				R.drawable.menu_bg_pressed,
				"schedulelist",
				"schedule",
				"schedule_bigbang:schedule_2ne1:schedule_seven:schedule_gummy:schedule_psy:schedule_tablo:schedule_kuhyesun:schedule_yooinha:schedule_kanghyejung:schedule_junghyeyoung:schedule_kangseungyoon",
				"mnu.schedule");
		popupMenuItemList.add(popupMenuItem);

		// music
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_4_music_normal,
				R.drawable.menu_4_music_pressed,
				R.drawable.menu_4_music_new_normal,
				R.drawable.menu_4_music_new_pressed,
				R.drawable.menu_bg_normal, R.drawable.menu_bg_pressed,
				"musiclist", "music", "music", "mnu.music");
		popupMenuItem.setFirstInRow(true);
		popupMenuItemList.add(popupMenuItem);

		// photo
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_5_photo_normal,
				R.drawable.menu_5_photo_pressed,
				R.drawable.menu_5_photo_new_normal,
				R.drawable.menu_5_photo_new_pressed, 
				R.drawable.menu_bg_normal,
				R.drawable.menu_bg_pressed, 
				"photolist",
				"photo",
				"photo_bigbang:photo_2ne1:photo_seven:photo_gummy:photo_psy:photo_tablo:photo_kuhyesun:photo_yooinha:photo_kanghyejung:photo_junghyeyoung:photo_kangseungyoon",
				"mnu.photo");
		popupMenuItemList.add(popupMenuItem);

		// video
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_3_video_normal,
				R.drawable.menu_3_video_pressed,
				R.drawable.menu_3_video_new_normal,
				R.drawable.menu_3_video_new_pressed, 
				R.drawable.menu_bg_normal,
				R.drawable.menu_bg_pressed, 
				"videolist",
				"video",
				"video_bigbang:video_2ne1:video_seven:video_gummy:video_psy:video_tablo:video_kuhyesun:video_yooinha:video_kanghyejung:video_junghyeyoung:video_kangseungyoon",
				"mnu.video");
		popupMenuItemList.add(popupMenuItem);

		// store
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_7_store_normal,
				R.drawable.menu_7_store_pressed,
				R.drawable.menu_7_store_new_normal,
				R.drawable.menu_7_store_new_pressed,
				R.drawable.menu_bg_normal, R.drawable.menu_bg_pressed,
				"storelist", "store", "store", "mnu.store");
		popupMenuItem.setFirstInRow(true);
		popupMenuItemList.add(popupMenuItem);

		// setting
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_8_setting_normal,
				R.drawable.menu_8_setting_pressed,
				R.drawable.menu_8_setting_new_normal,
				R.drawable.menu_8_setting_new_pressed, 
				R.drawable.menu_bg_normal,
				R.drawable.menu_bg_pressed, 
				"settings",
				null,
				null,
				"mnu.setting");
		popupMenuItemList.add(popupMenuItem);

		// close
		popupMenuItem = popupMenuItemGenerator(R.drawable.menu_9_close_normal,
				R.drawable.menu_9_close_normal,
				R.drawable.menu_9_close_normal,
				R.drawable.menu_9_close_normal, 
				R.drawable.menu_bg_normal,
				R.drawable.menu_bg_pressed, 
				"close",
				null,
				null,
				"mnu.close");
		popupMenuItemList.add(popupMenuItem);

		return popupMenuItemList;
	}

	private PopupMenuItem popupMenuItemGenerator(final int imgNormal,
			final int imgPress, final int imgNew, final int imgNewPress,
			final int bgNormal, final int bgPress, final String target,
			final String params, final String api, final String nstat) {
		// setInfo calls setApi, which works out the initial badge from the current board status as
		// soon as the item is built.
		final PopupMenuItem popupMenuItem = new PopupMenuItem();
		popupMenuItem.setImages(imgNormal, imgPress, imgNew, imgNewPress);
		popupMenuItem.setBackground(bgNormal, bgPress);
		popupMenuItem.setInfo(target, params, api, nstat);
		return popupMenuItem;
	}

	/**
	 * Each view's touch listener mirrors its pressed state onto the other view, so the background
	 * and the icon highlight together. A single click listener serves both views and keeps them so
	 * it can disable them after navigating.
	 */
	private ViewGroup viewGroupGenerator(final PopupMenuItem popupMenuItem) {
		final ImageView imageView = getImageView(popupMenuItem, null);
		imageView.setTag(popupMenuItem);

		final FrameLayout frameLayout = getFrameLayout(popupMenuItem);

		final PopupMenuItemClickListener listener = new PopupMenuItemClickListener(
				popupMenuItem, frameLayout, imageView);
		frameLayout.setOnTouchListener(new PopupMenuItemTouchListener(
				imageView));
		frameLayout.setOnClickListener(listener);
		imageView.setOnTouchListener(new PopupMenuItemTouchListener(
				frameLayout));
		imageView.setOnClickListener(listener);
		frameLayout.addView(imageView);

		return frameLayout;
	}

	/**
	 * <pre>
	 * 팝업 메뉴 아이콘(ImageView)을 구한다.
	 * view 가 'null' 일 경우 새로 생성한 이미지 아이콘이 반환된다.
	 * view 가 '존재' 하면 해당 이미지 아이콘에 반영된다.
	 * </pre>
	 *
	 * @param popupMenuItem 팝업 메뉴 Item
	 * @param v 기존에 생성되어있던 이미지 아이콘
	 * @return 이미지 아이콘
	 */
	private ImageView getImageView(final PopupMenuItem popupMenuItem,
			final ImageView v) {
		// Without a default image a bare ImageView is returned, and a passed-in view is not
		// updated.
		if (popupMenuItem.getDefaultImage() == null) {
			return new ImageView(this);
		}
		int[] imageId = null;
		// A badged item swaps in its new-image pair instead of its default pair.
		if (popupMenuItem.isNew() == false) {
			imageId = popupMenuItem.getDefaultImage();
		} else {
			imageId = popupMenuItem.getNewImage();
		}

		// A StateListDrawable uses the first state that matches, so pressed, focused and selected
		// must come before the enabled entry, which acts as the fallback to the normal image.
		final StateListDrawable imageStateDrawable = new StateListDrawable();
		imageStateDrawable.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(imageId[1]));
		imageStateDrawable.addState(new int[] { android.R.attr.state_focused },
				getResources().getDrawable(imageId[1]));
		imageStateDrawable.addState(
				new int[] { android.R.attr.state_selected }, getResources()
						.getDrawable(imageId[1]));
		imageStateDrawable.addState(new int[] { android.R.attr.state_enabled },
				getResources().getDrawable(imageId[0]));

		// ImageView 생성
		ImageView imageView = null;
		// Reusing the passed view lets updateTable change icons in place without rebuilding the
		// table.
		if (v == null) {
			imageView = new ImageView(this);
		} else {
			imageView = v;
		}
		imageView.setImageDrawable(imageStateDrawable);
		imageView.setClickable(true);

		// Spans above 1 use wrap_content and manual padding; every item here keeps the default
		// span of 1 and so takes the fill-and-center branch.
		if (popupMenuItem.getLayoutSpan() > 1) {
			imageView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setPadding(popupMenuItem, imageView);
		} else {
			imageView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		}

		return imageView;
	}

	/**
	 * Chooses the horizontal offset that setPadding uses for icons spanning more than one column.
	 */
	private enum PADDING_TYPE {
		left, center, right
	}

	/**
	 * Carries one cell's icon and background resource ids, span, padding type, navigation target
	 * and params, badge api names and event names. It is also attached as the view tag that
	 * updateTable reads back.
	 */
	private final class PopupMenuItem implements Serializable {
		private static final long serialVersionUID = -3281111553587695193L;

		private boolean isFirstInRow = false;
		private boolean isNew = false;
		private int normal;
		private int pressed;
		private int newNormal;
		private int newPressed;
		private int backgroundNormal;
		private int backgroundPressed;
		/**
		 * Copied into the TableRow span and checked by getImageView to choose the layout.
		 */
		private int layoutSpan = 1;
		private PADDING_TYPE paddingType = PADDING_TYPE.center;

		private String target; // 네비게이션 명령
		private String params; // target 실행시 필요한 파라미터
		private String api; // new 뱃지 판별시 사용될 api 이름 (':' 구분)
		private String nstat1; // newstat 사용을 위한 이름1
		private String nstat2; // newstat 사용을 위한 이름2

		public void setFirstInRow(final boolean isFirstInRow) {
			this.isFirstInRow = isFirstInRow;
		}

		public void setNew(final boolean isNew) {
			this.isNew = isNew;
		}

		public void setImages(final int normal, final int pressed,
				final int newNormal, final int newPressed) {
			this.normal = normal;
			this.pressed = pressed;
			this.newNormal = newNormal;
			this.newPressed = newPressed;
		}

		public void setBackground(final int backgroundNormal,
				final int backgroundPressed) {
			this.backgroundNormal = backgroundNormal;
			this.backgroundPressed = backgroundPressed;
		}

		public void setLayoutSpan(final int span) {
			layoutSpan = span;
		}

		public void setPaddingType(final PADDING_TYPE type) {
			paddingType = type;
		}

		public void setInfo(final String target, final String params,
				final String api, final String nstat) {
			this.target = target;
			this.params = params;
			setApi(api);
			setNstat(nstat);
		}

		/**
		 * A null or empty api leaves api null and isNew false; otherwise the badge state is
		 * computed right away through the outer setNewBedage.
		 */
		private void setApi(final String api) {
			if (api == null || api.length() <= 0) {
				return;
			}

			this.api = api;
			setNewBedage(this);
		}

		/**
		 * Only a value with exactly two dot-separated parts is kept, e.g. "mnu.home" -> "mnu" and
		 * "home"; "a.b.c" leaves both null, so sentNstat sends nothing.
		 */
		private void setNstat(final String nstat) {
			if (nstat == null || nstat.indexOf(".") <= -1) {
				return;
			}

			final String[] nstats = nstat.split("\\.");
			if (nstats.length == 2) {
				nstat1 = nstats[0];
				nstat2 = nstats[1];
			}
		}

		public boolean isFirstInRow() {
			return isFirstInRow;
		}

		public boolean isNew() {
			return isNew;
		}

		/**
		 * 기본 이미지를 반환한다. 지정되지 않은 경우 null.
		 */
		public int[] getDefaultImage() {
			// A resource id of 0 counts as unset, and null comes back only when both ids are 0.
			if (normal == 0 && pressed == 0) {
				return null;
			}

			return new int[] { normal, pressed };
		}

		/**
		 * new 이미지를 반환한다. 지정되지 않은 경우 null.
		 */
		public int[] getNewImage() {
			if (newNormal == 0 && newPressed == 0) {
				return null;
			}

			return new int[] { newNormal, newPressed };
		}

		/**
		 * 백그라운드 이미지를 반환한다.
		 */
		public int[] getBackgroundImage() {
			return new int[] { backgroundNormal, backgroundPressed };
		}

		/**
		 * 넓이 포인트를 반환한다.
		 */
		public int getLayoutSpan() {
			return layoutSpan;
		}

		public PADDING_TYPE getPaddingType() {
			return paddingType;
		}

		public String getTarget() {
			return target;
		}

		public String getParams() {
			return params;
		}

		/**
		 * Splits on every call, e.g. "ygpress:ygnotice:yglife" -> three names.
		 */
		public String[] getApi() {
			return api == null ? null : api.split(":");
		}

		public String getNstat1() {
			return nstat1;
		}

		public String getNstat2() {
			return nstat2;
		}

		@Override
		public String toString() {
			final StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("PopupMenuItem [");
			stringBuilder.append("isNew=");
			stringBuilder.append(isNew);
			stringBuilder.append(", ");
			stringBuilder.append("normal=");
			stringBuilder.append(normal);
			stringBuilder.append(", ");
			stringBuilder.append("pressed=");
			stringBuilder.append(pressed);
			stringBuilder.append(", ");
			stringBuilder.append("newNormal=");
			stringBuilder.append(newNormal);
			stringBuilder.append(", ");
			stringBuilder.append("newPressed=");
			stringBuilder.append(newPressed);
			stringBuilder.append(", ");
			stringBuilder.append("backgroundNormal=");
			stringBuilder.append(backgroundNormal);
			stringBuilder.append(", ");
			stringBuilder.append("backgroundPressed=");
			stringBuilder.append(backgroundPressed);
			stringBuilder.append(", ");
			stringBuilder.append("layoutSpan=");
			stringBuilder.append(layoutSpan);
			stringBuilder.append(", ");
			stringBuilder.append("target=");
			stringBuilder.append(target);
			stringBuilder.append(", ");
			stringBuilder.append("params=");
			stringBuilder.append(params);
			stringBuilder.append(", ");
			stringBuilder.append("api=");
			stringBuilder.append(api);
			stringBuilder.append(", ");
			stringBuilder.append("nstat1=");
			stringBuilder.append(nstat1);
			stringBuilder.append(", ");
			stringBuilder.append("nstat2=");
			stringBuilder.append(nstat2);
			stringBuilder.append("]");
			return stringBuilder.toString();
		}

	}

	/**
	 * 컬럼중 이미지 부분에 해당하는 FrameLayout 의 기반이 되는 View 를 반환한다.
	 *
	 * @param popupMenuItem 팝업 메뉴 Item
	 * @return frameLayout
	 */
	private FrameLayout getFrameLayout(final PopupMenuItem popupMenuItem) {
		// The background states follow the same ordering rule as the icon states; index 1 is the
		// pressed image and index 0 the normal one.
		final int[] backgroundId = popupMenuItem.getBackgroundImage();

		final StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(backgroundId[1]));
		stateDrawable.addState(new int[] { android.R.attr.state_focused },
				getResources().getDrawable(backgroundId[1]));
		stateDrawable.addState(new int[] { android.R.attr.state_selected },
				getResources().getDrawable(backgroundId[1]));
		stateDrawable.addState(new int[] { android.R.attr.state_enabled },
				getResources().getDrawable(backgroundId[0]));

		final FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundDrawable(stateDrawable);
		frameLayout.setClickable(true);

		// The cell size comes from values computed in onStart, and the span lets one cell cover
		// several columns.
		final TableRow.LayoutParams parmas = new TableRow.LayoutParams(
				mColumnWidth, mColumnHeight);
		parmas.span = popupMenuItem.getLayoutSpan();
		frameLayout.setLayoutParams(parmas);
		return frameLayout;
	}

	// 보드별 최종 수정 일자를 요청하고, 결과로 new 뱃지 상태를 갱신한다.
	private void checkNewest() {
		ExceptionHandler.printLog(TAG, "checkNewest()");

		// A new handler is created for each request. Its success path updates the stored badge
		// state, and postHandleMessage redraws the icons.
		final NewestHandler handler = new NewestHandler(this);
		BoardStatusService.getInstance().getBoardsLastModifiedTime(handler);
	}

	private final class NewestHandler extends NetworkHandler {

		public NewestHandler(final Context context) {
			super(context);
		}

		@Override
		public void postHandleMessage() {
			ExceptionHandler.printLog(TAG, "NewestHandler.postHandleMessage()");
			updateTable();
		}

		@Override
		public void handleMessageForSuccess(final Message msg) {
			// msg.obj is expected to be a Boards result. Each board's badge is computed from its
			// id and last-modified time, and the times are saved once after the loop.
			final Boards boards = (Boards) msg.obj;

			final BoardStatusService boardStatusService = BoardStatusService
					.getInstance();

			final List<SimpleBoard> itemList = boards.getResult().getItems();
			for (final SimpleBoard board : itemList) {
				boardStatusService.calcNewBadge(board.getId(), board
						.getLastModified());
			}
			boardStatusService.saveLastModifiedTime();
		}
	}

	// 최종 수정 일자가 갱신되면 뱃지 표시를 다시 적용한다.
	private final BoardStatusService.LastModified lastModifiedCallback = new BoardStatusService.LastModified() {
		@Override
		public void onUpdate() {
			updateTable();
		}
	};

	private void updateTable() {
		// The handler and the callback both lock the same table object, so their redraws do not
		// interleave.
		synchronized (mTableLayout) {

			// isNew is recomputed for every item first, so the drawables built below reflect the
			// latest state.
			for (final PopupMenuItem popupMenuItem : mPopupMenuItemList) {
				setNewBedage(popupMenuItem);
			}

			final int numRows = mTableLayout.getChildCount();
			for (int i = 0; i < numRows; i++) {
				final TableRow tableRow = (TableRow) mTableLayout.getChildAt(i);
				final int numColumns = tableRow.getChildCount();
				for (int j = 0; j < numColumns; j++) {
					final FrameLayout frameLayout = (FrameLayout) tableRow
							.getChildAt(j);
					final int childCount = frameLayout.getChildCount();
					// Each cell is a FrameLayout holding only its icon, so a cell with exactly one
					// child is an icon whose tag gives its item.
					if (childCount == 1) {
						final ImageView imageView = (ImageView) frameLayout
								.getChildAt(0);
						final PopupMenuItem popupMenuItem = (PopupMenuItem) imageView
								.getTag();
						ExceptionHandler.printLog(TAG, "updateTable()"
								+ " - popupMenuItem: " + popupMenuItem);
						getImageView(popupMenuItem, imageView);
					}
				}
			}
		}
	}

	/**
	 * Each api name is mapped through getAPI to a key, and the item is new if any key has a badge;
	 * the loop stops at the first true. Names that map to null or empty are skipped, and an item
	 * without api returns early, keeping its current isNew.
	 */
	private void setNewBedage(final PopupMenuItem menuItem) {
		if (menuItem == null) {
			return;
		}

		final ArtistApplication artistApplication = ArtistApplication
				.getInstance();
		final BoardStatusService boardStatusService = BoardStatusService
				.getInstance();

		boolean isNew = false;
		final String[] apis = menuItem.getApi();
		if (apis == null) {
			return;
		}

		for (final String element : apis) {
			final String api = artistApplication.getAPI(element);
			if (api != null && api.length() > 0) {
				isNew |= boardStatusService.getNewBadge(api);
			}
			if (isNew) {
				break;
			}
		}

		menuItem.setNew(isNew);
	}

	private final class PopupMenuItemClickListener implements View.OnClickListener {
		private PopupMenuItem popupMenuItem;
		/**
		 * Holds the cell's views so onClick can disable them after starting a navigation.
		 */
		private List<View> viewList = new ArrayList<View>();

		public PopupMenuItemClickListener(final PopupMenuItem popupItemMenu,
				final View... views) {
			this.popupMenuItem = popupItemMenu;
			if (views != null) {
				for (final View view : views) {
					viewList.add(view);
				}
			}
		}

		/**
		 * True for null or empty strings.
		 */
		private boolean isNullable(final String data) {
			return data == null || data.length() == 0;
		}

		@Override
		public void onClick(final View v) {
			final String target = popupMenuItem.getTarget();
			if (isNullable(target)) {
				return;
			}

			final Class myClass = ArtistApplication.getInstance().getNavigatorClass(target);

			// A tap on the entry for the screen that opened the menu only closes the menu with
			// RESULT_OK rather than starting that screen again.
			if (isSameActivity(popupMenuItem, myClass)) {
				sentNstat(popupMenuItem);
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(0, R.anim.popupmenu_anim_out);
			} else {
				// Special target names are checked before the generic activity launch, which
				// handles every other target.
				if ("main".equals(target)) {
					mainTrigger(popupMenuItem, myClass);
				} else if ("close".equals(target)) {
					closeTrigger(popupMenuItem);
				} else if ("_url".equals(target)) {
					// 인터넷 브라우저 호출
					// params 에 url 스트링을 추가해주며 됨.
					browserTrigger(popupMenuItem);
				} else if ("cafelist".equals(target)) {
					cafeTrigger(popupMenuItem);
				} else if("imagemap".equals(target)) {
					imageMapTrigger(popupMenuItem);
				} else {
					activityTrigger(popupMenuItem, myClass);
				}
				// Disabling the cell stops a second tap from launching twice; onResume later
				// builds new, clickable views.
				for (final View view : viewList) {
					view.setClickable(false);
				}
			}
		}

		private boolean isSameActivity(final PopupMenuItem targetPopupMenuItem,
				final Class myClass) {
			// An unknown opener (null mFromClass) never matches. With no navigator class only the
			// params are compared, and otherwise the class's simple name must equal mFromClass as
			// well. Params match when both are null or the strings are equal, e.g. fromParams
			// "music" and item params "music".
			if (targetPopupMenuItem == null || mFromClass == null) {
				return false;
			}

			boolean retValue = false;
			final String targetParams = targetPopupMenuItem.getParams();
			if (myClass == null) {
				if ((mFromParams == null && targetParams == null)
						|| (mFromParams != null && mFromParams
								.equals(targetParams))) {
					retValue = true;
				}
			} else if (mFromClass.equals(myClass.getSimpleName())) {
				if ((mFromParams == null && targetParams == null)
						|| (mFromParams != null && mFromParams
								.equals(targetParams))) {
					retValue = true;
				}
			}
			return retValue;
		}

		/**
		 * An event is recorded only when both name parts were parsed.
		 */
		private void sentNstat(final PopupMenuItem targetPopupMenuItem) {
			if (targetPopupMenuItem == null
					|| targetPopupMenuItem.getNstat1() == null
					|| targetPopupMenuItem.getNstat2() == null) {
				return;
			}

			final ArtistSession session = ArtistSession
					.getInstance(PopupMenuActivityTypeA.this);
			final ArtistEvent event = new ArtistEvent(targetPopupMenuItem
					.getNstat1(), targetPopupMenuItem.getNstat2());
			EventCollector.click(session, event);
		}

		private void mainTrigger(final PopupMenuItem targetPopupMenuItem,
				final Class myClass) {
			if (targetPopupMenuItem == null || myClass == null) {
				return;
			}

			sentNstat(targetPopupMenuItem);

			final Intent mainIntent = new Intent(
					PopupMenuActivityTypeA.this, myClass);
			// CLEAR_TOP with SINGLE_TOP brings an existing main activity to the top, finishing
			// activities above it and reusing that instance instead of creating another.
			mainIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainIntent);
			overridePendingTransition(0, R.anim.popupmenu_anim_out);
		}

		private void closeTrigger(final PopupMenuItem targetPopupMenuItem) {
			sentNstat(targetPopupMenuItem);

			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.popupmenu_anim_out);
		}

		private void browserTrigger(final PopupMenuItem targetPopupMenuItem) {
			if (targetPopupMenuItem == null) {
				return;
			}

			sentNstat(targetPopupMenuItem);

			// A "musicstop:" prefix is removed and music is paused if it is playing, e.g.
			// "musicstop:X" opens X and sets musicAutoStop so onResume resumes playback.
			String sBrowserURL = targetPopupMenuItem.getParams();
			/* MUSIC resume 로직 [start] */
			if (sBrowserURL != null && sBrowserURL.startsWith("musicstop:")) {
				sBrowserURL = sBrowserURL.substring("musicstop:".length());
				MusicPlayer musicPlayer = MusicPlayer.getInstance(getApplicationContext());
				if (musicPlayer != null && musicPlayer.isPlaying()) {
					musicPlayer.pause();
					musicAutoStop = true;
				}
			}
			/* MUSIC resume 로직 [end] */
			
			if (sBrowserURL != null && !sBrowserURL.startsWith("http://") && !sBrowserURL.startsWith("https://")) {
				sBrowserURL = "http://" + sBrowserURL;
			}

			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(sBrowserURL));
			startActivity(intent);
		}

		private void cafeTrigger(final PopupMenuItem targetPopupMenuItem) {
			if (targetPopupMenuItem == null) {
				return;
			}

			sentNstat(targetPopupMenuItem);
			// The item's params are handed to the cafe starter without any checks here.
			CafeApplication.getInstance().startCafe(PopupMenuActivityTypeA.this,
					targetPopupMenuItem.getParams());
		}
		
		private void imageMapTrigger(final PopupMenuItem targetPopupMenuItem) {
			if (targetPopupMenuItem == null) {
				return;
			}

			sentNstat(targetPopupMenuItem);

			// The intent action is a fixed prefix followed by the params, and REORDER_TO_FRONT
			// brings an existing matching activity forward instead of creating a new one.
			final Intent intent = new Intent("jp.quatenex.android.artist.ygfamily.imagemap."+targetPopupMenuItem.getParams());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (targetPopupMenuItem.getParams() != null
					&& targetPopupMenuItem.getParams().length() > 0) {
				intent.putExtra("parameters", targetPopupMenuItem.getParams());
			}
			startActivity(intent);
		}

		/**
		 * Launches the navigator class for the target. Params go in the "parameters" extra only
		 * when non-empty, and REORDER_TO_FRONT is skipped only when the class equals the navigator
		 * class for "imagemap".
		 */
		private void activityTrigger(final PopupMenuItem targetPopupMenuItem, final Class myClass) {
			if (targetPopupMenuItem == null || myClass == null) {
				return;
			}

			sentNstat(targetPopupMenuItem);
			final Intent intent = new Intent(PopupMenuActivityTypeA.this,
					myClass);
			
			// 이미지맵 실행 시에는 REORDER_TO_FRONT를 붙이지 않는다
			if(myClass != ArtistApplication.getInstance().getNavigatorClass("imagemap"))
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			if (targetPopupMenuItem.getParams() != null
					&& targetPopupMenuItem.getParams().length() > 0) {
				intent.putExtra("parameters", targetPopupMenuItem.getParams());
			}
			startActivity(intent);
		}
	}

	/**
	 * Copies the pressed state of the touched view onto a partner view, posting the change to the
	 * partner's queue. It returns false so the touched view still does its own press and click
	 * handling.
	 */
	private final class PopupMenuItemTouchListener implements View.OnTouchListener {
		private View view;

		public PopupMenuItemTouchListener(final View view) {
			this.view = view;
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				view.post(new Runnable() {
					public void run() {
						view.setPressed(true);
					}
				});

				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				view.post(new Runnable() {
					public void run() {
						view.setPressed(false);
					}
				});

				break;
			}
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * left and top centre the icon inside one column, e.g. column 150x267 and icon 60x60 give left
	 * 45 and top 103. For the right type with span 2 the offset is 45 + 150 = 195, and for other
	 * types it is 150 * 1 / 2 - 30 = 45.
	 */
	private void setPadding(final PopupMenuItem popupMenuItem,
			final ImageView imageView) {
		final int left = mColumnWidth / 2 - mIconWidth / 2;
		final int top = mColumnHeight / 2 - mIconHeight / 2;

		final int span = popupMenuItem.getLayoutSpan();
		final PADDING_TYPE pType = popupMenuItem.getPaddingType();
		final int rLeft = pType == PADDING_TYPE.right ? left + mColumnWidth
				* (span - 1) : mColumnWidth * (span - 1) / 2 - mIconWidth / 2;
		imageView.setPadding(rLeft, top, 0, 0);
	}
}
