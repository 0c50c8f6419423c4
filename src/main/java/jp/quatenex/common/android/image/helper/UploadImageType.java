/*
 * Each upload type carries a one-letter space id that ObsUrlBuilder inserts as a path segment in
 * upload and object-info URLs.
 */
package jp.quatenex.common.android.image.helper;

/** 
 * 画像をアップロードする際に、指定できるスペースのタイプを定義する
 */
public enum UploadImageType {
	CAFE("c"), USER("u"), MEDIA("p");
	
	/**
	 * Set once in the constructor and returned unchanged by getSpaceId().
	 */
	String spaceId;
	UploadImageType(String name) {
		spaceId = name;
	}
	
	public String getSpaceId() {
		return spaceId;
	}
}
