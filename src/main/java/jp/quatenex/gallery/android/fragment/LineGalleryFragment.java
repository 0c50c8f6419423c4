/*
 * Shows the device's media folders as a list and one folder's items as a grid, both backed by
 * lists this fragment owns. onActivityCreated first fills the album list from the summary cache in
 * image mode, then starts LoadTask. LoadTask reads every item of the current mode on a background
 * thread and groups the items by bucket, and its onPostExecute swaps the real sets and items in on
 * the main thread. Picking a loaded set filters allItems into shownItems and swaps the list for
 * the grid, and goBack swaps them back. Both adapters draw thumbnails through loadThumbnail, which
 * shares one memory cache and starts a ThumbnailTask on each miss with a non-null URL.
 */
package jp.quatenex.gallery.android.fragment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.gallery.R;
import jp.quatenex.gallery.android.activity.PhotoInfoMapActivity;
import jp.quatenex.gallery.android.enums.GalleryMode;
import jp.quatenex.gallery.android.interfaces.LineGalleryContainer;
import jp.quatenex.gallery.android.media.ImageFacade;
import jp.quatenex.gallery.android.media.MediaItem;
import jp.quatenex.gallery.android.media.MediaSetCacheModel;
import jp.quatenex.gallery.android.media.SimpleMediaSet;
import jp.quatenex.gallery.android.util.GalleryMediaSetInfoCache;
import jp.quatenex.gallery.android.util.LocaleUtils;
import jp.quatenex.gallery.android.util.PreferenceUtils;

/**
 * The picker screen: the device's albums (media sets), then the grid of one album where items are
 * picked; a long press on an item opens its info with its map. Photo album summaries are shown
 * from GalleryMediaSetInfoCache until the MediaStore has been read, and are cached again afterwards.
 */
public class LineGalleryFragment extends Fragment {
	/**
	 * Where a media set's summary comes from: nothing yet, the cache file, or the MediaStore.
	 * Only a LOADED set can be opened.
	 */
	public enum LoadingPhase {
		/**
		 * CACHED sets come from showCachedMediaSets and LOADED ones from LoadTask; showMediaSet
		 * ignores taps on any set that is not LOADED, because allItems is only filled together
		 * with the loaded sets.
		 */
		NONE, CACHED, LOADED
	}

