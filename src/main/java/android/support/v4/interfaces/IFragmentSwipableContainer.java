/*
 * Contract for the activity behind the pager: pages register themselves by position, and the pager
 * reads the current page, each page's content and single-tap toggles from it.
 */
package android.support.v4.interfaces;

/**
 * The activity holding a StoppableViewPager; its pages register themselves here.
 */
public interface IFragmentSwipableContainer {

    /**
     * A later registration for the same position is expected to replace the earlier one as the
     * page that getCurrentFragment can return.
     */
    void registerFragment(int position, IFragmentSwipable fragment);

    /** The page now shown, or null before it registered. */
    IFragmentSwipable getCurrentFragment();

    /** The content (e.g. image URL) of the page at position. */
    Object getContent(int position);

    /** Called on a single tap on a page. */
    void toggleMode();
}
