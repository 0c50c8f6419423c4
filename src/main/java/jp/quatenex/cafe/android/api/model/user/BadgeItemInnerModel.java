/*
 * Carries one badge entry from the API, made of a type, a remaining count and a modified time.
 * valueOf and populate fill it from a JSON object, and it is passed between Android components as
 * a Parcelable. populate reads only scalar fields and skips nested objects and arrays. The Parcel
 * constructor reads the string, int and long in the order writeToParcel writes them.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * API 의 배지정보를 위한 모델(배지 자체에 대한 내용을 담고있지 않습니다.)
 */
public class BadgeItemInnerModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable
{
	private static final long serialVersionUID = -1842747247892555541L;

	/** 배지 타입 */
	private String type;
	
	/** 해당 배지의 남은 카운트 */
	private int count;
	
	/** 배지의 modifiedTime */
	private long modifiedTime;

	/** CREATOR */
	public static final Creator<BadgeItemInnerModel> CREATOR = new Creator<BadgeItemInnerModel>() {
		@Override
		public BadgeItemInnerModel[] newArray(int size) {
			return new BadgeItemInnerModel[size];
		}
		
		@Override
		public BadgeItemInnerModel createFromParcel(Parcel source) {
			return new BadgeItemInnerModel(source);
		}
	};

	/** 디폴트 생성자*/
	public BadgeItemInnerModel() {
		// Defaults match what isEmpty tests for: empty type, count 0 and modifiedTime 0.
		setType("");
		setCount(0);
		setModifiedTime(0);
	}
	
	/** 내부 변환 생성자*/
	public BadgeItemInnerModel(Parcel in) {
		// Reads in the order writeToParcel writes: type, count, modifiedTime.
		setType(in.readString());
		setCount(in.readInt());
		setModifiedTime(in.readLong());
	}

	@Override
	public void writeToParcel(Parcel dest, int bitMask) {
		dest.writeString(type);
		dest.writeInt(count);
		dest.writeLong(modifiedTime);
	}
	
	@Override
	public boolean isEmpty() {
		// True only when all three fields still hold their defaults; a badge with count 0 but a
		// nonzero modifiedTime is not empty.
		return (count == 0 && 0 == modifiedTime && "".equals(type));
	}

	/** Getter/Setter 습니다. */
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return count;
	}
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	public long getModifiedTime() {
		return modifiedTime;
	}
	
	
	/********************************************************************************************************
	 * Populatable 습니다.
	 ********************************************************************************************************/
	@Override
	public void populate(JsonParser jp) throws JsonParseException, IOException {
		// Expects the parser on START_OBJECT; the name is read before advancing to its value, and
		// the loop ends on the matching END_OBJECT.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String key = jp.getCurrentName();
			
			jp.nextToken();
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				jp.skipChildren();
			} else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				jp.skipChildren();
			} else {
				parseValue(jp, key);
			}
		}			
	}
	
	/** 내부 값에 대한 처리를 담당합니다. */
	private void parseValue(JsonParser jp, String key) throws IOException, JsonParseException {
		// JSON key names differ from field names: notificationType fills type and totalCount fills
		// count; other scalar keys are ignored.
		if (key.equals("notificationType")) setType(jp.getText());
		else if (key.equals("totalCount")) setCount(NumericUtils.valueOfInt(jp.getText()));
		else if (key.equals("modifiedTime")) setModifiedTime(NumericUtils.valueOfLong(jp.getText()));
	}
	/** 해당 객체를 생성합니다. */
	public static BadgeItemInnerModel valueOf(JsonParser jp) throws JsonParseException, IOException {
		// Expects the parser on the badge object's START_OBJECT; populate leaves it on the
		// matching END_OBJECT.
		BadgeItemInnerModel newBadgeItemInnerModel = new BadgeItemInnerModel();
		newBadgeItemInnerModel.populate(jp);
		return newBadgeItemInnerModel;
	}

}
