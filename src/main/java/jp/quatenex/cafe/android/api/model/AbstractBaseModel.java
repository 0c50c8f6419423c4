/*
 * Base for parcelable, serializable API models: it carries a timestamp, builds toString and
 * hashCode by reflection over the instance, and leaves the meaning of emptiness to each subclass
 * through isEmpty.
 */
package jp.quatenex.cafe.android.api.model;

import android.os.Parcelable;

import java.io.Serializable;

import jp.quatenex.cafe.android.lang.HashCodeBuilder;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

public abstract class AbstractBaseModel implements Parcelable, Serializable {
	private static final long serialVersionUID = -6478044483463411825L;
	private static final String TIMESTAMP_INDICATION = " (timestamp: %s)";

	private long timestamp;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(NaverCafeStringUtils.reflectionToString(this));
		// Appends the timestamp suffix, so a timestamp of 1500 ends the string with " (timestamp:
		// 1500)".
		sb.append(String.format(TIMESTAMP_INDICATION, timestamp));
		return sb.toString();
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no special contents such as file descriptors.
		return 0;
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	public abstract boolean isEmpty();

}
