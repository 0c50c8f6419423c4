/*
 * Application subclass that sets up process-wide helpers at startup and cleans image caches and
 * temp files at shutdown. onCreate stores itself in a static context, warns when external storage
 * is low, and runs init in every process. Only in the process named "jp.quatenex.cafe" does it
 * register beans and set up stats, login, error reporting and the network receiver. The static
 * onTerminated saves three image file caches taken from the shared bean container and deletes temp
 * files on a background thread. For the root task it then kills the main process. The static
 * context is read by clearOldTempDir and getAppContext, so onCreate must have run before they are
 * called.
 */
package jp.quatenex.cafe.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.android.commons.util.ErrorReporter;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.app.CafeToast;
import jp.quatenex.cafe.android.cache.CacheAdministrator;
import jp.quatenex.cafe.android.helper.ActivityStackManager;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.CafeContextKeeper;
import jp.quatenex.cafe.android.helper.ImageDownloaderInitializer;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.ProcessHelper;
import jp.quatenex.cafe.android.receiver.NetworkConnectivityReceiver;
import jp.quatenex.cafe.android.util.DateUtils;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.JapaneseStringUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.Utility;
import jp.quatenex.common.android.image.ImageFileCacherImpl;
import jp.quatenex.common.android.image.ImageLogger;
import jp.quatenex.common.android.image.PlatformUtils;
import jp.quatenex.common.android.login.LoginConfig;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

public class CafeApplication extends Application {
    public static final String ERROR_REPORTER_PROJECT_ID = "cafe-android";

    /**
     * Milliseconds the termination thread sleeps before killing the main process, so 3 seconds.
     */
    static final int TERMINATION_DELAY = 3000;

    /**
     * Set in onCreate and null until then; clearOldTempDir dereferences it and getAppContext
     * returns it.
     */
    static Context context;

    static ProcessHelper processHelper = new ProcessHelper();

    /**
     * Shared bean container: populateContainer registers into it and onTerminated looks the image
     * file cachers up from it.
     */
    static BeanContainer container = BeanContainerImpl.instance();
    
    ImageDownloaderInitializer initializer = new ImageDownloaderInitializer();
    
    
    @Override
    public void onCreate() {

        // Assigned before anything else so getAppContext already returns this application during
        // the setup calls below.
        CafeApplication.context = this;
        
        // Runs in every process, including non-main ones, so each of them can show the low-space
        // alert.
        checkStorageSize();
        
        // Helper contexts are set for every process; the steps that follow apply only to the main
        // process.
        init(this);
        
        if (isMainProcess()) {
            populateContainer(this);
            initAppCommon(this);
        }

        super.onCreate();

    }

    public static boolean isExternalAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    private void checkStorageSize() {
        if (isExternalAvailable()) {
            StatFs fsInfo = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Blocks times block size gives available bytes; boxing to Long keeps the product in
            // 64 bits, e.g. 2,000,000 blocks × 4096 = 8,192,000,000, which would overflow an int.
            Long availableSpace = Long.valueOf(fsInfo.getAvailableBlocks()) * Long.valueOf(fsInfo.getBlockSize());
            // The threshold is 40 × 1024 × 1024 = 41,943,040 bytes; e.g. 10,000 blocks of 4096
            // bytes = 40,960,000 falls below it and shows the alert.
            if (availableSpace < 40 * 1024 * 1024) {
                AlertHelper.show(this, R.string.g1_insufficient_disc_space);
            }
        }
    }
    
    /**
     * Called only from onCreate in the main process; the image downloader is set up before
     * ActivityStackManager is registered.
     */
    public void populateContainer(Context context) {
        initializer.populateImageDownloader(context);
        
        container.registerBean(ActivityStackManager.class);
    }

    public void initAppCommon(Context context) {
        Logger.d("CafeApplication.init");

        // Inside another app, stats, login, error reporting and the network receiver are all
        // skipped, while the device logging and temp directory creation below still run.
        if(!OtherAppHelper.isInOtherApp()) {
            NstatFactory.init(context, CafeEvent.globalPageType, 1);
            LoginHelperImpl.init(context, false, "androidapp.cafe");
            LoginConfig.setContext(context);
            LoginConfig.setLocale(Locale.getDefault());
            LoginConfig.setLoginUiType(0);
            LoginConfig.setSessionFactory(NstatFactory.getSessionFactory());
            LoginConfig.setEventFactory(NstatFactory.getEventFactory());
            AppConfig.setNstatPhase(ConstFields.buildPhase.getPhase());
            AppConfig.setDebug(false);
            ImageLogger.setLevel(Level.OFF);

            ErrorReporter.setup(context, ERROR_REPORTER_PROJECT_ID, AppConfig.getPhase());

            // Started here and stopped at the start of onTerminated.
            NetworkConnectivityReceiver.getInstance().start();
        }

        Runtime runtime = Runtime.getRuntime();
        Logger.d("Device brand: " + Build.BRAND);
        Logger.d("Device name: " + Build.DEVICE);
        Logger.d("Device identifier: " + Build.ID);
        Logger.d("Device manufacturer: " + Build.MANUFACTURER);
        Logger.d("Device model: " + Build.MODEL);
        Logger.d("Device product: " + Build.PRODUCT);
        Logger.d("Device version release: " + Build.VERSION.RELEASE);
        Logger.d("Device version incremental: " + Build.VERSION.INCREMENTAL);
        Logger.d("Device SDK Version: " + Build.VERSION.SDK_INT);
        Logger.d("Programme total memory: " + runtime.totalMemory() + " / VM Max memory: " + runtime.maxMemory());
        Logger.d("Determined memory size model: " + ConstFields.memSize);
        
        // The same cache directory that clearCameraTempDir empties at termination.
        File tempFilePath = new File(PlatformUtils.getCacheDirIntelligently().getAbsolutePath());

        // A failed mkdirs is only logged; startup continues without the directory.
        if (!tempFilePath.exists()) {
            boolean mkdirResult = tempFilePath.mkdirs();
            
            if (!mkdirResult) {
                Logger.e("Cannot create temp file!! Check manifest permissions and system security settings!");
            }
            else {
                Logger.i("Created temporary directory " + tempFilePath);
            }
        }
    }
    
