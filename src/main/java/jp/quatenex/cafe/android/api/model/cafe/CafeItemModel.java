/*
 * Holds one cafe entry for sectioned list rows. It can be built from an org.json JSONObject or a
 * streaming Jackson parser, copied between Android components as a Parcelable, and asked where its
 * profile image is stored. The no-argument constructor gives every field except section a non-null
 * default, so the parsers can overwrite only the keys they find and append into lists that already
 * exist. Each valueOf factory creates a fresh instance and then calls the matching populate
 * method. The Parcel constructor must read fields in exactly the order writeToParcel writes them,
 * and both let the superclass handle its own part first.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.StorageTypeDetectable;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafeLanguageType;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.cafe.android.enums.CafeType;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.NumericUtils;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.StorageType;
import jp.quatenex.common.android.widget.SectionListView;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status, created and modified values belong to AbstractStatusHolderModel and are set here only
 * through its setters while parsing.
 */
public class CafeItemModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable, Cloneable, SectionListView.SectionItem, StorageTypeDetectable {
	private static final long serialVersionUID = -2861950255718205579L;
	
	/**
	 * GENERAL is the default for every constructed item; within this class only newSeeMoreItem
	 * switches an item to SEE_MORE.
	 */
	public static enum ItemType {
		GENERAL,
		SEE_MORE,
	}
	
	/**
	 * Parceled by constant name through toString and read back with ItemType.valueOf, so it must
	 * not be null when writeToParcel runs.
	 */
	protected ItemType itemType;
	/**
	 * Zero is the "no cafe" marker checked by isEmpty, and it is also the default.
	 */
	private long id;
	private CafeType type;
	private CategoryItemModel category;
	private String url;
	private String name;
	private String description;
	private CafePublicType publicType;
	private String profileImage;
	private int userCount;
	private int postCount;
	private int commentCount;
	private boolean joined;
	private boolean deleted;
	private boolean newFlag;
	/**
	 * A non-empty value switches getImageStorageType from KAZE to OBS.
	 */
	private String oid;
	private String thumbnailUrl;
	private StatisticsModel statistics;
	private UserModel owner;
	private List<BoardModel> boards;
	private int appColorSetType;
	private int publicBoardCount;
	private boolean manager;
	private String welcomeMessage;
	private CafeLanguageType primaryLanguageCode;
	/**
	 * Both parsers append to this list instead of replacing it, so populating the same instance
	 * twice duplicates its entries.
	 */
	private List<CafeLanguageType> secondlyLanguageCodes;
	private boolean isInvisibleInCategorySection;
	private String highlightName;
	private String highLightTags;
	private int joinWaitUserCount;
	private long lastPosted;
	/**
	 * Like secondlyLanguageCodes, this list is only appended to during parsing; only the setter
	 * replaces it.
	 */
	private List<String> highlightBoardNames;
	
	public CafeItemModel() {
		super();
		this.itemType = ItemType.GENERAL;
		this.id = 0;
		this.type = CafeType.COMMON;
		this.category = new CategoryItemModel();
		this.url = "";
		this.name = "";
		this.description = "";
		this.publicType = CafePublicType.PUBLIC;
		this.profileImage = "";
		this.userCount = 0;
		this.postCount = 0;
		this.commentCount = 0;
		this.joined = false;
		this.deleted = false;
		this.newFlag = false;
		this.oid = "";
		this.thumbnailUrl = "";
		this.statistics = new StatisticsModel();
		this.owner = new UserModel();
		this.boards = new ArrayList<BoardModel>();
		this.appColorSetType = 0;
		this.publicBoardCount = 0;
		this.manager = false;
		this.welcomeMessage = "";
		this.primaryLanguageCode = CafeLanguageType.UNDEFINE;
		this.secondlyLanguageCodes = new ArrayList<CafeLanguageType>();
		this.isInvisibleInCategorySection = false;
		this.highlightName = "";
		this.highLightTags = "";
		this.joinWaitUserCount = 0;
		this.lastPosted = 0;
		this.highlightBoardNames = new ArrayList<String>();
	}
	
