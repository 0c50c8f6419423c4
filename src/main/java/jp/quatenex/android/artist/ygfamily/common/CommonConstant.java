/*
 * Gathers constants shared across the app: String.format templates for API paths, preference and
 * intent keys, network result and cache-option codes, list item view types, page sizes and display
 * sizes. Several numbers repeat across groups (200, 0, 2 and 3 each appear twice), so a constant
 * only has meaning next to others from its own group. A few fields are static but not final, so
 * they act as app-wide settings that code can change at runtime.
 */
package jp.quatenex.android.artist.ygfamily.common;

import java.util.Locale;

/**
 * 프로젝트 내에서 공통으로 사용되는 상수
 */
public class CommonConstant {
    /**
     * Holds no state; every member is static, so an instance carries nothing.
     */
    public CommonConstant() {
    }

    //상태바의 높이
    public static final int UI_STATUSBAR_HEIGHT = 25;

    //네비게이션바의 높이
    public static final int UI_TITLEBAR_HEIGHT = 44;

    /**
     * API설정 관련
     */
    public static final String DETAIL_API = "%s/post/%s";
    /**
     * String.format fills the placeholders in order, e.g. arguments (d, 724278, 20) give
     * d/724278/posts?fetchSize=20; the last one is a %d, so it needs an integer such as
     * LIST_COUNT.
     */
    public static final String LIST_API = "%s/%s/posts?fetchSize=%d";
    /**
     * Same as LIST_API with a cursor string inserted before the page size, for loading the next
     * page.
     */
    public static final String LIST_MORE_API = "%s/%s/posts?cursor=%s&fetchSize=%d";
    public static final String PROFILE_API = "%s/user/%s";
    public static final String PUSH_DEVICE_TOKEN_VALIDATION_API = "%s/push/setting/%s/%s";
    public static final String REGISTER_PUSH_API = "%s/push/setting";
    public static final String NEWEST_POST_API = "%s/artist/posts/newest?cursor=%s&fetchSize=%d";
    public static final String JOIN_CAFE_API = "%s/cafe/%s/member";
    public static final String CAFE_BOARD_API = "%s/%s/boards";
    public static final String CAFE_INFO_API = "%s/cafe/%s";
    public static final String CAFE_MANAGER_API = "%s/cafe/%s/member/manager";
    public static final String BOARD_API = "%s/board/%s";
    /**
     * Unlike LIST_API, the page size is written into the string, so callers pass only the two %s
     * values.
     */
    public static final String BOARDS_API = "%s/artist/%s/boards?fetchSize=100";
    /**
     * Takes four values, and DELETE_PUSH_BY_HASH_API takes the same four with a fixed
     * deviceTokenHash segment in between.
     */
    public static final String DELETE_PUSH_API = "%s/push/setting/%s/%s/%s";
    public static final String OUT_CAFE_API = "%s/cafe/%s/member/%s";
    public static final String DELETE_PUSH_BY_HASH_API = "%s/push/setting/deviceTokenHash/%s/%s/%s";

    /**
     * Has no placeholders, unlike the other API templates.
     */
    public static final String ROLLING_IMAGE_API = "mainAnimation";

    public static final String EXTERNAL_AUTHENTICATION_LOGIN_API = "%s/external/authentication";
    public static final String EXTERNAL_AUTHENTICATION_LOGOUT_API = "%s/external/authentication/%s";

    public static final String NOTICE_API_SERVER = "%s/notice/list.nhn?os=android&app=%s";

    /**
     * Preference Key 설정 관련
     */
    public static final String IS_CAFE_MANAGER_PREFERENCE_KEY = "isCafeManager";
    public static final String TIMESTAMP_CHECKING_CAFE_MANAGER_PREFERENCE_KEY = "timestampCheckingCafeManager";
    public static final String USERHASH_CHECKING_CAFE_MANAGER_PREFERENCE_KEY = "userhashCheckingCafeManager";

    public static final String IS_CAFE_MEMBER_PREFERENCE_KEY = "isCafeMember";
    public static final String TIMESTAMP_CHECKING_CAFE_MEMBER_PREFERENCE_KEY = "timestampCheckingCafeManager";
    public static final String USERHASH_CHECKING_CAFE_MEMBER_PREFERENCE_KEY = "userhashCheckingCafeMember";

