package jp.quatenex.android.artist.ygfamily.store;

import android.os.Bundle;
import android.view.MenuItem;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoUtil;

/**
 * A view for showing store list
 * 
 * <br/>
 * <br/>
 * [리스트 format A, 매거진 타입, 이미지 사용] <br/>
 * 
 * <br/>
 * 
 * - store_type.xml layout 사용 <br/>
 * - store_header.xml을 header로 사용함. <br/>
 * - store_list_row_type_a.xml layout 사용 <br/>
 */
public class StoreListActivityTypeA extends ArtistBaseActivity {

    /**
     * Null until init runs from onCreate, which is why onMenuItemClick checks it.
     */
    public StoreListView listView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before init, because init looks up storeListView in it.
        setContentViewWithTitle(R.layout.store_type);
        initTitleBar(R.drawable.title_store, R.drawable.title_button_selector);

        init();
    }

    /* called from onCreate. */
    public void init() {

        // load parameter
        String params = NewInfoUtil.getParameters(getIntent());
        // A null boardId still builds a URL; String.format writes it as "null" in the path.
        String boardId = NewInfoUtil.getBoardId(params);
        
        // store_type.xml 에서 설정된 id 로 적용됨.
        listView = (StoreListView) findViewById(R.id.storeListView);
        
        // refresh button 사용
        listView.setUseRefreshList();
        
        // more button 사용
        listView.setUseMoreList();

        // header 영역 설정
        listView.setHeader(R.layout.store_header);
        
        // row format 설정
        listView.setRowResourceId(R.layout.store_list_row_type_a);
        
        // boardId 설정
        listView.setBoardId(boardId);

        // 공통 init
        listView.showList();
        
        // click listener
        listView.setOnItemClickListener(new StoreItemClickListener(this, listView));
            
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
    public boolean onMenuItemClick(MenuItem item) {
        boolean isMatched = false;
        switch (item.getItemId()) {
            case 1: {
                if (listView != null) {
                    listView.showRefreshList();
                }
                isMatched = true;
            } break;
        }

        // Only refreshList is handled here. Other ids go to the superclass.
        return (isMatched == false) ? super.onMenuItemClick(item) : true;
    }

}
