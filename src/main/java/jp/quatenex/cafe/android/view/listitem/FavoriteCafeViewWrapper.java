/*
 * Finds and caches child views of a favorite-cafe list row. Each getter searches the wrapped base
 * view by resource id on its first call, then returns the stored reference.
 */
package jp.quatenex.cafe.android.view.listitem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.cafe.R;

public class FavoriteCafeViewWrapper extends ViewWrapper {
    /**
     * Cached views stay null until their getter runs. If the id is absent from the layout, the
     * field stays null and the search repeats on every call.
     */
    TextView favoriteCafeTitle;
    LinearLayout favoriteCafeList;
    LinearLayout favoriteCafeEmpty;

    public FavoriteCafeViewWrapper(View base) {
        super(base);
    }
    
    public TextView getFavoriteCafeTitle() {
        if (favoriteCafeTitle == null) {
            favoriteCafeTitle = (TextView) base.findViewById(R.id.favorite_cafe_title);
        }
        return favoriteCafeTitle;
    }


    public LinearLayout getFavoriteCafeList() {
        if (favoriteCafeList == null) {
            favoriteCafeList = (LinearLayout) base.findViewById(R.id.favorite_cafe_list);
        }
        return favoriteCafeList;
    }
}