	/**
	 * albumAdapter holds this same list, so showCachedMediaSets and LoadTask change it in place
	 * and only need notifyDataSetChanged afterwards.
	 */
	private final List<SimpleMediaSet> mediaSets = new ArrayList<SimpleMediaSet>();
	/**
	 * Every item of the current mode from the last finished LoadTask, kept so opening an album
	 * needs no new query.
	 */
	private final List<MediaItem> allItems = new ArrayList<MediaItem>();
	/**
	 * The grid's rows: the items of allItems whose bucket id matches the open set. Grid positions
	 * index straight into this list.
	 */
	private final List<MediaItem> shownItems = new ArrayList<MediaItem>();
	/**
	 * Bounded at an eighth of the maximum heap, counted in bytes because sizeOf returns each
	 * bitmap's byte count rather than 1 per entry. For example, a 256 MB maximum heap gives a 32
	 * MB budget, and the least recently used thumbnails are dropped beyond it.
	 */
	private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Read on each view creation; decides what LoadTask queries and whether the summary cache is
	 * read and written, which happens only in IMAGE mode.
	 */
	private GalleryMode mode;
	private ListView albumList;
	private GridView photoGrid;
	private TextView emptyView;
	private MediaAdapter albumAdapter;
	private MediaAdapter photoAdapter;
	/**
	 * Kept so onDestroy can cancel it; a cancelled AsyncTask runs onCancelled instead of
	 * onPostExecute, so a destroyed fragment's lists and views are not touched.
	 */
	private LoadTask loadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.gallery_screen_folder_main, container, false);
		mode = PreferenceUtils.getMode();
		albumList = (ListView) view.findViewById(R.id.gallery_album);
		photoGrid = (GridView) view.findViewById(R.id.gallery_all_photos);
		emptyView = (TextView) view.findViewById(R.id.gallery_empty);
		albumAdapter = new MediaAdapter(mediaSets, R.layout.gallery_list_item_folder);
		photoAdapter = new MediaAdapter(shownItems, R.layout.gallery_list_item_image);
		albumList.setAdapter(albumAdapter);
		photoGrid.setAdapter(photoAdapter);
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes mediaSets directly. A set that is still CACHED is ignored
				// until the load finishes.
				showMediaSet(mediaSets.get(position));
			}
		});
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Selection is kept by the manager fragment, keyed by the parsed Uri. The adapter
				// is refreshed so that getView redraws each cell's check mark from isSelected.
				getManager().onItemClicked(Uri.parse(shownItems.get(position).getDownloadUrl()));
				photoAdapter.notifyDataSetChanged();
			}
		});
		photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Opens the info-and-map screen with the item's URL and the app locale as extras.
				// Returning true consumes the long press, so the click listener does not also
				// toggle the selection.
				final Intent intent = new Intent(getActivity(), PhotoInfoMapActivity.class);
				intent.putExtra("uri", shownItems.get(position).getDownloadUrl());
				intent.putExtra("displayLanguage", LocaleUtils.getAppLocale());
				getActivity().startActivity(intent);
				return true;
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only image mode has a summary cache; other modes show an empty list until LoadTask
		// finishes.
		if (mode == GalleryMode.IMAGE) {
			showCachedMediaSets();
		}
		// Passing the application context keeps the background read tied to the application rather
		// than to the activity.
		loadTask = new LoadTask(getActivity().getApplicationContext());
		loadTask.execute();
	}

	@Override
	public void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Leaves an open album. False on the album list.
	 */
	public boolean goBack() {
		// photoGrid is null before onCreateView. In that case, or while the list is showing, there
		// is no open album, and false tells the caller nothing was consumed.
		if (photoGrid == null || photoGrid.getVisibility() != View.VISIBLE) {
			return false;
		}
		photoGrid.setVisibility(View.GONE);
		albumList.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Prefers the activity when it implements LineGalleryContainer; otherwise it looks the manager
	 * up by tag. findFragmentByTag gives null when no such fragment exists. Both the click handler
	 * and getView call this method.
	 */
	private LineGalleryManagerFragment getManager() {
		if (getActivity() instanceof LineGalleryContainer) {
			return ((LineGalleryContainer) getActivity()).getLineGalleryManager();
		}
		return (LineGalleryManagerFragment) getFragmentManager().findFragmentByTag(LineGalleryManagerFragment.TAG);
	}

	@SuppressWarnings("unchecked")
	private void showCachedMediaSets() {
		// The cache map holds the set list under "mediaSetList" and per-set models, keyed by set
		// id, under "mediaCacheMap". When there is no cache or no list, the album list stays empty
		// until the load finishes.
		final Map<String, Object> cache = GalleryMediaSetInfoCache.getInstance().getFromCache(getActivity());
		if (cache == null || !cache.containsKey("mediaSetList")) {
			return;
		}
		final Map<Long, MediaSetCacheModel> models = (Map<Long, MediaSetCacheModel>) cache.get("mediaCacheMap");
		for (SimpleMediaSet set : (List<SimpleMediaSet>) cache.get("mediaSetList")) {
			// The count and thumbnail URI come from the per-set model, and a bare image MediaItem
			// is built only to carry that URI.
			set.mCount = models.get(set.mId).getItemCount();
			set.mItem = new MediaItem(MediaType.IMAGE);
			set.mItem.mContentUri = models.get(set.mId).getThumnailUrl();
			// Marked CACHED so a tap is ignored, since allItems is still empty at this point.
			set.mLoadingPhase = LoadingPhase.CACHED;
			mediaSets.add(set);
		}
		albumAdapter.notifyDataSetChanged();
	}

	private void showMediaSet(SimpleMediaSet set) {
		// Only LOADED sets have their items in allItems; opening any other set would show an empty
		// grid.
		if (set.mLoadingPhase != LoadingPhase.LOADED) {
			return;
		}
		shownItems.clear();
		// A linear filter by bucket id over every item. With 500 items in 5 folders, each open
		// scans all 500.
		for (MediaItem item : allItems) {
			if (item.mBucketId == set.mId) {
				shownItems.add(item);
			}
		}
		photoAdapter.notifyDataSetChanged();
		// The list and grid share the screen and are toggled here; goBack reverses the toggle.
		albumList.setVisibility(View.GONE);
		photoGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads every item of the mode, newest first, and groups them into one set per folder (bucket);
	 * a set's first item is its thumbnail.
	 */
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<SimpleMediaSet>> {
		private final Context context;
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs only
		 * after doInBackground has returned.
		 */
		private List<MediaItem> items;

		LoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<SimpleMediaSet> doInBackground(Void... params) {
			// The first item seen in each bucket becomes that set's mItem, so the order
			// ImageFacade returns decides each folder's thumbnail.
			items = ImageFacade.loadItems(context, mode);
			// A LinkedHashMap keeps sets in first-seen order. Items in buckets A, B, A give set A
			// with count 2, then set B with count 1.
			final Map<Long, SimpleMediaSet> sets = new LinkedHashMap<Long, SimpleMediaSet>();
			for (MediaItem item : items) {
				SimpleMediaSet set = sets.get(item.mBucketId);
				if (set == null) {
					set = new SimpleMediaSet();
					set.mId = item.mBucketId;
					set.mName = item.mBucketName;
					set.mItem = item;
					set.mLoadingPhase = LoadingPhase.LOADED;
					sets.put(set.mId, set);
				}
				set.mCount++;
			}
			final ArrayList<SimpleMediaSet> result = new ArrayList<SimpleMediaSet>(sets.values());
			// Written from the background thread, and only in image mode, matching the read done
			// in onActivityCreated.
			if (mode == GalleryMode.IMAGE) {
				GalleryMediaSetInfoCache.getInstance().putInCache(context, result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<SimpleMediaSet> result) {
			// Replacing both lists on the main thread keeps the adapters from seeing a half-built
			// list. Any cached sets shown so far are discarded here.
			allItems.clear();
			allItems.addAll(items);
			mediaSets.clear();
			mediaSets.addAll(result);
			albumAdapter.notifyDataSetChanged();
			// The empty view is attached only now, so the empty message does not show while the
			// load is still running.
			albumList.setEmptyView(emptyView);
		}
	}

	/**
	 * Rows of the album list (SimpleMediaSet) or cells of the grid (MediaItem).
	 */
	private class MediaAdapter extends BaseAdapter {
		/**
		 * Either mediaSets or shownItems. getView picks the row kind for each entry by its runtime
		 * type.
		 */
		private final List<?> list;
		private final int layoutId;

		MediaAdapter(List<?> list, int layoutId) {
			this.list = list;
			this.layoutId = layoutId;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each adapter inflates only its own layoutId, so a recycled convertView always has
			// the ids that branch looks up.
			final View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			final Object entry = list.get(position);
			if (entry instanceof SimpleMediaSet) {
				final SimpleMediaSet set = (SimpleMediaSet) entry;
				((TextView) view.findViewById(R.id.gallery_folder_name)).setText(set.mName);
				((TextView) view.findViewById(R.id.gallery_folder_count)).setText(String.valueOf(set.getNumItems()));
				// The set's first item supplies the folder thumbnail.
				loadThumbnail((ImageView) view.findViewById(R.id.gallery_folder_thumb), set.getItem(0).getDownloadUrl());
			} else {
				final String url = ((MediaItem) entry).getDownloadUrl();
				// The check mark is recomputed on every bind, so a recycled cell never keeps
				// another item's selection.
				view.findViewById(R.id.gallery_image_check).setVisibility(getManager().isSelected(Uri.parse(url)) ? View.VISIBLE : View.GONE);
				loadThumbnail((ImageView) view.findViewById(R.id.gallery_image_thumb), url);
			}
			return view;
		}
	}

	/**
	 * Tags the view with the URL first, so a late ThumbnailTask for an earlier item can tell that
	 * the view has moved on. A cache hit is shown at once. Otherwise the platform gallery icon is
	 * shown and a task is started; a null URL keeps the icon and starts nothing.
	 */
	private void loadThumbnail(ImageView view, String url) {
		view.setTag(url);
		final Bitmap cached = url == null ? null : thumbnails.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(android.R.drawable.ic_menu_gallery);
		if (url != null) {
			// THREAD_POOL_EXECUTOR lets several thumbnails load at once instead of queueing behind
			// LoadTask on AsyncTask's default serial executor.
			new ThumbnailTask(view, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The MediaStore's mini thumbnail of a photo or video, set only if the view still shows the
	 * same item.
	 */
	private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView view;
		private final String url;
		private final ContentResolver resolver;

		ThumbnailTask(ImageView view, String url) {
			this.view = view;
			this.url = url;
			this.resolver = view.getContext().getContentResolver();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// The MediaStore id is the URL's last path segment. A URL without a numeric id
				// throws, the catch returns null, and the view keeps the gallery icon.
				final long id = ContentUris.parseId(Uri.parse(url));
				// A URL containing "/video/" is read as a video thumbnail, and anything else as an
				// image thumbnail, both of MINI_KIND.
				return url.contains("/video/") ? MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null)
						: MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// Cached even if the view has moved on, so the next bind of this URL is a hit.
				thumbnails.put(url, bitmap);
				// Compares with the tag set by loadThumbnail; a view rebound to another URL is
				// left alone.
				if (url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}
	}
}
