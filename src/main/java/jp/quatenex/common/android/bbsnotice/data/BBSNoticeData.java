package jp.quatenex.common.android.bbsnotice.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import jp.quatenex.android.commons.lang.StringUtils;

/**
 * Container for a BBS Notice.
 * 
 */
public class BBSNoticeData implements Parcelable {

	/**
	 * Instances are rebuilt through the Parcel constructor, so its read order must match the write
	 * order in writeToParcel.
	 */
	public static final Parcelable.Creator<BBSNoticeData> CREATOR = new Parcelable.Creator<BBSNoticeData>() {

		@Override
		public BBSNoticeData createFromParcel(Parcel source) {
			return new BBSNoticeData(source);
		}

		@Override
		public BBSNoticeData[] newArray(int size) {
			return new BBSNoticeData[size];
		}
	};

	// When there are no data, we will set these data as empty.
	public static final String EMPTY_DATA_DOC_ID = "empty";
	/**
	 * A default-constructed instance carries these placeholder values until the IDs are set.
	 */
	public static final String EMPTY_DATA_SEQ_ID = "empty";

	private String mDocID = EMPTY_DATA_DOC_ID;
	private String mSeq = EMPTY_DATA_SEQ_ID;

	private String mOriginalDocID;
	private String mUserNick;
	private String mTitle;
	private String mContentsSnippet;
	private String mContents;
	/**
	 * This is derived from mContents. It is rebuilt only by copyFrom, the copy constructor and the
	 * Parcel constructor, so setContents leaves it unchanged.
	 */
	private Spanned mContentsHtml; // for displaying html tag.
	private long mCreateTime;
	private long mModifyTime;
	private boolean mIsNew;

	public BBSNoticeData() {
		// DO NOTHING.
	}

	/**
	 * Copies all values from the given source.
	 * 
	 * @param pSource
	 *            source
	 */
	public void copyFrom(BBSNoticeData pSource) {
		mDocID = pSource.mDocID;
		mSeq = pSource.mSeq;
		mOriginalDocID = pSource.mOriginalDocID;
		mUserNick = pSource.mUserNick;
		mTitle = pSource.mTitle;
		mContentsSnippet = pSource.mContentsSnippet;
		mContents = pSource.mContents;
		mCreateTime = pSource.mCreateTime;
		mModifyTime = pSource.mModifyTime;
		mIsNew = pSource.mIsNew;

		// The HTML form is re-derived rather than copied, so a Spanned given to the source through
		// setContentsHtml is not carried over.
		convertContentsStringToHtml();
	}

	/**
	 * Copy constructor.
	 * 
	 * @param pSource
	 *            source
	 */
	public BBSNoticeData(BBSNoticeData pSource) {
		mDocID = pSource.mDocID;
		mSeq = pSource.mSeq;
		mOriginalDocID = pSource.mOriginalDocID;
		mUserNick = pSource.mUserNick;
		mTitle = pSource.mTitle;
		mContentsSnippet = pSource.mContentsSnippet;
		mContents = pSource.mContents;
		mCreateTime = pSource.mCreateTime;
		mModifyTime = pSource.mModifyTime;
		mIsNew = pSource.mIsNew;

		convertContentsStringToHtml();
	}

	/**
	 * Constructor
	 * 
	 * @param pData
	 *            source
	 */
	public BBSNoticeData(Parcel pData) {
		mDocID = pData.readString();
		mSeq = pData.readString();
		mOriginalDocID = pData.readString();
		mUserNick = pData.readString();
		mTitle = pData.readString();
		mContentsSnippet = pData.readString();
		mContents = pData.readString();
		mCreateTime = pData.readLong();
		mModifyTime = pData.readLong();
		// The flag travels as the string "true" or "false", and any other value reads as false.
		mIsNew = Boolean.parseBoolean(pData.readString());

		convertContentsStringToHtml();
	}

	@Override
	public int describeContents() {
		// DO NOTHING.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pDest, int pFlags) {
		pDest.writeString(mDocID);
		pDest.writeString(mSeq);
		pDest.writeString(mOriginalDocID);
		pDest.writeString(mUserNick);
		pDest.writeString(mTitle);
		pDest.writeString(mContentsSnippet);
		pDest.writeString(mContents);
		pDest.writeLong(mCreateTime);
		pDest.writeLong(mModifyTime);
		// This is written as a string to match the Parcel constructor, so both sides must change
		// together. mContentsHtml is not written; the receiver rebuilds it from mContents.
		pDest.writeString(String.valueOf(mIsNew));
	}

	/**
	 * @return Returns document ID.
	 */
	public String getDocumentID() {
		return mDocID;
	}

	/**
	 * Sets document ID.
	 * 
	 * @param pDocID
	 *            document ID
	 */
	public void setDoccumentID(String pDocID) {
		mDocID = pDocID;
	}

