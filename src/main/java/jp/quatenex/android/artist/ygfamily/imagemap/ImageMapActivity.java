/*
 * Builds a screen from one entry of a map-based configuration read from the raw resource
 * "imagemap", picking the entry by the intent's "parameters" extra. onCreate uses that entry to
 * set the title bar, an optional header image, a background image or color, and an ImageMapView
 * placed inside the ImageMapScrollView. The inner listener stores the scroll offset that the
 * scroll view reports and answers whether a rectangle overlaps the visible band, so ImageMapView
 * can skip off-screen items. The parsed configuration is held in a static field and loaded once
 * per process; onResume and onPause look the entry up again to start and stop the information
 * ticker.
 */
package jp.quatenex.android.artist.ygfamily.imagemap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.newinfo.InformationTickerView;

/**
 * 홈 및 메인 리스트 페이지를 표현하는 클래스
 * 
 */
public class ImageMapActivity extends ArtistBaseActivity {

    private static final String TAG = "ImageMapActivity";
    /**
     * Whole parsed configuration, shared by every instance; it stays null until a load succeeds,
     * so a failed load is tried again on the next call.
     */
    private static Map globalImageMap;

    private ImageMapScrollView imageMapScrollView;
    private ImageMapView imageMapView;

    /**
     * One instance goes to both views: the scroll view feeds it offsets and the image map view
     * asks it which items to draw.
     */
    private final ScrollViewEventListener scrollViewEventListener = new ScrollViewEventListener();
    private int width;
    /**
     * Screen height without the flag passed to getHeight; the listener uses it as the height of
     * the visible band.
     */
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitle(R.layout.image_map);
        // Null when the resource can't be loaded, doesn't parse to a Map, or has no entry for the
        // "parameters" extra.
        Map imageMap = getImageMap();

        if (imageMap == null) {
            ExceptionHandler.printLog(TAG, "onCreate() - imageMap is null");
            // Returns right after finish because every later step dereferences imageMap.
            finish();
            return;
        }

        ArtistApplication application = ArtistApplication.getInstance();
        width = application.getWidth();
        height = application.getHeight(false);

        // 타이틀 설정
        String titleImage = (String)imageMap.get("titleimage");
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other value,
        // null included, gives a title bar without the button.
        if (imageMap.containsKey("titlebutton")) {
            String usingTitleButton = (String)imageMap.get("titlebutton");
            boolean insertButton = false;
            try {
                insertButton = Boolean.parseBoolean(usingTitleButton);
            } catch (Exception ex) {
                // parsing 에러 발생시 버튼없이 넣는다.
            }

            if (insertButton) {
                initTitleBar(ImageUtil.getDrawableResourceId(this, titleImage), R.drawable.title_button_selector);
            } else {
                initTitleBar(ImageUtil.getDrawableResourceId(this, titleImage));
            }
        } else {
            initTitleBar(ImageUtil.getDrawableResourceId(this, titleImage));
        }

