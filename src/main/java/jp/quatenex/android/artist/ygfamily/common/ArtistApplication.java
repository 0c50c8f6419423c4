/*
 * Application subclass that keeps itself in a static singleton and fills lookup tables in onCreate
 * before any activity runs. It loads config properties from assets, serialized layout maps for
 * menu items and badges, and a type map and an API map parsed from raw XML. It also builds a
 * navigator map from lowercase activity short names to classes listed in the package manifest.
 * Screen metrics recorded at startup are later used by convertRect to turn stored dp coordinates
 * into pixel Rects. Load failures are logged and leave the affected map empty or null.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.cafe.CafeApplication;
import jp.quatenex.android.artist.ygfamily.common.login.LoginService;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.common.xml.APIHandler;
import jp.quatenex.android.artist.ygfamily.common.xml.TypeHandler;
import jp.quatenex.android.artist.ygfamily.dao.DBDataCacheProviderImpl;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.util.ErrorReporter;
import jp.quatenex.common.android.versioninfo.VersionInfoConfig;
import jp.quatenex.common.android.versioninfo.VersionInfoManager;

public class ArtistApplication extends Application {

    /**
     * Value of the agentflag config entry that selects the beta phase for CommonConstant, the
     * error reporter and the version info config.
     */
    private static final String DEV = "-beta";
    private static final String TAG = "ArtistApplication";
    private static final String ACTIVITY_TYPE = "ActivityType";
    private static final String ACTIVITY = "Activity";
    private static final String AGENT_FLAG = "agentflag";
    private static final String DEBUG = "debug";

    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static ArtistApplication instance;

    /**
     * Filled in onCreate with keys such as commentlikeend for CommentLikeEndActivity; read by
     * getNavigatorClass.
     */
    private Map<String, Class> navigatorMap = new HashMap<String, Class>();
    private Map<String, String> configMap = new HashMap<String, String>();
    /**
     * Both stay null if their raw resource fails to deserialize.
     */
    private Map<String, Map> locationMap = null;
    private Map<String, Map> newbadgeMap = null;
    /**
     * Maps a navigator name to a type suffix that getNavigatorClass appends before the lookup.
     */
    private Map<String, String> typeMap = new HashMap<String, String>();
    private Map<String, String> apiMap = new HashMap<String, String>();

    /**
     * Holds 160 until initDeviceResolution replaces it with the device value.
     */
    private int densityDpi = 160;

    // 해상도 관련.
    private int width;
    private int height;
    private float density;
    /**
     * Portrait width divided by a 320 dp width; 1.0 means stored coordinates already fit the
     * screen.
     */
    private float delta;

    // 단말 옵션값에 의해서 변하는 해상도들
    private int heightWithoutStatusBar;
    /**
     * Both derived by initDeviceOptionalInfo from estimated bar heights and overwritten whenever
     * it is called again.
     */
    private int heightOnlyContent;

    // 에러메시지.
    private boolean needToShowError = true;

    public static ArtistApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the manifest loop below, which writes through getInstance().
        instance = this;
        // LANG has to be set first: loadApi picks its resource from it and the version info config
        // takes it.
        CommonConstant.LANG = mapLocale(Locale.getDefault());

        // Config must load before the agentflag and debug flags are read below.
        instance.loadConfig();
        instance.loadLocation();
        instance.loadNewBadge();
        instance.loadType();
        instance.loadApi();

        String agentFlag = this.configMap.get(AGENT_FLAG);

        if (DEV.equals(agentFlag)) {
            CommonConstant.isBetaPhase = true;
        }

        String debugFlag = this.configMap.get(DEBUG);
        // A missing debug entry leaves CommonConstant.isDebug unchanged; any text other than true,
        // ignoring case, becomes false.
        if (null != debugFlag) {
            CommonConstant.isDebug = Boolean.valueOf(debugFlag);
        }

        AppConfig.setDebug(CommonConstant.isDebug);

        PackageManager pm;

        try {
            pm = getPackageManager();

            // GET_ACTIVITIES is required for pi.activities to be filled.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo ai : pi.activities) {
                try {

                    // activity-alias 항목은 제외.
                    if (ai.targetActivity == null) {
                        // A ClassNotFoundException skips only this entry and the loop continues.
                        Class c = Class.forName(ai.name);

                        if (null != c) {
                            // For a.b.FooActivityTypeBar the short name becomes Foo_Bar, then
                            // foo_bar; CommentLikeEndActivity becomes commentlikeend. ActivityType
                            // must be replaced before Activity, or its Type part would be left
                            // behind.
                            String activityName = ai.name.substring(ai.name.lastIndexOf(".") + 1).replace(ACTIVITY_TYPE, "_").replace(ACTIVITY, "").toLowerCase(Locale.ENGLISH);

                            ExceptionHandler.printLog(TAG, activityName);

                            // Duplicate short names overwrite each other, so the last manifest
                            // entry wins.
                            ArtistApplication.getInstance().navigatorMap.put(activityName, c);
                        }
                    }

                } catch (ClassNotFoundException e) {
                    ExceptionHandler.printException(TAG, e);

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.printException(TAG, e);

        }

        // Beta and release branches differ only in the Phase given to both setups.
        if (DEV.equals(agentFlag)) {
            // Initialize error reporter
            ErrorReporter.setup(this, "YOUR_ERROR_REPORTER_PROJECT_ID", Phase.BETA);

            // Initialize version info manager
        	VersionInfoConfig versionInfoConfig = new VersionInfoConfig("YOUR_VERSION_INFO_APP_ID", CommonConstant.LANG, Phase.BETA);
            VersionInfoManager.setConfig(versionInfoConfig);
        } else {
            // Initialize error reporter
            ErrorReporter.setup(this, "YOUR_ERROR_REPORTER_PROJECT_ID", Phase.RELEASE);

            // Initialize version info manager
        	VersionInfoConfig versionInfoConfig = new VersionInfoConfig("YOUR_VERSION_INFO_APP_ID", CommonConstant.LANG, Phase.RELEASE);
            VersionInfoManager.setConfig(versionInfoConfig);
        }

        // 기기 해상도 관련 설정.
        initDeviceResolution();

        // 로그인 관련 변수.
        LoginService.getInstance();

        // 카페 관련 초기화.
        CafeApplication.getInstance();

        // LoginService was already created on the calling thread above, so only the auto login
        // itself runs on the pool thread, off the main thread.
        NetworkThreadPoolExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                LoginService.getInstance().executeAutoLogin();
            }
        });

        // 스토리지 용량 확인.
        checkStorageSize();
    }

    /**
     * A Korean locale is kept as given, country included; every other language maps to
     * Locale.ENGLISH via setDefaultLocale("en").
     */
    private Locale mapLocale(Locale locale) {
        String local = locale.getDisplayLanguage(Locale.ENGLISH);

        if (Locale.KOREAN.getDisplayLanguage(Locale.ENGLISH).equals(local)) {
            return locale;
        } else {
            return setDefaultLocale("en");
        }
    }

    @SuppressWarnings("unused")
    private Locale setDefaultLocale(String lang) {
        // Unknown codes fall back to Locale.JAPANESE; in this class only "en" is passed in.
        return ("en".equals(lang)) ? Locale.ENGLISH : "ko".equals(lang) ? Locale.KOREAN : "ja".equals(lang) ? Locale.JAPANESE : "zh-rCN".equals(lang) ? Locale.CHINA : Locale.JAPANESE;
    }

    private void checkStorageSize() {
        if (Utility.IsExternalAvailable()) {
            File root = Environment.getExternalStorageDirectory();
            if (null != root) {
                String path = root.getAbsolutePath();
                if (null != path && !"".equals(path)) {
                    StatFs fs = new StatFs(path);
                    // Multiplying as Long keeps blocks times block size from overflowing int on
                    // large storage.
                    Long availBlockSize = Long.valueOf(fs.getAvailableBlocks()) * Long.valueOf(fs.getBlockSize());

                    // 4MB 미만이면 경고.
                    if (availBlockSize < 4194304L) {
                        Toast.makeText(this, R.string.insufficient_disc_space, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void initDeviceResolution() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;
        
        if (this.width > this.height) {
        	// 세로 기준 값으로 맞추기 위해 width, height swap.
            int temp = this.width;
            this.width = this.height;
            this.height = temp;
            
            ExceptionHandler.printLog(TAG, String.format(Locale.ENGLISH, "initDeviceResolution() - width > height, swap value. / width: %d, height: %d", this.width, this.height));
        }
        
        this.density = dm.density;
        this.densityDpi = dm.densityDpi;
        // Example: a 720x1280 screen at density 2.0 gives delta 720 / 640 = 1.125.
        this.delta = width / (320 * density);

        // Same screen: 720 / 150 = 4.8, truncated to 4 items per row.
        CommonConstant.LIKE_COUNT_PER_ROW = (int) (width / (75 * density));

        ExceptionHandler.printLog(TAG, String.format(Locale.ENGLISH, "initDeviceResolution() - width: %d, height: %d, density: %f, densityDpi: %d, delta: %f", width, height, density, densityDpi, delta));

        // Estimates a 25 dp status bar and a 44 dp title bar; at density 2.0 that is 50 and 88 px,
        // so a height of 1280 gives 1230 and 1142.
        initDeviceOptionalInfo(Math.round(25 * density), (int) (44 * density));
    }

    /**
     * Public so callers can replace the startup estimates later; getHeight and convertRect read
     * the results.
     */
    public void initDeviceOptionalInfo(int statusBarHeight, int titleBarHeight) {
        this.heightWithoutStatusBar = this.height - statusBarHeight;
        this.heightOnlyContent = this.heightWithoutStatusBar - titleBarHeight;

        ExceptionHandler.printLog(TAG, "initDeviceOptionalInfo() - heightWithoutStatusBar: " + heightWithoutStatusBar + ", heightOnlyContent: " + heightOnlyContent);
    }

    /**
     * Tries api.xml in the app files directory first, then raw api_<language>_r<COUNTRY>, then
     * api_<default language>, then api; for ko_KR the first raw name is api_ko_rKR. getIdentifier
     * returns 0 for a missing name, and if every lookup fails openRawResource throws, which is
     * logged and leaves apiMap empty.
     */
    private void loadApi() {
        InputStream is = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser xmlParser = factory.newSAXParser();
            // If a file exists in app-private storage, we read that file first.
            // Otherwise, we will read file from internal file.
            File externalFile = new File(getFilesDir(), "api.xml");
            if (externalFile.exists()) {
                is = new FileInputStream(externalFile);
            } else {
                int id;
                Locale locale = CommonConstant.LANG;
                String idStr = String.format(Locale.ENGLISH, "api_%s_r%s", locale.getLanguage(), locale.getCountry());
                id = getResources().getIdentifier(idStr, "raw", "jp.quatenex.android.artist.ygfamily");
                if (id == 0) {
                    String.format(Locale.ENGLISH, "api_%s", locale.getLanguage());
                    id = getResources().getIdentifier(String.format(Locale.ENGLISH, "api_%s", Locale.getDefault().getLanguage()), "raw", "jp.quatenex.android.artist.ygfamily");

                    if (id == 0) {
                        id = getResources().getIdentifier("api", "raw", "jp.quatenex.android.artist.ygfamily");
                    }
                }

                is = getResources().openRawResource(id);
            }

            // APIHandler receives the shared apiMap instance that getAPI later reads.
            xmlParser.parse(is, new APIHandler(this.apiMap));

        } catch (Exception e) {
            ExceptionHandler.printException(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ExceptionHandler.printException(TAG, e);
                }
            }
        }
    }

    /**
     * Copies every entry of assets config.properties into configMap; a missing file is logged and
     * leaves the map empty, so getConfig then returns empty strings.
     */
    public void loadConfig() {
        InputStream is = null;
        try {
            is = getResources().getAssets().open("config.properties");
            Properties prop = new Properties();
            prop.load(is);
            Iterator<Map.Entry<Object, Object>> entries = prop.entrySet().iterator();

            while (entries.hasNext()) {
                Map.Entry<Object, Object> entry = entries.next();
                this.configMap.put((String) entry.getKey(), (String) entry.getValue());
            }

        } catch (IOException e) {
            ExceptionHandler.printException(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ExceptionHandler.printException(TAG, e);
                }
            }
        }
    }

    /**
     * Reads a Java-serialized Map from raw main_menu; any failure is logged and locationMap keeps
     * its previous value.
     */
    public void loadLocation() {
        ObjectInputStream ois = null;
        try {

            ois = new ObjectInputStream(getResources().openRawResource(
                    getResources().getIdentifier("main_menu", "raw", "jp.quatenex.android.artist.ygfamily")));
            Map<String, Map> tmp = null;
            tmp = (Map<String, Map>) ois.readObject();
            this.locationMap = tmp;

        } catch (Exception e) {

            ExceptionHandler.printException(TAG, e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    ExceptionHandler.printException(TAG, e);
                }
            }
        }
    }

    /**
     * Same pattern as loadLocation, reading raw newbadge into newbadgeMap.
     */
    public void loadNewBadge() {
        ObjectInputStream ois = null;
        try {

            ois = new ObjectInputStream(getResources().openRawResource(
                    getResources().getIdentifier("newbadge", "raw", "jp.quatenex.android.artist.ygfamily")));
            Map<String, Map> tmp = null;
            tmp = (Map<String, Map>) ois.readObject();
            this.newbadgeMap = tmp;

        } catch (Exception e) {

            ExceptionHandler.printException(TAG, e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    ExceptionHandler.printException(TAG, e);
                }
            }
        }
    }

    /**
     * Same parse pattern as loadApi but always from the single raw type resource, with no locale
     * fallback.
     */
    public void loadType() {
        InputStream is = null;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser xmlParser = factory.newSAXParser();
            is = getResources().openRawResource(
                    getResources().getIdentifier("type", "raw", "jp.quatenex.android.artist.ygfamily"));

            xmlParser.parse(is, new TypeHandler(this.typeMap));

        } catch (Exception e) {
            ExceptionHandler.printException(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ExceptionHandler.printException(TAG, e);
                }
            }
        }
    }

    /**
     * commit writes synchronously, and the lock on this Application serializes concurrent writers.
     */
    public void setDataToPreferences(String key, String value) {
        // app 내부에서만 사용하는 pref 이므로 private만 부여함.
        SharedPreferences pref = this.getSharedPreferences("dataPref", Context.MODE_PRIVATE);
        synchronized (this) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    /**
     * A missing key returns the empty string, never null.
     */
    public String getDataFromPreferences(String key) {
        SharedPreferences pref = this.getSharedPreferences("dataPref", Context.MODE_PRIVATE);
        String result = pref.getString(key, "");
        return result;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect later lookups.
     */
    public Map getNavigatorMap() {
        return navigatorMap;
    }

    /**
     * If typeMap maps foo to Bar, foo is looked up as foo_bar, matching keys built from names like
     * FooActivityTypeBar in onCreate; unknown names and null return null.
     */
    public Class getNavigatorClass(String navigatorName) {
        String activityName = navigatorName;
        Class result = null;

        if (activityName == null) {
            result = null;
        } else {
            if (this.typeMap.get(activityName) != null) {
                activityName = activityName + "_" + this.typeMap.get(activityName).toLowerCase(Locale.ENGLISH);
            }
            result = (Class) this.navigatorMap.get(activityName);
        }

        return result;
    }

    /**
     * A missing name yields the empty string rather than null.
     */
    public String getAPI(String apiName) {
        String result = this.apiMap.get(apiName);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public String getConfig(String configName) {
        String result = this.configMap.get(configName);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public Rect getRectFromId(final String id) {
        Object tempObj = null;
        // Uses layout on 240 dpi devices or when the id has no xlayout entry; every other case
        // uses xlayout.
        if (240 == ArtistApplication.getInstance().getDensityDpi() || locationMap.get(id) == null || locationMap.get(id).get("xlayout") == null) {
            Map<String, Map> tempId = locationMap.get(id);
            if (null != tempId)
                tempObj = tempId.get("layout");
        } else {
            Map<String, Map> tempId = locationMap.get(id);
            if (null != tempId)
                tempObj = tempId.get("xlayout");
        }

        // 여기서 valid check해서 빈 위치가 들어가지 않도록 함.
        if (tempObj == null) {
            // An unknown id or an entry without the chosen layout gives an empty Rect at 0,0,0,0.
            return new Rect();
        }

        return convertRect((Map) tempObj);
    }

    /**
     * Unlike getRectFromId, the idx entry has to exist, and non-240 dpi devices always read
     * xlayout with no fallback to layout.
     */
    public Rect getNewBadgeRect(final String idx) {
        Object tempObj = null;
        if (240 == ArtistApplication.getInstance().getDensityDpi()) {
            tempObj = newbadgeMap.get(idx).get("layout");
        } else {
            tempObj = newbadgeMap.get(idx).get("xlayout");
        }

        // 여기서 valid check해서 빈 위치가 들어가지 않도록 함.
        if (tempObj == null) {
            return new Rect();
        }

        return convertRect((Map) tempObj);
    }

    public float getDelta() {
        return delta;
    }

    public void setDelta(float delta) {
        this.delta = delta;
    }

    /**
     * Always the shorter screen side, because initDeviceResolution swaps to portrait.
     */
    public int getWidth() {
        return width;
    }

    /**
     * returnWithoutStatusBar는 true 일 때 상태바의 높이 제외한 값을 리턴. false일 때, 상태바 및 타이틀바 높이 제외한 값을 리턴.
     */
    @Deprecated
    public int getHeight() {
        return getHeight(true);
    }

    /**
     * Returns heights derived by initDeviceOptionalInfo, not live measurements.
     */
    public int getHeight(boolean returnWithoutStatusBar) {
        return returnWithoutStatusBar ? heightWithoutStatusBar : heightOnlyContent;
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    // HDPI 단말 여부 판별.
    public boolean isHdpi() {
        return (240 == ArtistApplication.getInstance().getDensityDpi());
    }

    /**
     * Reads left, top, width and height in dp, turns them into pixel edges and scales by delta.
     * Example with density 2.0 and delta 1.125, left 10, top 20, width 100, height 40: right
     * (10+100)*2*1.125 = 247.5, bottom (20+40)*2*1.125 = 135, left 22.5, top 45, giving Rect(22,
     * 45, 247, 135) after truncation.
     */
    protected Rect convertRect(Map buttonInfo) {
        Float fLeft = Float.parseFloat(buttonInfo.get("left").toString());
        Float fTop = Float.parseFloat(buttonInfo.get("top").toString());
        Float fWidth = Float.parseFloat(buttonInfo.get("width").toString());
        Float fHeight = Float.parseFloat(buttonInfo.get("height").toString());

        // fLeft, fTop은 여기부터 right, bottom 값.
        fLeft += fWidth;
        fTop += fHeight;
        fLeft = fLeft * density;
        fTop = fTop * density;

        Float tfLeft = Float.parseFloat(buttonInfo.get("left").toString()) * density;
        Float tfTop = Float.parseFloat(buttonInfo.get("top").toString()) * density;

        // A negative top anchors the box to the bottom: both vertical edges are offset from
        // getHeight() and skip delta scaling. Example: top -50, height 40, density 2, height 1230
        // gives bottom -20 to 1210 and top -100 to 1130.
        if (tfTop < 0) {
            fTop = ArtistApplication.getInstance().getHeight() + fTop;
            tfTop = ArtistApplication.getInstance().getHeight() + tfTop;
        } else {
            // A bottom of exactly zero, such as top 0 with height 0, stretches to the full height.
            if (fTop == 0.0f) {
                fTop = (float) ArtistApplication.getInstance().getHeight();
            } else if (delta > 0) {
                fTop = fTop * delta;
            }

            // delta is applied only when positive; with delta 0 the values stay in density pixels.
            if (delta > 0) {
                tfTop = tfTop * delta;
            }
        }

        // The same zero rule applies to the right edge, which then stretches to the full width.
        if (fLeft == 0.0f) {
            fLeft = (float) ArtistApplication.getInstance().getWidth();
        } else if (delta > 0) {
            fLeft = fLeft * delta;
        }

        if (delta > 0) {
            tfLeft = tfLeft * delta;
        }

        Rect result = new Rect(tfLeft.intValue(), tfTop.intValue(), fLeft.intValue(), fTop.intValue());

        return result;

    }

    public Map<String, Map> getLocationMap() {
        return locationMap;
    }

    public void setLocationMap(Map<String, Map> locationMap) {
        this.locationMap = locationMap;
    }

    public Map<String, Map> getNewbadgeMap() {
        return newbadgeMap;
    }

    public void setNewbadgeMap(Map<String, Map> newbadgeMap) {
        this.newbadgeMap = newbadgeMap;
    }

    /**
     * Runs on a new thread and returns at once, so the cache may still hold data right after the
     * call.
     */
    public void clearAllCache() {
        new Thread() {
            @Override
            public void run() {
                DBDataCacheProviderImpl.getInstance().clearCache(null);
            }
        }.start();
    }

    /**
     * Stored under the cafeName key of dataPref; getCafeName returns the empty string if it was
     * never set.
     */
    public void setCafeName(String cafeName) {
        this.setDataToPreferences("cafeName", cafeName);
    }

    public String getCafeName() {
        return this.getDataFromPreferences("cafeName");
    }
}
