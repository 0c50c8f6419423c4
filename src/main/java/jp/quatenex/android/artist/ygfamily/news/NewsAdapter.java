/*
 * Builds the rows of the news detail list. createData flattens one MixItems into EndDataModel
 * rows: type 11 for the header, one type 12 row per media, and type 13 for the body. Each row
 * carries a map with string keys. createView makes a view for each type, and setData fills it from
 * that map, so the keys and value types written in createData must match what setData reads. Any
 * other type goes to the base adapter.
 */
package jp.quatenex.android.artist.ygfamily.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseAdapter;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.end.EndDataModel;
import jp.quatenex.android.artist.ygfamily.model.end.EndListModel;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.ui.widget.MediaThumbnailView;

/**
 * News詳細ページを生成するAdapter
 *
 */
public class NewsAdapter extends EndBaseAdapter {

    public NewsAdapter(final Context context, final Items items, final NewsView view) {
        super(context, items, view);
    }

    @Override
    protected void createData() {
        // The items given to this adapter must be MixItems, or this cast throws.
        final MixItems items = (MixItems) getItems();
        final EndListModel<EndDataModel> data = getData();
        EndDataModel item;

        // ヘッダー
        item = new EndDataModel(11);
        // Title and creation time are stored as given; only the date is converted for display.
        final String title = items.getTitle();
        final String date = items.getCreated();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("TITLE", title);
        param.put("DATE", StringUtility.convertDisplayTime(getContext(), date));
        item.setData(param);
        data.add(item);

        // メディア
        final List<ThumbnailMedia> medias = items.getMedias();
        // i counts every media entry, not only images. For media [video, image], the image row
        // gets POSITION 1.
        int i = 0;
        // The media list must be non-null here, and each entry non-null.
        for (final ThumbnailMedia media : medias) {
            String mediaProxyUrl = media.getThumbnailProxyUrl();
            // Without a proxy URL, no suffix is added and the row still stores that raw value as
            // URL.
            if (StringUtility.isNotNull(mediaProxyUrl)) {
                mediaProxyUrl += ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.MEDIA_IMAGE, media.isObsMedia());
            }
            item = new EndDataModel(12);
            param = new HashMap<String, Object>();
            param.put("URL", mediaProxyUrl);
            param.put("TYPE", media.getType());
            param.put("POSITION", i++);
            // The whole item is stored so that an image row can open the gallery over all its
            // media.
            param.put("ITEM", items);
            param.put("VIDEO", media.getUrl());
            item.setData(param);
            data.add(item);
        }

        // 本文
        item = new EndDataModel(13);
        final String text = items.getText();
        param = new HashMap<String, Object>();
        param.put("CONTENTS", text);
        item.setData(param);
        data.add(item);
    }

    @Override
    protected View createView(final View parent, final EndDataModel model) {
        View view = null;
        switch (model.getType()) {
        case 11:
            // Inflating with a null parent means the layout's root parameters are not applied
            // against the list.
            view = LayoutInflater.from(getContext()).inflate(R.layout.news_detail_header, null);
            break;
        case 12:
            final MediaThumbnailView thumbnailView = new MediaThumbnailView(getContext());
            view = thumbnailView;
            // Media rows are built in code rather than inflated, so their background is set here.
            view.setBackgroundResource(R.color.news_content_background);
            break;
        case 13:
            view = LayoutInflater.from(getContext()).inflate(R.layout.news_detail_content, null);
            break;
        default:
            view = super.createView(parent, model);
            break;
        }
        return view;
    }

    @Override
    public void setData(final View view, final View parent, final EndDataModel model) {
        switch (model.getType()) {
        case 11:
            final TextView title = (TextView) view.findViewById(R.id.newsEndTitle);
            final TextView date = (TextView) view.findViewById(R.id.newsEndDate);
            // The casts match the String values that createData stored under these keys.
            title.setText((String) model.getData().get("TITLE"));
            date.setText(((String) model.getData().get("DATE")));
            break;
        case 12:
            final String mediaProxyUrl = (String) model.getData().get("URL");
            final String type = (String) model.getData().get("TYPE");
            // POSITION is always stored as an Integer in createData, so unboxing it here does not
            // see null.
            final int mediaPosition = (Integer) model.getData().get("POSITION");
            final MixItems item = (MixItems) model.getData().get("ITEM");
            ((MediaThumbnailView) view).setThumbnail(mediaProxyUrl);
            // Only the first character of TYPE is checked. Other types, and a null or empty TYPE,
            // show only the thumbnail.
            switch ((StringUtility.nullSafety(type, "") + " ").charAt(0)) {
            case 'I':
                ((MediaThumbnailView) view).enableImageGallary(mediaPosition, item);
                break;
            case 'V':
                final String videoUrl = (String) model.getData().get("VIDEO");
                ((MediaThumbnailView) view).setVideoLink(videoUrl);
                ((MediaThumbnailView) view).setImageRegion(ArtistApplication.getInstance().getWidth(), 400);
                break;
            default:
                break;
            }
            ((MediaThumbnailView) view).loadImage();
            break;
        case 13:
            // The body TextView has the id that NewsActivity uses to attach its copy listener.
            final TextView contents = (TextView) view.findViewById(R.id.newsEndContents);
            contents.setText((String) model.getData().get("CONTENTS"));
            break;
        default:
            super.setData(view, parent, model);
        }
    }
}
