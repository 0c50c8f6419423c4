/*
 * Plain holder for board fields set by a caller, with getters and setters only. It has none of
 * BoardModel's parsing, Parcel support, owner field or id-based equality. Nested models start as
 * empty instances, so their getters return non-null until a setter stores something else.
 */
package jp.quatenex.cafe.android.api.model.board;

import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.enums.BoardType;

public class BoardRequestModel {

  private static final long serialVersionUID = -6163558450951184632L;

  private String name = "";

  private long id = 0; // int64

  private int position = 0;

  /**
   * Defaults to MIX rather than the UNDEFINED that BoardModel starts with, so a request left
   * untouched still carries a concrete type.
   */
  private BoardType boardType = BoardType.MIX;

  private long lastPosted = 0L;

  private long lastModified = 0L;

  private AuthorizationModel authorization = new AuthorizationModel();

  private ConfigurationModel configuration = new ConfigurationModel();

  private CafeItemModel cafe = new CafeItemModel();

  /**
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * @param id
   */
  public void setId(long id) {
    this.id = id;
  }

  /**
   * @return id
   */
  public long getId() {
    return id;
  }

  /**
   * @param position
   */
  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * @return position
   */
  public int getPosition() {
    return position;
  }

  /**
   * @param boardType
   */
  public void setBoardType(BoardType boardType) {
    this.boardType = boardType;
  }

  /**
   * @return boardType
   */
  public BoardType getBoardType() {
    return boardType;
  }

  public void setLastPosted(long lastPosted) {
    this.lastPosted = lastPosted;
  }

  public long getLastPosted() {
    return lastPosted;
  }

  /**
   * @param authorization
   */
  public void setAuthorization(AuthorizationModel authorization) {
    this.authorization = authorization;
  }

  /**
   * @return authorization
   */
  public AuthorizationModel getAuthorization() {
    return authorization;
  }

  /**
   * @param configuration
   */
  public void setConfiguration(ConfigurationModel configuration) {
    this.configuration = configuration;
  }

  /**
   * @return configuration
   */
  public ConfigurationModel getConfiguration() {
    return configuration;
  }

  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  public long getLastModified() {
    return lastModified;
  }

  /**
   * @return cafe
   */
  public CafeItemModel getCafe() {
    return cafe;
  }

  /**
   * @param cafe cafe to set
   */
  public void setCafe(CafeItemModel cafe) {
    this.cafe = cafe;
  }

}
