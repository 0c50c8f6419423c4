/*
 * Keeps a bounded back stack of activities as weak references, so the list alone never keeps an
 * activity alive. push appends each new activity and finishes the oldest once more than five are
 * held. popTo unwinds from the newest entry back to a given activity. Activities hosted inside a
 * parent activity are not tracked.
 */
package jp.quatenex.cafe.android.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import jp.quatenex.cafe.android.util.Logger;

public class ActivityStackManager {
	final static int MAX_ACTIVITY_STACK_DEPTH = 5;
	LinkedList<WeakReference<Activity>> activityList =
		new LinkedList<WeakReference<Activity>>();

	private boolean containedInContainer(Activity activity) {
		if (activity.getParent() != null) return true;
		return false;
	}

	public int getStackSize() {
		return activityList.size();
	}

	/**
	 * With five entries held, a sixth push polls the head and finishes it if it is still
	 * reachable, leaving five entries.
	 */
	public void push(Activity activity) {
		if (ContainerHelper.containedInMainContainer(activity)) {
			activityList.clear();
			return;
		}
		else if (containedInContainer(activity)) {
			return;
		}

		activityList.addLast(new WeakReference<Activity>(activity));

		Logger.i(String.format("(+) pushed into stack (%s, %d)", activity.getClass().getSimpleName(), activityList.size()));

		if (activityList.size() > MAX_ACTIVITY_STACK_DEPTH) {
			WeakReference<Activity> del = activityList.poll();
			Activity delActivity = del.get();
			if (delActivity != null) {
				delActivity.finish();
				Logger.i(String.format("(removed) since activity stack depth excceeded (%s)", delActivity.getClass().getSimpleName()));
			}
		}
	}

	private boolean contains(Activity activity) {
		for (WeakReference<Activity> r : activityList) {
			Activity a = r.get();
			if (activity == a) return true;
		}
		return false;
	}

	/**
	 * Removes entries from the tail up to and including the target, so with [A, B, C, D], popTo(B)
	 * leaves [A]. The contains check means the loop reaches the target before the list empties.
	 */
	public void popTo(Activity activity) {
		if (contains(activity) == false) {
			return;
		}

		while (true) {
			Logger.i(String.format("(-) poped from stack (%s, %d)", activity.getClass().getSimpleName(), activityList.size()));
			WeakReference<Activity> r = activityList.removeLast();
			Activity a = r.get();
			if (a == activity) break;
		}
	}
}
