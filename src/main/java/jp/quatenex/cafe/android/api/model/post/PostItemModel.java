/*
 * Holds one post for a sectioned list and also stands in for placeholder rows, which are told
 * apart by itemType. It is filled either from an org.json JSONObject or by streaming a Jackson
 * JsonParser, and both paths write through the setters. It travels between Android components as a
 * Parcel, and the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Both JSON paths append array entries to the lists the no-arg constructor creates, so the
 * valueOf factories always start from a fresh instance. getSection derives a list section from the
 * board's cafe on first use and caches it.
 */
package jp.quatenex.cafe.android.api.model.post;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonIterater.IteratorMethod;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractStatusHolderModel;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.PostType;
import jp.quatenex.cafe.android.enums.PseudoBoolean;
import jp.quatenex.cafe.android.util.LongUtils;
import jp.quatenex.cafe.android.util.NumericUtils;
import jp.quatenex.common.android.widget.SectionListView.Section;
import jp.quatenex.common.android.widget.SectionListView.SectionItem;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SectionItem so list code can group the item under the Section from getSection; its
 * Parcelable form is the superclass's fields followed by this class's own.
 */
public class PostItemModel extends AbstractStatusHolderModel implements JacksonPopulatable, Parcelable, Cloneable,
        SectionItem {

    private static final long serialVersionUID = -5293456246168216222L;

    /**
     * Only GENERAL is a real post. FOLDED, APPROVAL and SEE_MORE come from the factories at the
     * end, and FOLDED_LOADING only arrives through setItemType or the ItemType constructor;
     * getSection returns null for both folded kinds.
     */
    public static enum ItemType {
        GENERAL,
        FOLDED,
        FOLDED_LOADING,
        APPROVAL,
        SEE_MORE
    }

    /**
     * Defaults to GENERAL in the no-arg constructor; the JSON paths never change it.
     */
    protected ItemType itemType;
    /**
     * Copied and parcelled, but nothing in this class reads it.
     */
    protected long foldedCursor;
    protected PostType type;
    protected String text;
    protected String title;
    /**
     * Set from the length of the "medias" array, so it can differ from mediaList.size() when a
     * "video" object is also added to mediaList.
     */
    protected int mediaCount;
    protected LocationModel location;
    protected long id;
    /**
     * Zero means not set; getSequentialId then falls back to id.
     */
    protected long hotRegistered;
    protected int position;

    protected int likeCount;
    protected int commentCount;
    protected int commentReplyTotalCount;
    protected boolean openable;
    protected boolean hot;
    protected boolean newFlag;
    protected int customOrder;

    protected boolean liked;
    /**
     * Kept as a LinkedList because the getter and setter expose that exact type.
     */
    protected LinkedList<UserModel> likeUsers;

    protected List<CommentItemModel> comments;

    protected ArrayList<MediaModel> mediaList;

    protected BoardModel board;
    protected UserModel owner;

    protected ArrayList<UserModel> linkableUsers;

    protected SummonResultModel summonResult;

    /**
     * Grown at the front by addWriterCommentThreads, so the newest batch comes first.
     */
    protected List<CommentItemModel> writerCommentThreads;

    protected boolean notice;

    /**
     * Not parcelled and not copied by the copy constructor; getSection fills it on first use for
     * non-folded items.
     */
    protected Section section;
    /**
     * Assigned only by newFoldedItem; not parcelled or copied.
     */
    protected int positionInManagedCafeList;

    /**
     * Layout flags for list rows; neither the copy constructor nor the Parcel methods carry them,
     * so they come back false.
     */
    protected boolean isTopPaddingNeeded;
    protected boolean isBottomPaddingNeeded;

    /**
     * Gives every reference field a non-null empty value, so the populate methods can append to
     * lists and call getters without null checks. latestComment and latestMessageComment are left
     * null here.
     */
    public PostItemModel() {
        super();
        itemType = ItemType.GENERAL;
        foldedCursor = 0;
        type = PostType.UNDEFINED;
        text = "";
        title = "";
        mediaCount = 0;
        location = new LocationModel();
        id = 0;
        hotRegistered = 0;
        position = 0;
        likeCount = 0;
        commentCount = 0;
        commentReplyTotalCount = 0;
        openable = false;
        hot = false;
        newFlag = false;
        customOrder = 0;
        liked = false;
        likeUsers = new LinkedList<UserModel>();
        comments = new ArrayList<CommentItemModel>();
        mediaList = new ArrayList<MediaModel>();
        board = new BoardModel();
        owner = new UserModel();
        linkableUsers = new ArrayList<UserModel>();
        summonResult = new SummonResultModel();
        writerCommentThreads = new ArrayList<CommentItemModel>();
        notice = false;
        isTopPaddingNeeded = false;
        isBottomPaddingNeeded = false;
    }

    /**
     * Shallow copy: lists and nested models are the same objects as in source, so adding to the
     * copy's comments also changes source's. section, positionInManagedCafeList, the padding flags
     * and the two latest comments are not copied and keep their defaults.
     */
    public PostItemModel(PostItemModel source) {
        super(source);
        this.itemType = source.getItemType();
        this.foldedCursor = source.getFoldedCursor();
        this.type = source.getType();
        this.text = source.getText();
        this.title = source.getTitle();
        this.mediaCount = source.getMediaCount();
        this.location = source.getLocation();
        this.id = source.getId();
        this.hotRegistered = source.getHotRegistered();
        this.position = source.getPosition();
        this.likeCount = source.getLikeCount();
        this.commentCount = source.getCommentCount();
        this.commentReplyTotalCount = source.getCommentReplyTotalCount();
        this.openable = source.isOpenable();
        this.hot = source.isHot();
        this.newFlag = source.isNewFlag();
        this.customOrder = source.getCustomOrder();
        this.liked = source.isLiked();
        this.likeUsers = source.getLikeUsers();
        this.comments = source.getComments();
        this.mediaList = source.getMediaList();
        this.board = source.getBoard();
        this.owner = source.getOwner();
        this.linkableUsers = source.getLinkableUsers();
        this.summonResult = source.getSummonResult();
        this.writerCommentThreads = source.getWriterCommentThreads();
        this.notice = source.isNotice();
    }

    /**
     * Used by the placeholder factories. Unlike the no-arg constructor it assigns nothing else, so
     * type, text, title, location, board, owner and every list stay null and id stays 0; such an
     * item must not be used as a populated post.
     */
    public PostItemModel(ItemType itemType) {
        this.itemType = itemType;
    }

    @Override
    public void writeToParcel(Parcel dest, int bitMask) {
        super.writeToParcel(dest, bitMask);

        // Written as the enum name, because ItemType does not override toString, so
        // ItemType.valueOf on the read side restores the same constant.
        dest.writeString(itemType.toString());
        dest.writeLong(foldedCursor);
        dest.writeString(type.getValue());
        dest.writeString(text);
        dest.writeString(title);
        dest.writeInt(mediaCount);
        // writeValue records the value's type along with it and accepts null, which is why the
        // reader passes a class loader to readValue.
        dest.writeValue(location);
        dest.writeLong(id);
        dest.writeLong(hotRegistered);
        dest.writeInt(position);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeInt(commentReplyTotalCount);
        // Booleans travel as single bytes through PseudoBoolean and are turned back with
        // PseudoBoolean.toBoolean in the same order.
        dest.writeByte(PseudoBoolean.toByte(openable));
        dest.writeByte(PseudoBoolean.toByte(hot));
        dest.writeByte(PseudoBoolean.toByte(newFlag));
        dest.writeInt(customOrder);
        dest.writeByte(PseudoBoolean.toByte(liked));
        // Typed lists carry no element class, so the reader must use the CREATOR of the same
        // element type for each list.
        dest.writeTypedList(likeUsers);
        dest.writeTypedList(comments);
        dest.writeTypedList(mediaList);
        dest.writeValue(board);
        dest.writeValue(owner);
        dest.writeTypedList(linkableUsers);
        dest.writeValue(summonResult);
        dest.writeTypedList(writerCommentThreads);
        dest.writeByte(PseudoBoolean.toByte(notice));
    }

    /**
     * Called by CREATOR; every read consumes the next value that writeToParcel wrote, so one read
     * out of order shifts all the reads that follow.
     */
    public PostItemModel(Parcel in) {
        super(in);

        itemType = ItemType.valueOf(in.readString());
        foldedCursor = in.readLong();
        type = PostType.fromValue(in.readString());
        text = in.readString();
        title = in.readString();
        mediaCount = in.readInt();
        location = LocationModel.class.cast(in.readValue(LocationModel.class
                .getClassLoader()));
        id = in.readLong();
        hotRegistered = in.readLong();
        position = in.readInt();
        likeCount = in.readInt();
        commentCount = in.readInt();
        commentReplyTotalCount = in.readInt();
        openable = PseudoBoolean.toBoolean(in.readByte());
        hot = PseudoBoolean.toBoolean(in.readByte());
        newFlag = PseudoBoolean.toBoolean(in.readByte());
        customOrder = in.readInt();
        liked = PseudoBoolean.toBoolean(in.readByte());
        // readTypedList fills a list the caller supplies, so each list is created just before it
        // is read.
        likeUsers = new LinkedList<UserModel>();
        comments = new ArrayList<CommentItemModel>();
        mediaList = new ArrayList<MediaModel>();
        in.readTypedList(likeUsers, UserModel.CREATOR);
        in.readTypedList(comments, CommentItemModel.CREATOR);
        in.readTypedList(mediaList, MediaModel.CREATOR);

        board = BoardModel.class
                .cast(in.readValue(BoardModel.class.getClassLoader()));
        owner = UserModel.class
                .cast(in.readValue(UserModel.class.getClassLoader()));

        linkableUsers = new ArrayList<UserModel>();
        in.readTypedList(linkableUsers, UserModel.CREATOR);

        summonResult = SummonResultModel.class.cast(in.readValue(SummonResultModel.class.getClassLoader()));

        writerCommentThreads = new ArrayList<CommentItemModel>();
        in.readTypedList(writerCommentThreads, CommentItemModel.CREATOR);

        notice = PseudoBoolean.toBoolean(in.readByte());

        // latest comments are not parcelled; use empty placeholders
        latestComment = new CommentItemModel();
        latestMessageComment = new CommentItemModel();
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public long getFoldedCursor() {
        return foldedCursor;
    }

    public void setFoldedCursor(long foldedCursor) {
        this.foldedCursor = foldedCursor;
    }

    /**
     * @return true: ポストのIDが設定されていない場合
     */
    @Override
    public boolean isEmpty() {
        // Placeholder items and fresh instances that have not been populated have id 0, so both
        // report empty.
        return 0 == id;
    }

    public PostType getType() {
        return type;
    }

    public void setType(PostType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentReplyTotalCount() {
        return commentReplyTotalCount;
    }

    public void setCommentReplyTotalCount(int commentReplyTotalCount) {
        this.commentReplyTotalCount = commentReplyTotalCount;
    }

    public boolean isOpenable() {
        return openable;
    }

    public void setOpenable(boolean openable) {
        this.openable = openable;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public int getCustomOrder() {
        return customOrder;
    }

    public void setCustomOrder(int customOrder) {
        this.customOrder = customOrder;
    }

    public LinkedList<UserModel> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(LinkedList<UserModel> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public List<CommentItemModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentItemModel> comments) {
        this.comments = comments;
    }

    public BoardModel getBoard() {
        return board;
    }

    public void setBoard(BoardModel board) {
        this.board = board;
    }

    public ArrayList<MediaModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MediaModel> mediaList) {
        this.mediaList = mediaList;
    }

    public UserModel getOwner() {
        return owner;
    }

    public void setOwner(UserModel owner) {
        this.owner = owner;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * No field of this class is replaced after super.clone, so the result holds whatever
     * references super.clone leaves in place.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        PostItemModel myObj;
        myObj = (PostItemModel) super.clone();
        return myObj;
    }

    public long getHotRegistered() {
        return hotRegistered;
    }

    public void setHotRegistered(long hotRegistered) {
        this.hotRegistered = hotRegistered;
    }

    /**
     * Sorting key that prefers the hot registration value: with id 120 and hotRegistered 0 it
     * returns 120, and with hotRegistered 9000 it returns 9000.
     */
    public long getSequentialId() {
        return getHotRegistered() == 0 ? getId() : getHotRegistered();
    }

    public ArrayList<UserModel> getLinkableUsers() {
        return linkableUsers;
    }

    public void setLinkableUsers(ArrayList<UserModel> linkableUsers) {
        this.linkableUsers = linkableUsers;
    }

    public void setSummonResult(SummonResultModel summonResult) {
        this.summonResult = summonResult;
    }

    public SummonResultModel getSummonResult() {
        return summonResult;
    }

    public void setWriterCommentThreads(List<CommentItemModel> writerCommentThreads) {
        this.writerCommentThreads = writerCommentThreads;
    }


    /**
     * add the writerCommentThreads to the TOP of old data
     */
    public void addWriterCommentThreads(List<CommentItemModel> writerCommentThreads) {
        if (this.writerCommentThreads == null) {
            this.writerCommentThreads = writerCommentThreads;
        } else {
            this.writerCommentThreads.addAll(0, writerCommentThreads);
        }
    }

    public List<CommentItemModel> getWriterCommentThreads() {
        return writerCommentThreads;
    }


    /**
     * volatile makes each write visible to other threads without locking, but it does not make
     * read-then-write sequences atomic. The Parcel constructor sets both fields to empty
     * CommentItemModel instances, while the no-arg constructor leaves them null.
     */
    private volatile RespondModel latestComment;
    private volatile RespondModel latestMessageComment;

    public RespondModel getLatestComment() {
        return latestComment;
    }

    public void setLatestComment(RespondModel latestComment) {
        this.latestComment = latestComment;
    }

    public RespondModel getLatestMessageComment() {
        return latestMessageComment;
    }

    public void setLatestMessageComment(RespondModel latestMessageComment) {
        this.latestMessageComment = latestMessageComment;
    }

    public boolean isNotice() {
        return notice;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    /**
     * Does nothing for null. Missing keys fall back to the org.json opt* defaults: "" for strings,
     * 0 for ints and false for booleans. text, location, hotRegistered, summonResult and
     * latestComment are set only when their key exists, so otherwise they keep their current
     * values. Array entries are appended, so populating the same instance twice duplicates
     * comments, users and media.
     */
    public void populate(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            this.setType(PostType.fromValue(jsonObject.optString("type")));
            if (jsonObject.has("text")) {
                this.setText(jsonObject.optString("text"));
            }
            this.setTitle(jsonObject.optString("title"));

            if (jsonObject.has("location")) {
                this.setLocation(LocationModel.valueOf(jsonObject
                        .optJSONObject("location")));
            }
            this.setId(NumericUtils.valueOfLong(jsonObject.optString("id")));

            // The key is read as "hotRegisted", the same spelling the Jackson path uses; a key
            // spelled differently would be ignored.
            if (jsonObject.has("hotRegisted")) {
                this.setHotRegistered(NumericUtils.valueOfLong(jsonObject.optString("hotRegisted")));
            }
            this.setPosition(jsonObject.optInt("position"));
            this.setLiked(jsonObject.optBoolean("liked"));
            this.setBoard(BoardModel.valueOf(jsonObject.optJSONObject("board")));
            this.setLikeCount(jsonObject.optInt("likeCount"));
            this.setOpenable(jsonObject.optBoolean("openable"));
            this.setCommentCount(jsonObject.optInt("commentCount"));
            this.setCommentReplyTotalCount(jsonObject
                    .optInt("commentReplyTotalCount"));
            this.setHot(jsonObject.optBoolean("hot"));
            this.setNewFlag(jsonObject.optBoolean("newFlag"));
            this.setCustomOrder(jsonObject.optInt("customOrder"));
            this.setStatus(CafeObjectStatus.valueOf(jsonObject
                    .optString("status")));
            this.setCreated(LongUtils.valueOf(jsonObject.optString("created")));
            this.setModified(LongUtils.valueOf(jsonObject.optString("modified")));
            this.setOwner(UserModel.valueOf(jsonObject.optJSONObject("owner")));

            if (jsonObject.has("summonResult")) {
                this.setSummonResult(SummonResultModel.valueOf(jsonObject.optJSONObject("summonResult")));
            }

            if (jsonObject.has("comments")) {
                JSONArray array = jsonObject.optJSONArray("comments");
                for (int i = 0, limit = array.length(); i < limit; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    this.getComments().add(CommentItemModel.valueOf(obj));
                }
            }

            // Read under the key "lastestComment", matching parseObject.
            if (jsonObject.has("lastestComment")) {
                this.setLatestComment(CommentItemModel.valueOf(jsonObject.optJSONObject("lastestComment")));
            }

            JSONArray likeUsers = jsonObject.optJSONArray("likeUsers");
            if (likeUsers != null) {
                for (int i = 0, limit = likeUsers.length(); i < limit; i++) {
                    JSONObject obj = likeUsers.optJSONObject(i);
                    this.getLikeUsers().add(UserModel.valueOf(obj));
                }
            }

            JSONArray linkableUsers = jsonObject.optJSONArray("linkableUsers");
            if (linkableUsers != null) {
                for (int i = 0, limit = linkableUsers.length(); i < limit; i++) {
                    JSONObject obj = linkableUsers.optJSONObject(i);
                    this.getLinkableUsers().add(UserModel.valueOf(obj));
                }
            }

            // mediaCount takes the array length before any "video" is appended below, so a post
            // with two medias plus a video ends with mediaCount 2 and a mediaList of size 3.
            if (jsonObject.has("medias")) {
                JSONArray mediaList = jsonObject.optJSONArray("medias");
                this.setMediaCount(mediaList.length());
                for (int i = 0, limit = mediaList.length(); i < limit; i++) {
                    JSONObject obj = mediaList.optJSONObject(i);
                    this.getMediaList().add(MediaModel.valueOf(obj));
                }
            }

            // The video is appended after all medias here, whatever the key order in the source
            // JSON.
            if (jsonObject.has("video")) {
                JSONObject videoinfo = jsonObject.optJSONObject("video");
                this.getMediaList().add(MediaModel.valueOf(videoinfo));
            }
            this.setNotice(jsonObject.optBoolean("notice"));
        }
    }

    /**
     * Expects the parser to sit on this post's START_OBJECT. Each loop step moves to a field name
     * and then onto its value. Nested objects and arrays must be consumed completely by the
     * helpers or by skipChildren, so that the next nextToken lands on the next field name or on
     * this object's END_OBJECT. Unlike the JSONObject path, keys are handled in the order they
     * arrive.
     */
    @Override
    public void populate(JsonParser parser) throws JsonParseException,
            IOException {
        String key;
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            key = parser.getCurrentName();
            parser.nextToken();
            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parseObject(parser, key);
            } else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                parseArray(parser, key);
            } else {
                parseValue(parser, key);
            }
        }
    }

    /**
     * Each branch must leave the parser on the END_OBJECT that closes the value; unknown objects
     * are skipped whole by skipChildren.
     */
    private void parseObject(JsonParser parser, String key)
            throws JsonParseException, IOException {
        if (key.equals("video")) {
            // Appended at the point the key appears, so it is counted in mediaCount only if it
            // comes before "medias" (see parseArray).
            this.getMediaList().add(MediaModel.valueOf(parser));
        } else if (key.equals("location")) {
            this.setLocation(LocationModel.valueOf(parser));
        } else if (key.equals("board")) {
            this.setBoard(BoardModel.valueOf(parser));
        } else if (key.equals("owner")) {
            this.setOwner(UserModel.valueOf(parser));
        } else if (key.equals("summonResult")) {
            this.setSummonResult(SummonResultModel.valueOf(parser));
        } else if (key.equals("lastestComment")) {
            this.setLatestComment(CommentItemModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    /**
     * The anonymous IteratorMethods capture the parser parameter and append through
     * PostItemModel.this, once for each element JacksonIterater visits.
     */
    private void parseArray(JsonParser parser, String key)
            throws JsonParseException, IOException {
        if (key.equals("medias")) {
            JacksonIterater.iterateArray(parser, new IteratorMethod() {

                @Override
                public void execute() throws JsonParseException, IOException {
                    PostItemModel.this.getMediaList().add(
                            MediaModel.valueOf(parser));
                }

            });
            // Counts the whole mediaList, including a video appended earlier. Example: "video"
            // then "medias" with two entries gives 3, but "medias" first gives 2 and a later video
            // leaves the count at 2 while the list size becomes 3. The JSONObject path gives 2 in
            // both cases.
            this.setMediaCount(this.getMediaList().size());
        } else if (key.equals("comments")) {
            JacksonIterater.iterateArray(parser, new IteratorMethod() {

                @Override
                public void execute() throws JsonParseException, IOException {
                    PostItemModel.this.getComments().add(
                            CommentItemModel.valueOf(parser));
                }

            });
        } else if (key.equals("likeUsers")) {
            JacksonIterater.iterateArray(parser, new IteratorMethod() {

                @Override
                public void execute() throws JsonParseException, IOException {
                    PostItemModel.this.getLikeUsers().add(
                            UserModel.valueOf(parser));
                }
            });
        } else if (key.equals("linkableUsers")) {
            JacksonIterater.iterateArray(parser, new IteratorMethod() {

                @Override
                public void execute() throws JsonParseException, IOException {
                    PostItemModel.this.getLinkableUsers().add(
                            UserModel.valueOf(parser));
                }
            });
        } else {
            // Unknown arrays are skipped whole, which leaves the parser on their END_ARRAY.
            parser.skipChildren();
        }
    }

    /**
     * A scalar is a single token, so unlisted keys can be ignored without consuming anything more.
     * id, created and modified use Long.valueOf, which throws NumberFormatException for
     * non-numeric text such as a JSON null, whose getText is "null". Boolean keys use
     * getBooleanValue, which throws JsonParseException unless the token is true or false.
     */
    private void parseValue(JsonParser parser, String key) throws IOException,
            JsonParseException {
        if (key.equals("type")) {
            this.setType(PostType.fromValue(parser.getText()));
        } else if (key.equals("text")) {
            this.setText(parser.getText());
        } else if (key.equals("title")) {
            this.setTitle(parser.getText());
        } else if (key.equals("id")) {
            this.setId(Long.valueOf(parser.getText()));
        } else if (key.equals("position")) {
            this.setPosition(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("liked")) {
            this.setLiked(parser.getBooleanValue());
        } else if (key.equals("likeCount")) {
            this.setLikeCount(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("commentCount")) {
            this.setCommentCount(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("commentReplyTotalCount")) {
            this.setCommentReplyTotalCount(NumericUtils.valueOfInt(parser
                    .getText()));
        } else if (key.equals("status")) {
            this.setStatus(CafeObjectStatus.valueOf(parser.getText()));
        } else if (key.equals("created")) {
            this.setCreated(Long.valueOf(parser.getText()));
        } else if (key.equals("modified")) {
            this.setModified(Long.valueOf(parser.getText()));
        } else if (key.equals("hotRegisted")) {
            this.setHotRegistered(NumericUtils.valueOfLong(parser.getText()));
        } else if (key.equals("openable")) {
            this.setOpenable(parser.getBooleanValue());
        } else if (key.equals("hot")) {
            this.setHot(parser.getBooleanValue());
        } else if (key.equals("newFlag")) {
            this.setNewFlag(parser.getBooleanValue());
        } else if (key.equals("customOrder")) {
            this.setCustomOrder(NumericUtils.valueOfInt(parser.getText()));
        } else if (key.equals("notice")) {
            this.setNotice(parser.getBooleanValue());
        }
    }

    /**
     * Starts from the no-arg constructor so that the appended arrays begin empty and every
     * reference field is non-null before populate runs.
     */
    public static PostItemModel valueOf(JsonParser parser)
            throws JsonParseException, IOException {
        PostItemModel item = new PostItemModel();
        item.populate(parser);
        return item;
    }

    /**
     * Same as the parser version, but over a parsed JSONObject, so the defaults and media counting
     * follow populate(JSONObject).
     */
    public static PostItemModel valueOf(JSONObject jsonObject)
            throws JSONException {
        PostItemModel item = new PostItemModel();
        item.populate(jsonObject);
        return item;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    @Override
    public Section getSection() {
        // Folded rows belong to no section. Other items compute their section from the board's
        // cafe once and cache it, so a later setBoard does not change the section unless
        // setSection is called again.
        if (itemType == ItemType.FOLDED || itemType == ItemType.FOLDED_LOADING) {
            return null;
        } else {
            if (section == null) {
                setSection(Section.fromCafe(getBoard().getCafe()));
            }
            return section;
        }
    }

    public int getPositionInManagedCafeList() {
        return positionInManagedCafeList;
    }

    public void setTopPaddingNeeded(boolean isTopPaddingNeeded) {
        this.isTopPaddingNeeded = isTopPaddingNeeded;
    }

    public void setBottomPaddingNeeded(boolean isBottomPaddingNeeded) {
        this.isBottomPaddingNeeded = isBottomPaddingNeeded;
    }

    public boolean isTopPaddingNeeded() {
        return isTopPaddingNeeded;
    }

    public boolean isBottomPaddingNeeded() {
        return isBottomPaddingNeeded;
    }

    /**
     * Android's Parcelable mechanism finds this static field by name to rebuild instances and to
     * create typed arrays of them.
     */
    public static final Parcelable.Creator<PostItemModel> CREATOR = new Parcelable.Creator<PostItemModel>() {
        @Override
        public PostItemModel createFromParcel(Parcel in) {
            return new PostItemModel(in);
        }

        @Override
        public PostItemModel[] newArray(int size) {
            return new PostItemModel[size];
        }
    };

    /**
     * Presets the section from the given cafe, because a placeholder has no board to derive one
     * from in getSection.
     */
    public static PostItemModel newSeeMoreItem(CafeItemModel cafe) {
        PostItemModel item = new PostItemModel(ItemType.SEE_MORE);
        item.setSection(Section.fromCafe(cafe));
        return item;
    }

    /**
     * Sets no section, since getSection returns null for FOLDED items anyway; the position passed
     * in is only readable through getPositionInManagedCafeList.
     */
    public static PostItemModel newFoldedItem(int positionInManagedCafeList) {
        PostItemModel item = new PostItemModel(ItemType.FOLDED);
        item.positionInManagedCafeList = positionInManagedCafeList;
        return item;
    }

    /**
     * Like newSeeMoreItem, it presets the section from the cafe so that getSection returns it
     * directly.
     */
    public static PostItemModel newApprovalItem(CafeItemModel cafe) {
        PostItemModel item = new PostItemModel(ItemType.APPROVAL);
        item.setSection(Section.fromCafe(cafe));
        return item;
    }
}
