/*
 * Bundles a cafe with its menu boards: the full board list, the default boards for posting, and a
 * single default posting board. It is filled either from a JSONObject or by streaming a Jackson
 * parser. In the streaming path, populate sends nested objects to parseObject and arrays to
 * parseArray, which appends each element through a JacksonIterater callback. The Parcel
 * constructor reads the four fields in the same order writeToParcel writes them, and isEmpty looks
 * only at the cafe.
 */
package jp.quatenex.cafe.android.api.model.cafe;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.api.model.AbstractBaseModel;
import jp.quatenex.cafe.android.api.model.board.BoardModel;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * カフェとその配下のメニュー一覧の情報
 *
 */
public class CafeAndBoardListModel extends AbstractBaseModel implements JacksonPopulatable, Parcelable {


    private static final long serialVersionUID = 4715578856133830794L;

    /** 該当カフェの情報 */
    private CafeItemModel cafe;
    /** 掲示板タイプの投稿するデフォルト掲示板一覧 */
    private List<BoardModel> postDefaultBoards;
    /** すべてのメニュー一覧 */
    private List<BoardModel> boards;
    /** 投稿するデフォルト掲示板 */
    private BoardModel postDefaultBoard;


    /**
     * Creates a new instance of CafeAndBoardListModel.
     */
    public CafeAndBoardListModel() {
        // All four fields start non-null. Both populate methods append to the lists through their
        // getters, and isEmpty calls cafe.isEmpty().
        cafe = new CafeItemModel();
        postDefaultBoards = new ArrayList<BoardModel>();
        boards = new ArrayList<BoardModel>();
        postDefaultBoard = new BoardModel();
    }

