/*
 * Gives typed, lazily cached access to the views inside a notification row. Each getter searches
 * the wrapped base view by resource id on first use and stores the result in a field, so later
 * calls return the same reference without another tree search. User profile images are found in
 * two steps: first the numbered slot layout, then the image inside that slot. An image getter
 * therefore calls its slot getter whenever the image is not yet cached.
 */
package jp.quatenex.cafe.android.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.cafe.R;

public class NotificationViewWrapper extends ViewWrapper {
    /**
     * Every cached view starts null. A lookup that finds nothing leaves the field null, so the
     * search runs again on the next call.
     */
    TextView notiCafeName;
    TextView submissionTime;
    TextView notiBodyText;

    LinearLayout notificationTopLayout;
    ImageView cafePicture;
    ImageView notificationType;

    LinearLayout notificationBottomLayout;
    TextView notiUserCount;

    /**
     * There are five fixed user slots, and each holds its own view with the shared id
     * profile_imageview. That is why the image getters below search inside a slot rather than the
     * whole row.
     */
    RelativeLayout notiUserLayout1;
    RelativeLayout notiUserLayout2;
    RelativeLayout notiUserLayout3;
    RelativeLayout notiUserLayout4;
    RelativeLayout notiUserLayout5;

    ImageView notiUser1;
    ImageView notiUser2;
    ImageView notiUser3;
    ImageView notiUser4;
    ImageView notiUser5;

    public NotificationViewWrapper(View base) {
        super(base);
    }

    /**
     * The cast throws ClassCastException if the view under cafe_thumbnail is not an ImageView.
     */
    public ImageView getCafeThumbnailView() {
        if(cafePicture ==null)
            cafePicture = (ImageView)base.findViewById(R.id.cafe_thumbnail);
        return cafePicture;
    }
    
    public ImageView getNotificationType() {
        if(notificationType==null)
            notificationType = (ImageView)base.findViewById(R.id.notification_type);
        return notificationType;
    }
    
    public TextView getNotiCafeName() {
        if (notiCafeName == null) {
            notiCafeName = (TextView) base.findViewById(R.id.noti_cafename);
        }
        return notiCafeName;
    }
    
    public TextView getSubmissionTime() {
        if (submissionTime == null) {
            submissionTime = (TextView) base.findViewById(R.id.submission_time);
        }
        return submissionTime;
    }

    public TextView getNotiBodyText() {
        if (notiBodyText == null) {
            notiBodyText = (TextView) base.findViewById(R.id.noti_body);
        }
        return notiBodyText;
    }

    /* Layouts */
    public LinearLayout getNotificationTopLayout() {
        if (notificationTopLayout == null) {
            notificationTopLayout = (LinearLayout) base.findViewById(R.id.notification_top_layout);
        }
        return notificationTopLayout;
    }
    
    
    public LinearLayout getNotificationBottomLayout() {
        if (notificationBottomLayout == null) {
            notificationBottomLayout = (LinearLayout) base.findViewById(R.id.notification_bottom_layout);
        }
        return notificationBottomLayout;
    }

    public TextView getNotiUserCount() {
        if (notiUserCount == null) {
            notiUserCount = (TextView) base.findViewById(R.id.noti_user_count);
        }
        return notiUserCount;
    }
    
    /**
     * Slot 1 maps to id noticeUser1, and slots 2 to 5 follow the same numbering.
     */
    public RelativeLayout getNotiUserLayout1() {
        if (notiUserLayout1 == null) {
            notiUserLayout1 = (RelativeLayout) base.findViewById(R.id.noticeUser1);
        }
        return notiUserLayout1;
    }

    public RelativeLayout getNotiUserLayout2() {
        if (notiUserLayout2 == null) {
            notiUserLayout2 = (RelativeLayout) base.findViewById(R.id.noticeUser2);
        }
        return notiUserLayout2;
    }

    public RelativeLayout getNotiUserLayout3() {
        if (notiUserLayout3 == null) {
            notiUserLayout3 = (RelativeLayout) base.findViewById(R.id.noticeUser3);
        }
        return notiUserLayout3;
    }

    public RelativeLayout getNotiUserLayout4() {
        if (notiUserLayout4 == null) {
            notiUserLayout4 = (RelativeLayout) base.findViewById(R.id.noticeUser4);
        }
        return notiUserLayout4;
    }

    public RelativeLayout getNotiUserLayout5() {
        if (notiUserLayout5 == null) {
            notiUserLayout5 = (RelativeLayout) base.findViewById(R.id.noticeUser5);
        }
        return notiUserLayout5;
    }

    /* User Profile Pictures */
    public ImageView getNotiUser1() {
        // The search runs only inside slot 1, because profile_imageview repeats in every slot and
        // a search from the base view could return another slot's image. If the slot layout lookup
        // returned null, this call throws NullPointerException, so the row layout must contain
        // noticeUser1.
        if (notiUser1 == null) {
            notiUser1 = (ImageView) getNotiUserLayout1().findViewById(R.id.profile_imageview);
        }
        return notiUser1;
    }

    public ImageView getNotiUser2() {
        if (notiUser2 == null) {
            notiUser2 = (ImageView) getNotiUserLayout2().findViewById(R.id.profile_imageview);
        }
        return notiUser2;
    }
    
    public ImageView getNotiUser3() {
        if (notiUser3 == null) {
            notiUser3 = (ImageView) getNotiUserLayout3().findViewById(R.id.profile_imageview);
        }
        return notiUser3;
    }

    public ImageView getNotiUser4() {
        if (notiUser4 == null) {
            notiUser4 = (ImageView) getNotiUserLayout4().findViewById(R.id.profile_imageview);
        }
        return notiUser4;
    }

    /**
     * Slot 5 follows the same pattern. Calling it caches both the slot layout and its image, so a
     * later getNotiUserLayout5 call reuses the stored layout.
     */
    public ImageView getNotiUser5() {
        if (notiUser5 == null) {
            notiUser5 = (ImageView) getNotiUserLayout5().findViewById(R.id.profile_imageview);
        }
        return notiUser5;
    }

}
