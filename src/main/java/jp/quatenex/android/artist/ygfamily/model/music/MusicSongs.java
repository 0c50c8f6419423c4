/*
 * One song, extending MusicItems so it inherits the title and header fields, and adding playing
 * time, file URL and album details. The album title, release and image fields have setters, while
 * playing time and file URL are read-only here.
 */
package jp.quatenex.android.artist.ygfamily.model.music;

public class MusicSongs extends MusicItems{

	private int playingTime;
	private String fileUrl;

	private String AlbumTitle;
	private String AlbumReleased;
	private String AlbumImageUrl;

	public int getPlayingTime() {
		return playingTime;
	}
	public String getFileUrl() {
		return fileUrl;
	}

	public String getAlbumTitle() {
		return AlbumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		AlbumTitle = albumTitle;
	}

	public String getAlbumReleased() {
		return AlbumReleased;
	}

	public void setAlbumReleased(String albumReleased) {
		AlbumReleased = albumReleased;
	}

	public String getAlbumImageUrl() {
		return AlbumImageUrl;
	}

	public void setAlbumImageUrl(String albumImageUrl) {
		AlbumImageUrl = albumImageUrl;
	}
}