    /**
     * Creates a new instance of CafeAndBoardListModel for Parcelable.
     */
    public CafeAndBoardListModel(Parcel in) {
        // Only this class's four fields are read, with no super call, matching writeToParcel,
        // which writes nothing for the parent.
        cafe = CafeItemModel.class.cast(in.readValue(CafeItemModel.class.getClassLoader()));
        postDefaultBoards = new ArrayList<BoardModel>();
        // readTypedList fills the list it is given, so a fresh ArrayList is created first, and
        // BoardModel.CREATOR rebuilds each element.
        in.readTypedList(postDefaultBoards, BoardModel.CREATOR);
        boards = new ArrayList<BoardModel>();
        in.readTypedList(boards, BoardModel.CREATOR);
        postDefaultBoard = BoardModel.class.cast(in.readValue(BoardModel.class.getClassLoader()));
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cafe);
        // A typed list does not record each element's class name, which is why the reader must
        // pass BoardModel.CREATOR explicitly.
        dest.writeTypedList(postDefaultBoards);
        dest.writeTypedList(boards);
        dest.writeValue(postDefaultBoard);
    }

    /**
     * 該当カフェの情報 を取得する。
     * @return 該当カフェの情報
     */
    public CafeItemModel getCafe() {
        return cafe;
    }

    /**
     * 該当カフェの情報 を設定する。
     * @param cafe 該当カフェの情報
     */
    public void setCafe(CafeItemModel cafe) {
        this.cafe = cafe;
    }

    /**
     * 掲示板タイプの投稿するデフォルト掲示板一覧 を取得する。
     * @return 掲示板タイプの投稿するデフォルト掲示板一覧
     */
    public List<BoardModel> getPostDefaultBoards() {
        return postDefaultBoards;
    }

    /**
     * 掲示板タイプの投稿するデフォルト掲示板一覧 を設定する。
     * @param postDefaultBoards 掲示板タイプの投稿するデフォルト掲示板一覧
     */
    public void setPostDefaultBoards(List<BoardModel> postDefaultBoards) {
        this.postDefaultBoards = postDefaultBoards;
    }

    /**
     * すべてのメニュー一覧 を取得する。
     * @return すべてのメニュー一覧
     */
    public List<BoardModel> getBoards() {
        return boards;
    }

    /**
     * すべてのメニュー一覧 を設定する。
     * @param boards すべてのメニュー一覧
     */
    public void setBoards(List<BoardModel> boards) {
        this.boards = boards;
    }

    /**
     * 投稿するデフォルト掲示板 を取得する。
     * @return 投稿するデフォルト掲示板
     */
    public BoardModel getPostDefaultBoard() {
        return postDefaultBoard;
    }

    /**
     * 投稿するデフォルト掲示板 を設定する。
     * @param postDefaultBoard 投稿するデフォルト掲示板
     */
    public void setPostDefaultBoard(BoardModel postDefaultBoard) {
        this.postDefaultBoard = postDefaultBoard;
    }

    /**
     * Boards are appended to the existing lists rather than replacing them, so calling this twice
     * on one instance repeats entries. cafe and postDefaultBoard use optJSONObject, which gives
     * null when the key is absent. Both arrays use getJSONArray, so a missing "boards" key throws
     * JSONException after cafe and postDefaultBoard are set, and "postDefaultBoards" is then never
     * read.
     */
    public void populate(JSONObject json) throws JSONException {
        if (json != null) {
            this.setCafe(CafeItemModel.valueOf(json.optJSONObject("cafe")));
            this.setPostDefaultBoard(BoardModel.valueOf(json.optJSONObject("postDefaultBoard")));

            JSONArray items = json.getJSONArray("boards");
            int i = 0;
            int limit = items.length();
            // Example: for a three-element array, limit is 3, and elements 0, 1 and 2 are each
            // parsed with BoardModel.valueOf and added in order.
            for (; i < limit; i++) {
                this.getBoards().add(BoardModel.valueOf(items.getJSONObject(i)));
            }

            items = json.getJSONArray("postDefaultBoards");
            i = 0;
            limit = items.length();
            for (; i < limit; i++) {
                this.getPostDefaultBoards().add(BoardModel.valueOf(items.getJSONObject(i)));
            }
        }
    }

    /* (non-Javadoc)
     * @see jp.quatenex.cafe.android.api.helper.JacksonPopulatable#populate(org.codehaus.jackson.JsonParser)
     */
    @Override
    public void populate(JsonParser parser) throws JsonParseException, IOException {
        // The field loop works as in the other models, but scalars hold nothing kept here.
        // skipChildren leaves the parser in place on a scalar token, so the next nextToken goes
        // straight to the following field name.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getCurrentName();
            parser.nextToken();

            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                parseObject(parser, key);
            }
            else if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                parseArray(parser, key);
            }
            else {
                parser.skipChildren();
            }
        }
    }

    private void parseObject(JsonParser parser, String key) throws JsonParseException, IOException {
        // Each recognized object goes to the nested model's streaming valueOf, which starts
        // reading at its START_OBJECT. Unknown objects are skipped whole.
        if (key.equals("cafe")) {
            this.setCafe(CafeItemModel.valueOf(parser));
        } else if (key.equals("postDefaultBoard")) {
            this.setPostDefaultBoard(BoardModel.valueOf(parser));
        } else {
            parser.skipChildren();
        }
    }

    private void parseArray(JsonParser parser, String key) throws JsonParseException, IOException {
        if (key.equals("boards")) {
            // Each execute call reads one BoardModel from the shared parser and appends it to
            // boards. The anonymous class reaches the list through CafeAndBoardListModel.this.
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    CafeAndBoardListModel.this.getBoards().add(BoardModel.valueOf(parser));
                }
            });
        } else if (key.equals("postDefaultBoards")) {
            JacksonIterater.iterateArray(parser, new JacksonIterater.IteratorMethod() {
                @Override
                public void execute() throws JsonParseException, IOException {
                    CafeAndBoardListModel.this.getPostDefaultBoards().add(BoardModel.valueOf(parser));
                }
            });
        } else {
            parser.skipChildren();
        }
    }

    /**
     * A fresh instance means the lists start empty, so every board in the result comes from this
     * input.
     */
    public static CafeAndBoardListModel valueOf(JsonParser parser) throws JsonParseException, IOException {
        CafeAndBoardListModel item = new CafeAndBoardListModel();
        item.populate(parser);
        return item;
    }

    public static CafeAndBoardListModel valueOf(JSONObject json) throws JSONException {
        CafeAndBoardListModel item = new CafeAndBoardListModel();
        item.populate(json);
        return item;
    }

    /* (non-Javadoc)
     * @see jp.quatenex.cafe.android.api.model.AbstractBaseModel#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Only the cafe decides emptiness. A model with boards but a blank cafe still reports
        // empty.
        return cafe.isEmpty();
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<CafeAndBoardListModel> CREATOR = new Parcelable.Creator<CafeAndBoardListModel>() {
        @Override
        public CafeAndBoardListModel createFromParcel(Parcel source) {
            return new CafeAndBoardListModel(source);
        }

        @Override
        public CafeAndBoardListModel[] newArray(int size) {
            return new CafeAndBoardListModel[size];
        }
    };
}
