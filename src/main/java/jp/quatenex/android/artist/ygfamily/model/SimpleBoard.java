/*
 * Serializable board entry. id and name can be set. lastModified can only be read. The
 * configuration is built from a single public flag.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;

/**
 * Board entry of the boards list; lastModified is in epoch milliseconds.
 */
public class SimpleBoard implements Serializable {

	private static final long serialVersionUID = 3390761862714417765L;

	private String id;
	private String name;
	private long lastModified;
	private Configuration configuration;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLastModified() {
		return lastModified;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Always replaces any earlier Configuration with a new one whose only set value is the public
	 * flag.
	 */
	public void setConfiguration(boolean isPublic) {
		configuration = new Configuration();
		configuration.setPublic(isPublic);
	}
}
