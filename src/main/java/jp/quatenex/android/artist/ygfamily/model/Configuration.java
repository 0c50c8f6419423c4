/*
 * Serializable per-board flags for activity display, commenting, liking and public visibility.
 */
package jp.quatenex.android.artist.ygfamily.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Configuration implements Serializable {

    private static final long serialVersionUID = -4151021094959429013L;
    /** 액티비티, 근처 포토에서 보여지는지 여부*/
    private boolean activity;
    private boolean commentable;
    private boolean likeable;
    /**
     * Gson maps the JSON key public to this field, because public is a Java keyword and cannot be
     * a field name.
     */
    @SerializedName("public")
    private boolean pub;

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    } 
    
    public boolean isPublic() {
        return pub;
    }

    /**
     * Protected, so only this package and subclasses can change visibility.
     */
    protected void setPublic(boolean pub) {
        this.pub = pub;
    }
    
    public boolean isCommentable() {
        return commentable;
    }
    
    public boolean isLikeable() {
        return likeable;
    }
}
