/*
 * Holds a user's profile, multipost, notification, note-receipt and language settings, and turns
 * each group into its own JSON request body. The constructor sets every string to "", every flag
 * to false, the primary language to UNDEFINE and the secondary languages to an empty list, so any
 * body can be built right away. Callers change fields through the setters and then call the make
 * method for the group being sent. Each make method reads the current values through the getters,
 * so the body reflects the object at the moment it is built. The methods share no other state and
 * need no call order.
 */
package jp.quatenex.cafe.android.api.model.user;

import java.util.ArrayList;

import jp.quatenex.cafe.android.enums.CafeLanguageType;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提出済・提出予定のプロフィール情報を保持します.<br>
 */
public class UserRequestModel {
	// 基本プロフィール
	private String name;
	private String description;
	/**
	 * Sent only by makeMultiPostRequestBody, where it goes out as the "userHash" key next to the
	 * two multipost flags.
	 */
	private String userHash;
	/**
	 * Goes out in the profile body under the key "thumbnailUrl", not "profileImage", and only when
	 * it is non-empty.
	 */
	private String profileImage;
	/**
	 * Added to the profile body only when the string helper does not report it empty, so the
	 * constructor default leaves the key out.
	 */
	private String oid;
	private long created;
	private long modified;

	// マルチポスト
	private boolean facebookMultipostable;
	/**
	 * Serialized with facebookMultipostable by makeMultiPostRequestBody.
	 */
	private boolean twitterMultipostable;
	private boolean cafeOpenable;
	private boolean postOpenable;

	// 通知
	private boolean androidSummonPushable;
	/**
	 * The four push flags, the four notify flags and the four sound flags below all go into
	 * makeNotificationRequestBody, each under a key equal to its field name.
	 */
	private boolean androidLikePushable;
	private boolean androidJoinPostCommentPushable;
	private boolean androidCommentPushable;

	private boolean summonNotifiable;
	private boolean likeNotifiable;
	private boolean joinPostCommentNotifiable;
	private boolean commentNotifiable;

	private boolean androidSummonSoundable;
	private boolean androidLikeSoundable;
	private boolean androidJoinPostCommentSoundable;
	private boolean androidCommentSoundable;

	// 言語

	private CafeLanguageType primaryLanguageCode;
	/**
	 * The setter stores the caller's list itself, and the getter hands back the live list. A
	 * caller who adds to the returned list changes the next languages body.
	 */
	private ArrayList<CafeLanguageType> secondlyLanguageCodes;

	// Note受信設定
	private boolean noteCafeJoinRequestNotifiable;
	/**
	 * The three note notify flags, with their push and sound variants below, are written only by
	 * makeNoteRequestBody.
	 */
	private boolean noteInvitationNotifiable;
	private boolean noteCafeJoinResponseNotifiable;

	private boolean androidNoteCafeJoinRequestPushable;
	private boolean androidNoteInvitationPushable;
	private boolean androidNoteCafeJoinResponsePushable;

	private boolean androidNoteCafeJoinRequestSoundable;
	private boolean androidNoteInvitationSoundable;
	private boolean androidNoteCafeJoinResponseSoundable;

	/**
	 * Every field gets a non-null default here, so the make methods never read an uninitialised
	 * string or list.
	 */
	public UserRequestModel() {
		setName("");
		setDescription("");
		setUserHash("");
		setProfileImage("");
		setOid("");

		// マルチポスト
		postOpenable = false;
		cafeOpenable = false;
		facebookMultipostable = false;
		twitterMultipostable = false;

		// 通知
		androidSummonPushable = false;
		androidLikePushable = false;
		androidJoinPostCommentPushable = false;
		androidCommentPushable = false;

		likeNotifiable = false;
		joinPostCommentNotifiable = false;
		summonNotifiable = false;
		commentNotifiable = false;

		androidLikeSoundable = false;
		androidJoinPostCommentSoundable = false;
		androidSummonSoundable = false;
		androidCommentSoundable = false;

		setCreated(0);
		setModified(0);

		// 言語設定
		primaryLanguageCode = CafeLanguageType.UNDEFINE;
		// A fresh mutable list, so callers can add to the result of getSecondlyLanguageCodes
		// without setting a list first.
		secondlyLanguageCodes = new ArrayList<CafeLanguageType>();

		// Note受信設定
		noteInvitationNotifiable = false;
		androidNoteInvitationPushable = false;
		androidNoteInvitationSoundable = false;

		noteCafeJoinResponseNotifiable = false;
		androidNoteCafeJoinResponsePushable = false;
		androidNoteCafeJoinResponseSoundable = false;

		noteCafeJoinRequestNotifiable = false;
		androidNoteCafeJoinRequestPushable = false;
		androidNoteCafeJoinRequestSoundable = false;
	}

