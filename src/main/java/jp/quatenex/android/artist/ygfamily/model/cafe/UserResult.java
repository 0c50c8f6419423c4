/*
 * Profile data built on BaseStatus: type, description, name, two string identifiers (oid and id),
 * URL, profile image, public type and thumbnail URL. Every field is private and only oid and
 * thumbnailUrl have setters, so those two are the only values this class lets callers change.
 */
package jp.quatenex.android.artist.ygfamily.model.cafe;

import jp.quatenex.android.artist.ygfamily.model.BaseStatus;

public class UserResult extends BaseStatus {
    private static final long serialVersionUID = -3902983285951620539L;
    private String type;
    private String description;
    private String name;
    private String oid;
    private String id;
    private String url;
    private String profileImage;
    private String publicType;
    private String thumbnailUrl;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getOid() {
        return oid;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getPublicType() {
        return publicType;
    }
    
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * oid can be replaced while id stays fixed, so code that matches users should be clear about
     * which of the two it compares.
     */
    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