	/**
	 * Reads back the exact sequence written by writeToParcel, after super(in) has consumed the
	 * superclass's fields; adding, removing or reordering a field on one side only shifts every
	 * later read.
	 */
	public CafeItemModel(Parcel in) {
		super(in);

		// Enum.valueOf throws IllegalArgumentException if the string is not an ItemType constant
		// name.
		itemType = ItemType.valueOf(in.readString());
		id = in.readLong();
		type = CafeType.fromValue(in.readString());
		// The category was written with writeValue, so it comes back through readValue using this
		// class's loader; a category written as null comes back as null.
		category = (CategoryItemModel) in.readValue(CategoryItemModel.class.getClassLoader());
		url = in.readString();
		name = in.readString();
		description = in.readString();
		publicType = CafePublicType.fromValue(in.readString());
		profileImage = in.readString();
		userCount = in.readInt();
		postCount = in.readInt();
		commentCount = in.readInt();
		// Booleans travel as single bytes converted by PseudoBoolean, matching the writeByte calls
		// in writeToParcel.
		joined = PseudoBoolean.toBoolean(in.readByte());
		deleted = PseudoBoolean.toBoolean(in.readByte());
		newFlag = PseudoBoolean.toBoolean(in.readByte());
		oid = in.readString();
		thumbnailUrl = in.readString();
		statistics = (StatisticsModel) in.readValue(StatisticsModel.class.getClassLoader());
		owner = (UserModel) in.readValue(UserModel.class.getClassLoader());
		// readTypedList fills an existing list, so a new empty one must be created before the
		// read.
		boards = new ArrayList<BoardModel>();
		in.readTypedList(boards, BoardModel.CREATOR);
		appColorSetType = in.readInt();
		publicBoardCount = in.readInt();
		manager = PseudoBoolean.toBoolean(in.readByte());
		welcomeMessage = in.readString();
		primaryLanguageCode = CafeLanguageType.fromValue(in.readString());
		secondlyLanguageCodes = new ArrayList<CafeLanguageType>();
		// The language codes come back through CafeLanguageType.CREATOR, the same way boards use
		// BoardModel.CREATOR.
		in.readTypedList(secondlyLanguageCodes, CafeLanguageType.CREATOR);
		isInvisibleInCategorySection = PseudoBoolean.toBoolean(in.readByte());
		highlightName = in.readString();
		highLightTags = in.readString();
		joinWaitUserCount = in.readInt();
		lastPosted = in.readLong();
		// A fresh list is needed here too, because readStringList adds into the list it is given.
		highlightBoardNames = new ArrayList<String>();
		in.readStringList(highlightBoardNames);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int bitMask) {
		super.writeToParcel(dest, bitMask);
		
		dest.writeString(itemType.toString());
		dest.writeLong(id);
		dest.writeString(type.getValue());
		dest.writeValue(category);
		dest.writeString(url);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(publicType.getValue());
		dest.writeString(profileImage);
		dest.writeInt(userCount);
		dest.writeInt(postCount);
		dest.writeInt(commentCount);
		dest.writeByte(PseudoBoolean.toByte(joined));
		dest.writeByte(PseudoBoolean.toByte(deleted));
		dest.writeByte(PseudoBoolean.toByte(newFlag));
		dest.writeString(oid);
		dest.writeString(thumbnailUrl);
		dest.writeValue(statistics);
		dest.writeValue(owner);
		// writeTypedList pairs with readTypedList and BoardModel.CREATOR in the Parcel
		// constructor.
		dest.writeTypedList(boards);
		dest.writeInt(appColorSetType);
		dest.writeInt(publicBoardCount);
		dest.writeByte(PseudoBoolean.toByte(manager));
		dest.writeString(welcomeMessage);
		dest.writeString(primaryLanguageCode.getValue());
		dest.writeTypedList(secondlyLanguageCodes);
		dest.writeByte(PseudoBoolean.toByte(isInvisibleInCategorySection));
		dest.writeString(highlightName);
		dest.writeString(highLightTags);
		dest.writeInt(joinWaitUserCount);
		dest.writeLong(lastPosted);
		dest.writeStringList(highlightBoardNames);
	}
	
	@Override
	public boolean isEmpty() {
		return 0 == id;
	}
	