    /**
     * 처리할 수 있는 종류
     */
    public static final int ON_SUCCESS = 200;   //네트워크 처리 성공
    /**
     * NO_CACHE is 0, and the other cache options 1, 2, 4, 8, 16 and 32 are distinct powers of two,
     * so each occupies its own bit; HAS_NO_CACHE (256) is on a separate bit as well.
     */
    public static final int NO_CACHE = 0; // 캐시 없음
    public static final int CACHE_SHOW_LIST = 1; // 수행시 캐시리스트 보여준후 갱신
    public static final int CACHE_MORE_LIST = 2; // - 전체가아닌 List Cache에 더 보여주기 추가한다
    public static final int CACHE_SAVE_ONLY = 4; // DB에 업데이트만 수행하는 경우
    public static final int CACHE_REFRESH_LIST = 8; //리스트 새로고침, cache여부 확인후 무시
    public static final int UPDATE_CACHE = 16; //리스트 업데이트, 실제로는 갱신이 아님
    public static final int REFRESH_LIST = 32; //리스트만 새로고침
    /**
     * ON_SUCCESS, NOT_EXIST and ON_FAILURE use the HTTP status numbers 200, 404 and 500.
     */
    public static final int NOT_EXIST = 404; // 리스트가 없을때

    //네트워크 실패시
    public static final int ON_FAILURE = 500;

    //네트워크 사용불가
    public static final int NETWORK_NOT_AVAILABLE = 505;
    public static final int PUSH_ERROR = 700;

    public static final int SHOW_ERROR_PAGE = 600;

    public static final int HAS_NO_CACHE = 256;

    //게시물이 삭제되었습니다
    public static final int REQUEST_CODE_DELETED_POST = 200;
    /**
     * REQUEST_CODE_DELETED_POST has the same value, 200, as ON_SUCCESS, so the two are told apart
     * only by where they are compared.
     */
    public static final int REQUEST_CODE_POPUPMENU = 100;

    /**
     * 카페 게시판별 상수
     */
    public static final int HOME = 0;
    public static final int COMMENT_TAB = 1;
    public static final int COMMENT = 2;
    public static final int COMMENT_CHILD = 3;
    public static final int COMMENT_MORE = 4;
    public static final int COMMENT_REPLY_MORE = 5;
    public static final int LIKE_ROW = 6;
    public static final int LIKE = 7;
    public static final int LIKE_SELF = 8;
    public static final int LIKE_MORE = 9;
    public static final int NO_ITEM = 10;
    public static final int NEWS_HEADER = 11;
    public static final int IMAGE = 12;
    public static final int NEWS_CONTENTS = 13;
    public static final int VIDEO_HEADER = 14;
    public static final int MUSIC_HEADER = 15;
    /**
     * Counts the item types HOME (0) through MUSIC_HEADER (15), which gives 16, one more than the
     * highest type.
     */
    public static final int ITEM_TYPE_COUNT = 16;
    /**
     * LOGIN and SETTINGS reuse 2 and 3, the same values as COMMENT and COMMENT_CHILD, so they form
     * a separate set from the item types.
     */
    public static final int LOGIN = 2;
    public static final int SETTINGS = 3;

    public static final int LOGIN_REQUEST_CODE = 1;

    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";

    //단말의 스크린 해상도 타입 저장용 프리퍼런스 키값 (예, mdpi, hdpi, xhdpi 등)
    public static final String DEVICE_SCREEN_PREFERENCE = "deviceScreenPref";

    //해상도별 각각 다른사이즈의 웹 이미지 사용을 위해 웹 이미지 URL에 붙어야 하는 값
    public static final String THUMB_PHOTO_PROXY_INFO = "/r.120x120";
    /**
     * Appended to an image URL in the same way as the thumbnail suffix above, but with the detail
     * size.
     */
    public static final String DETAIL_DEFAULT_PROXY_INFO = "/r.592x0";
    public static final String PHOTO_NSTAT_ID = "pht";

    /**
     * 값저장용 preference key
     */
    public static final String DATA_PREFERENCE = "dataPref";

    //API PREFERENCE
    public static final String APIS = "apis";

    public static final int REFRESH = 1;

    public static final String FIRST_RUN_PREFERENCE = "firstRunPref";

    public static final String PHOTO_ACTIVITY_RESULT_GALLERY_CURSOR = "PhotoActivityResultGalleryCursor";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATA = "data";

    public static final String PHOTO_TOTAL_COUNT_PREF_KEY = "photoTotalCount";

    //권장 여유 저장공간 (4MB)
    public static final long RECOMMENDED_FREE_STORAGE_SPACE = 4*1024*1024;

    //Push & APP Setting
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy.MM.dd";
    /**
     * Uses the SimpleDateFormat pattern letters: h is a 12-hour hour without padding and a is the
     * AM/PM marker, e.g. 9:05 PM.
     */
    public static final String DATE_FORMAT_HH_MM_A = "h:mm a";

