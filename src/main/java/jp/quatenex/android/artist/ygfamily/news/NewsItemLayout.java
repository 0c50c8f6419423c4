/*
 * A row view for the news list that serves as either a date heading or a news entry, depending on
 * the layout resource it is built with. setItem fills the title, and for entries also the date,
 * the comment and like counts, and the thumbnail. As the image loader's listener, it hides the
 * progress view and picks the scale type when the thumbnail arrives. Child views are looked up
 * once in the constructor, except the title, which is looked up on each setItem call according to
 * the row kind.
 */
package jp.quatenex.android.artist.ygfamily.news;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.BoardItem;
import jp.quatenex.android.artist.ygfamily.model.Configuration;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;

/**
 * News一覧ページで各日付index及びデータを表示するViewControllClass
 *
 */
public class NewsItemLayout extends LinearLayout implements ImageProviderEx.OnImageLoadListener {
    private View view = null;
    private TextView title = null;
    private TextView date = null;
    private TextView likeCount = null;
    private TextView commentCount = null;
    private ImageView image = null;
    private ImageView likeIcon = null;
    private ImageView commentIcon = null;
    private LinearLayout titleImageLayout = null;
    /**
     * A field initializer runs after super(context) and before the constructor body, so getContext
     * is already usable. The order is seconds, minutes, hours, as passed to convertDisplayTime.
     */
    private String[] listDateFormat = {getContext().getString(R.string.before_second),
            getContext().getString(R.string.before_minute),
            getContext().getString(R.string.before_hour)};

    public NewsItemLayout(final Context context, final int layoutResourceId) {
        super(context);

        final LayoutInflater inflate = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout to this LinearLayout and returns
        // this, so view is the row itself.
        view = inflate.inflate(layoutResourceId, this);

        // Some of these ids may be missing from the heading layout, leaving null fields; setItem
        // only uses them on the entry path.
        date = (TextView) view.findViewById(R.id.listDate);
        likeIcon = (ImageView) view.findViewById(R.id.listLikeIcon);
        likeCount = (TextView) view.findViewById(R.id.listLikeCount);
        commentIcon = (ImageView) view.findViewById(R.id.listCommentIcon);
        commentCount = (TextView) view.findViewById(R.id.listCommentCount);
        titleImageLayout = (LinearLayout) view.findViewById(R.id.listTitleImageLayout);
        image = (ImageView) view.findViewById(R.id.listTitleImage);
    }

    /**
     * ViewにDataを設置するメソッド
     * @param item MixItems要素
     */
    public void setItem(final MixItems item) {
        if (item != null && view != null) {
            String itemTitle = item.getTitle();
            // Heading rows only set the dateTitle text; date, counts and image are left untouched.
            if (item.isTitle()) {
                title = (TextView) view.findViewById(R.id.dateTitle);
            } else {
                title = (TextView) view.findViewById(R.id.listTitle);

                if (!item.isOpenable()) {
                    // A closed item gets the closed_title text, a space, and then its title.
                    itemTitle = String.format(Locale.ENGLISH, "%1$s %2$s", getContext().getString(R.string.closed_title), item.getTitle());
                }

                setCommentLikeInfo(item);
                // Recent times use the before-second, before-minute and before-hour strings; other
                // times use the default date format, parsed in Locale.US.
                date.setText(StringUtility.convertDisplayTime(item.getCreated(),
                        listDateFormat, getContext().getString(R.string.news_list_default_date_format),
                        Locale.US));
                // The image is hidden until onImageLoaded or the default-image branch shows it
                // again.
                image.setVisibility(View.GONE);
                setThumbImage(item.getThumbnailMedia());
            }

            // title stays null when the chosen layout has no view with that id.
            if (title != null) {
                title.setText(itemTitle);
            }
        }
    }

