package jp.quatenex.cafe.android.view.listitem;

import android.view.View;

/**
 * View Wrapper.
 * 
 * 리스트 아이템의 View 레퍼런스를 보관해 두는 일종의 view 캐시
 * 
 */
public class ViewWrapper {
    /**
     * Root of the list item; subclasses search its children lazily.
     */
    protected View base;
    public ViewWrapper(View base) {this.base = base;}
}
