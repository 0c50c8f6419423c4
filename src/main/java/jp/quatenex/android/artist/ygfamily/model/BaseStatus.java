/*
 * Shared serializable base for model items: it carries a status string plus created and modified
 * strings, and reports whether the status marks the item deleted or blinded.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BaseStatus  implements Serializable {

	private static final long serialVersionUID = 6455380072478390344L;

	/** 삭제된 게시글 */
	public static final String DELETED_STATUS = "DELETED";

	/** 카페 관리자에 의해 삭제된 게시글 */
	public static final String DELETED_BY_CAFE_ADMIN_STATUS = "DELETED_BY_CAFE_ADMINISTRATOR";

	/** 운영 정책에 의해 가려진 게시글 */ 
	public static final String BLINDED_STATUS = "BLIND";

	private String status;
	private String created;
	private String modified;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status =status;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created =created;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified =modified;
	}

	/** 
	 * getCreated & return the specific format of date/time.
	 * if dateFormat is null, return ""
	 * @return specific format of date/time 
	 */
	public String getCreated(String dateFormat) {
		String dateTime = "";
		String strCreated = getCreated();
		long created = 0;

		if (strCreated != null) {
			// A null created string leaves the time at 0 millis, the epoch. A non-numeric string
			// makes Long.valueOf throw NumberFormatException.
			created = Long.valueOf(strCreated);
		}
		if(dateFormat != null){
			// Uses the default locale and time zone. For example, pattern yyyy/MM/dd with created
			// 0 gives 1970/01/01 in a UTC zone.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(created);
			dateTime = sdf.format(cal.getTime());
		}
		return dateTime;
	}

	public boolean isDeleted() {
		// Both the plain and the admin deletion statuses count as deleted. BLIND is checked only
		// by isBlinded.
		return DELETED_STATUS.equals(status) || DELETED_BY_CAFE_ADMIN_STATUS.equals(status); 
	}

	public boolean isBlinded() {
		return BLINDED_STATUS.equals(status);
	}
}
