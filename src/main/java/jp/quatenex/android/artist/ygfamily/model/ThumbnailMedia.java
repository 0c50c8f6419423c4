/*
 * Thumbnail media model holding size, dimensions, object ids and several URL forms. It also builds
 * a thumbnail proxy URL with a given tid value placed in its tid query parameter.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class ThumbnailMedia extends BaseStatus {

	private static final long serialVersionUID = 6675904491569835442L;
	
	private static final String TID_POSTFIX = "tid=";

	private String id;
	private String type;
	private long fileSize;
	private int width;
	private int height;
	private String oid;
	private String thumbnailOid;
	private String migUrl;
	private String url;
	private String sourceUrl;
	private String sourceText;
	private String thumbnailUrl;
	private String thumbnailProxyUrl;

	public String getType() {
		return type;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getId() {
		return id;
	}

	public String getOid() {
		return oid;
	}

	public boolean isObsMedia() {
		// Either a non-empty oid or a non-empty thumbnailOid is enough.
		if((oid != null && oid.length() != 0) || (thumbnailOid != null && thumbnailOid.length() != 0) ){
			return true;
		}
		return false;
	}
	
	public String getMigUrl() {
		return migUrl;
	}
	
	public String getUrl() {
		return url;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public String getSourceText() {
		return sourceText;
	}
	
	public String getThumbnailOid() {
		return thumbnailOid;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getThumbnailProxyUrl() {
		return thumbnailProxyUrl;
	}

	/**
	 * tid값을 붙여주는 method
	 */
	public String getThumbnailProxyUrl(String tid) {

		String ret = null;
		if( isObsMedia() == false )
		{
			// Without either oid, migUrl is returned unchanged and tid is ignored.
			ret = migUrl;
		}
		else
		{
			int nTidIndex = thumbnailProxyUrl.indexOf(TID_POSTFIX);
			if( nTidIndex != -1 )
			{
				// Index just past tid=, where the old value starts.
				int nPosition = nTidIndex + TID_POSTFIX.length();
		
				String sub = new String(thumbnailProxyUrl).substring(0, nPosition);
				// url이 "tid="로 끝나면
				if( sub.length() == thumbnailProxyUrl.length() )
				{
					// The URL ends with tid=, so the value is simply appended.
					ret = thumbnailProxyUrl + tid;
				} else {
					int nAmpIndex = thumbnailProxyUrl.indexOf('&', nPosition);
					// Replaces the old value up to the next &. For example, a.jpg?tid=old&w=1 with
					// tid 9 gives a.jpg?tid=9&w=1. When no & follows, everything after tid= is
					// dropped.
					sub = sub + tid + (nAmpIndex != -1 ? thumbnailProxyUrl.substring(nAmpIndex) : ""); 
					ret = sub;
				}
			} else {	// tid parameter가 없으면
				// With no tid= present, tid is added as a new parameter: after & if a query
				// already exists, otherwise after ?. For example, x.jpg gives x.jpg?tid=9.
				if( thumbnailProxyUrl.indexOf('?') != -1 )
				{
					ret = thumbnailProxyUrl + "&" + TID_POSTFIX + tid;
				} else {
					ret = thumbnailProxyUrl + "?" + TID_POSTFIX + tid;
				}
			}
		}

		return ret;
	}
}
