package jp.quatenex.android.artist.ygfamily.common.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.ShareDialog;
import jp.quatenex.android.artist.ygfamily.ui.gallery.GalleryEx;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * 상세페이지 전용베이스 액티비티
 */
public abstract class PhotoBaseActivity extends ArtistBaseActivity
{
	private GalleryEx gallery 		= null;	//상세화면에 올라가는 갤러리
	private TextView titleBarTxt 	= null;	//상단 타이틀바 텍스트View
	private ShareDialog shareDialog = null;			//공유 버튼 클릭시 띄우는 공유 다이얼로그
	private boolean isShowStatusBar = true;			//화면에 상태바가 보이만 하는 여부(그리드에서 넘어올때는 화면 클릭시 상대바 없애기...) TODO: 개선 필요
	private int shareViewId	= 0;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Fullscreen is set before the layout is inflated, so the system status bar is gone from
		// the start; the "status bar" toggled later in this class is only the photoTitleBar view.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView( R.layout.photo_detail );

		// This must run after setContentView. Otherwise every lookup in photo_detail returns null
		// and the share button is never wired.
		initTitleBar();
	}
	
	/**
	 * ********************************************<br>
	 * GalleryEx TODO:GalleryEx의 기능들을 좀더 추상화하면 좋겠는데...<br>
	 * *********************************************
	 */
	/**
	 * 화면에 표시하언 GalleryEx Setting
	 * 
	 * @param gallery 셋팅할 GalleryEx
	 */
	public void setGallery( GalleryEx gallery )
	{
		// A null gallery is ignored. Each non-null call adds the view to photoDetail and registers
		// the listener again.
		if( gallery != null )
		{
			this.gallery 			= gallery;
			
			LinearLayout galleryLL  = (LinearLayout)findViewById( R.id.photoDetail );
			galleryLL.addView( gallery );
			
			setOnGalleryListener();
		}
	}
	
	/**
	 * @return 현재 설정된 GalleryEx
	 */
	public GalleryEx getGallery()
	{
		return gallery;
	}
	
	/**
	 * GalleryEx의 리스너 설정
	 *  onChanged / onClick 
	 */
	public void setOnGalleryListener()
	{
		if( gallery != null )
		{
			gallery.setGalleryExListener( new GalleryEx.GalleryExListener() 
			{	
				@Override
				public void onChanged( int position )
				{
					showTotalCount( position );
				}	
				
				@Override
				public void onClick(MotionEvent event) 
				{
					clickPhoto( event );
				}
			});
		}
	}
	
	public abstract int getTotalCount();
	
	/**
	 * 갤러리 이미지 클릭시 처리 이벤트<br>
	 * 갤러리에 있는 이미지를 클릭한 위치에 따라 타이틀바를 보이게 혹은 감추게 설정한다.<br>
	 * 타이틀바 영역에서 클릭하였을 경우에는 아무 동작도 하지 않는다.
	 * 
	 * @see jp.quatenex.android.artist.ygfamily.ui.gallery.GalleryEx.GalleryExListener#onClick(MotionEvent)
	 */
	public void clickPhoto(MotionEvent event)
	{
		//이미지 클릭시 처리
		if( isTouchImage( event ) )
		{
			//상태바가 보이는 상태일때..
			if( isShowStatusBar() )
			{
				// The visibility and the flag must change together, because isTouchImage reads the
				// flag to decide whether the title bar area is excluded.
				setStatusBarVisibility( View.GONE );
				setShowStatusBar( false );
			}
			else
			{
				setStatusBarVisibility( View.VISIBLE );
				setShowStatusBar( true );
			}
		}
	}
	
	public void setStatusBarVisibility( int visibility )
	{
		setTitleBarVisibility( visibility );
	}
	
	/**
	 * 클릭 된 영역이 이미지 영역 위에 있는지 검증
	 */
	public boolean isTouchImage(MotionEvent event)
	{
		int titlebarHeight = 0;
		
		View titlebar = (View)findViewById( R.id.photoTitleBar );
		// The bar's height is subtracted only while it is shown. A bar not yet measured reports 0.
		if( isShowStatusBar() && titlebar != null)
			titlebarHeight = titlebar.getMeasuredHeight();
		
		int hei = getWindowManager().getDefaultDisplay().getHeight();
		
		float clickY = event.getY();
		
		// Both bounds are exclusive. With a visible title bar 50 px tall and a display 800 px
		// high, taps with y from 51 to 799 count as image taps. When the bar is hidden,
		// titlebarHeight stays 0, so any y above 0 counts.
		return clickY > titlebarHeight && clickY < hei?true:false;
	}
	
	/**
	 * @return 화면에 상태바가 보이만 하는 여부<br>
	 * 		   그리드에서 넘어올때는 화면 클릭시 상대바 없애기<br> TODO: 개선 필요
	 */ 
	public boolean isShowStatusBar() 
	{
		return isShowStatusBar;
	}
	
	/**
	 * @param isShowStatusBar 화면에 상태바가 보이만 하는 여부 설정<br>
	 * 		  그리드에서 넘어올때는 화면 클릭시 상대바 없애기<br> TODO: 개선 필요
	 */
	public void setShowStatusBar(boolean isShowStatusBar) 
	{
		this.isShowStatusBar = isShowStatusBar;
	}
	
	/**
	 * 화면전환시 Gallery의 resize를 위함
	 * @param newConfig 화면 정보
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		// When no gallery has been set, only the default configuration handling runs.
		if( gallery != null )
			gallery.callOnConfigurationChanged( newConfig );
		super.onConfigurationChanged( newConfig );
	}

	/**
	 * ********************************************<br>
	 * 상세페이지 타이틀바 TODO:타이틀바 관련해서 TOP타이틀바랑 통합하는게 좋을듯<br>
	 * *********************************************
	 */
	/**
	 * 상세페이지 타이틀바 설정 TODO:일단은 메소드로 처리
	 */
	public void initTitleBar()
	{
		titleBarTxt = (TextView)findViewById( R.id.photoTitleTv );
		
		View shareBtn = (View)findViewById( R.id.photoShareBtn );
		if( shareBtn != null )
		{
			shareBtn.setVisibility( View.VISIBLE );
			shareViewId = shareBtn.getId();
			shareBtn.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					//공유버튼 클릭에 따른 처리
					if( v.getId() == shareViewId )
					{
						EventCollector.click(ArtistSession.getInstance(PhotoBaseActivity.this), new ArtistEvent("pht", "sharebtn"));
						
						String cachedPhotoUrl = gallery.getCurrentCachedImageUrl();	//공유용으로 만들어지는 썸네일
						String originPhotoUrl = gallery.getCurrentMainImageUrl(true);		//원본 이미지
						// The dialog is kept in a field so that onActivityResult can delete its
						// thumbnail after sharing returns.
						shareDialog = new ShareDialog( PhotoBaseActivity.this, PhotoBaseActivity.this.getGallery().getCurrentImageView(), cachedPhotoUrl, originPhotoUrl );
						shareDialog.showShareDialog();
					}
				}
			});
		}
	}
	
	@Override
	public void setTitleBarVisibility( int visibility )
	{
		View title = (View)findViewById( R.id.photoTitleBar );
		if( title != null )
			title.setVisibility( visibility );
	}
	
	public void showTotalCount( int position )
	{
		int totalCount 		 = getTotalCount();
		if( titleBarTxt != null  )
			if( totalCount > 0 )
				setTitleBarTxt( String.format( Locale.ENGLISH, "%d/%d", (  position+ 1 ), totalCount ) );
			else
				setTitleBarTxt( String.valueOf( (  position + 1 ) ) );
	}
	/**
	 * titlebarTxt 에 원하는 텍스트 설정 
	 * 
	 * @param txt 설정할 텍스트
	 */
	public void setTitleBarTxt( String txt )
	{
		if( titleBarTxt != null )
			titleBarTxt.setText( txt );
	}

	/**
	 * titlebarTxt alignment 조절 
	 * 
	 * @param gravity 정렬 타입
	 */
	public void setTitleBarTxtAlign( int gravity )
	{
		if( titleBarTxt != null )
			titleBarTxt.setGravity( gravity );
	}

	@Override
	protected void onDestroy()
	{
		// Gallery images are released through ImageProviderEx before the activity itself is
		// destroyed.
		if( gallery != null )
			ImageProviderEx.getInstance().explicitRecycleAll( gallery );
		super.onDestroy();
	}
	
	/*혹시나 공유팝업이 떴다 없어진 이후 삭제해야할 것들이 있으면 여기서*/
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		super.onActivityResult( requestCode, resultCode, intent );

		switch( requestCode )
		{
			case 10000 : 	//아티스트_공유
				if(shareDialog != null)
				{
					shareDialog.deleteThmbFile();
				}
				break;
		}
	}
}
