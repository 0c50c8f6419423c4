/*
 * Draws and handles taps for a list of image items, each a map with an "id", a "layout" of left,
 * top, width and height strings, image names for the normal and pressed states, a "target" and
 * "parameters". Each layout is converted once into a pixel Rect cached by id; onDraw paints each
 * item's drawable into its Rect and skips items that the scroll listener reports as off-screen. A
 * down touch marks the topmost item hit as pressed so that it redraws with its pressed image. An
 * up touch inside that rect launches the action of the topmost item under the finger. The measured
 * height comes from the background layout's "height", or else the screen height.
 */
package jp.quatenex.android.artist.ygfamily.imagemap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.cafe.CafeApplication;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.BoardStatusService;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.ParameterUtil;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseView;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * ImageMap을 그려주는 View
 * 
 */
public class ImageMapView extends ArtistBaseView {

    private static final String TAG = "ImageMapView";

    /**
     * Drawn in list order, so later items appear on top; touch searches run from the end for the
     * same reason.
     */
    private final List<Map> imageList;
    private final Map<String, String> backgroundLayout;
    /**
     * Pixel rects keyed by "id"; items sharing an id, or all items without one (HashMap accepts a
     * null key), share the first rect computed.
     */
    private final Map<String, Rect> rectMap;

    /**
     * "parameters" value of the item under the current down touch; getDrawable compares it with
     * equals, so all items with equal parameters show their pressed image together.
     */
    private Object pressed;
    /**
     * Rect of the item hit by the last down touch; it isn't cleared on up or cancel, and up uses
     * it to check that the release lands inside it.
     */
    private Rect pressedRect;

    private final float density;
    private final float delta;
    private final ImageMapScrollView.ScrollEvent listener;

    public ImageMapView(Context context, List<Map> imageList
                    , Map<String, String> backgroundLayout, ImageMapScrollView.ScrollEvent listener) {
        super(context, null, 0);

        this.imageList = imageList;
        this.backgroundLayout = backgroundLayout;
        this.rectMap = new HashMap<String, Rect>();
        ArtistApplication application = ArtistApplication.getInstance();
        this.density = application.getDensity();
        this.delta = application.getDelta();
        this.listener = listener;

        // Fills the rect cache up front so onDraw and touch handling only read it; a missing or
        // non-numeric layout value throws here.
        for (Map map : this.imageList) {
            this.convertRect(map);
        }
    }

    protected void onDraw(Canvas canvas) {
        if (imageList != null) {
            Rect rect;

            for (Map map : imageList) {
                rect = convertRect(map);

                // Without a listener every item is drawn, whatever the scroll position.
                if (listener != null) {
                    if (listener.isDraw(rect)) {
                        Drawable drawable = getDrawable(map);
                        if (drawable != null) {
                            drawable.setBounds(rect);
                            drawable.draw(canvas);
                        }
                    }
                } else {
                    Drawable drawable = getDrawable(map);
                    if (drawable != null) {
                        drawable.setBounds(rect);
                        drawable.draw(canvas);
                    }
                }
            }
        }
    }

    private Drawable getDrawable(Map map) {
        Drawable drawable = null;
        if (map == null) {
            return drawable;
        }

        // Pressed state is matched by "parameters", not by identity, so the pressed image is
        // chosen for any item whose parameters equal the pressed value.
        if (pressed != null && pressed.equals(map.get("parameters"))) {
            String imageName;
            // When the item's board has a new badge, the "new" image variants are used; a name
            // with no drawable resource (id 0) leaves the item undrawn.
            if (hasNewBadge(map)) {
                imageName = (String)map.get(NEW_PRESSED_STR);
            } else {
                imageName = (String)map.get(PRESSED_STR);
            }
            int resourceId = ImageUtil.getDrawableResourceId(context, imageName);
            if (resourceId != 0) {
                drawable = getResources().getDrawable(resourceId);
            }
        } else {
            String imageName;
            if (hasNewBadge(map)) {
                imageName = (String)map.get(NEW_NORMAL_STR);
            } else {
                imageName = (String)map.get(NORMAL_STR);
            }
            
            int resourceId = ImageUtil.getDrawableResourceId(context, imageName);
            if (resourceId != 0) {
                drawable = getResources().getDrawable(resourceId);
            }
        }

        return drawable;
    }


    private boolean hasNewBadge(Map map) {
        boolean hasBadge = false;
        if (map == null) {
            return hasBadge;
        }

        // Derives an API name from the item's parameters, maps it through the application, and
        // asks BoardStatusService whether that board is flagged new.
        String api = ParameterUtil.getAPI(map.get("parameters"));
        api = ArtistApplication.getInstance().getAPI(api);
        hasBadge = BoardStatusService.getInstance().getNewBadge(api);
        return hasBadge;
    }