        // 헤더 설정
        Object headerO = imageMap.get("header");
        if (headerO != null) {
            ImageView headerImageView = new ImageView(this);
            
            int heightValue = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Without a "layout" map the header keeps WRAP_CONTENT; with one, its "height" must be
            // a numeric string.
            Map headerLayout = (Map)(((Map)headerO).get("layout"));
            if ( headerLayout != null ) {
                float density = application.getDensity();
                // Height is the layout value times delta, then times density when density isn't 1;
                // for example "50" with delta 1.5 and density 2 gives 150 pixels.
                float headerHeight = Float.parseFloat((String) headerLayout.get("height")) * application.getDelta();
                if (density != 1) {
                    headerHeight *= density;
                }
                
                heightValue = (int) headerHeight;
            }
            headerImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, heightValue));
            
            Map header = (Map)headerO;
            String headerImage = (String)header.get("normalimage");
            
            headerImageView.setImageResource(ImageUtil.getDrawableResourceId(this, headerImage));            
            ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP
                    , headerImageView, ArtistApplication.getInstance().getWidth()
                    , heightValue);

            ViewGroup viewGroup = (ViewGroup)findViewById(R.id.imagemap_layout);
            // The header goes into imagemap_layout, not into the scrolled content, so it doesn't
            // scroll with the image map.
            viewGroup.addView(headerImageView);
        }
        
        Object background = imageMap.get("background");
        
        if (background != null) {
            ViewGroup viewGroup = (ViewGroup)findViewById(R.id.imagemap_content);
            // "normalimage" wins over "normal"; only when it is absent is a plain color used.
            if (((Map)background).get("normalimage") != null) {
                String bgImage = (String)((Map)background).get("normalimage");
        
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources()
                                                            , ImageUtil.getDrawableResourceId(this, bgImage));
                
                ImageView bgImageView = new ImageView(this);
                bgImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT
                                                                               , ViewGroup.LayoutParams.WRAP_CONTENT));
                bgImageView.setImageBitmap(bitmap);
                ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, bgImageView
                                         , ArtistApplication.getInstance().getWidth(),
                                         ViewGroup.LayoutParams.WRAP_CONTENT);

                // Inserted at index 0 so the ImageMapView added later draws on top of the
                // background image.
                viewGroup.addView(bgImageView, 0);
            } else if (((Map)background).get("normal") != null) {
                // Requires "normal" to hold a "style" map with "alpha" and "color"; the two are
                // combined into one ARGB color for the content view.
                String alpha = (String)((Map)(((Map)(((Map)background).get("normal")))
                                                    .get("style"))).get("alpha");
                String color = (String)((Map)(((Map)(((Map)background).get("normal")))
                                                   .get("style"))).get("color");
    
                viewGroup.setBackgroundColor(ImageUtil.getColorIntFromHexStringWithAlpha(alpha, color));
            }
        }
        
        // ImageMapScrollView 초기화
        imageMapScrollView = (ImageMapScrollView)findViewById(R.id.imagemap_scroll);
        // Until the first scroll arrives, the listener's offset is 0, so the visible band runs
        // from 0 to the screen height.
        imageMapScrollView.setOnScrollEventListener(scrollViewEventListener);

        // ImageMapView 초기화
        if (imageMap.get("imagelist") != null) {

            List<Map> imageListMap = (List<Map>)imageMap.get("imagelist");
            // The background layout is passed on; its "height" sets the image map view's measured
            // height. Without a background or its layout, an empty one gives the screen height.
            Map imageLayout = background != null ? (Map)((Map)background).get("layout") : null;
            if (imageLayout == null) {
                imageLayout = new HashMap();
            }
            // imageMapView stays null when the entry has no "imagelist".
            imageMapView = new ImageMapView(this, imageListMap, imageLayout, scrollViewEventListener);
    
            ViewGroup layout = (ViewGroup)findViewById(R.id.imagemap_content);
            layout.addView(imageMapView);
        }

    }

    /**
     * The ticker's "dock" and "margin" must be integer strings; the ticker is resumed before the
     * base class's onResume.
     */
    protected void onResume() {
        Map imageMap = getImageMap();
        
        if (imageMap.get("ticker") != null) {
            InformationTickerView.callOnResume(this
                                               , Integer.parseInt((String) (((Map)imageMap.get("ticker"))
                                                                                           .get("dock")))
                                               , Integer.parseInt((String) (((Map)imageMap.get("ticker"))
                                                                                           .get("margin"))));
        }
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
        Map imageMap = getImageMap();
        // Pauses the ticker only when the entry has a ticker, matching the condition in onResume.
        if (imageMap.get("ticker") != null) {
            InformationTickerView.callOnPause();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // A single home item with group, id and order 0; the activity itself is registered as its
        // click listener.
        MenuItem item = menu.add(0, 0, 0, getString(R.string.menu_home));
        item.setIcon(R.drawable.icon_home);
        item.setOnMenuItemClickListener(this);

        return true;
    }

    /**
     * Loads the configuration lazily on first use, then returns the sub-map stored under the
     * intent's "parameters" extra.
     */
    private Map getImageMap() {
        Map imageMap = null;
        String parameter = getIntent().getStringExtra("parameters");

        if (globalImageMap == null) {
            // imagemap에 설정할 값을 미리 읽어 놓는다.
            InputStream stream = null;
            Object obj = null;
            try {
                // The resource is found by the name "imagemap" and type "raw" in the app's
                // package, and Utility.loadObject turns the stream into an object.
                stream = getResources().openRawResource(getResources().getIdentifier(
                                "imagemap", "raw", "jp.quatenex.android.artist.ygfamily"));
                ExceptionHandler.printLog(TAG, "getImagetMap() - globalImageMap is null, now loading..");
                obj = Utility.loadObject(stream);
            } catch (Exception ex) {
                ExceptionHandler.printException(TAG, ex);
            } finally {
                // The stream is closed in finally whether or not loading succeeded.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        ExceptionHandler.printException(TAG, e);
                    }
                }
            }

            // Returns null and leaves globalImageMap unset when the loaded object isn't a Map.
            if (obj == null || !(obj instanceof Map)) {
                return imageMap;
            }

            globalImageMap = (Map)obj;
        }

        if (globalImageMap != null) {
            imageMap = (Map)globalImageMap.get(parameter);
        }

        return imageMap;
    }


    private final class ScrollViewEventListener implements ImageMapScrollView.ScrollEvent {

        /**
         * Last non-negative vertical scroll offset reported by the scroll view.
         */
        private int vPosition;

        private ScrollViewEventListener() {

        }

        public void onScrollChanged(int horizontal, int vertical) {
            // Negative offsets are ignored, so the last valid position is kept.
            if (vertical >= 0) {
                vPosition = vertical;
            }
        }

        public boolean isDraw(Rect rect) {
            return rect == null ? false : this.contains(rect);
        }

        private boolean contains(Rect rect) {
            boolean isDraw = false;

            if (rect != null) {
                int top = vPosition;
                int bottom = vPosition + height;

                // Overlap test that includes the edges; with vPosition 400 and height 800 the band
                // is 400 to 1200, so a rect from 1150 to 1300 is drawn, one ending at 399 isn't,
                // and one ending exactly at 400 is.
                if (rect.top <= bottom && rect.bottom >= top) {
                    isDraw = true;
                }
            }

            return isDraw;
        }
    }
}
