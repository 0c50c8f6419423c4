/*
 * Feeds a ListView with slide-menu rows built from a list of SlidemenuModel entries. It renders
 * category headings, fixed-height spacer rows and selectable menu rows whose check mark, bottom
 * divider and trailing board icon depend on the item and on the other entries in the list. getView
 * reuses a recycled row only when its tag holds the matching holder class; otherwise it releases
 * any cafe pictures on the old row and inflates a new one. setItemCheck and resetChecked change
 * the checked flags in the shared list and then redraw. releaseBitmap detaches the download
 * listener's context and frees tracked bitmaps, and restoreBitmap reattaches that context and
 * redraws.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.SlidemenuModel;
import jp.quatenex.cafe.android.enums.BoardActivityType;
import jp.quatenex.cafe.android.enums.BoardPublicType;
import jp.quatenex.cafe.android.enums.PostFilterType;
import jp.quatenex.cafe.android.enums.SlidemenuType;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.view.listitem.FavoriteCafeViewWrapper;
import jp.quatenex.common.android.image.ImageDownloader;

public class SlidemenuListAdapter extends BaseAdapter {
    /**
     * Bean container that the constructor uses to obtain the shared ImageDownloader.
     */
    BeanContainer container = BeanContainerImpl.instance();

    private LayoutInflater layoutInflater;
    /**
     * Every row this adapter inflates is kept here until getView replaces it with a new row.
     */
    private List<View> views;
    /**
     * Backing list read by getCount, getItem, getView and the lookup helpers; setItems swaps in
     * the caller's own list, so later add and clear calls act on that list.
     */
    private List<SlidemenuModel> items;
    /**
     * Image views whose bitmaps releaseBitmap frees; the set is public and is emptied after each
     * release.
     */
    public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
    private Context context;
    private final ImageDownloader cafeimageDownloader;
    /**
     * Download listener created with cafeprofile_default2 as its default image; restoreBitmap and
     * releaseBitmap switch its context on and off.
     */
    private ImageDownloaderListenerImpl imageFavoriteCafeDownloaderListenerImpl;

    private int displayWidth;
    private int cntItemInRow;
    private int resizedSpaceSize;

    public SlidemenuListAdapter(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        views = new ArrayList<View>();
        items = new ArrayList<SlidemenuModel>();
        this.context = context;
        cafeimageDownloader = container.getBean(ImageDownloader.class);
        imageFavoriteCafeDownloaderListenerImpl = new ImageDownloaderListenerImpl(
                R.drawable.cafeprofile_default2, context);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // Start from the full screen width in pixels and take off a fixed 52 dp.
        displayWidth = displaymetrics.widthPixels - GraphicUtils.dipsToPixels(52);

        int sizeCafePicture = GraphicUtils.dipsToPixels(77.67f);
        int sizeSpaceCafePicture = GraphicUtils.dipsToPixels(7.67f);
        int paddingLeftFavoriteCafeList = GraphicUtils.dipsToPixels(13.33f);
        int paddingRightFavoriteCafeList = GraphicUtils.dipsToPixels(3.67f);

        // One gap is added back before dividing because n pictures need only n-1 gaps between
        // them; e.g. with width 300 px, paddings 13 and 3, picture 77 and gap 7: (300 - 13 - 3 +
        // 7) / 84 = 291 / 84 = 3 per row.
        cntItemInRow = (displayWidth - paddingLeftFavoriteCafeList - paddingRightFavoriteCafeList
                + sizeSpaceCafePicture) / (sizeCafePicture + sizeSpaceCafePicture);

        // Pixels left over after fitting those pictures; in the example 291 % 84 = 39.
        int remainSpaceSize = (displayWidth - paddingLeftFavoriteCafeList
                - paddingRightFavoriteCafeList + sizeSpaceCafePicture)
                % (sizeCafePicture + sizeSpaceCafePicture);

        // Spreads the leftover over the n-1 gaps: in the example 39 / 2 = 19, plus the base 7
        // gives 26 px per gap, with integer division dropping any remainder.
        resizedSpaceSize = remainSpaceSize / (cntItemInRow - 1) + sizeSpaceCafePicture;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SlidemenuModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes whenever entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SlidemenuModel item = items.get(position);

        // Every row here counts as one view type to the ListView, so a recycled row of any kind
        // can arrive; each branch checks the tag's holder class before reusing it.
        switch (item.getType()) {
            case CATEGORY: {
                SlidemenuCategoryItemViewHolder holder = null;
                if (row != null && row.getTag() instanceof SlidemenuCategoryItemViewHolder) {
                    holder = (SlidemenuCategoryItemViewHolder) row.getTag();
                } else {
                    // The recycled row is the wrong kind: drop it from views and free any cafe
                    // pictures it carries before inflating a replacement.
                    this.views.remove(row);
                    releaseCafeImageView(row);
                    row = layoutInflater.inflate(R.layout.list_item_slidemenu_title, null);
                    holder = new SlidemenuCategoryItemViewHolder(row);
                    row.setTag(holder);
                    this.views.add(row);
                }
                holder.getTextView().setText(item.getDisplayname());
                break;
            }

            case BLANK: {
                // Spacer rows are built fresh on every call as a full-width 4 dp LinearLayout; the
                // recycled row is not reused and the spacer is not added to views.
                final LinearLayout padding = new LinearLayout(parent.getContext());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        GraphicUtils.dipsToPixels(4));
                padding.setLayoutParams(layoutParams);
                row = padding;
                break;
            }

            case PROFILE:
            case MANAGEMENT:
            case BOARD:
            case FILTER:
            case INVITATION:
            case UNDEFINED:
                SlidemenuItemViewHolder holder = null;
                if (row != null && row.getTag() instanceof SlidemenuItemViewHolder) {
                    holder = (SlidemenuItemViewHolder) row.getTag();
                } else {
                    // Same replacement steps as for category rows, here inflating the menu-item
                    // layout.
                    this.views.remove(row);
                    releaseCafeImageView(row);
                    row = layoutInflater.inflate(R.layout.list_item_slidemenu, null);
                    holder = new SlidemenuItemViewHolder(row);
                    row.setTag(holder);
                    this.views.add(row);
                }
                // Both visibilities are set explicitly because a recycled row may still show the
                // previous item's check state.
                if (item.isChecked()) {
                    holder.getMenuChecked().setVisibility(View.VISIBLE);
                } else {
                    holder.getMenuChecked().setVisibility(View.GONE);
                }

                // Hide the bottom divider of the last item in each section
                if ((SlidemenuType.PROFILE == item.getType() && !isManagementExist() && !isInvitationExist())
                        || (SlidemenuType.INVITATION == item.getType() && !isManagementExist())
                        || (SlidemenuType.MANAGEMENT == item.getType())
                        || ((SlidemenuType.FILTER == item.getType())
                                && PostFilterType.PAST == PostFilterType.fromValue(item.getAction()))
                        || ((SlidemenuType.BOARD == item.getType())
                                && isLastBoard(item.getAction()))) {

                    holder.getDivider().setVisibility(View.GONE);
                } else {
                    holder.getDivider().setVisibility(View.VISIBLE);
                }

                // A lock icon for an inactive board takes precedence over the member icon for a
                // member-only board; every other row clears its compound drawables so a recycled
                // row loses any icon left from its previous item.
                if (SlidemenuType.BOARD == item.getType()) {
                    BoardModel board = (BoardModel) item.getModel();

                    if (board != null
                            && board.getConfiguration().getActivityType() == BoardActivityType.INACTIVITY) {
                        Drawable d = context.getResources().getDrawable(
                                R.drawable.cafe_menu_icon_lock);
                        // setCompoundDrawables draws a drawable at its current bounds, so they are
                        // set to the intrinsic size first.
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        holder.getTextView()
                                .setCompoundDrawables(
                                        null,
                                        null,
                                        d,
                                        null);
                        holder.getTextView().setCompoundDrawablePadding(GraphicUtils.dipsToPixels(4));
                    } else if (board != null
                            && board.getConfiguration().getPublicType() == BoardPublicType.MEMBER) {
                        Drawable d = context.getResources().getDrawable(
                                R.drawable.cafe_menu_icon_member);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        holder.getTextView()
                                .setCompoundDrawables(
                                        null,
                                        null,
                                        d,
                                        null);
                        holder.getTextView().setCompoundDrawablePadding(GraphicUtils.dipsToPixels(4));
                    } else {
                        holder.getTextView().setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    holder.getTextView().setCompoundDrawables(null, null, null, null);
                }

                holder.getTextView().setText(item.getDisplayname());
                break;
        }

        return row;
    }

    /**
     * Scans the whole list and keeps the last BOARD entry seen, then compares its action with the
     * given one; e.g. boards with actions "3", "7", "9" make only "9" the last.
     */
    public boolean isLastBoard(String action) {

        SlidemenuModel lastBoardItem = null;
        for (SlidemenuModel slidemenuItem : items) {
            if (SlidemenuType.BOARD == slidemenuItem.getType()) {
                lastBoardItem = slidemenuItem;
                continue;
            }
        }
        return lastBoardItem.getAction().equals(action);
    }

    /**
     * Called from getView for PROFILE and INVITATION rows, so each such row costs a full scan of
     * the list.
     */
    private boolean isManagementExist() {
        for (SlidemenuModel slidemenuItem : items) {
            if (SlidemenuType.MANAGEMENT == slidemenuItem.getType()) {
                return true;
            }
        }
        return false;
    }

    private boolean isInvitationExist() {
        for (SlidemenuModel slidemenuItem : items) {
            if (SlidemenuType.INVITATION == slidemenuItem.getType()) {
                return true;
            }
        }
        return false;
    }

    public List<SlidemenuModel> getItems() {
        return items;
    }

    public void add(SlidemenuModel item) {
        this.items.add(item);
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Keeps the given list itself and does not redraw; the caller triggers the refresh.
     */
    public void setItems(List<SlidemenuModel> items) {
        this.items = items;
    }

    /**
     * Holder for category heading rows, stored as the row's tag so getView reaches the text view
     * without another lookup.
     */
    public static class SlidemenuCategoryItemViewHolder {

        private final View baseView;

        private final TextView textView;

        public SlidemenuCategoryItemViewHolder(View baseView) {
            this.baseView = baseView;

            this.textView = (TextView) baseView.findViewById(R.id.slidemenuItemTextView);
        }

        public View getBaseView() {
            return baseView;
        }

        public TextView getTextView() {
            return textView;
        }
    }

    /**
     * Holder for selectable menu rows, caching the label, bottom divider and check mark found once
     * at inflation.
     */
    public static class SlidemenuItemViewHolder {

        private final View baseView;

        private final TextView textView;

        private final LinearLayout divider;

        private final ImageView menuChecked;

        public SlidemenuItemViewHolder(View baseView) {
            this.baseView = baseView;

            this.textView = (TextView) baseView.findViewById(R.id.slidemenuItemTextView);
            this.divider = (LinearLayout) baseView.findViewById(R.id.divider);
            this.menuChecked = (ImageView) baseView.findViewById(R.id.menuChecked);
        }

        public View getBaseView() {
            return baseView;
        }

        public TextView getTextView() {
            return textView;
        }

        public LinearLayout getDivider() {
            return divider;
        }

        public ImageView getMenuChecked() {
            return menuChecked;
        }

    }

    /**
     * Checking is exclusive within a type: the entry of the same type and action is checked, other
     * entries of that type are unchecked, and entries of other types keep their flags; e.g.
     * checking BOARD "7" unchecks BOARD "3" but leaves a checked FILTER entry alone.
     */
    public void setItemCheck(SlidemenuModel itemChecked) {

        for (SlidemenuModel slidemenuItem : items) {
            if (itemChecked.getType() == slidemenuItem.getType()
                    && itemChecked.getAction().equals(slidemenuItem.getAction())) {
                slidemenuItem.setChecked(true);
            } else if (itemChecked.getType() == slidemenuItem.getType()) {
                slidemenuItem.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the menu to its default selection: the FILTER entry whose action maps to NEWPOST and
     * the BOARD entry with action "0" are checked, every other entry is unchecked.
     */
    public void resetChecked() {
        for (SlidemenuModel slidemenuItem : items) {
            if ((SlidemenuType.FILTER == slidemenuItem.getType() &&
                    PostFilterType.NEWPOST == PostFilterType.fromValue(slidemenuItem.getAction())) ||
                    SlidemenuType.BOARD == slidemenuItem.getType() && "0".equals(slidemenuItem.getAction())) {
                slidemenuItem.setChecked(true);
            } else {
                slidemenuItem.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only rows tagged with a FavoriteCafeViewWrapper are touched; other rows and null pass
     * through. The walk expects the favourite-cafe list to hold LinearLayouts of LinearLayouts of
     * RelativeLayouts, each with a cafe_picture view whose bitmap is released.
     */
    public void releaseCafeImageView(View row) {
        if (row != null && row.getTag() instanceof FavoriteCafeViewWrapper) {
            FavoriteCafeViewWrapper favoriteCafeViewWrapper = (FavoriteCafeViewWrapper) row.getTag();

            int numItemSlidemenuList = favoriteCafeViewWrapper.getFavoriteCafeList().getChildCount();
            for (int indexX = 0; indexX < numItemSlidemenuList; indexX++) {
                LinearLayout linearLayout = (LinearLayout) favoriteCafeViewWrapper.getFavoriteCafeList().getChildAt(indexX);

                int numItemLinearLayout = linearLayout.getChildCount();
                for (int indexY = 0; indexY < numItemLinearLayout; indexY++) {
                    LinearLayout linearLayout2 = (LinearLayout) linearLayout.getChildAt(indexY);

                    int numItemLinearLayout2 = linearLayout2.getChildCount();
                    for (int indexZ = 0; indexZ < numItemLinearLayout2; indexZ++) {
                        RelativeLayout relativeLayout = (RelativeLayout) linearLayout2.getChildAt(indexZ);

                        ImageCacheHelper.releaseBitmapInImageView((ImageView) relativeLayout
                                .findViewById(R.id.cafe_picture));
                    }

                }
            }
        }
    }

    /**
     * Gives the listener its context back and redraws so rows bind their images again.
     */
    public void restoreBitmap() {
        imageFavoriteCafeDownloaderListenerImpl.setCurrentContext(context);
        notifyDataSetChanged();
    }

    /**
     * Detaches the listener's context first, then frees each tracked view's bitmap and empties the
     * set.
     */
    public void releaseBitmap() {
        imageFavoriteCafeDownloaderListenerImpl.setCurrentContext(null);
        ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
        imageViewSet.clear();
    }
}
