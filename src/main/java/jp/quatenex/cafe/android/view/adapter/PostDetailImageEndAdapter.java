/*
 * Pages through a list of media, creating one detail fragment per position through
 * PostDetailImageEndFragment.newInstance with the index and its media model. The page count comes
 * from the list, and a null list gives zero pages; instantiateItem only logs and delegates to the
 * base pager adapter.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.List;

import jp.quatenex.cafe.android.activity.post.PostDetailImageEndFragment;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.util.Logger;

public class PostDetailImageEndAdapter extends FragmentPagerAdapter {

    private List<MediaModel> mediaList;

    public PostDetailImageEndAdapter(FragmentManager fm, List<MediaModel> mediaList) {
        super(fm);
        this.mediaList = mediaList;

    }

    @Override
    public Fragment getItem(int pos) {
        Logger.d("ImageAdapter.getItem()");

        // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
        // position yet.
        return PostDetailImageEndFragment.newInstance(pos, mediaList.get(pos));

    }

    @Override
    public int getCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Logger.d("ImageAdapter.instantiateItem()");

        return super.instantiateItem(container, position);
    }
}