	/**
	 * @return Returns sequence ID.
	 */
	public String getSeqID() {
		return mSeq;
	}

	/**
	 * Sets seq ID.
	 * 
	 * @param pSeqID
	 *            sequence ID
	 */
	public void setSeqID(String pSeqID) {
		mSeq = pSeqID;
	}

	/**
	 * @return Returns original document ID.
	 */
	public String getOriginalDocID() {
		return mOriginalDocID;
	}

	/**
	 * Sets original document ID.
	 * 
	 * @param pOriginalDocID
	 *            original document ID
	 */
	public void setOriginalDocID(String pOriginalDocID) {
		mOriginalDocID = pOriginalDocID;
	}

	/**
	 * @return Returns user nick.
	 */
	public String getUserNick() {
		return mUserNick;
	}

	/**
	 * Sets user nick.
	 * 
	 * @param pUserNick
	 *            user nick
	 */
	public void setUserNick(String pUserNick) {
		mUserNick = pUserNick;
	}

	/**
	 * @return Returns title.
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Sets title.
	 * 
	 * @param pTitle
	 *            title
	 */
	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	/**
	 * @return Returns abstract.
	 */
	public String getContentSnippet() {
		return mContentsSnippet;
	}

	/**
	 * Sets content snippet.
	 * 
	 * @param pContentSnippet
	 *            content snippet
	 */
	public void setContentSnippet(String pContentSnippet) {
		mContentsSnippet = pContentSnippet;
	}

	/**
	 * @return Returns create time as milliseconds.
	 */
	public long getCreateTime() {
		return mCreateTime;
	}

	/**
	 * Sets create time as milliseconds.
	 * 
	 * @param pCreateTimeInMill
	 *            create time
	 */
	public void setCreateTime(long pCreateTimeInMill) {
		mCreateTime = pCreateTimeInMill;
	}

	/**
	 * @return Returns modification time.
	 */
	public long getModifyTime() {
		return mModifyTime;
	}

	/**
	 * Set modify time as milliseconds.
	 * 
	 * @param pModifyTime
	 *            modify time
	 */
	public void setModifyTime(long pModifyTime) {
		mModifyTime = pModifyTime;
	}

	/**
	 * @return Returns contents.
	 */
	public String getContents() {
		return mContents;
	}

	/**
	 * Sets contents.
	 * 
	 * @param pContents
	 *            contents
	 */
	public void setContents(String pContents) {
		mContents = pContents;
	}

	/**
	 * Sets Spanned obj which represents HTML contents.
	 * 
	 * @param pContentsHtml
	 *            Spanned obj.
	 */
	public void setContentsHtml(Spanned pContentsHtml) {
		mContentsHtml = pContentsHtml;
	}

	/**
	 * @return Returns Spanned obj which represents HTML contents.
	 */
	public Spanned getContentsHtml() {
		return mContentsHtml;
	}

	/**
	 * Is this a new bbs notice?
	 * 
	 * @param pIsNew
	 *            is new bbs notice or not
	 */
	public void setIsNew(boolean pIsNew) {
		mIsNew = pIsNew;
	}

	/**
	 * @return Returns true if the notice has new tag.
	 */
	public boolean getIsNew() {
		return mIsNew;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("DocumentID: ");
		sb.append(mDocID);
		sb.append("\n");

		sb.append("Seq: ");
		sb.append(mSeq);
		sb.append("\n");

		sb.append("OriginalDocID: ");
		sb.append(mOriginalDocID);
		sb.append("\n");

		sb.append("UserNick: ");
		sb.append(mUserNick);
		sb.append("\n");

		sb.append("Title: ");
		sb.append(mTitle);
		sb.append("\n");

		sb.append("ContentSnippet: ");
		sb.append(mContentsSnippet);
		sb.append("\n");

		sb.append("CreateTime: ");
		sb.append(mCreateTime);
		sb.append("\n");

		sb.append("ModifyTime: ");
		sb.append(mModifyTime);
		sb.append("\n");

		sb.append("Contents: ");
		sb.append(mContents);

		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the sequence ID alone, so two notices with the same mSeq are equal even if
		// every other field differs.
		final BBSNoticeData obj = (BBSNoticeData) o;
		final boolean equal = mSeq.equals(obj.mSeq);
		return equal;
	}

	@Override
	public int hashCode() {
		// This must stay in step with equals, which compares only mSeq.
		return mSeq.hashCode();
	}

	/**
	 * Converts contents string which has html tag into Spanned obj which can be
	 * displayed as styled string.
	 */
	private void convertContentsStringToHtml() {
		// Empty contents give a null Spanned rather than an empty one, so callers of
		// getContentsHtml need to handle null.
		if (StringUtils.isEmpty(mContents)) {
			mContentsHtml = null;
		} else {
			mContentsHtml = Html.fromHtml(mContents);
		}
	}
}