	public ItemType getItemType() {
		return itemType;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public CafeType getType() {
		return type;
	}

	public void setType(CafeType type) {
		this.type = type;
	}

	public CategoryItemModel getCategory() {
		return category;
	}

	public void setCategory(CategoryItemModel category) {
		this.category = category;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CafePublicType getPublicType() {
		return publicType;
	}

	public void setPublicType(CafePublicType publicType) {
		this.publicType = publicType;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public int getPostCount() {
		return postCount;
	}

	public void setPostCount(int postCount) {
		this.postCount = postCount;
	}

	public int getCommentCount() {
		return commentCount;		
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;		
	}
	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;		
	}
	
	public boolean isDeleted() {
		return deleted;
	}	
	
	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}
		
	public boolean isNewFlag() {
		return newFlag;
	}	
	
	public void setStatistics(StatisticsModel statistics) {
		this.statistics = statistics;		
	}
	
	public StatisticsModel getStatistics() {
		return statistics;
	}
	
	public String getOid() {
		return oid;
	}
	
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public void setOwner(UserModel owner) {
		this.owner = owner;
	}
	
	public UserModel getOwner() {
		return owner;
	}
	
	public void setBoards(List<BoardModel> boards) {
		this.boards = boards;
	}
	
	public List<BoardModel> getBoards() {
		return boards;
	}
	
	public boolean isJoined() {
		return joined;
	}
	
	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	public CafeLanguageType getPrimaryLanguageCode() {
		return primaryLanguageCode;
	}

	public void setPrimaryLanguageCode(CafeLanguageType primaryLanguageCode) {
		this.primaryLanguageCode = primaryLanguageCode;
	}

	public List<CafeLanguageType> getSecondlyLanguageCodes() {
		return secondlyLanguageCodes;
	}

	public void setSecondlyLanguageCodes(List<CafeLanguageType> secondlyLanguageCodes) {
		this.secondlyLanguageCodes = secondlyLanguageCodes;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		final CafeItemModel item = (CafeItemModel) super.clone();
		return item;
	}
	
	public void setAppColorSetType(int appColorSetType) {
		this.appColorSetType = appColorSetType;
	}
	
	public int getAppColorSetType() {
		return this.appColorSetType;
	}
	
	public void setPublicBoardCount(int publicBoardCount) {
		this.publicBoardCount = publicBoardCount;
	}
	
	public int getPublicBoardCount() {
		return publicBoardCount;
	}
	
	public void setManager(boolean manager) {
		this.manager = manager;
	}
	
	public boolean isManager() {
		return manager;
	}
	
	/**
	 * Both parsers use this setter to store the welcomeMessage key.
	 */
	public void setWelecomMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}
	
	public String getWelcomMessage() {
		return welcomeMessage;
	}
	
	public void setHighlightName(String highlightName) {
		this.highlightName = highlightName;
	}
	
	public String getHighlightName() {
		return highlightName;
	}
	
	public void setHighLightTags(String highLightTags) {
		this.highLightTags = highLightTags;
	}
	
	public String getHighLightTags() {
		return highLightTags;
	}
	
	public int getJoinWaitUserCount() {
		return joinWaitUserCount;
	}
	
	public void setJoinWaitUserCount(int joinWaitUserCount) {
		this.joinWaitUserCount = joinWaitUserCount;
	}

	public void setLastPosted(long lastPosted) {
		this.lastPosted = lastPosted;
	}
	
	public long getLastPosted() {
		return lastPosted;
	}
	
	public void setHighlightBoardNames(List<String> highlightBoardNames) {
		this.highlightBoardNames = highlightBoardNames;
	}
	
	public List<String> getHighlightBoardNames() {
		return highlightBoardNames;
	}