    @Override
    public void onTerminate() {
        
        super.onTerminate();
    }

    public static void init(Context context) {
        HandyHttpClientImpl.init(context);
        CafeContextKeeper.getInstance().setContext(context);
        CafeToast.init(context);
        DateUtils.setContext(context);
        GraphicUtils.setContext(context);
        JapaneseStringUtils.setContext(context);
        PlatformUtils.setContext(context);        
        ProcessHelper.setContext(context);
        AlertHelper.setContext(context);
        CacheAdministrator.getInstance().init(context);
        Utility.initDpiUtil(context);
        CafeSession.getInstance().init(context);
    }

    /**
     * Logs native heap free/total before and after asking for finalization and GC; System.gc is
     * only a request, so the two figures may match.
     */
    public static void hopeVMDoesGarbageCollection() {
        Logger.w("Demands system to execute GC explicitly - " + Debug.getNativeHeapFreeSize() + " free / " + Debug.getNativeHeapSize() + " total");
        
        System.runFinalization();
        System.gc();
        
        Logger.w("After GC request - " + Debug.getNativeHeapFreeSize() + " free / " + Debug.getNativeHeapSize() + " total");
    }
    
    public static void printNativeHeapInfo() {
        Logger.w("Native heap size: " + Debug.getNativeHeapAllocatedSize() + " / " + Debug.getNativeHeapSize() + " (" + Debug.getNativeHeapFreeSize() + " free)");
    }
    
    /**
     * The receiver is stopped on the caller's thread; cache saving and file deletion run on a new
     * thread so the caller is not held up by disk work.
     */
    public static void onTerminated(final boolean isRootTask) {

        NetworkConnectivityReceiver.getInstance().stop();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.i("=== CafeApplication.onTerminated begin ===");

                // Three cachers are saved in turn: one looked up by type alone and two looked up
                // by the names "bigImageFileCacher" and "ImageFileCacher".
                ImageFileCacherImpl imageFileCacher = container.getBean(ImageFileCacherImpl.class);
                imageFileCacher.save();
                
                imageFileCacher = container.getBean("bigImageFileCacher", ImageFileCacherImpl.class);
                imageFileCacher.save();

                imageFileCacher = container.getBean("ImageFileCacher", ImageFileCacherImpl.class);
                imageFileCacher.save();
                
                clearCameraTempDir();
                
                clearOldTempDir();
                
                // Only the root task sleeps TERMINATION_DELAY (3000 ms) and then kills the main
                // process; otherwise the process is left running.
                if (isRootTask) {
                    SystemClock.sleep(TERMINATION_DELAY);
                    
                    Logger.i("== root task termination begin ===");
                    
                    processHelper.killProcessSafely(ProcessHelper.ProcessType.MAIN);
                    
                    Logger.i("== root task termination end ===");                    
                }
                
                Logger.i("=== CafeApplication.onTerminated end === ");
            }
        }).start();
        
    }

    /**
     * Deletes every direct entry of the cache directory except ".nomedia"; File.delete does not
     * remove non-empty subdirectories, and its result is ignored.
     */
    public static void clearCameraTempDir() {
        if(PlatformUtils.getCacheDirIntelligently().exists()) {
            String[] files = PlatformUtils.getCacheDirIntelligently().list();
            if(files != null && files.length > 0) {
                String tempDirPath = PlatformUtils.getCacheDirIntelligently().getAbsolutePath();
                for(String file : files) {
                    File deleteing = new File(tempDirPath + "/" + file);
                    if(".nomedia".equals(deleteing.getName())) {
                        continue;
                    }
                    deleteing.delete();
                }
            }
        }
    }
    
    /**
     * Targets <external>/Android/data/<package>/cache/, e.g.
     * "/sdcard/Android/data/jp.quatenex.cafe/cache/". Needs the static context, so onCreate must have
     * run first.
     */
    private static void clearOldTempDir() {
        String tempDir = "%s/Android/data/%s/%s/";
        String path = String.format(tempDir, Environment.getExternalStorageDirectory().getAbsolutePath(), context.getPackageName(), "cache");
        File file = new File(path);
        
        // The big, default and profile folders are emptied first so the last pass over the parent
        // can also remove them, since File.delete removes only empty directories.
        if(file.exists()) {
            file = new File(path + "/big");
            deleteFileInFolder(file);            
            file = new File(path + "/default");
            deleteFileInFolder(file);
            file = new File(path + "/profile");
            deleteFileInFolder(file);
            
            file = new File(path);
            deleteFileInFolder(file);
        }
        
    }

    /**
     * Not recursive: deletes each direct entry and ignores failures; a missing folder or a null
     * listing does nothing.
     */
    private static void deleteFileInFolder(File file) {
        if(file.exists()) {
            String[] files = file.list();
            if(files != null && files.length > 0) {
                for(String fileName : files) {
                    File deleteing = new File(file.getAbsolutePath() + "/" + fileName);
                    deleteing.delete();
                }
            }
        }
    }

    /**
     * True only when an entry matches both this pid and the exact name "jp.quatenex.cafe"; processes
     * with other names return false.
     */
    private boolean isMainProcess() {

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == android.os.Process.myPid() && info.processName.equals("jp.quatenex.cafe")) {
                return true;
            }
        }
        return false;

    }
    
    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