    /**
     * CommentIconとLikeIconを設定するメソッド
     * @param item MixItems要素
     */
    private void setCommentLikeInfo(final MixItems item) {
        if (item != null) {
            final BoardItem boardItem = item.getBoard();
            if (boardItem != null) {
                final Configuration config = boardItem.getConfiguration();
                if (config != null) {
                    // Counts and icons follow the configuration of each item. When config is null,
                    // visibility is left as it was.
                    if (config.isCommentable()) {
                        commentIcon.setVisibility(View.VISIBLE);
                        commentCount.setVisibility(View.VISIBLE);
                        // The comment count text is only updated when comments are enabled; a
                        // hidden count keeps its old text.
                        commentCount.setText(StringUtility.convertDisplayCount(getContext(), item.getCommentCount()));
                    } else {
                        commentIcon.setVisibility(View.GONE);
                        commentCount.setVisibility(View.GONE);
                    }

                    if (config.isLikeable()) {
                        likeIcon.setVisibility(View.VISIBLE);
                        likeCount.setVisibility(View.VISIBLE);
                        likeCount.setText(StringUtility.convertDisplayCount(getContext(), item.getLikeCount()));
                    } else {
                        likeIcon.setVisibility(View.GONE);
                        likeCount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Listのimageを設置するメソッド
     * @param thumb thumbnailMediaデータ
     */
    private void setThumbImage(final ThumbnailMedia thumb) {
        // The progress view is shown at the start. It is hidden in onImageLoaded when a URL is
        // loaded, or at the end of the else branch.
        final View progress = view.findViewById(R.id.lodingProgress);
        if (progress != null) {
            progress.setVisibility(VISIBLE);
        }

        final String thumbUrl = (thumb != null) ? thumb.getThumbnailProxyUrl() : null;
        if (thumbUrl != null) {
            // A reused row may have hidden the title image area for an earlier item.
            if (titleImageLayout != null) {
                titleImageLayout.setVisibility(VISIBLE);
            }
            // The list-thumbnail suffix is appended, and this row is passed as the listener so the
            // load callbacks come back here.
            ImageProviderEx.getInstance().getImage(thumbUrl + ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.LIST_THUMBNAIL, thumb.isObsMedia()),
                    image, this);
        } else {
            // getIdentifier returns 0 when the package has no drawable named news_default; the
            // whole image area is then hidden.
            final int defaultImgResId = getResources().getIdentifier("news_default",
                    "drawable", getContext().getPackageName());

            if (defaultImgResId == 0) {
                if (titleImageLayout != null) {
                    titleImageLayout.setVisibility(View.GONE);
                }
            } else {
                // The default picture is fitted inside the view, unlike a loaded thumbnail, which
                // is cropped.
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageBitmap(BitmapFactory.decodeResource(getResources(), defaultImgResId));
                image.setVisibility(VISIBLE);
            }

            if (progress != null) {
                progress.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void dispatchSetPressed(final boolean pressed) {
        // While pressed, the image drops to alpha 127 of 255, about half; otherwise it is fully
        // opaque.
        super.dispatchSetPressed(pressed);
        if (image != null) {
            if (pressed) {
                image.setAlpha(127);
            } else {
                image.setAlpha(255);
            }
        }
    }

    @Override
    public boolean onPreImageLoad(final String url, final ImageView iv, final String path) {
        return true;
    }

    // 画像読込み終了
    @Override
    public void onImageLoaded(final boolean success, final String url, final ImageView iv, final String path) {
        // The progress view is found through the image's parent, so it must sit inside that same
        // parent; a null result would throw.
        iv.setVisibility(VISIBLE);
        final View parentView = (View) iv.getParent();
        final View v = parentView.findViewById(R.id.lodingProgress);
        v.setVisibility(View.GONE);

        // A successful load is cropped to fill the view. A failed one shows image_error fitted
        // inside.
        if (true == success) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.drawable.image_error);
        }
    }

    @Override
    public void onPostImageLoad(final String url, final ImageView iv, final String path) {
    }

}
