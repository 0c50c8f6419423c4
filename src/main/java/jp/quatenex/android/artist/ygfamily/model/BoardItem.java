/*
 * Board description as a BaseStatus: identity, type, name, last-posted and modified strings,
 * owner, position, Configuration flags and BoardStatistics.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class BoardItem extends BaseStatus {

	private static final long serialVersionUID = -2822323934041529838L;

	/**
	 * The only field here with a setter. Every other field is read-only through this class.
	 */
	private String id;
	private String type;
	private String name;
	private String lastPosted;
	private String lastModified;
	private Owner owner;
	private int position;
	private Configuration configuration;
	private BoardStatistics boardStatistics;

	public BoardStatistics getBoardStatistics() {
		return boardStatistics;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getLastPosted() {
		return lastPosted;
	}

	public String getName() {
		return name;
	}

	public Owner getOwner() {
		return owner;
	}

	public int getPosition() {
		return position;
	}

	public String getType() {
		return type;
	}

}