    public static final int LIST_COUNT = 20;
    /**
     * LIST_MAX_COUNT matches the fetchSize of 100 that BOARDS_API has built in.
     */
    public static final int LIST_MAX_COUNT = 100;
    public static final int PHOTO_LIST_COUNT = 24;
    public static final int NEWINFO_TICKER_LIST_COUNT = 5;
    public static final int PHOTO_NEWEST_LIST_COUNT = 48;
    public static final int VIDEO_POSTS_LIST_COUNT = 20;
    public static final int VIDEO_POSTS_LIST_NEWEST_COUNT = 50;
    public static final int MUSIC_ALBUM_LIST_COUNT = 100;

    public static final int LIKE_PER_SIZE = 75;
    public static final int NOTIFICATION_PUSH_ID = 1000;
    public static final int NOTIFICATION_MUSIC_ID = 1001;
    //MDPI 기준 UI 너비
    public static final int UI_MDPI_WIDTH = 320;
    /**
     * Not final, unlike its neighbours, so it can be reassigned at runtime and every reader sees
     * the new value.
     */
    public static int LIKE_COUNT_PER_ROW = 4;
    public static final String TAG_SCROLL_TO_TOP = "scrolltotop";

    public final static String MAP_API_KEY = "mapapikey";

    public static final String FROM_NEWINFO_INTENT_KEY = "from";
    public static final String FROM_NEWINFO_INTENT_VALUE = "newinfo";

    public static final String DATABASE_NAME = "artistcafe.db";
    public static final String TABLE_NAME = "cafecache";
    public static final int DATABASE_VERSION = 1;
    public static final String COLUMN_CREATED = "created";

    public static final String PARAM_TRIGGER_POPUPMENU = "triggerPopupmenu";
    public static final String FROM_ACTIVITY = "fromActivity";

    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";

    public static final String TARGET_CLASS = "targetClass";
    public static final String FROM_PARAMS = "fromParams";
    public static final String PARAMETERS = "parameters";

    /**
     * 네트워크 처리시 ui thread에서 필요로 하는 handle message 종류 값
     */
    public static final int IS_CAFE_MEMBER_MSG = 0;
    public static final int NO_CAFE_MEMBER_MSG = 1;
    public static final int YES_CAFE_MEMBER_MSG = 2;
    public static final int FAIL_TO_SET_CAFE_MEMBER_MSG = 3;
    public static final int ERROR_NETWORK_CAFE_MEMBER_MSG = 4;
    /**
     * IS_CAFE_MANAGER_MSG shares 0 with IS_CAFE_MEMBER_MSG. NEED_LOGIN_MSG is -1, below every
     * other message code here.
     */
    public static final int IS_CAFE_MANAGER_MSG = 0;
    public static final int NEED_LOGIN_MSG = -1;

    /**
    * 앱 설정값
    * boolean
    */
    public static boolean isDebug = false;

    /**
    * 베타 단계 여부
    */
     public static boolean isBetaPhase = false;

    /**
    * 앱 설정값
    * Locale
    */
    public static Locale LANG = Locale.getDefault();

    //공유하기
    public static final String PUSH_SHARE_TAG = "push";
    public static final String UNPUSH_SHARE_TAG = "unpush";
    public static final String REGISTRATION_SHARE_TAG = "registration";

    //기타
    public static final String CHECKING_CAFE_MANAGER_PREFERENCE_NAME = "CAFE_MANAGER";
    public static final String CHECKING_CAFE_MEMBER_PREFERENCE_NAME = "CAFE_MEMBER";

    /**
     * Keys passed to ArtistApplication.getAPI; BoardStatusService uses them to read the cafe id
     * and domain for BOARDS_API.
     */
    public static final String CAFE_ID = "cafeid";
    public static final String DOMAIN = "domain";
    /**
     * 1000 ms, i.e. one second.
     */
    public static final long SETTING_ACTIVITY_GOBACK_MILLISEC = 1000;

    public static final String CAFE_NAME = "cafeName";

    /**
     * BoardStatusService's IntentFilter matches this action, and a broadcast with it triggers the
     * registered LastModified callback.
     */
    public static final String ACTION_LASTMODIFIEDTIME_UPDATED = "jp.quatenex.android.artist.ygfamily.LASTMODIFIEDTIME_UPDATED";
    /**
     * 1000*60*60 = 3,600,000 ms, i.e. one hour. It is computed in int arithmetic and widened to
     * long, which fits without overflow.
     */
    public static final long UPDATE_PERIOD_CHECKING_CAFE_MANAGER = 1000*60*60; // 한시간마다 값 갱신
    public static final long UPDATE_PERIOD_CHECKING_CAFE_MEMBER = 1000*60*60; // 한시간마다 값 갱신
}