	/**
	 * A null object leaves the item unchanged. Keys read with optString, optBoolean or optInt fall
	 * back to "", false or 0 when missing, so they overwrite earlier values. Keys guarded by has()
	 * keep their previous value when absent: category, boards, cafeStatistics, status, owner,
	 * appColorSetType and the two string arrays.
	 */
	public void populate(JSONObject jsonObject) throws JSONException {
		if ( jsonObject != null ) {
			setName( jsonObject.optString("name") );
			// Reading id through optString accepts both a JSON number and a quoted number, because
			// org.json turns a number into its string form before NumericUtils parses it.
			setId( NumericUtils.valueOfLong(jsonObject.optString("id")) );
			setDescription( jsonObject.optString("description") );
			setType( CafeType.fromValue(jsonObject.optString("type")) );
			if ( jsonObject.has("category") )
			    setCategory( CategoryItemModel.valueOf(jsonObject.optJSONObject("category")) );
			setUrl( jsonObject.optString("url") );
			setProfileImage( jsonObject.optString("profileImage") );			
			setJoined( jsonObject.optBoolean("joined") );			
			setDeleted( jsonObject.optBoolean("deleted") );
			setPublicBoardCount( jsonObject.optInt("publicBoardCount") );
			setHighLightTags( jsonObject.optString("highlightTags") );
			
			// isNull is true both for a missing key and for a JSON null, so boards is replaced
			// only when a real value is present. The old list is then swapped for a new one rather
			// than appended to, unlike the streaming parser.
			if( !jsonObject.isNull("boards") ) { 			    
				JSONArray boardsArray = jsonObject.optJSONArray("boards");				
					
				ArrayList<BoardModel> boards = new ArrayList<BoardModel>();
				
				// 각 요소를 {"board":{} } 형태로 감싸서 BoardModel 로 변환한다.
				int len = boardsArray.length();
				for (int i = 0; i < len; i++) {
					// A new wrapper object is built for every element, so each BoardModel.valueOf
					// call sees exactly one board.
					JSONObject wrappedBoardElement = new JSONObject();
					wrappedBoardElement.put("board", boardsArray.get(i));
					BoardModel board = BoardModel.valueOf(wrappedBoardElement);
					boards.add(board);
				}
				setBoards( boards );
			}
			if ( jsonObject.has("cafeStatistics") ) {
                setStatistics( StatisticsModel.valueOf(jsonObject.optJSONObject("cafeStatistics")) );
			}
			
			setNewFlag( jsonObject.optBoolean("newFlag") );
			setThumbnailUrl( jsonObject.optString("thumbnailUrl") );
			setPublicType( CafePublicType.fromValue(jsonObject.optString("publicType")) );
			if ( jsonObject.has("status") ) {
                // Unlike the other enums, which use fromValue, status is mapped with
                // CafeObjectStatus.valueOf on the raw string.
                setStatus( CafeObjectStatus.valueOf(jsonObject.optString("status")) );
			}
			// Created and modified are stored in the superclass; a missing key passes "" to
			// NumericUtils.
			setCreated( NumericUtils.valueOfLong(jsonObject.optString("created")) );
			setModified( NumericUtils.valueOfLong(jsonObject.optString("modified")) );
			setManager( jsonObject.optBoolean("manager") );
			
			if( jsonObject.has("owner") ) { 
			    setOwner( UserModel.valueOf(jsonObject.optJSONObject("owner")) );
			}
			
			if ( jsonObject.has("appColorSetType") ) {
			    setAppColorSetType( jsonObject.optInt("appColorSetType") );
			}
			
			setWelecomMessage( jsonObject.optString("welcomeMessage") );
			setPrimaryLanguageCode( CafeLanguageType.fromValue(jsonObject.optString("primaryLanguageCode")) );
			setUserCount( NumericUtils.valueOfInt(jsonObject.optString("userCount")) );
			setPostCount( NumericUtils.valueOfInt(jsonObject.optString("postCount")) );
			setCommentCount( NumericUtils.valueOfInt(jsonObject.optString("commentCount")) );
			setOid( jsonObject.optString("oid") );
			
			if ( jsonObject.has("secondlyLanguageCodes") ) {
			    JSONArray languageArray = jsonObject.optJSONArray("secondlyLanguageCodes");
			    // The null check in the loop condition means a key whose value is not an array
			    // adds nothing instead of failing; parsed codes are appended after any existing
			    // ones.
			    for ( int i = 0 ; languageArray != null && i < languageArray.length() ; i++ ) {
	                getSecondlyLanguageCodes().add(CafeLanguageType.fromValue(languageArray.getString(i)));
			    }
			}
			
			setHighlightName( jsonObject.optString("highlightName") );
			setJoinWaitUserCount( NumericUtils.valueOfInt(jsonObject.optString("joinWaitUserCount")) );
			setLastPosted( NumericUtils.valueOfLong(jsonObject.optString("lastPosted")) );
			
			if ( jsonObject.has("highlightBoardNames") ) {
			    JSONArray boardNames = jsonObject.optJSONArray("highlightBoardNames");
			    // Each string element is appended in array order after any existing names.
			    for ( int i = 0 ; boardNames != null && i < boardNames.length() ; i++ ) { 
			        getHighlightBoardNames().add(boardNames.getString(i));
			    }
			}
		}
	}
	


