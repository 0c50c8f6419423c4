/*
 * Process-wide singleton that configures the embedded cafe library and opens its screens.
 * Construction pushes app settings, the home and settings intents, listener beans and a fixed
 * resource locale into the library. startCafe then parses the colon-separated parameter string to
 * open either a board picker or a post list. The board list is cached on disk under one file name:
 * loadCafeBoards reads it, while requestBoardList fetches it on a pool thread and BoardListHandler
 * rewrites the cache, optionally notifying a listener or repeating the picker decision. The
 * remaining show methods build cafe, board and post models and launch the library's write screens.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.File;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.BoardStatusService;
import jp.quatenex.android.artist.ygfamily.common.CommonConstant;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.Boards;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPost;
import jp.quatenex.android.artist.ygfamily.settings.SettingsActivity;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.activity.cafe.CafePostListActivity;
import jp.quatenex.cafe.android.activity.post.PostDetailActivity;
import jp.quatenex.cafe.android.activity.post.WriteCommentActivity;
import jp.quatenex.cafe.android.activity.post.WritePostActivity;
import jp.quatenex.cafe.android.activity.post.WriteReplyActivity;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.cafe.android.enums.SlideType;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.util.JSONUtils;

import org.json.JSONException;

public final class CafeApplication {
	
	/**
	 * Value of the fourth parameter field that stops showCafeList from using that field as the
	 * board name.
	 */
	public static final String		TITLE_BTN_DISABLE		= "title-btn-disable";
	/**
	 * Separates the fields of the parameter strings parsed by startCafe and showCafeList.
	 */
	public static final String		SEPARATOR		        = ":";
	
	private final static String TAG                         = "CafeApplication";
	
	
	/**
	 * Holder idiom: the JVM initializes this class when getInstance first touches it, so the
	 * instance is created lazily and only once, even across threads.
	 */
	private static final class CafeApplicationHolder {
        static final CafeApplication instance = new CafeApplication();
    }

    /**
     * Runs once, on the first getInstance call. The context and in-app mode are handed to the
     * helper before its init() call, and every other setting after it.
     */
    private CafeApplication() {
        ArtistApplication application = ArtistApplication.getInstance();

        OtherAppHelper.setContext(application);
        OtherAppHelper.setInOtherApp("ARTIST");
        OtherAppHelper.init();

        OtherAppHelper.setTitleBackgroundImg("title_bg");
        // This is the user agent at construction time; CafeLogonListener replaces it after each
        // login.
        OtherAppHelper.setUserAgent(NetworkThread.getUserAgent());
        OtherAppHelper.setMapViewAPIKey(application.getAPI("mapapikey"));
        OtherAppHelper.setPostDetailActivityName("jp.quatenex.android.artist.ygfamily.cafe.CafeActivity");
        
        // The configured cafe id must be a decimal long; Long.parseLong throws otherwise and
        // construction fails.
        long cafeId = Long.parseLong(application.getAPI("cafeid"));
        OtherAppHelper.setCafeId(cafeId);
        
        OtherAppHelper.setNstatPageType("androidapp.ygf");

        // Beta builds point the library at its BETA phase, all other builds at REAL.
        if (CommonConstant.isBetaPhase) {
            OtherAppHelper.setBuildPhase(ConstFields.BuildPhase.BETA);
        }
        else {
            OtherAppHelper.setBuildPhase(ConstFields.BuildPhase.REAL);
        }
        
        // set home intent
        Intent intent = new Intent(application, application.getNavigatorClass("main"));
        // CLEAR_TOP with SINGLE_TOP makes going home return to an existing main activity and
        // finish the activities above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        OtherAppHelper.setHomeIntent(intent);
        
        // set setting intent
        intent = new Intent(application, SettingsActivity.class);
        OtherAppHelper.setSettingIntent(intent);
        
        // set image save path
        StringBuilder sbPath = new StringBuilder();
        // The save path is the external storage root, a separator, then the fixed folder name.
        sbPath.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar);
        sbPath.append("ygfamily");
        OtherAppHelper.setImageSavePath(sbPath.toString());
        
        // Both listeners are registered under fixed keys in the shared bean container: the
        // observer keeps local board status in step with access times, and the login listener
        // refreshes the user agent.
        BeanContainerImpl.instance().registerBean("OTHER_APP_BOARD_ACCESSED_LISTENER", new CafeBoardAccessedObserver());
        BeanContainerImpl.instance().registerBean("OTHER_APP_LOGIN_LISTENER", new CafeLogonListener());
        
        Resources res = ArtistApplication.getInstance().getResources();
        
        if (res != null) {
            // A fresh Configuration carrying only the locale is applied, so resource lookups use
            // CommonConstant.LANG whatever the device language is.
            Configuration config = new Configuration();
            config.locale = CommonConstant.LANG;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
	
	public static CafeApplication getInstance() {
	    return CafeApplicationHolder.instance;
	}
		
	/**
	 * Receives a board id and access time through the post list's observer interface, updates and
	 * saves the app's own board status, then broadcasts so listening screens can refresh.
	 */
	private final class CafeBoardAccessedObserver implements CafePostListActivity.BoardAccessedObserver {
		
		/**
		 * Built once per observer and reused for every broadcast.
		 */
		protected final Intent 	INTENT_LASTMODIFIED_UPDATED = new Intent("jp.quatenex.android.artist.ygfamily.LASTMODIFIEDTIME_UPDATED");
		
        @Override
        public void setBoardAccessdDateChanged(final long boardId, final long accessDate) {
            
                String	boardIdStr   = String.valueOf(boardId);
                
                BoardStatusService boardStatusService = BoardStatusService.getInstance();  
                
                // 로컬의 boardStatus객체의 timestamp를 변경   
                boardStatusService.setLastModifiedTime(boardIdStr, accessDate);
                // The badge is recomputed from the same access time before saving, so the saved
                // state and the broadcast reflect both updates.
                boardStatusService.calcNewBadge(boardIdStr, accessDate);
                
                // 변경된 boardStatus 객체를 재저장
                boardStatusService.saveLastModifiedTime();
                
                ExceptionHandler.printLog(TAG,
                        "setBoardAccessdDateChanged() - saved boardStatus. boardId: " + boardIdStr + ", lastAccessed: " + accessDate);
                
                ArtistApplication.getInstance().sendBroadcast(INTENT_LASTMODIFIED_UPDATED);
        }
    }
	
	/**
     * 로그인 완료 시 현재 userAgent로 교체한다.
     */
    private final class CafeLogonListener implements OtherAppHelper.OtherAppLoginListener {
        @Override
        public void onLoginComplete() {
            String userAgent = NetworkThread.getUserAgent();
            ExceptionHandler.printLog(TAG, "onLoginComplete() - userAgent: " + userAgent);
            OtherAppHelper.setUserAgent(userAgent);
        }
    };
    
    /**
     * params의 카페 모드에 따라 게시판 목록 또는 카페 글 목록을 보여준다.
     */
    public void startCafe(Context context, String params) {

        // A null string or an unrecognized mode opens nothing. Board-list mode decides from the
        // cached boards; the other three modes share one path that reads the first field as the
        // board to open.
        if (params != null) {
            
            CafeUtil.CafeMode type = CafeUtil.getCafeMode(params);
            
            if (type != null) switch (type) {
                case CAFE_MODE_BOARDLIST:
                    CafeBoards cafeBoards = loadCafeBoards();
                    checkCafeBoards(context, params, cafeBoards);
                    
                    break;
                    
                case CAFE_MODE_CAFELIST:
                case CAFE_MODE_MESSAGE:
                case CAFE_MODE_STAFF:
                    
                    String[] paramArr = params.split(SEPARATOR);
                    
                    
                    // "-1" or "All" in any case means every board. With a cached list, the post
                    // list opens at once and a background request refreshes the cache. Without a
                    // cache, the list opens only when the request succeeds and delivers boards
                    // through onCached.
                    if ("-1".equals(paramArr[0]) || "All".equalsIgnoreCase(paramArr[0])) {
                        CafeBoards loadCafeBoards = loadCafeBoards();
                        
                        if (loadCafeBoards != null) {
                            showCafeList(context, params, "-1", loadCafeBoards);
                            requestBoardList(context, false, params, null);
                        }
                        else {
                            requestBoardList(context, false, params, new RequestListListener() {
                                
                                @Override
                                public void onPost() {
                                }
                                
                                @Override
                                public void onCached(CafeBoards cafeBoards) {
                                    
                                    showCafeList(context, params, "-1", cafeBoards);
                                }
                            });
                        }
                    }
                    else if (StringUtility.isNumber(paramArr[0])) {
                        // A numeric first field is used directly as the board id, e.g. "123:..."
                        // opens board 123.
                        showCafeList(context, params, paramArr[0], null);
                    }
                    else {
                        // Any other first field is looked up as a key in the app's API settings to
                        // get the board id; if that yields null, showCafeList opens nothing.
                        String cafeBoardId = ArtistApplication.getInstance().getAPI(paramArr[0]);
                        showCafeList(context, params, cafeBoardId, null);
                    }
                    
                     break;
                     
                     default:
            }
        }
    }
    
    /**
     * With exactly two cached boards, the second one (index 1) is opened directly as a post list
     * using parameters derived for it, and the cache is refreshed in the background. Any other
     * count, or no cache at all, opens the board picker with the original parameters.
     */
    private void checkCafeBoards(Context context, String params, CafeBoards cafeBoards) {
        if (cafeBoards != null && cafeBoards.getBoardList() != null && cafeBoards.getBoardList().size() == 2) {

            SimpleBoard board = (SimpleBoard) cafeBoards.getBoardList().get(1);
            String cafeListParams = CafeUtil.getCafeListParameters(board, params, true, false); 

            showCafeList(context, cafeListParams, board.getId(), cafeBoards);

            requestBoardList(context, false, params, null);
        }
        else {
            Intent intent = new Intent(context, CafeBoardListActivity.class);
            // REORDER_TO_FRONT brings an already running picker forward rather than starting
            // another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            Utility.setParameters(intent, params);
    
            context.startActivity(intent);
        }
    }
    
    /**
     * Opens nothing when id or the configured cafe id is null. Otherwise both must be decimal
     * longs, since they are parsed with Long.valueOf. An id of "-1" stands for all boards and
     * leaves out the selectedBoard extra.
     */
    private void showCafeList(Context context, String params, String id, CafeBoards cafeBoards) {
        if (id != null) {
            String cafeId = ArtistApplication.getInstance().getAPI("cafeid");
        
            if(cafeId != null) {
            
                CafeItemModel cafeModel = new CafeItemModel();
            
                cafeModel.setId(Long.valueOf(cafeId));
                cafeModel.setName(ArtistApplication.getInstance().getCafeName());
                cafeModel.setPublicType(CafePublicType.PUBLIC);

                // Boards are attached only when a cached list was supplied; the numeric and key
                // paths pass null.
                if (cafeBoards != null) {
                    cafeModel.setBoards(cafeBoards.getBoardModelList());
                }

            
                BoardModel board = new BoardModel();
                board.setId(Long.valueOf(id));
            
                // The board name comes from the parameters: field 1 for text titles, otherwise
                // field 3 when there are exactly four fields and it is not the disable marker,
                // e.g. "5:logo:x:Notice" names the board Notice. In every other case the name
                // stays unset.
                if (CafeUtil.hasTextTitle(context, params)) {
                    String[] paramArr = params.split(SEPARATOR);
                
                    if (CafeUtil.isTextTitle(context, params)) {
                        board.setName(paramArr[1]);
                    }
                    else if (paramArr.length == 4 && !TITLE_BTN_DISABLE.equalsIgnoreCase(paramArr[3])) {
                        board.setName(paramArr[3]);
                    }
                }

                // The intent is implicit, resolved only by the action derived from the parameters,
                // and carries the parameters and cafe mode along with the models.
                Intent intent = new Intent(CafeUtil.getCafeListAction(params));
            
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                Utility.setParameters(intent, params);
            
                intent.putExtra("cafe", (Parcelable) cafeModel);
            
                if (!"-1".equals(id)) {
                    intent.putExtra("selectedBoard", (Parcelable) board);
                }
            
                CafeUtil.setCafeMode(intent, params);
            
                context.startActivity(intent);
            
            }
        }
     }
    
    /**
     * Fetches the boards from "<domain>/<cafeid>/boards" on a pool thread. checkCafeBoards, params
     * and the listener are only stored in the handler and used when the response arrives.
     */
    public void requestBoardList(Context context, boolean checkCafeBoards, String params, RequestListListener requestListListener) {
        Handler showListHandler = this.new BoardListHandler(context, checkCafeBoards, params, requestListListener);
        Class<Boards> clazz = Boards.class;
        String url = String.format(Locale.ENGLISH, "%s/%s/boards",  
                        ArtistApplication.getInstance().getAPI("domain"), 
                        ArtistApplication.getInstance().getAPI("cafeid"));
        
        NetworkThread networkThread = new NetworkThread(showListHandler, clazz, url);
        networkThread.setCacheOption(0);
        NetworkThreadPoolExecutor.runTask(networkThread);
    }
    
    /**
     * Reads the cache that BoardListHandler writes under the same file name and storage-path flag.
     * Returns null when nothing is stored or the stored object is not a CafeBoards.
     */
    public CafeBoards loadCafeBoards() {

        ArtistApplication application = ArtistApplication.getInstance();
        
        String path = Utility.getSafetyStoragePath(application, true) + "cafeBoardsObject";

        Object cafeBoardsObject = Utility.loadObject(path);

        CafeBoards cafeBoards = null;
        if (cafeBoardsObject != null && cafeBoardsObject instanceof CafeBoards) {
            cafeBoards = (CafeBoards) cafeBoardsObject;
        }
        
        return cafeBoards;
    }
    
    /**
     * Callback for requestBoardList: onCached receives the freshly fetched boards on success, and
     * onPost is forwarded from the handler's post-message hook.
     */
    public interface RequestListListener {
        void onCached(CafeBoards cafeBoards);
        void onPost();
    }
    
    /**
     * Carries one request's options from requestBoardList through to its response.
     */
    private final class BoardListHandler extends NetworkHandler {
        
        final boolean checkCafeBoards;
        final String params;
        final RequestListListener listener;

        public BoardListHandler(Context context, boolean checkCafeBoards, String params, RequestListListener listener) {
            super(context);
            
            this.checkCafeBoards = checkCafeBoards;
            this.params = params;
            this.listener = listener;
            
        }
        
        @Override
        public void handleMessageForSuccess(Message msg) {

            // msg.obj is cast to Boards, the class that requestBoardList passed to NetworkThread.
            Boards boards = (Boards) msg.obj;
            
            // Only the items of the response result are kept in the cache object.
            CafeBoards cacheBoard = new CafeBoards(boards.getResult().getItems());
            
            // The listener sees the boards before they are written to disk, so a list it opens may
            // start before the cache is updated.
            if (listener != null) {
                listener.onCached(cacheBoard);
            }
            
            ArtistApplication application = ArtistApplication.getInstance();

            String path = Utility.getSafetyStoragePath(application, true) + "cafeBoardsObject";
            
            Utility.saveObject(path, cacheBoard);
            
            // When checkCafeBoards is set, the picker decision is repeated against the fresh list.
            if (checkCafeBoards) {
                checkCafeBoards(context, params, cacheBoard);
            }
        }
        
        @Override
        public void postHandleMessage() {
            // The listener's onPost is tied to NetworkHandler's post-message hook, not to the
            // success path that calls onCached.
            if (listener != null) {
                listener.onPost();
            }
        }
    }
    
    /**
     * Delegates with -1, which starts the screen without expecting a result.
     */
    public void showWritePostActivity(Activity currentActivity, String boardId) {
        showWritePostActivity(currentActivity, boardId, -1);
    }
    
    /**
     * 새글작성화면 보여주기. (Pre-requirement : 게시판이 없으면 보여주지 않음. )
     */
    public void showWritePostActivity(Activity currentActivity, String boardId, int requestCode) {
        
        // Opens nothing without a configured cafe id or a board id; boardId must be a decimal
        // long. The board is sent with an empty name.
        String cafeId = ArtistApplication.getInstance().getAPI("cafeid");
        
        
        if (cafeId == null || boardId == null) {
            return;
        }
        
        CafeItemModel cafeModel = new CafeItemModel();

        cafeModel.setId(Long.valueOf(cafeId));
        cafeModel.setName(ArtistApplication.getInstance().getCafeName());
        cafeModel.setPublicType(CafePublicType.PUBLIC);
        
        
        BoardModel board = new BoardModel();
        board.setName("");
        board.setId(Long.valueOf(boardId));
        
        Intent intent = new Intent(currentActivity, WritePostActivity.class);
        intent.putExtra("cafe", (Parcelable) cafeModel);
        intent.putExtra("board", (Parcelable) board);
        
        // -1 is the no-result sentinel shared by these methods; any other code uses
        // startActivityForResult.
        if (requestCode != -1) {
            currentActivity.startActivityForResult(intent, requestCode);
        }
        else {
            currentActivity.startActivity(intent);
        }
    }
    
    /**
     * Delegates with -1, so no result is expected.
     */
    public void showWritePostActivityForModification(Activity currentActivity, MixItems items) {
        showWritePostActivityForModification(currentActivity, items, -1);
    }
    
    /**
     * 글수정화면 보여주기.
     * @param items 수정할글
     */
    public void showWritePostActivityForModification(final Activity currentActivity, MixItems items, int requestCode) {
        
        // Opens nothing when no cafe id is configured.
        String cafeId = ArtistApplication.getInstance().getAPI("cafeid");
        
        if (cafeId == null) {
            return;
        }
        
        CafeItemModel cafeModel = new CafeItemModel();

        cafeModel.setId(Long.valueOf(cafeId));
        cafeModel.setName(ArtistApplication.getInstance().getCafeName());
        cafeModel.setPublicType(CafePublicType.PUBLIC);
        
        // The app's MixItems are converted to the library's PostItemModel by serializing them
        // inside a MixPost with Gson and parsing the JSON back. A JSONException is logged, and no
        // screen opens.
        MixPost mixpost = new MixPost();
        mixpost.setResult(items);
        
        Gson gson = new Gson();
        String json = StringUtility.nullSafety(gson.toJson(mixpost), "");
        
        try {
            PostItemModel postItemModel = PostItemModel.valueOf(JSONUtils.getResultJSONObject(json));

            Intent intent = new Intent(currentActivity, WritePostActivity.class);
            intent.putExtra("cafe", (Parcelable) cafeModel);
            intent.putExtra("post", (Parcelable) postItemModel);
    
            if (requestCode != -1) {
                currentActivity.startActivityForResult(intent, requestCode);
            }
            else {
                currentActivity.startActivity(intent);
            }
        } catch (JSONException e) {
           ExceptionHandler.printException(TAG, e);
        }
    }
    
    /**
     * Delegates with -1, so no result is expected.
     */
    public void showWriteCommentActivity(Activity currentActivity, final String postId) {
        showWriteCommentActivity(currentActivity, postId, -1);
    }
    
    /**
     * 글에 대한 댓글 작성화면 띄우기. (글보기내에서 댓글달려고 할때 사용.)
     * @param postId 댓글을 달 글 ID
     */
    public void showWriteCommentActivity(Activity currentActivity, final String postId, int requestCode) {
        
        // A null postId opens nothing, while a missing cafe id only leaves out the cafe extra. The
        // owner extra names PostDetailActivity, and postId must be a decimal long.
        if (postId == null) {
            return;
        }
        
        Intent intent = new Intent(currentActivity, WriteCommentActivity.class);
        intent.putExtra("owner", PostDetailActivity.class.getName());
        intent.putExtra("postId", Long.valueOf(postId));
        
        String cafeId = ArtistApplication.getInstance().getAPI("cafeid");
        if (cafeId != null) {
            CafeItemModel cafeModel = new CafeItemModel();

            cafeModel.setId(Long.valueOf(cafeId));
            cafeModel.setName(ArtistApplication.getInstance().getCafeName());
            cafeModel.setPublicType(CafePublicType.PUBLIC);
            
            intent.putExtra("cafe", (Parcelable) cafeModel);
        }
        
        if (requestCode != -1) {
            currentActivity.startActivityForResult(intent, requestCode);
        }
        else {
            currentActivity.startActivity(intent);    
        }
    }
    
    /**
     * Delegates with -1, so no result is expected.
     */
    public void showWriteCommentActivityForReply(Activity currentActivity, String postId, String parentCommentWriterName, String parentCommentId) {
        showWriteCommentActivityForReply(currentActivity, postId, parentCommentWriterName, parentCommentId, -1);
    }
    
    public void showWriteCommentActivityForReply(Activity currentActivity, String postId, String parentCommentWriterName, String parentCommentId, int requestCode) {
        
        // A null writer name becomes an empty string. Null post or comment ids open nothing, and
        // both ids must be decimal longs.
        final String name = StringUtility.nullSafety(parentCommentWriterName, "");
        
        if (postId == null || parentCommentId == null) {
            return;
        }
    
        Intent intent = new Intent(currentActivity, WriteReplyActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("id", Long.valueOf(parentCommentId));
        intent.putExtra("postId", Long.valueOf(postId));
        intent.putExtra("position", 0);
        
        String cafeId = ArtistApplication.getInstance().getAPI("cafeid");
        if (cafeId != null) {
            CafeItemModel cafeModel = new CafeItemModel();

            cafeModel.setId(Long.valueOf(cafeId));
            cafeModel.setName(ArtistApplication.getInstance().getCafeName());
            cafeModel.setPublicType(CafePublicType.PUBLIC);
            
            intent.putExtra("cafe", (Parcelable) cafeModel);
        }
        
        if (requestCode != -1) {
            currentActivity.startActivityForResult(intent, requestCode);
        }
        else {
            currentActivity.startActivity(intent);    
        }
    }
    
    /**
     * Delegates with -1, so no result is expected.
     */
    public void showWriteCommentActivityAtList(Activity currentActivity, String postId) {
        showWriteCommentActivityAtList(currentActivity, postId, -1);
    }
    
    /** 글에 대한 댓글 작성화면 띄우기. (글보기내로 전환없이 바로 띄우기.) */
    public void showWriteCommentActivityAtList(Activity currentActivity, String postId, int requestCode) {
        
        // Unlike the in-post variant, this one requires both the cafe id and postId. The owner is
        // this class, and the cafe id is sent both as a plain long and inside the cafe model.
        String cafeId = ArtistApplication.getInstance().getAPI("cafeid");
        
        if (cafeId == null || postId == null) {
            return;
        }
        
        Intent intent = new Intent(currentActivity, WriteCommentActivity.class);
        intent.putExtra("created", SlideType.BOARD);
        intent.putExtra("owner", this.getClass().getName());
        intent.putExtra("cafeId", Long.valueOf(cafeId));        
        intent.putExtra("postId", Long.valueOf(postId));
        
        CafeItemModel cafeModel = new CafeItemModel();

        cafeModel.setId(Long.valueOf(cafeId));
        cafeModel.setName(ArtistApplication.getInstance().getCafeName());
        cafeModel.setPublicType(CafePublicType.PUBLIC);
        
        intent.putExtra("cafe", (Parcelable) cafeModel);
    
        if (requestCode != -1) {
            currentActivity.startActivityForResult(intent, requestCode);
        }
        else {
            currentActivity.startActivity(intent);
        }
    }
}
