/*
 * Supplies rows for a list of suggested users, each showing the user's name and a 73x73 thumbnail
 * fetched by the shared ImageDownloader; when highlight tags are present, matching parts of the
 * name are highlighted. getView reuses the recycled row's wrapper and frees its old bitmap before
 * the new download. It records every thumbnail view so releaseBitmap can free them all later, and
 * restoreBitmap reattaches the listener context and redraws. Row data comes from the adapter's own
 * items field, which the overridden getItem and getCount read.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.user.SuggestUserModel;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.HighLightTextUtils;
import jp.quatenex.cafe.android.view.listitem.SummonUserListViewWrapper;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;

public class SummonSuggestUserListAdapter extends ArrayAdapter<SuggestUserModel> {

    private BeanContainer container = BeanContainerImpl.instance();

    private LayoutInflater inflater;

    /**
     * Starts as the same list passed to the superclass; setItems replaces only this reference, and
     * getItem and getCount read from it.
     */
    private List<SuggestUserModel> items;

    private Context context;

    private ImageDownloader imageDownloader;

    /**
     * Every thumbnail view bound so far; being a set, a recycled view bound again is stored once.
     */
    private HashSet<ImageView> thumbnailImageViewSet = new HashSet<ImageView>();

    public static final int INVITE_ACTIVITY = 0;

    public static final int CAFE_PROFILE = 1;

    public SummonSuggestUserListAdapter(Context context, List<SuggestUserModel> objects) {

        // getView inflates its own layout and never calls the superclass version, so the resource
        // id 0 goes unused there.
        super(context, 0, objects);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = container.getBean(ImageDownloader.class);
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        SuggestUserModel model = getItem(position);
        SummonUserListViewWrapper summonUserListViewWrapper;
        if (view == null) {
            view = (RelativeLayout) inflater.inflate(R.layout.list_item_suggest_list, null);
            summonUserListViewWrapper = new SummonUserListViewWrapper(view);
            view.setTag(summonUserListViewWrapper);
        } else {
            summonUserListViewWrapper = (SummonUserListViewWrapper) view.getTag();
            // Release the bitmap left from the previous user before the new download fills this
            // view.
            ImageCacheHelper.releaseBitmapInImageView(summonUserListViewWrapper.getUserPicture());
        }


        if (NaverCafeStringUtils.isBlank(model.getHighLightTags())) {
            summonUserListViewWrapper.getUserName().setText(model.getName());
        } else {
            // Clear the text first, then append the highlighted text built from the tags and
            // highlight name.
            summonUserListViewWrapper.getUserName().setText("");
            summonUserListViewWrapper.getUserName().append(HighLightTextUtils
                    .getStringHighLight(model.getHighLightTags(), model.getHighLightName(), 0xffec611d));
        }

        imageDownloader.download(
                ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, model),
                summonUserListViewWrapper.getUserPicture());
        thumbnailImageViewSet.add(summonUserListViewWrapper.getUserPicture());

        // The first row gets a different background drawable from every later row.
        if (position == 0) {
            summonUserListViewWrapper.getUserListLayout().setBackgroundResource(R.drawable.selector_cafe_list_item_round_01_only_pressed);
        } else {
            summonUserListViewWrapper.getUserListLayout().setBackgroundResource(R.drawable.selector_cafe_list_item_round_02_only_pressed);
        }
        return view;
    }

    public List<SuggestUserModel> getItems() {
        return items;
    }

    public void setItems(List<SuggestUserModel> items) {
        this.items = items;
    }

    @Override
    public SuggestUserModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void restoreBitmap() {
        // Looks the listener up in the container, gives it this adapter's context and redraws so
        // thumbnails load again.
        container.getBean(ImageDownloaderListenerImpl.class).setCurrentContext(context);
        notifyDataSetChanged();
    }

    /**
     * Unlike restoreBitmap this leaves the listener's context alone; it frees each tracked
     * thumbnail's bitmap and empties the set.
     */
    public void releaseBitmap() {
        ImageCacheHelper.releaseBitmapInHashSet(thumbnailImageViewSet);
        thumbnailImageViewSet.clear();
    }
}
