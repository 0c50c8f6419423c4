/*
 * Extends UserModel with the signed-in user's own settings: configuration, note configuration,
 * primary and secondary languages, and an app user mode. The JSONObject path runs UserModel's
 * populate first and then reads the extra keys. The Jackson path has its own loop, in which scalar
 * keys are offered to UserModel.parseValue before this class checks them. The parcel carries
 * UserModel's fields first, then this class's fields in a fixed order that the Parcel constructor
 * mirrors.
 */
package jp.quatenex.cafe.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

import jp.quatenex.cafe.android.api.helper.JacksonIterater;
import jp.quatenex.cafe.android.api.helper.JacksonPopulatable;
import jp.quatenex.cafe.android.enums.AppUserModeType;
import jp.quatenex.cafe.android.enums.CafeLanguageType;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoModel extends UserModel implements JacksonPopulatable, Parcelable {

  private static final long serialVersionUID = -8886290744060339714L;

  public static final Parcelable.Creator<MyInfoModel> CREATOR = new Parcelable.Creator<MyInfoModel>() {
    public MyInfoModel createFromParcel(Parcel source) {
      return new MyInfoModel(source);
    }

    public MyInfoModel[] newArray(int size) {
      return new MyInfoModel[size];
    }
  };

  private ConfigurationModel configuration;
  private NoteConfigurationModel noteConfiguration;

  private CafeLanguageType primaryLanguageCode;
  /**
   * Both populate methods append to this list, so values from repeated population accumulate.
   */
  private ArrayList<CafeLanguageType> secondlyLanguageCodes;

  private AppUserModeType appUserModeType;

  public MyInfoModel() {
    configuration = new ConfigurationModel();
    noteConfiguration = new NoteConfigurationModel();

    primaryLanguageCode = CafeLanguageType.UNDEFINE;
    secondlyLanguageCodes = new ArrayList<CafeLanguageType>();

    appUserModeType = AppUserModeType.UNKNOWN;
  }

  /**
   * Reads in the same order writeToParcel writes: the two configuration models, the primary
   * language as its string value, the language list, and then the mode ordinal.
   */
  public MyInfoModel(Parcel in) {
    super(in);
    configuration = (ConfigurationModel) in.readValue(ConfigurationModel.class.getClassLoader());
    noteConfiguration = (NoteConfigurationModel)in.readValue(NoteConfigurationModel.class.getClassLoader());

    primaryLanguageCode = CafeLanguageType.fromValue(in.readString());
    secondlyLanguageCodes = new ArrayList<CafeLanguageType>();
    // readTypedList with CafeLanguageType.CREATOR requires CafeLanguageType to be Parcelable,
    // matching the writeTypedList call in writeToParcel.
    in.readTypedList(secondlyLanguageCodes, CafeLanguageType.CREATOR);

    // Restored by ordinal, so a change in AppUserModeType constant order changes how parcelled
    // data is read back.
    appUserModeType = AppUserModeType.values()[in.readInt()];
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeValue(configuration);
    dest.writeValue(noteConfiguration);
    dest.writeString(primaryLanguageCode.getValue());
    dest.writeTypedList(secondlyLanguageCodes);
    dest.writeInt(appUserModeType.ordinal());
  }

  /**
   * Judged only by UserModel's user hash: the model is empty when that hash equals "", whatever
   * the other fields hold.
   */
  @Override
  public boolean isEmpty() {
    return "".equals(super.getUserHash());
  }

  public void setConfiguration(ConfigurationModel configuration) {
    this.configuration = configuration;
  }

  public ConfigurationModel getConfiguration() {
    return configuration;
  }

  public void setNoteConfiguration(NoteConfigurationModel noteConfiguration) {
    this.noteConfiguration = noteConfiguration;
  }

  public NoteConfigurationModel getNoteConfiguration() {
    return noteConfiguration;
  }

  public CafeLanguageType getPrimaryLanguageCode() {
    return primaryLanguageCode;
  }

  public void setPrimaryLanguageCode(CafeLanguageType primaryLanguageCode) {
    this.primaryLanguageCode = primaryLanguageCode;
  }

  public ArrayList<CafeLanguageType> getSecondlyLanguageCodes() {
    return secondlyLanguageCodes;
  }

  public void setSecondlyLanguageCodes(ArrayList<CafeLanguageType> secondlyLanguageCodes) {
    this.secondlyLanguageCodes = secondlyLanguageCodes;
  }

  public AppUserModeType getAppUserModeType() {
    return appUserModeType;
  }

  public void setAppUserModeType(AppUserModeType appUserModeType) {
    this.appUserModeType = appUserModeType;
  }

  /**
   * Configuration, note configuration, the language list and the mode are set only when their keys
   * are present. The primary language, by contrast, is overwritten every time from optString. A
   * secondlyLanguageCodes value that is not an array yields null from optJSONArray, and the loop's
   * null check then adds nothing.
   */
  @Override
  public void populate(JSONObject json) throws JSONException {
    super.populate(json);

    if (json.has("configuration")) {
      this.setConfiguration(ConfigurationModel.valueOf(json.optJSONObject("configuration")));
    }

    if (json.has("noteConfiguration")) {
      this.setNoteConfiguration(NoteConfigurationModel.valueOf(json.optJSONObject("noteConfiguration")));
    }

    this.setPrimaryLanguageCode(CafeLanguageType.fromValue(json.optString("primaryLanguageCode")));
    if (json.has("secondlyLanguageCodes")) {
      JSONArray languageArray = json.optJSONArray("secondlyLanguageCodes");
      for (int i = 0; languageArray != null && i < languageArray.length(); i++) {
        this.getSecondlyLanguageCodes().add(CafeLanguageType.fromValue(languageArray.getString(i)));
      }
    }

    // The mode is read from "appUserModeTypeNew" in both the JSONObject and the Jackson paths, and
    // converted with byCode.
    if (json.has("appUserModeTypeNew")) {
      this.setAppUserModeType(AppUserModeType.byCode(json.getString("appUserModeTypeNew")));
    }
  }

  /**
   * Scalar keys reach UserModel through the overridden parseValue. Nested objects and arrays are
   * handled only by this class's parseObject and parseArray.
   */
  public void populate(final JsonParser parser) throws JsonParseException, IOException {
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String key = parser.getCurrentName();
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
   * The superclass runs first, so UserModel sees every scalar key, including these two. For
   * example, "primaryLanguageCode":"ja" is offered to UserModel and then set here through
   * fromValue.
   */
  @Override
  protected void parseValue(final JsonParser parser, String key) throws IOException, JsonParseException {
    super.parseValue(parser, key);

    if (key.equals("primaryLanguageCode")) {
      this.setPrimaryLanguageCode(CafeLanguageType.fromValue(parser.getText()));
    } else if (key.equals("appUserModeTypeNew")) {
      this.setAppUserModeType(AppUserModeType.byCode(parser.getText()));
    }
  }

  /**
   * Unknown nested objects are skipped whole so that the loop resumes at the next field name.
   */
  private void parseObject(final JsonParser parser, String key) throws JsonParseException, IOException {
    if (key.equals("configuration")) {
      this.setConfiguration(ConfigurationModel.valueOf(parser));
    } else if (key.equals("noteConfiguration")) {
      this.setNoteConfiguration(NoteConfigurationModel.valueOf(parser));
    } else {
      parser.skipChildren();
    }
  }

  /**
   * Uses iterateSimpleArray because the elements are plain strings, whereas the item arrays in the
   * other models hold objects. Each element's text is converted by fromValue and appended, and any
   * other array is skipped.
   */
  protected void parseArray(final JsonParser parser, String key) throws JsonParseException, IOException {
    if (key.equals("secondlyLanguageCodes")) {
      JacksonIterater.iterateSimpleArray(parser, new JacksonIterater.IteratorMethod() {
        @Override
        public void execute() throws JsonParseException, IOException {
          getSecondlyLanguageCodes().add(CafeLanguageType.fromValue(parser.getText()));
        }
      });
    } else {
      parser.skipChildren();
    }
  }

  /**
   * Builds a default instance and then fills it from the parser, so fields absent from the JSON
   * keep their constructor defaults.
   */
  public static MyInfoModel valueOf(JsonParser parser) throws JsonParseException, IOException {
    MyInfoModel item = new MyInfoModel();
    item.populate(parser);
    return item;
  }

  /**
   * Same pattern for org.json input. JSONException from the populate method propagates to the
   * caller.
   */
  public static MyInfoModel valueOf(JSONObject json) throws JSONException {
    MyInfoModel item = new MyInfoModel();
    item.populate(json);
    return item;
  }
}
