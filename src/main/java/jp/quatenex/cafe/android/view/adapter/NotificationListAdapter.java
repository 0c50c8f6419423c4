/*
 * Adapts a list of notification models into rows that show a read or unread background, a cafe
 * thumbnail, a type icon, the cafe name, a relative time, the post text and up to five user
 * portraits. getView inflates or recycles a row, frees the recycled row's old bitmaps, then hands
 * the row's holder and the item to processNotificationInfo for binding. Every image view given a
 * download is recorded in imageViewSet, so releaseBitmap can free them all later. restoreBitmap
 * redraws the rows, which starts the downloads again.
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
import jp.quatenex.cafe.android.api.model.user.NotificationItemModel;
import jp.quatenex.cafe.android.api.model.user.NotificationUserItemModel;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.cafe.android.enums.NotificationType;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.DateUtils;
import jp.quatenex.cafe.android.util.PreferenceUtils;
import jp.quatenex.cafe.android.view.listitem.NotificationViewWrapper;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;

public class NotificationListAdapter extends ArrayAdapter<NotificationItemModel> {

	
	/**
	 * Number of portrait slots in a row; it is also the count subtracted from the unique user
	 * total for the "+N" label.
	 */
	private final static int DEFAULT_NOTI_USER_LIMIT = 5;
	private LayoutInflater inflater;
	
	private ImageDownloader imageDownloader;
	/**
	 * Listener for cafe thumbnail downloads only; it is built with the default cafe drawable,
	 * while user portraits are downloaded without a listener.
	 */
	private ImageDownloaderListenerImpl imageCafeDownloaderListenerImpl;
	private Context context;
	
    BeanContainer container = BeanContainerImpl.instance();
    /**
     * Collects every image view that has been given an image download, so releaseBitmap can free
     * their bitmaps together; it is only emptied by releaseBitmap.
     */
    public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
	   
	public NotificationListAdapter(Context context, List<NotificationItemModel> notifications) {
		
		super(context, R.layout.list_item_notification, notifications);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		((ImageDownloaderListenerImpl)container.getBean(ImageDownloaderListenerImpl.class)).setCurrentContext(context);
		imageDownloader = container.getBean(ImageDownloader.class);
		imageCafeDownloaderListenerImpl = new ImageDownloaderListenerImpl(R.drawable.cafeprofile_default5, context);
		
		// to set PreferenceUtils
		this.context = context;
	}

	/**
	 * Rows whose post has no board are disabled; the same null board makes the row show the
	 * placeholder thumbnail and an empty cafe name.
	 */
	@Override
	public boolean isEnabled(int position) {
		// Post may not available
		return getItem(position).getPost().getBoard() != null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		
		NotificationViewWrapper wrapper;
		NotificationItemModel item =  getItem(position);
			
		// Runs on every row bind and always stores the first item's modified value, not the value
		// of the row being drawn.
		if (this.getCount() > 0) {
			// save the latest modified value
			PreferenceUtils.setNotificationLastAccessedPref(context, this.getItem(0).getModified());
		}
			
		if (row == null) {
			
			row = inflater.inflate(R.layout.list_item_notification, parent, false);
			
			wrapper = new NotificationViewWrapper(row);
			row.setTag(wrapper);

		} else {
			
			// The row is recycled, so the six image views may still hold bitmaps from the previous
			// item; they are released before the new item's images are set.
			wrapper = (NotificationViewWrapper)row.getTag();
			
			// release bitmap before reuse
			ImageCacheHelper.releaseBitmapInImageView(wrapper.getNotiUser1());
			ImageCacheHelper.releaseBitmapInImageView(wrapper.getNotiUser2());
			ImageCacheHelper.releaseBitmapInImageView(wrapper.getNotiUser3());
			ImageCacheHelper.releaseBitmapInImageView(wrapper.getNotiUser4());
			ImageCacheHelper.releaseBitmapInImageView(wrapper.getNotiUser5());
			ImageCacheHelper.releaseBitmapInImageView(wrapper.getCafeThumbnailView());
		}

		processNotificationInfo(wrapper, item);
		// The item itself is stored as the top layout's tag.
		wrapper.getNotificationTopLayout().setTag(item);

		return row;
	}

	/**
	 * Binds every part of a recycled or new row from the item, setting both branches of each
	 * visible or hidden choice so nothing is left over from the row's previous item.
	 */
	private void processNotificationInfo(NotificationViewWrapper wrapper, NotificationItemModel item) {
		
		// Status depends on read/unread
		if (item.isReadStatus() == true) {
			wrapper.getNotificationTopLayout().setBackgroundResource(R.drawable.selector_my_bubble_read);
			wrapper.getNotificationBottomLayout().setBackgroundResource(R.drawable.selector_my_bubble_read_02);
		} else {
			wrapper.getNotificationTopLayout().setBackgroundResource(R.drawable.selector_my_bubble_unread);
			wrapper.getNotificationBottomLayout().setBackgroundResource(R.drawable.selector_my_bubble_unread_02);
		}
		
		// Cafe Thumbnail
		if (item.getPost().getBoard() == null ||
			(item.getPost().getBoard().getCafe().getPublicType() == CafePublicType.PRIVATE &&
			item.getPost().getBoard().getCafe().isJoined() == false)) {
			// The placeholder is used when there is no board, or when the cafe is private and the
			// user has not joined it; otherwise a 123x123 cafe thumbnail is downloaded.
			wrapper.getCafeThumbnailView().setImageResource(R.drawable.cafeprofile_default5);
		} else {
			String notiCafePortraitImageUrl = ImageUrlBuilder.buildCafeThumbnail(DownloadImageType.Cafe._123x123, item.getPost().getBoard().getCafe());
			imageDownloader.download(notiCafePortraitImageUrl, wrapper.getCafeThumbnailView(), imageCafeDownloaderListenerImpl);
			imageViewSet.add(wrapper.getCafeThumbnailView());
		}
		// The cafe is stored as the thumbnail's tag, or null when there is no board.
		wrapper.getCafeThumbnailView().setTag(item.getPost().getBoard() != null ? item.getPost().getBoard().getCafe() : null);
		
		// NOTIFICATION Type
		if (item.getNotificationType().equals(NotificationType.LIKE)) {
			// LIKE, COMMENT and JOINPOST_COMMENT each have their own icon; every other type gets
			// the reply icon.
			wrapper.getNotificationType().setImageResource(R.drawable.my_icon_heart);
		} else if (item.getNotificationType().equals(NotificationType.COMMENT)) {
			wrapper.getNotificationType().setImageResource(R.drawable.my_icon_comment);
		} else if (item.getNotificationType().equals(NotificationType.JOINPOST_COMMENT)) {
			wrapper.getNotificationType().setImageResource(R.drawable.my_icon_comment2);
		} else {
			wrapper.getNotificationType().setImageResource(R.drawable.my_icon_reply);
		}
		
		// Cafe Name
		wrapper.getNotiCafeName().setText(item.getPost().getBoard() != null ? item.getPost().getBoard().getCafe().getName() : "");
		
		// Submission Time
		wrapper.getSubmissionTime().setText(DateUtils.getRelativeDateString(item.getModified()));
		
		// Text
		if (!NaverCafeStringUtils.isBlank(item.getPost().getText())) {
			wrapper.getNotiBodyText().setText(item.getPost().getText());
			wrapper.getNotiBodyText().setVisibility(View.VISIBLE);
		} else {
			wrapper.getNotiBodyText().setVisibility(View.GONE);
		}
				
		// NOTI Users
		for (int i=0; i<DEFAULT_NOTI_USER_LIMIT; i++) {
			
			// Slot i is shown only when the user list holds more than i entries; for example, with
			// two users, slots 0 and 1 are filled and slots 2 to 4 are hidden.
			RelativeLayout notiUserLayout = getNotiUserLayout(wrapper, i);
			ImageView iv = getNotiUser(wrapper, i);
			RelativeLayout layout = getNotiUserLayout(wrapper, i);
			
			int size = item.getNotificationUsers().size();
			if (size > i) {
				
				NotificationUserItemModel notiUser = (NotificationUserItemModel) item.getNotificationUsers().get(i);
				String notiUserPortraitImageUrl = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, notiUser);
				
				// The portrait view carries the user hash as its tag, and the slot layout carries
				// the board id, or null when there is no board.
				iv.setTag(notiUser.getUserHash());
				notiUserLayout.setVisibility(View.VISIBLE);
				
				imageDownloader.download(notiUserPortraitImageUrl, iv);
				layout.setTag(item.getPost().getBoard() != null ? item.getPost().getBoard().getId() : null);
			}
			else {
				notiUserLayout.setVisibility(View.GONE);
			}
			
			// Each slot's view is recorded, whether it is shown or hidden.
			imageViewSet.add(iv);
		}
		// The overflow label uses the unique user count, not the list size; for example, 8 unique
		// users gives "+3", and 5 or fewer hides the label.
		if (item.getUniqueUsersCount() > DEFAULT_NOTI_USER_LIMIT) {
			String count = "+" + Integer.toString(item.getUniqueUsersCount() - DEFAULT_NOTI_USER_LIMIT);
			
			wrapper.getNotiUserCount().setText(count);
			wrapper.getNotiUserCount().setVisibility(View.VISIBLE);
			
		} else {
			wrapper.getNotiUserCount().setVisibility(View.GONE);
		}
	}

	/**
	 * Maps slot 0 to 4 onto the holder's five layouts; any other index falls back to the fifth
	 * layout.
	 */
	private RelativeLayout getNotiUserLayout(NotificationViewWrapper wrapper, int position) {
		
		RelativeLayout notiUserLayout;
		
		switch(position) {
		case 0:
			notiUserLayout = wrapper.getNotiUserLayout1();
			break;
		case 1:
			notiUserLayout = wrapper.getNotiUserLayout2();
			break;
		case 2:
			notiUserLayout = wrapper.getNotiUserLayout3();
			break;
		case 3:
			notiUserLayout = wrapper.getNotiUserLayout4();
			break;
		case 4:
			notiUserLayout = wrapper.getNotiUserLayout5();
			break;
		default:
			notiUserLayout = wrapper.getNotiUserLayout5();
			break;
		}
		
		return notiUserLayout;
	}
	
	/**
	 * Same slot mapping as getNotiUserLayout, but for the portrait image views.
	 */
	private ImageView getNotiUser(NotificationViewWrapper wrapper, int position) {
		
		ImageView notiUser;
		switch(position) {
		case 0:
			notiUser = wrapper.getNotiUser1();
			break;
		case 1:
			notiUser = wrapper.getNotiUser2();
			break;
		case 2:
			notiUser = wrapper.getNotiUser3();
			break;
		case 3:
			notiUser = wrapper.getNotiUser4();
			break;
		case 4:
			notiUser = wrapper.getNotiUser5();
			break;
		default:
			notiUser = wrapper.getNotiUser5();
			break;
		}
		
		return notiUser;
	}

	/**
	 * Rebinding every visible row starts the image downloads again after releaseBitmap has freed
	 * them.
	 */
	public void restoreBitmap() {
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Frees the bitmaps of every recorded view, then forgets them, so views bound later start a
	 * new set.
	 */
	public void releaseBitmap() {
		
		ImageCacheHelper.releaseBitmapInHashSet(imageViewSet);
		imageViewSet.clear();
	}

	/**
	 * Scans in list order and stops at the first unread item; an empty list gives false.
	 */
	public boolean isExistUnreadItem() {
		
		boolean result = false;
		
		for(int i=0 ; i<this.getCount() ; i++) {
			
			NotificationItemModel item = getItem(i);
			if (item.isReadStatus() == false) {
				result = true;
				break;
			}
		}

		return result;
	}

}
