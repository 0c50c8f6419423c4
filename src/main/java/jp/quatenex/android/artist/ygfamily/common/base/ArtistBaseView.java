/*
 * Abstract View that keeps its constructing Context in a protected field for subclasses; the
 * shorter constructors chain to the three-argument one.
 */
package jp.quatenex.android.artist.ygfamily.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

abstract public class ArtistBaseView extends View {

    protected Context context;

    public ArtistBaseView(Context context) {
        this(context, null);
    }

    public ArtistBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtistBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
}
