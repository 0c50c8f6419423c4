/*
 * Opens a photo post's thumbnail grid. The post is read from the shared data store under the id
 * passed in the intent, handed to the grid view and shown, and the title bar switches from the
 * image title to the post's text title. A tap is mapped from the touched row to a photo index, the
 * post is stored again under its own id, and the viewer activity is started with the post id,
 * photo index and title. If no post is found, the screen keeps only the image title and the grid
 * is never set up.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.ui.widget.TitleBarLayout;

public class PhotoPostListActivity extends ArtistBaseActivity {
	
	private PhotoPostGridView gv;
	private MixItems mixItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentViewWithTitle(R.layout.photo_post_list);
		// The image title is set first and is replaced below only when the post is found.
		initTitleBar(R.drawable.title_photo);
		
		String id = getIntent().getStringExtra("id");
		getItem(id);		
		if (mixItems != null) {
			initTitleBar(mixItems.getTitle());
			gv = (PhotoPostGridView) findViewById(R.id.photoGridView);
			gv.setOnItemClickListener(new GridClickListener());
			gv.setItem(mixItems);
			gv.showList();	
		}	
	}
	
	@Override
    protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Hides the center image and shows the post title as text instead. When both right-side
	 * buttons exist and either one is visible, 100 pixels of right padding keep the text from
	 * running under it.
	 */
	private void initTitleBar(String titleTxt){
		TitleBarLayout titleBar = getTitleBar();
		if (titleBar != null){
			ImageView iv = titleBar.getCenterImage();
			if (iv != null){
				iv.setVisibility(View.GONE);
			}
			TextView tv = titleBar.getCenterText();
			if (tv != null){
				tv.setVisibility(View.VISIBLE);
				tv.setText(titleTxt);
				
				//타이틀 사이즈 조정
				Button rightBtn = titleBar.getRightButton();
				ViewGroup rightImgBtn = titleBar.getRightImgBtn();
				if (rightBtn != null 
						&& rightImgBtn != null
						&& (rightBtn.getVisibility() == View.VISIBLE 
						|| rightImgBtn.getVisibility() == View.VISIBLE ) ){
					tv.setPadding(0, 0, 100, 0);
				}
			}
		}
	}
	private final class GridClickListener implements AdapterView.OnItemClickListener {		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (gv != null){
				//아이템 포지션 리스트에서의 포지션 구함
				int listPos = gv.getItemPosition(position);
				// The touched list row must fall within the adapter's row count before its columns
				// are resolved.
				if (listPos >= 0 && gv.getCount() > listPos){
					//클릭위치를 기준으로 그리드 포지션 구함
					int gridPos = gv.getOnItemClickToGridPos(listPos);
					// Rejects -1 from a press and release in different columns, and also indices
					// past the last photo, such as a tap in the blank part of a partly filled last
					// row.
					if (gridPos >= 0 && gridPos < gv.getGridItemCount()){
						Intent intent = new Intent(PhotoPostListActivity.this, PhotoActivityTypeB.class);
						intent.putExtra("MEDIATHUMB_POST_ID", mixItems.getId());
						intent.putExtra("MEDIATHUMB_IMG_POSITION", Integer.valueOf(gridPos));
						
						intent.putExtra("title_txt", mixItems.getTitle());
						
						//포토 목록 전달
						ShareData shareData = ShareData.getInstance();
						if (shareData != null){
							// The post is stored again under its id so the next screen can read
							// the full photo list from the store.
							shareData.setTag(mixItems.getId(), mixItems);
						}
						startActivity(intent);
					}
				}
			}			
		}        	
    } 
	
	public void getItem(String id){
		
		ShareData shareData = ShareData.getInstance();
		if (shareData != null){
			Serializable obj = shareData.getTag(id, true);
			if (obj != null){
				// When nothing is stored under the id, mixItems stays null and onCreate skips the
				// grid.
				mixItems = (MixItems)obj;
			}
		}
	}		

}
