/*
 * Keeps, per board, the last-modified time and ETag seen from the server, plus a "new posts" badge
 * flag, in two concurrent maps. The maps are loaded from app storage once, when the singleton is
 * built, and written back by the save methods. getBoardsLastModifiedTime fetches the board list on
 * a pool thread; its success handler compares each board's time with the stored one to set or
 * clear badges, then persists the map. A broadcast receiver, registered together with a
 * LastModified callback, forwards the update action to that callback.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.Boards;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;

public final class BoardStatusService {

    private static final String TAG = "BoardStatusService";

    // 최신 업데이트 게시판임을 나타내는 badge의 key
    // board ID앞에 prefix로 붙임. 예) newBadge724278
    private static final String NEW_BADGE_PREFIX = "newBadge";

    /**
     * Holds two kinds of entries: board id to last-modified time, and NEW_BADGE_PREFIX plus board
     * id to 0L as a badge marker. Both kinds are saved together in one file.
     */
    private ConcurrentHashMap<String, Long> lastModifiedTimeMap = null;
    /**
     * Board id to ETag, saved separately to etagFileName.
     */
    private ConcurrentHashMap<String, String> etagMap = null;
    /**
     * Set by registerReceiver and cleared by unregisterReceiver; while it is null the receiver
     * ignores broadcasts.
     */
    private LastModified lastModifiedTimeCallback;

    private String fileName;
    private String etagFileName;

    private final IntentFilter lastModifiedTimeIntentFilter
        = new IntentFilter(CommonConstant.ACTION_LASTMODIFIEDTIME_UPDATED);

    private BroadcastReceiver lastModifiedTimeBroadcastReceiver
        = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (lastModifiedTimeCallback != null) {
                    ExceptionHandler.printLog(TAG, "BroadcastReceiver.onReceive() - calling onUpdate()");
                    lastModifiedTimeCallback.onUpdate();
                }
            }
        };

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * once even across threads, so only one instance is built.
     */
    static class SingletonHolder {
        static BoardStatusService INSTANCE = new BoardStatusService();
    }

    public static BoardStatusService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BoardStatusService() {
        fileName =
            Utility.getSafetyStoragePath(ArtistApplication.getInstance().getApplicationContext(), true)
            + "lastModifiedTimeMap";

        // If the file is missing or holds anything other than a ConcurrentHashMap, the map starts
        // empty. The cast is unchecked, so the entry types are assumed to match what
        // saveLastModifiedTime wrote.
        Object obj = Utility.loadObject(fileName);
        if (obj != null && obj instanceof ConcurrentHashMap<?, ?>) {
            ExceptionHandler.printLog(TAG, "BoardStatusService() - loaded [" + obj + "]");
            lastModifiedTimeMap = (ConcurrentHashMap<String, Long>) obj;
        } else {
            ExceptionHandler.printLog(TAG, "BoardStatusService() - new instance");
            lastModifiedTimeMap = new ConcurrentHashMap<>();
        }

        etagFileName =
            Utility.getSafetyStoragePath(ArtistApplication.getInstance().getApplicationContext(), true)
            + "etagMap";

        Object eTagObj = Utility.loadObject(etagFileName);
        if (eTagObj != null && eTagObj instanceof ConcurrentHashMap<?, ?>) {
            ExceptionHandler.printLog(TAG, "BoardStatusService() - loaded [" + eTagObj + "]");
            etagMap = (ConcurrentHashMap<String, String>) eTagObj;
        } else {
            ExceptionHandler.printLog(TAG, "BoardStatusService() - new etag instance");
            etagMap = new ConcurrentHashMap<>();
        }
    }

    public void saveLastModifiedTime() {
        // An empty map is never written, so after all entries are removed the file keeps its
        // previous contents and they return on the next load.
        if (lastModifiedTimeMap == null || lastModifiedTimeMap.size() == 0) return;

        ExceptionHandler.printLog(TAG, "saveLastModifiedTime() - " + lastModifiedTimeMap);
        Utility.saveObject(fileName, lastModifiedTimeMap);
    }

    public void saveETag() {
        if (etagMap == null || etagMap.size() == 0) return;

        ExceptionHandler.printLog(TAG, "save etag - " + etagMap);
        Utility.saveObject(etagFileName, etagMap);
    }

    public long getLastModifiedTime(String boardId) {
        // A board with no stored time yields 0, which calcNewBadge treats as a first sighting and
        // so shows no badge.
        return (boardId == null || lastModifiedTimeMap.containsKey(boardId))
            ? lastModifiedTimeMap.get(boardId) : 0;
    }

    public void setLastModifiedTime(String boardId, Long lastModifiedTime) {
        lastModifiedTimeMap.put(boardId, lastModifiedTime);
    }

    public void calcNewBadge(final String boardId, final long newLastModifiedTime) {
        if (boardId == null || boardId.length() <= 0) return;

        // Compares with the stored time but never stores newLastModifiedTime, so a badge stays
        // raised on later calls until setLastModifiedTime updates the stored time. Example: stored
        // 1000, server 1500 raises the badge; stored 1500, server 1500 clears it; stored 0 clears
        // it.
        long oldLastModifiedTime = getLastModifiedTime(boardId);
        if (oldLastModifiedTime == 0) {
            setNewBadge(boardId, false);
        } else if (oldLastModifiedTime < newLastModifiedTime) {
            setNewBadge(boardId, true);
        } else {
            setNewBadge(boardId, false);
        }
    }

    /**
     * newBadge 보여줄 것인가? 아닌가?
     * @param boardId
     * @return  badge를 보여줘야 하면 true,
     *          아니면 false 반환
     */
    public boolean getNewBadge(final String boardId) {
        String key = NEW_BADGE_PREFIX + boardId;
        // Only the presence of the key matters; its 0L value is never read.
        return lastModifiedTimeMap.containsKey(key);
    }

    public void setNewBadge(final String boardId, Boolean hasNewPost) {
        String key = NEW_BADGE_PREFIX + boardId;
        // A null argument is treated like false and clears the badge.
        if (hasNewPost != null && hasNewPost) {
            if (!lastModifiedTimeMap.containsKey(key)) {
                lastModifiedTimeMap.put(key, 0L);
            }
        } else {
            if (lastModifiedTimeMap.containsKey(key)) {
                lastModifiedTimeMap.remove(key);
            }
        }
    }

    public String getETag(String boardId) {
        // A board with no stored ETag yields an empty string, not null.
        return (boardId == null || etagMap.containsKey(boardId)) ? etagMap.get(boardId) : "";
    }

    public void setETag(String boardId, String eTag) {
        etagMap.put(boardId, eTag);
    }

    public void getBoardsLastModifiedTime() {
        Handler handler = new NetworkHandler(ArtistApplication.getInstance()) {
            @Override
            public void postHandleMessage() {
            }

            @Override
            public void handleMessageForSuccess(Message msg) {
                Boards boards = (Boards) msg.obj;
                // Badges are updated for every returned board first, and the map is then saved
                // once.
                for (SimpleBoard sBoard: boards.getResult().getItems()) {
                    BoardStatusService.this.calcNewBadge(sBoard.getId(), sBoard.getLastModified());
                }
                BoardStatusService.this.saveLastModifiedTime();
            }
        };
        getBoardsLastModifiedTime(handler);
    }

    public void getBoardsLastModifiedTime(Handler handler) {
        Class<Boards> responseClass = Boards.class;
        ArtistApplication hb = ArtistApplication.getInstance();
        // The two placeholders take the domain and cafe id from the application's API settings;
        // fetchSize is fixed at 100 inside the template.
        String boardsApi = String.format(Locale.ENGLISH, CommonConstant.BOARDS_API, hb.getAPI(CommonConstant.DOMAIN), hb.getAPI(CommonConstant.CAFE_ID));
        NetworkThread thread = new NetworkThread(handler, responseClass, boardsApi);
        thread.setCacheOption(CommonConstant.NO_CACHE);
        NetworkThreadPoolExecutor.runTask(thread);
    }

    public void registerReceiver(final Context context, LastModified lastModifiedTimeCallback) {
        if (context != null) {
            ExceptionHandler.printLog(TAG, "registerReceiver()");
            this.lastModifiedTimeCallback = lastModifiedTimeCallback;
            // Only this app sends the broadcast; Android 13+ asks for the export flag.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(lastModifiedTimeBroadcastReceiver,
                    lastModifiedTimeIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(lastModifiedTimeBroadcastReceiver,
                    lastModifiedTimeIntentFilter);
            }
        }
    }

    public void unregisterReceiver(final Context context) {
        if (context != null) {
            ExceptionHandler.printLog(TAG, "unregisterReceiver()");
            // Clearing the callback after unregistering means a stale callback cannot be called if
            // the receiver is registered again later without one.
            context.unregisterReceiver(lastModifiedTimeBroadcastReceiver);
            lastModifiedTimeCallback = null;
        }
    }

    public interface LastModified {
        void onUpdate();
    }
}
