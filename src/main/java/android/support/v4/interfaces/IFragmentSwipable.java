/*
 * Contract for a pager page: it reports its position, resets its state when it leaves the screen,
 * and says, for each swipe direction, whether the pager may turn to the next page.
 */
package android.support.v4.interfaces;

/**
 * A page of a StoppableViewPager that may refuse to be swiped away, e.g. while its content is
 * zoomed in and not yet scrolled to that edge.
 */
public interface IFragmentSwipable {

    int getPosition();

    /** The page went out of view; reset its state (e.g. zoom). */
    void onHidden();

    /** True when a swipe towards the previous page (finger moving right) may turn the page. */
    boolean canSwipeLeft();

    /** True when a swipe towards the next page (finger moving left) may turn the page. */
    boolean canSwipeRight();
}
