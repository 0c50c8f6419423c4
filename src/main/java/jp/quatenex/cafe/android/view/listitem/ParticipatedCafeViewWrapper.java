/*
 * Lazily finds and caches the views of a participated-cafe row. Each view is searched once in the
 * wrapped base view by its resource id and the stored reference is reused afterwards.
 */
package jp.quatenex.cafe.android.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quatenex.cafe.R;

public class ParticipatedCafeViewWrapper extends ViewWrapper {
    TextView cafeName;
    ImageView cafePicture;
    TextView userCount;
    TextView postCount;
    View prograss;

    public ParticipatedCafeViewWrapper(View base) {
        super(base);
    }

    public TextView getCafeName() {
        if (cafeName == null) {
            cafeName = (TextView) base.findViewById(R.id.cafe_name);
        }
        return cafeName;
    }

    public ImageView getCafePicture() {
        if (cafePicture == null) {
            cafePicture = (ImageView) base.findViewById(R.id.cafe_picture);
        }
        return cafePicture;
    }

    public TextView getUserCount() {
        if (userCount == null) {
            userCount = (TextView) base.findViewById(R.id.user_count);
        }
        return userCount;
    }
    
    public TextView getPostCount() {
        if (postCount == null) {
            postCount = (TextView) base.findViewById(R.id.post_count);
        }
        return postCount;
    }
    
    /**
     * The result is returned as a plain View with no cast, so the element under
     * image_loading_progress may be any widget type. A missing id leaves the field null and
     * repeats the lookup on each call.
     */
    public View getPrograss() {
        if (prograss == null) {
            prograss = base.findViewById(R.id.image_loading_progress);
        }
        return prograss;
    }
}
