/*
 * Builds its view tree in code, bottom to top: the dim layer, the scrolling item list under the
 * title, and the title bar. Each item view carries its index as an Integer tag. Tag 0 is "all",
 * and tag i>0 matches entry i-1 of the parallel titleList and apiList. onClick uses the tag to
 * tell items from the title and dim layer. A pick closes the menu, updates the bold item and the
 * title, logs a click event when an area is set, and calls the listener.
 */
package jp.quatenex.android.artist.ygfamily.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * Board picker laid over the top of main_form: a title bar (id dropdownMenuTitle) showing the
 * current pick, and under it, while open, the "all" entry followed by the added boards. Picking
 * "all" hands every added board id to the listener, picking a board hands its id alone. Hidden
 * until ArtistBaseActivity.showDropdownMenu shows it.
 */
public class DropdownMenuLayout extends FrameLayout implements View.OnClickListener {

    /**
     * The two overloads differ only in the second argument, a single id or the full id list.
     */
    public interface OnDropdownMenuItemClickListener {
        /** A single board was picked. */
        void onItemClick(String title, String boardId);
        /** The "all" entry was picked; boardIdList holds every added board id in order. */
        void onItemClick(String title, List<String> boardIdList);
    }

    private static final int TITLE_HEIGHT_DP = 40;
    private static final int ITEM_HEIGHT_DP = 40;

    /**
     * Parallel lists: index i holds the title and board id of item view i+1.
     */
    private final List<String> titleList = new ArrayList<String>();
    private final List<String> apiList = new ArrayList<String>();

    private final TextView titleText;
    private final View dimmedView;
    private final ScrollView itemsScrollView;
    private final LinearLayout itemsLayout;

    private OnDropdownMenuItemClickListener listener = null;
    private String nstatArea = null;
    /** index in the item views: 0 is "all" */
    private int selectedIndex = 0;

    public DropdownMenuLayout(Context context) {
        this(context, null);
    }

    public DropdownMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float density = getResources().getDisplayMetrics().density;
        // dp to pixels: 40dp at density 2.0 is 80px.
        final int titleHeight = (int) (TITLE_HEIGHT_DP * density);

        // Dims the screen under the open menu; a tap on it closes the menu.
        dimmedView = new View(context);
        // Black at about 60% opacity.
        dimmedView.setBackgroundColor(0x99000000);
        dimmedView.setVisibility(View.GONE);
        dimmedView.setOnClickListener(this);
        addView(dimmedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsScrollView = new ScrollView(context);
        itemsScrollView.addView(itemsLayout);
        itemsScrollView.setVisibility(View.GONE);
        LayoutParams itemsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The top margin starts the items right below the title bar.
        itemsParams.topMargin = titleHeight;
        addView(itemsScrollView, itemsParams);

        // showDropdownMenu pads main_form by this title's fixed height.
        RelativeLayout title = new RelativeLayout(context);
        title.setId(R.id.dropdownMenuTitle);
        title.setBackgroundColor(0xff333333);
        title.setOnClickListener(this);
        titleText = newText(context, Gravity.CENTER);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.addView(titleText, textParams);
        // Added last, so the title draws above the dim layer and still takes taps while the menu
        // is open.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight, Gravity.TOP));

        // "All" must be the first item so that its tag is 0. select(0) then shows its text in the
        // title, which requires titleText to exist already.
        addItemView(context.getString(R.string.dropdown_menu_all));
        select(0);
        setVisibility(View.GONE);
    }

    private TextView newText(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setGravity(gravity);
        tv.setSingleLine();
        return tv;
    }

    private void addItemView(String title) {
        TextView item = newText(getContext(), Gravity.CENTER_VERTICAL);
        final float density = getResources().getDisplayMetrics().density;
        item.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        item.setBackgroundColor(0xf0222222);
        item.setText(title);
        // Items are only appended, so the tag always equals the view's index in itemsLayout.
        item.setTag(Integer.valueOf(itemsLayout.getChildCount()));
        item.setOnClickListener(this);
        itemsLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (ITEM_HEIGHT_DP * density)));
    }

    public void addMenuItem(String title, String boardId) {
        titleList.add(title);
        // The lists are filled before the view is added, so each view's tag is its list index plus
        // one.
        apiList.add(boardId);
        addItemView(title);
    }

    /**
     * Every added board id, in the order added (what the "all" entry hands on).
     */
    public List<String> getAllApiList() {
        // Returns a copy, so listeners cannot change apiList.
        return new ArrayList<String>(apiList);
    }

    public void setOnMenuItemClickListener(OnDropdownMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Area code of the click event logged for each pick.
     */
    public void setNstat(String area) {
        nstatArea = area;
    }

    public boolean isShowMenuItems() {
        return itemsScrollView.getVisibility() == View.VISIBLE;
    }

    private void showMenuItems() {
        // Each opening starts at the top of the list.
        itemsScrollView.scrollTo(0, 0);
        itemsScrollView.setVisibility(View.VISIBLE);
        dimmedView.setVisibility(View.VISIBLE);
    }

    public void hideMenuItems() {
        itemsScrollView.setVisibility(View.GONE);
        dimmedView.setVisibility(View.GONE);
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            TextView item = (TextView) itemsLayout.getChildAt(i);
            item.setSelected(i == index);
            item.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
        // The title bar always shows the text of the selected item.
        titleText.setText(((TextView) itemsLayout.getChildAt(index)).getText());
    }

    @Override
    public void onClick(View v) {
        // Only item views carry an Integer tag; the title and the dim layer carry none.
        if (!(v.getTag() instanceof Integer)) {
            // the title opens or closes the menu, the dimmed area closes it
            if (v != dimmedView && !isShowMenuItems()) {
                showMenuItems();
            } else {
                hideMenuItems();
            }
            return;
        }
        hideMenuItems();
        final int index = (Integer) v.getTag();
        // Picking the current entry again only closes the menu.
        if (index == selectedIndex) {
            return;
        }
        select(index);
        if (nstatArea != null) {
            // The event label is "all" for index 0 and "artist" for any board.
            EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent(nstatArea, index == 0 ? "all" : "artist"));
        }
        if (listener != null) {
            if (index == 0) {
                // select has already run, so titleText now holds the "all" item's text.
                listener.onItemClick(titleText.getText().toString(), getAllApiList());
            } else {
                // Index minus one maps the view to its entry in the parallel lists.
                listener.onItemClick(titleList.get(index - 1), apiList.get(index - 1));
            }
        }
    }
}