    /**
     * Width and height are sizes, turned into right and bottom edges by adding left and top; a
     * value of 0 uses the screen width or height as the edge, unscaled. Everything else is scaled
     * by delta, then by density. For example left 10, top 20, width 100, height 50 with delta 1.5
     * and density 2 become 10, 20, 110, 70, then 15, 30, 165, 105, and finally Rect(30, 60, 330,
     * 210).
     */
    private Rect convertRect(Map imagemap) {
        Rect rect;
        String imagemapId = (String)imagemap.get("id");
        if (rectMap.containsKey(imagemapId)) {
            rect = rectMap.get(imagemapId);
        } else {

            Map layout = (Map)imagemap.get("layout");
            Float left = Float.valueOf((String)layout.get("left"));
            Float top = Float.valueOf((String)layout.get("top"));
            Float width = Float.valueOf((String)layout.get("width"));
            Float height = Float.valueOf((String)layout.get("height"));
            boolean isFullSizeWidth = false;
            boolean isFullSizeHeight = false;
            
            if (width == 0) {                        
                width = (float) ArtistApplication.getInstance().getWidth();
                isFullSizeWidth = true;
            } else {
                width += left;
            }
            
            if (height == 0) {
                height = (float) ArtistApplication.getInstance().getHeight(false);
                isFullSizeHeight = true;
            } else {
                height += top;
            }

            left *= delta;
            top *= delta;
            if (!isFullSizeWidth) {
                width *= delta;
            }
            if (!isFullSizeHeight) {
                height *= delta;
            }

            if (this.density != 1) {
                left *= density;
                top *= density;
                if (!isFullSizeWidth) {
                    width *= density;
                }
                if (!isFullSizeHeight) {
                    height *= density;
                }
            }

            // intValue truncates toward zero, so fractional pixels are dropped.
            rect = new Rect(left.intValue(), top.intValue(), width.intValue(), height.intValue());
            rectMap.put(imagemapId, rect);
        }

        return rect;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean eventProcess = false;

        if (imageList == null) {
            return eventProcess;
        }
        float x;
        float y;
        Map clickTarget;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            x = event.getX();
            y = event.getY();

            // Searches from the end so that the topmost item wins where rects overlap.
            for (int index = imageList.size() - 1; index >= 0; index--) {
                clickTarget = imageList.get(index);
                Rect rect = getRect(clickTarget);
                if (isInRect(rect, x, y)) {

                    pressed = clickTarget.get("parameters");
                    pressedRect = rect;

                    // Redraws only the pressed item's rect so that it switches to its pressed
                    // image.
                    invalidate(pressedRect);
                    eventProcess = true;

                    break;
                }
            }

            break;
        case MotionEvent.ACTION_UP:

            // Clearing pressed before invalidating makes the redraw show the normal image again.
            if (pressed != null) {
                pressed = null;
                invalidate(pressedRect);
            }

            x = event.getX();
            y = event.getY();

            // The release must fall inside the rect hit on down; the item then fired is the
            // topmost one at the release point, which can differ from the pressed one where rects
            // overlap.
            if (isInRect(pressedRect, x, y)) {
                for (int index = imageList.size() - 1; index >= 0; index--) {
                    clickTarget = imageList.get(index);
                    Rect rect = getRect(clickTarget);
                    if (isInRect(rect, x, y)) {
                        onTouchEventTrigger(clickTarget);
                        eventProcess = true;
                        break;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:

            if (pressed != null && pressedRect != null) {
                pressed = null;
                invalidate(pressedRect);
            }
            break;
        }

        // True only for a down that hit an item or an up that fired one; returning false on a down
        // means Android sends no further events of that gesture to this view.
        return eventProcess;
    }

    private boolean isInRect(Rect rect, float x, float y) {
        if (rect == null) {
            return false;
        }

        // Edges are included, unlike Rect.contains, so a touch on the right or bottom edge still
        // counts.
        if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
            return true;
        }

        return false;
    }

    private Rect getRect(Map map) {
        if (map == null) {
            return null;
        }

        return convertRect(map);
    }

    private void onTouchEventTrigger(Map imageMap) {
        if (imageMap == null) {
            return;
        }

        // trigger
        String target = (String)imageMap.get("target");
        if ("_url".equals(target)) {
            String url = (String)imageMap.get("parameters");
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);

        } else if ("cafelist".equals(target)) {
            CafeApplication.getInstance().startCafe(context, (String)imageMap.get("parameters"));

        } else {
            // Any other target is looked up as an activity class; when none is found nothing is
            // launched, but the statistics below are still recorded.
            Class cls = ArtistApplication.getInstance().getNavigatorClass(target);

            if (cls != null) {
                Intent intent = new Intent(context, cls);
                Object obj = imageMap.get("parameters");
                context.startActivity(ParameterUtil.getIntentForParameters(intent, obj));
            }
        }

        // nstat
        if (imageMap.get("nstat0") != null) {
            EventCollector.click(ArtistSession.getInstance(context), new ArtistEvent((String)imageMap.get("nstat0"),
                            (String)imageMap.get("nstat1")));
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the given size; otherwise the screen width, capped by the spec size under
        // AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = ArtistApplication.getInstance().getWidth();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // A ScrollView measures its child with an UNSPECIFIED height, so calculateHeight
            // usually sets this view's height and therefore the scroll range.
            result = calculateHeight();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int calculateHeight() {
        int result;
        // A missing height or exactly "0" gives the screen height; otherwise the value is scaled
        // by delta and density, so "1200" with delta 1.5 and density 2 gives 3600.
        if (backgroundLayout.get("height") == null || "0".equals(backgroundLayout.get("height"))) {
            result = ArtistApplication.getInstance().getHeight(false);
        } else {
            float backgroundHeight = Float.parseFloat(backgroundLayout.get("height"));
            backgroundHeight *= delta;

            if (density != 1) {
                backgroundHeight *= density;
            }

            result = (int)backgroundHeight;
        }

        return result;
    }

    /**
     * Map keys for the image names of each state; the "new" variants are used when the item's
     * board has a new badge.
     */
    private static final String NORMAL_STR = "normal";

    private static final String NEW_NORMAL_STR = "newnormal";

    private static final String PRESSED_STR = "pressed";
    private static final String NEW_PRESSED_STR = "newpressed";
}