	@Override
	public void populate(JsonParser jp) throws JsonParseException, IOException {
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String key = jp.getCurrentName();
            // Moves from the FIELD_NAME token to its value, so the checks below look at the
            // value's token type.
            jp.nextToken();
            
            if(jp.getCurrentToken() == JsonToken.START_OBJECT) {
                parseObject(jp, key);
            }
            else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                parseArray(jp, key);
            } 
            else {
                parseValue(jp, key);
            }
        }
    }
	
    /**
     * Each recognised key hands the parser, positioned on the nested START_OBJECT, to that model's
     * valueOf, which reads the whole object. For any other key, skipChildren jumps to the matching
     * END_OBJECT so the outer loop resumes at the next field.
     */
    private void parseObject(JsonParser jp, String key) throws JsonParseException, IOException {
        if (key.equals("owner")) {
             setOwner(UserModel.valueOf(jp));
        }
        else if (key.equals("category")) {
            setCategory(CategoryItemModel.valueOf(jp));
        }
        else if (key.equals("cafeStatistics")) {
            setStatistics(StatisticsModel.valueOf(jp));
        }
        else {
            jp.skipChildren();
        }
    }
    
    
    /**
     * jp is final so the anonymous callbacks can capture it. Each callback reads one element at
     * the parser's current position. Boards use iterateArray, while the plain string arrays use
     * iterateSimpleArray.
     */
    private void parseArray(final JsonParser jp, String key) throws JsonParseException, IOException {
        if (key.equals("boards")) {
        	JacksonIterater.iterateArray(jp, new JacksonIterater.IteratorMethod() {
				@Override
				public void execute() throws JsonParseException, IOException {		        	
		            // Boards are appended to the current list, so with this parser a value set
		            // earlier is extended, not replaced as it is in the JSONObject path.
		            getBoards().add(BoardModel.valueOf(jp));
				}
			});
        }
        else if (key.equals("secondlyLanguageCodes")) {
        	JacksonIterater.iterateSimpleArray(jp, new JacksonIterater.IteratorMethod() {
				@Override
				public void execute() throws JsonParseException, IOException {
					// getText returns the current scalar element, here one language code string,
					// which fromValue maps to a CafeLanguageType.
					getSecondlyLanguageCodes().add(CafeLanguageType.fromValue(jp.getText()));
				}
			});
        }
        else if (key.equals("highlightBoardNames")) {
        	JacksonIterater.iterateSimpleArray(jp, new JacksonIterater.IteratorMethod() {
	            @Override
	            public void execute() throws JsonParseException, IOException {
	            	getHighlightBoardNames().add(jp.getText());
	            }
	        });
        }
        else {
            // An unknown array is skipped up to its matching END_ARRAY, keeping the outer loop
            // aligned on field names.
            jp.skipChildren();
        }
    }
    
    /**
     * Handles scalar tokens; an unknown key needs no skipping because its value is a single token,
     * so it is simply ignored. Numbers are read as text and passed to NumericUtils, so numeric and
     * quoted values are both accepted. Booleans use getBooleanValue, which in Jackson expects a
     * JSON true or false token.
     */
    private void parseValue(JsonParser jp, String key) throws IOException,
            JsonParseException {
        if (key.equals("name")) {
            setName(jp.getText());
        }
        else if (key.equals("id")) {
            setId(NumericUtils.valueOfLong(jp.getText()));
        }
        else if (key.equals("description")) {
            setDescription(jp.getText());
        }
        else if (key.equals("url")) {
            setUrl(jp.getText());
        }
        else if (key.equals("profileImage")) {
            setProfileImage(jp.getText());
        }
        else if (key.equals("joined")) {
            setJoined(jp.getBooleanValue());
        }
        else if (key.equals("oid")) {
            setOid(jp.getText());
        }
        else if (key.equals("deleted")) {
            setDeleted(jp.getBooleanValue());
        }
        else if (key.equals("publicBoardCount")) {
            setPublicBoardCount(NumericUtils.valueOfInt(jp.getText()));
        }
        else if (key.equals("newFlag")) {
            setNewFlag(jp.getBooleanValue());
        }
        else if (key.equals("thumbnailUrl")) {
            setThumbnailUrl(jp.getText());
        }
        else if (key.equals("publicType")) {
            setPublicType(CafePublicType.fromValue(jp.getText()));
        }
        else if (key.equals("status")) {
            setStatus(CafeObjectStatus.valueOf(jp.getText()));
        }
        else if (key.equals("created")) {
            setCreated(NumericUtils.valueOfLong(jp.getText()));
        }
        else if (key.equals("modified")) {
            setModified(NumericUtils.valueOfLong(jp.getText()));
        }
        else if (key.equals("appColorSetType")) {
            setAppColorSetType(NumericUtils.valueOfInt(jp.getText()));
        }
        else if (key.equals("type")) {
            setType(CafeType.fromValue(jp.getText()));
        }
        else if (key.equals("manager")) {
            setManager(jp.getBooleanValue());
        }
        else if (key.equals("welcomeMessage")) {
            setWelecomMessage(jp.getText());
        }
        else if (key.equals("primaryLanguageCode")) {
            setPrimaryLanguageCode(CafeLanguageType.fromValue(jp.getText()));
        }
        else if (key.equals("userCount")) {
            setUserCount(NumericUtils.valueOfInt(jp.getText()));
        }
        else if (key.equals("postCount")) {
            setPostCount(NumericUtils.valueOfInt(jp.getText()));
        }
        else if (key.equals("commentCount")) {
            setCommentCount(NumericUtils.valueOfInt(jp.getText()));
        }
        else if (key.equals("highlightName")) {
            setHighlightName(jp.getText());
        }
        else if (key.equals("highlightTags")) {
            setHighLightTags(jp.getText());
        }
        else if (key.equals("joinWaitUserCount")) {
            setJoinWaitUserCount(NumericUtils.valueOfInt(jp.getText()));
        }
        else if (key.equals("lastPosted")) {
            setLastPosted(NumericUtils.valueOfLong(jp.getText()));
        }
    }
    
	/**
	 * The fresh instance means the appended lists start empty, so this parse produces no
	 * duplicates.
	 */
	public static CafeItemModel valueOf(JsonParser jp) throws JsonParseException, IOException {
		CafeItemModel item = new CafeItemModel();
		item.populate(jp);
		return item;
	}

	/**
	 * Same as the streaming factory, but it applies the JSONObject rules, where missing plain keys
	 * reset fields to "", 0 or false.
	 */
	public static CafeItemModel valueOf(JSONObject jsonObject) throws JSONException {
		CafeItemModel item = new CafeItemModel();
		item.populate(jsonObject);
		return item;
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor, which reads in
	 * writeToParcel's order.
	 */
	public static final Parcelable.Creator<CafeItemModel> CREATOR = new Parcelable.Creator<CafeItemModel>() {
	    @Override
	    public CafeItemModel createFromParcel(Parcel in) {
	        return new CafeItemModel(in);
	    }
	
	    @Override
	    public CafeItemModel[] newArray(int size) {
	        return new CafeItemModel[size];
	    }
	};
	
	
	/**
	 * Builds a list placeholder that has only a category and a section; id stays 0, so isEmpty is
	 * true for it.
	 */
	public static CafeItemModel newSeeMoreItem(CategoryItemModel category) {
		CafeItemModel item = new CafeItemModel();
		item.setItemType(ItemType.SEE_MORE);
		item.setCategory(category);
		// The section is set right away from the category here, instead of being derived later by
		// getSection.
		item.setSection(SectionListView.Section.fromCafe(category));
		return item;
	}
	
	
	// SectionItem
	private SectionListView.Section section;

	/**
	 * The section field is neither parceled nor set by the constructors, so it starts as null,
	 * including after unparceling, until it is set here or computed by getSection.
	 */
	public void setSection(SectionListView.Section section) {
		this.section = section;
	}
	
	@Override
	public SectionListView.Section getSection() {
		if (section == null) {
			setSection(SectionListView.Section.fromCafe(getCategory()));
		}
		return section;
	}
	
	public void setInvisibleInCategorySection(boolean isInvisibleInCategorySection) {
		this.isInvisibleInCategorySection = isInvisibleInCategorySection;
	}
	
	public boolean isInvisibleInCategorySection() {
		return isInvisibleInCategorySection;
	}
	
	/**
	 * Copies only id, thumbnail URL, public type, name and color set type; every other field keeps
	 * the constructor's default, including an empty oid and therefore KAZE storage.
	 */
	public static CafeItemModel fromLightCafeModel(LightCafeModel lightCafeModel) {
		CafeItemModel cafe = new CafeItemModel();
		cafe.setId(lightCafeModel.getCafeId());
		cafe.setThumbnailUrl(lightCafeModel.getCafeThumbnailUrl());
		cafe.setPublicType(lightCafeModel.getPublicType());
		cafe.setName(lightCafeModel.getCafeName());
		cafe.setAppColorSetType(lightCafeModel.getAppColorSetType());
		return cafe;
	}

	@Override
	public StorageType getImageStorageType() {
		return TextUtils.isEmpty(getOid()) ? 
				StorageType.KAZE : 
				StorageType.OBS;
	}

	@Override
	public String getImageBaseUrl(DownloadImageType type) {
		return this.profileImage;
	}
	
}
