/*
 * Read-only record of an uploaded image: its source and thumbnail URLs, the image source text, a
 * timestamp, the file size and the pixel width and height.
 */
package jp.quatenex.android.artist.ygfamily.model.cafe;

public class UploadInfoResult {
    private String sourceUrl;
    private String imageSourceText;
    private String imageSourceUrl;
    private String thumbnailUrl;
    private String thumbnailProxyUrl;
    /**
     * The timestamp stays a string, so callers parse it themselves if they need a time value.
     */
    private String timestamp;
    private long fileSize;
    private int width;
    private int height;
    
    public String getSourceUrl() {
        return sourceUrl;
    }
    public String getImageSourceText() {
        return imageSourceText;
    }
    public String getImageSourceUrl() {
        return imageSourceUrl;
    }
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    public String getThumbnailProxyUrl() {
        return thumbnailProxyUrl;
    }
    public String getTimestamp() {
        return timestamp;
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
    
    
}
