/*
 * Holds Serializable values by key in one process-wide map, reached through a lazily created
 * singleton. A read that misses the map falls back to the DB data cache, queried with the same
 * key.
 */
package jp.quatenex.android.artist.ygfamily.common;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.android.artist.ygfamily.dao.DBDataCacheProviderImpl;

public class ShareData {

	private static ShareData mThis = null;

	/**
	 * The map is static and is created only while it is null, so it outlives releaseInstance(): a
	 * later getInstance() builds a new ShareData around the same emptied map. As a
	 * ConcurrentHashMap it rejects null keys and values with NullPointerException.
	 */
	private static ConcurrentHashMap<String, Serializable> dataSet = null;
	
	private ShareData() {
		if(null == dataSet) {
			dataSet = new ConcurrentHashMap<String, Serializable>();
		}
	}

	public static ShareData getInstance() {
		if (mThis == null) {
			synchronized (ShareData.class) {
				if (mThis == null) {
					mThis = new ShareData();
				}
			}
		}
		return mThis;
	}
	
	/**
	 * Clears the map and drops the singleton under the class lock; getInstance() must have run
	 * before, since dataSet starts null.
	 */
	public static void releaseInstance() {
		synchronized (ShareData.class) {
			if(false == dataSet.isEmpty()) {
				dataSet.clear();
			}
			if (mThis != null) {
				mThis = null;
			}
		}
	}
	
	public static boolean isEmpty() {
		return dataSet.isEmpty();
	}

	public void setTag(String key, Serializable serializableObject) {
		dataSet.put(key, serializableObject);
	}

	/**
	 * The value is read before any removal, so removeKey true still returns it this once; on a
	 * miss the DB cache is asked for the same key whether or not removeKey is set.
	 */
	public Serializable getTag(String key, boolean removeKey) {
		Serializable ret = dataSet.get(key);
		if(true == removeKey) {
			dataSet.remove(key);
		}
		// Fall back to the DB cache when the value is not held in memory
		return (ret == null) ? (Serializable) DBDataCacheProviderImpl.getInstance().loadDataById(key) : ret;
	}
}
