package jp.quatenex.cafe.android.helper;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.quatenex.cafe.android.util.Logger;

/**
 * Each cached object is one file under the type's subdirectory, named id + "_" + timestamp.
 * Lookups match on the "id_" prefix, so at most one file per id should exist.
 */
public class SerializedCacheHelper {
    public enum CacheType {
        /** 카페 게시물 캐시 */
        CAFE_POST("/cafe/post");

        String subDir;

        CacheType(String subDir) {
            this.subDir = subDir;
        }

        String getDirPath() {
            return getCacheBaseDir() + subDir;
        }
    }

    /**
     * 캐시 대상 객체를 Dir + id로 지정된 파일로 serialize한다. parameter object는 반드시 Serializable을 구현하여야
     * 한다. saveCache 실패시 logging되어야 함.
     * 
     * @param cacheType cache type. string type id는 타입마다 중복되지 않는 값이어야 한다.
     * @param id 저장할 파일명과 연관된 객체의 id 이고,중복가능한 id가 아니면 deleteCacheById를 사용할 수 있어야 한다.
     * @param cache serialize하려는 객체.
     */
    public static void saveCacheToFile(CacheType cacheType, String id, Serializable cache) {
        // An empty id or "0" is ignored silently: nothing is written and nothing is logged.
        if (isValidId(id)) {
            // The new file name carries a fresh timestamp and will not overwrite the old one.
            // Without this delete, two files would share the prefix and a load could return the
            // stale one.
            deleteCacheById(cacheType, id);
            File toWrite = new File(getCacheDir(cacheType), generateCacheFileName(id));
            Logger.d("saveCacheToFile : " + toWrite.getName());

            ObjectOutputStream outStream = null;
            try {
                outStream = new ObjectOutputStream(new FileOutputStream(toWrite));
                outStream.writeObject(cache);
            } catch (Exception e) {
                Logger.w("error saving SerializedCache to file.");
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 인수에 해당하는 id로 시작하는 파일명을 가진 캐시 파일이 존재하는 경우 삭제한다.
     * 
     * @param cacheType cache type. string type id는 타입마다 중복되지 않는 값이어야 한다.
     */
    public static boolean deleteCacheById(CacheType cacheType, String id) {
        boolean result = false;
        if (isValidId(id)) {
            // The trailing "_" keeps id "12" from matching a file of id "123".
            File foundCache = findCacheFileByPrefix(getCacheDir(cacheType), id + "_");
            if (foundCache != null) {
                result = foundCache.delete();
                Logger.d("deleteCacheById : " + foundCache.getName() + ". success : " + result);
            }
        }
        return result;
    }

    /**
     * Serialize 되었던 Object를 역직렬화 하여 객체로 복원한다. cacheId에 해당하는 object가 없는 경우에는 null을 반환한다.
     * 
     * @param cacheType cache type. string type id는 타입마다 중복되지 않는 값이어야 한다.
     * @param id String 캐시 식별자.
     * @return null if failed to retrieve cache for retrieving. 임의의 Object type을 반환하므로 캐스팅하여
     *         사용하여야 함.
     */
    public static Serializable loadCacheFromFile(CacheType cacheType, String id) {
        Serializable cache = null;
        if (isValidId(id)) {
            File foundCache = findCacheFileByPrefix(getCacheDir(cacheType), id + "_");
            if (foundCache != null) {
                ObjectInputStream inStream = null;
                try {
                    inStream = new ObjectInputStream(new FileInputStream(foundCache));
                    // A partial or incompatible file throws here. The catch turns that into a null
                    // return, so callers must handle null.
                    cache = (Serializable) inStream.readObject();
                } catch (Exception e) {
                    Logger.w("error loading SerializedCache from file. set Cache to null");
                    cache = null;
                    e.printStackTrace();
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return cache;
    }

    private static String getCacheBaseDir() {
        return CafeContextKeeper.getInstance().getContext().getFilesDir().getAbsolutePath() + "/cache";
    }

    private static File findCacheFileByPrefix(File destDir, String prefix) {
        File foundFile = null;
        if (destDir == null) {
            return foundFile;
        }

        File[] existingFiles = destDir.listFiles();
        if (existingFiles != null && existingFiles.length > 0) {
            for (File f : existingFiles) {
                // The first match wins, in listFiles order. That order is unspecified, which is
                // another reason duplicates must not exist.
                if (!f.isDirectory() && f.getName().startsWith(prefix)) {
                    foundFile = f;
                    break;
                }
            }
        }
        return foundFile;
    }

    private static final File getCacheDir(CacheType cacheType) {
        File destDir = new File(cacheType.getDirPath());
        // A mkdirs failure is only logged. Later listFiles then returns null, so lookups find
        // nothing and writes fail into the catch.
        if (!destDir.exists() && !destDir.mkdirs()) {
            Logger.w("failed to mkdir : " + destDir.getAbsolutePath());
        }
        return destDir;
    }

    /**
     * 파일명은 {id + "_" + ms 까지의 날짜(17자리)} 가 된다.
     */
    private static final String generateCacheFileName(String id) {
        // 17 digits: 8 for the date, then hours, minutes, seconds and 3 for milliseconds. So id
        // "42" yields "42_" followed by 17 digits.
        SimpleDateFormat todayFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String postFix = todayFormatter.format(Calendar.getInstance().getTime());
        String cacheFileName = id + "_" + postFix;
        Logger.d("cacheFileName=" + cacheFileName);
        return cacheFileName;
    }

    private static boolean isValidId(String id) {
        // "0" is treated the same as no id.
        return !TextUtils.isEmpty(id) && !id.equals("0");
    }
}
