package jp.quatenex.android.artist.ygfamily.dao;

import android.content.Context;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ServerApiUtil;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;
import jp.quatenex.android.artist.ygfamily.model.music.MusicPosts;
import jp.quatenex.android.artist.ygfamily.model.music.MusicPostsResult;
import jp.quatenex.android.artist.ygfamily.model.music.MusicSongs;

/*
 * singleton pattern 으로 구현되어져 있으므로 MusicDataProvider.getInstance(context) 로 
 * 먼저 instance 를 생성한다.
 * 
 * 생성된 data 가 더 이상 필요 하지 않으면 releaseInstance() 호출하여 memory 를 해제한다.
 * releaseInstance() 가 호출될 때 음악 데이터 삭제
 * 
 *    getContainer() 로 MusicPosts 객체를 얻을 수 있고,
 *    본 객체에 정의된 getter 로 모든 data 를 얻을수 있다.
 *    
 *    현재 상태 query
 *    - isEmptyData() : data가 현재 없는 empty 상태인지 boolean query
 *    - isNowUpdating() : 현재 업데이트 중 boolean query
 *     
 * */
public class MusicDataProvider {
	
	private static final String TAG = "MusicDataProvider";
	
	/**
	 * Created on the first getInstance call, and the Context of that first call is kept.
	 * releaseInstance clears it, and the next getInstance builds a fresh instance.
	 */
	private static MusicDataProvider mThis = null;
    private String boardId = "";
    /**
     * Static, so its value carries over to an instance created after releaseInstance.
     */
    public static boolean isNowUpdating = false;
    
    /*
     * property
     */
    private MusicPosts musicPosts = null;
    /**
     * Stays true until a response arrives whose result holds at least one item.
     */
    private boolean isEmptyData = true;


	public interface OnUpdateCompletedListener {
		public void onUpdateCompleted();
	}
	/**
	 * A copy-on-write list lets listeners register or unregister while the notify loop runs,
	 * without a ConcurrentModificationException.
	 */
	private List<OnUpdateCompletedListener> updateCompletedListeners = new CopyOnWriteArrayList<OnUpdateCompletedListener>();
    
    /***********************************************************************
     * public methods
     ***********************************************************************/
    
	protected final Context context;
	private MusicDataProvider(Context context) {
		this.context = context;
		initialize();
	}
	
	public void registerUpdateCompletedListener(OnUpdateCompletedListener listener) {
		if(listener != null) {
			updateCompletedListeners.add(listener);
		}
	}
	
	public void unregisterUpdateCompletedListener(OnUpdateCompletedListener listener) {
		if(listener != null) {
			updateCompletedListeners.remove(listener);
		}
	}

	/**
	 * Reads the board id from the application's "music" API entry. Also runs from the constructor.
	 */
	public void initialize()
	{	
		String boardId = ArtistApplication.getInstance().getAPI("music");
		
		setBoardId(boardId);
	}
	
	public void setBoardId(String boardId)
	{	
		this.boardId = boardId;
	}
		
	public boolean isNowUpdating() {
		return isNowUpdating;
	}

	public boolean isEmptyData() {
		return isEmptyData;		
	}
	
	public void updateMusicData() {
		// updateMusicData and refreshMusicData differ only in the cache option passed to
		// NetworkThread.
		requestMusicData(1);
	}
	
	public void refreshMusicData() {
		requestMusicData(8);
	}
	
	/**
	 * Background thread 에서 음악 데이터 요청
	 */
	private void requestMusicData(int cacheOption) {
		// Set before the task is queued and cleared in postHandleMessage, so it covers the whole
		// request.
		isNowUpdating = true;

		NetworkHandler handler = new NetworkHandler(this.context) {
			@Override
			public void postHandleMessage() {
				// Listeners are notified after the flag is cleared.
				isNowUpdating = false;
				
				for(OnUpdateCompletedListener listener : updateCompletedListeners) {
					listener.onUpdateCompleted();
				}
			}

			@Override
			public void handleMessageForSuccess(Message msg) {
				// The previous data is replaced even when the new object is null. A null object, a
				// missing result or an empty item list all mark the data empty.
				MusicPosts musicPosts = (MusicPosts)msg.obj;
				MusicDataProvider.this.musicPosts = musicPosts;
				
				if (MusicDataProvider.this.musicPosts == null)
				{						
					isEmptyData = true;
				} 
				else
				{
					MusicPostsResult musicResult = MusicDataProvider.this.musicPosts.getResult();
					
					if (musicResult == null)
					{
						isEmptyData = true;
					} 
					else 
					{
						if (musicResult.getItems() == null || musicResult.getItems().size() == 0)
						{
							isEmptyData = true;
						}
						else
						{
							isEmptyData = false;
						}
					}
				}		
			}
		};

		Class<MusicPosts> postsClass = MusicPosts.class;
		// Uses the board id current at request time. It is copied onto the request as well.
		String url = ServerApiUtil.getPostsUrl(boardId, "0", 100);
		NetworkThread request = new NetworkThread(handler, postsClass, url);
		request.setBoardId(this.boardId);
		request.setCacheOption(cacheOption);
		NetworkThreadPoolExecutor.runTask(request);
	}
	
    public MusicPosts getContainer() {
    	return musicPosts;
    }
    
    private void removeContainer() {
    	musicPosts = null;
    }
    
    public static MusicDataProvider getInstance(Context applicationContext) {
    	if(null == mThis) {
    		mThis = new MusicDataProvider(applicationContext);
    	}
    	return mThis;
    }

	/**
	 * Registered listeners live on the instance, so they are dropped along with it.
	 */
	public static void releaseInstance() {
		if(mThis != null) {
			mThis.removeContainer();
			mThis = null;
		}
	}
	
	/**
	 * 앨범 순번과 앨범 내 곡 순번으로 곡명을 얻기 위한 함수
	 * @param albumIndex : 1 부터 시작하는 앨범 순번. 범위를 벗어나면 빈 문자열을 반환한다.
	 * @param songIndex : 1 부터 시작하는 곡 순번. 범위를 벗어나면 빈 문자열을 반환한다.
	 * @return
	 */
	public String getSongText(int albumIndex, int songIndex) {
		// Both indexes are 1-based: albumIndex 1 reads items.get(0). An index of 0, one past the
		// list size, empty data or a null title all give "".
		String result = "";
		
		if (!isEmptyData())
		{
			MusicPosts musicPosts = getContainer();
			
			if(musicPosts != null) {
				MusicPostsResult musicPostsResult = musicPosts.getResult();
								
				if(musicPostsResult != null) {
					List<MusicItems> musicItems = musicPostsResult.getItems();
					
					if (musicItems != null && 0 <= (albumIndex - 1) && musicItems.size() > (albumIndex - 1))
					{
						MusicItems item = musicItems.get(albumIndex - 1);
						
						if (item != null)
						{
							List<MusicSongs> songs = item.getSongs();
							
							if (songs != null && 0 <= (songIndex - 1) && songs.size() > (songIndex - 1))
							{
								MusicSongs song = songs.get(songIndex - 1);
								
								if (song != null)
								{
									result = song.getTitle();
									
									if(result == null) {
										result = "";
									}
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
}