	public String toString() {
		// Delegates to the reflection helper, so new fields show up in the output without changes
		// here.
		return NaverCafeStringUtils.reflectionToString(this);
	}

	// 基本プロフィール
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setUserHash(String userHash) {
		this.userHash = userHash;
	}

	public String getUserHash() {
		return userHash;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOid() {
		return oid;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getCreated() {
		return created;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public long getModified() {
		return modified;
	}

	// マルチポスト
	public void setPostOpenable(boolean postOpenable) {
		this.postOpenable = postOpenable;
	}

	public boolean isPostOpenable() {
		return postOpenable;
	}

	public void setCafeOpenable(boolean cafeOpenable) {
		this.cafeOpenable = cafeOpenable;
	}

	public boolean isCafeOpenable() {
		return cafeOpenable;
	}

	public void setFacebookMultipostable(boolean facebookMultipostable) {
		this.facebookMultipostable = facebookMultipostable;
	}

	public boolean isFacebookMultipostable() {
		return facebookMultipostable;
	}

	public void setTwitterMultipostable(boolean twitterMultipostable) {
		this.twitterMultipostable = twitterMultipostable;
	}

	public boolean isTwitterMultipostable() {
		return twitterMultipostable;
	}

	// 通知(Push)
	public boolean isAndroidSummonPushable() {
		return androidSummonPushable;
	}

	public void setAndroidSummonPushable(boolean androidSummonPushable) {
		this.androidSummonPushable = androidSummonPushable;
	}

	public void setAndroidLikePushable(boolean androidLikePushable) {
		this.androidLikePushable = androidLikePushable;
	}

	public boolean isAndroidLikePushable() {
		return androidLikePushable;
	}

	public boolean isAndroidJoinPostCommentPushable() {
		return androidJoinPostCommentPushable;
	}

	public void setAndroidJoinPostCommentPushable(boolean androidJoinPostCommentPushable) {
		this.androidJoinPostCommentPushable = androidJoinPostCommentPushable;
	}

	public boolean isAndroidCommentPushable() {
		return androidCommentPushable;
	}

	public void setAndroidCommentPushable(boolean androidCommentPushable) {
		this.androidCommentPushable = androidCommentPushable;
	}

	public boolean isLikeNotifiable() {
		return likeNotifiable;
	}

	public void setLikeNotifiable(boolean likeNotifiable) {
		this.likeNotifiable = likeNotifiable;
	}

	public boolean isJoinPostCommentNotifiable() {
		return joinPostCommentNotifiable;
	}

	public void setJoinPostCommentNotifiable(boolean joinPostCommentNotifiable) {
		this.joinPostCommentNotifiable = joinPostCommentNotifiable;
	}

	public boolean isSummonNotifiable() {
		return summonNotifiable;
	}

	public void setSummonNotifiable(boolean summonNotifiable) {
		this.summonNotifiable = summonNotifiable;
	}

	public boolean isCommentNotifiable() {
		return commentNotifiable;
	}

	public void setCommentNotifiable(boolean commentNotifiable) {
		this.commentNotifiable = commentNotifiable;
	}

	// 通知(サウンド)
	public boolean isAndroidLikeSoundable() {
		return androidLikeSoundable;
	}

	public void setAndroidLikeSoundable(boolean androidLikeSoundable) {
		this.androidLikeSoundable = androidLikeSoundable;
	}

	public boolean isAndroidJoinPostCommentSoundable() {
		return androidJoinPostCommentSoundable;
	}

	public void setAndroidJoinPostCommentSoundable(boolean androidJoinPostCommentSoundable) {
		this.androidJoinPostCommentSoundable = androidJoinPostCommentSoundable;
	}

	public boolean isAndroidSummonSoundable() {
		return androidSummonSoundable;
	}

	public void setAndroidSummonSoundable(boolean androidSummonSoundable) {
		this.androidSummonSoundable = androidSummonSoundable;
	}

	public boolean isAndroidCommentSoundable() {
		return androidCommentSoundable;
	}

	public void setAndroidCommentSoundable(boolean androidCommentSoundable) {
		this.androidCommentSoundable = androidCommentSoundable;
	}

	// 言語設定

	public CafeLanguageType getPrimaryLanguageCode() {
		return primaryLanguageCode;
	}

	public void setPrimaryLanguageCode(CafeLanguageType primaryLanguageCode) {
		this.primaryLanguageCode = primaryLanguageCode;
	}

	/**
	 * Returns the same list instance that makeLanguagesRequestBody iterates, so changes made
	 * through it show up in the next body.
	 */
	public ArrayList<CafeLanguageType> getSecondlyLanguageCodes() {
		return secondlyLanguageCodes;
	}

	public void setSecondlyLanguageCodes(ArrayList<CafeLanguageType> languages) {
		// Accepts null. makeLanguagesRequestBody then treats it like an empty list and omits the
		// key.
		secondlyLanguageCodes = languages;
	}

	// 直接Bodyを作る
	public JSONObject makeProfileRequestBody() throws JSONException {
		// Builds the profile-update body from only the description, oid and profile image.
		JSONObject json = new JSONObject();

		// Always present, even as "", so sending a default object still sends an empty
		// description.
		json.put("description", getDescription());

		if (!NaverCafeStringUtils.isEmpty(getOid())) {
			json.put("oid", getOid());
		}
		if (!NaverCafeStringUtils.isEmpty(getProfileImage())) {
			// The field name and the JSON key differ here, so keep "thumbnailUrl" if the server
			// contract stays the same.
			json.put("thumbnailUrl", getProfileImage());
		}

		return json;
	}

	// 通知設定
	public JSONObject makeNotificationRequestBody() throws JSONException {
		// Every flag is written whether true or false. A freshly constructed object therefore
		// sends all twelve keys as false and does not leave them unchanged.
		JSONObject json = new JSONObject();

		// 通知
		json.put("androidSummonPushable", isAndroidSummonPushable());
		json.put("androidLikePushable", isAndroidLikePushable());
		json.put("androidJoinPostCommentPushable", isAndroidJoinPostCommentPushable());
		json.put("androidCommentPushable", isAndroidCommentPushable());

		json.put("summonNotifiable", isSummonNotifiable());
		json.put("likeNotifiable", isLikeNotifiable());
		json.put("joinPostCommentNotifiable", isJoinPostCommentNotifiable());
		json.put("commentNotifiable", isCommentNotifiable());

		json.put("androidSummonSoundable", isAndroidSummonSoundable());
		json.put("androidLikeSoundable", isAndroidLikeSoundable());
		json.put("androidJoinPostCommentSoundable", isAndroidJoinPostCommentSoundable());
		json.put("androidCommentSoundable", isAndroidCommentSoundable());

		return json;
	}

	// Note
	public JSONObject makeNoteRequestBody() throws JSONException {
		// Writes all nine note flags explicitly in the order request, response, invitation within
		// each of the notify, push and sound groups. Key order has no meaning in a JSONObject.
		JSONObject json = new JSONObject();

		// Note
		json.put("noteCafeJoinRequestNotifiable", isNoteCafeJoinRequestNotifiable());
		json.put("noteCafeJoinResponseNotifiable", isNoteCafeJoinResponseNotifiable());
		json.put("noteInvitationNotifiable", isNoteInvitationNotifiable());

		json.put("androidNoteCafeJoinRequestPushable", isAndroidNoteCafeJoinRequestPushable());
		json.put("androidNoteCafeJoinResponsePushable", isAndroidNoteCafeJoinResponsePushable());
		json.put("androidNoteInvitationPushable", isAndroidNoteInvitationPushable());

		json.put("androidNoteCafeJoinRequestSoundable", isAndroidNoteCafeJoinRequestSoundable());
		json.put("androidNoteCafeJoinResponseSoundable", isAndroidNoteCafeJoinResponseSoundable());
		json.put("androidNoteInvitationSoundable", isAndroidNoteInvitationSoundable());

		return json;
	}

	/**
	 * Builds the multipost body from userHash and the Facebook and Twitter flags.
	 */
	public JSONObject makeMultiPostRequestBody() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("userHash", getUserHash());
		json.put("facebookMultipostable", isFacebookMultipostable());
		json.put("twitterMultipostable", isTwitterMultipostable());

		return json;
	}

	/**
	 * Builds the languages body, which is the only body whose keys depend on the data. With
	 * UNDEFINE and an empty list the result is {}.
	 */
	public JSONObject makeLanguagesRequestBody() throws JSONException {
		JSONObject json = new JSONObject();

		// Uses the enum's own value, not its name, for the JSON field. For example, a primary
		// language other than UNDEFINE with no secondary languages yields only the
		// "primaryLanguageCode" key.
		if (!primaryLanguageCode.equals(CafeLanguageType.UNDEFINE)) {
			json.put("primaryLanguageCode", primaryLanguageCode.getValue());
		}

		// Skips the array when the list is null or empty. With two entries the array holds their
		// two values in list order, and duplicates are kept.
		if (secondlyLanguageCodes != null && secondlyLanguageCodes.size() > 0) {
			JSONArray array = new JSONArray();
			for (CafeLanguageType lang : secondlyLanguageCodes) {
				// Each element's getValue is called, so a null element in the list throws a
				// NullPointerException here.
				array.put(lang.getValue());
			}
			json.put("secondlyLanguageCodes", array);
		}

		return json;
	}

	// Note
	public boolean isNoteInvitationNotifiable() {
		return noteInvitationNotifiable;
	}

	public void setNoteInvitationNotifiable(boolean noteInvitationNotifiable) {
		this.noteInvitationNotifiable = noteInvitationNotifiable;
	}

	public boolean isAndroidNoteInvitationPushable() {
		return androidNoteInvitationPushable;
	}

	public void setAndroidNoteInvitationPushable(boolean androidNoteInvitationPushable) {
		this.androidNoteInvitationPushable = androidNoteInvitationPushable;
	}

	public boolean isAndroidNoteInvitationSoundable() {
		return androidNoteInvitationSoundable;
	}

	public void setAndroidNoteInvitationSoundable(boolean androidNoteInvitationSoundable) {
		this.androidNoteInvitationSoundable = androidNoteInvitationSoundable;
	}

	public boolean isNoteCafeJoinResponseNotifiable() {
		return noteCafeJoinResponseNotifiable;
	}

	public void setNoteCafeJoinResponseNotifiable(boolean noteCafeJoinResponseNotifiable) {
		this.noteCafeJoinResponseNotifiable = noteCafeJoinResponseNotifiable;
	}

	public boolean isAndroidNoteCafeJoinResponsePushable() {
		return androidNoteCafeJoinResponsePushable;
	}

	public void setAndroidNoteCafeJoinResponsePushable(boolean androidNoteCafeJoinResponsePushable) {
		this.androidNoteCafeJoinResponsePushable = androidNoteCafeJoinResponsePushable;
	}

	public boolean isAndroidNoteCafeJoinResponseSoundable() {
		return androidNoteCafeJoinResponseSoundable;
	}

	public void setAndroidNoteCafeJoinResponseSoundable(boolean androidNoteCafeJoinResponseSoundable) {
		this.androidNoteCafeJoinResponseSoundable = androidNoteCafeJoinResponseSoundable;
	}

	public boolean isNoteCafeJoinRequestNotifiable() {
		return noteCafeJoinRequestNotifiable;
	}

	public void setNoteCafeJoinRequestNotifiable(boolean noteCafeJoinRequestNotifiable) {
		this.noteCafeJoinRequestNotifiable = noteCafeJoinRequestNotifiable;
	}

	public boolean isAndroidNoteCafeJoinRequestPushable() {
		return androidNoteCafeJoinRequestPushable;
	}

	public void setAndroidNoteCafeJoinRequestPushable(boolean androidNoteCafeJoinRequestPushable) {
		this.androidNoteCafeJoinRequestPushable = androidNoteCafeJoinRequestPushable;
	}

	public boolean isAndroidNoteCafeJoinRequestSoundable() {
		return androidNoteCafeJoinRequestSoundable;
	}

	public void setAndroidNoteCafeJoinRequestSoundable(boolean androidNoteCafeJoinRequestSoundable) {
		this.androidNoteCafeJoinRequestSoundable = androidNoteCafeJoinRequestSoundable;
	}

}
