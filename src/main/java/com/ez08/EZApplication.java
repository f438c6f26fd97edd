/*
 * Sets up process-wide state when the app starts: attachBaseContext installs MultiDex, then
 * onCreate stores the base URLs from resources in EZGlobalProperties, configures Fresco to fetch
 * images through the shared OkHttp client with capped memory and disk caches, registers attachment
 * layouts and action-to-activity names, creates the shared recorder and initialises the socket
 * address manager. The application also owns a background worker thread. initWorkerThread,
 * getWorkerThread and deInitWorkerThread are synchronized on the application, so creating, reading
 * and tearing down that thread never interleave.
 */
package com.ez08;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.activity.AuthCallBack;
import com.ez08.module.chat.agora.model.CurrentUserSettings;
import com.ez08.module.chat.agora.model.WorkerThread;
import com.ez08.module.chat.tools.RecorderTools;
import com.ez08.net.http.OKHttpInstance;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EZGlobalProperties;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.squareup.okhttp.OkHttpClient;

import com.zs.app.R;

public abstract class EZApplication extends MultiDexApplication implements AuthCallBack {

    /**
     * worker thread to load data at background in agora
     */
    private WorkerThread mWorkerThread;

    /**
     * One settings object shared by the whole process; it is final, so callers change its contents
     * rather than replace it.
     */
    public static final CurrentUserSettings mVideoSettings = new CurrentUserSettings();

    /**
     * The recorder's stop listener registered in onCreate sets this back to false; nothing in this
     * class sets it to true.
     */
    public static boolean audioRunning = false;
    /**
     * Created in onCreate, so it is null until the application has been created.
     */
    public static RecorderTools mTools;


    /**
     * Whether the compass application class is present in this build.
     */
    public static boolean isCompass() {
        boolean flag = false;
        try {
            // Probes by reflection: the flag becomes true only if this class loads, and a
            // ClassNotFoundException is swallowed, so the method returns false.
            Class.forName("com.ez08.compass.CompassApp");
            flag = true;
        } catch (ClassNotFoundException e) {

        }
        return flag;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files here, before onCreate, so classes stored in them can
        // load during startup.
        MultiDex.install(this);
    }

    public synchronized void deInitWorkerThread() {
        // Tells the worker to stop, then join blocks the caller until the thread has ended, so the
        // field is cleared only after the thread is gone; if the wait is interrupted, the trace is
        // printed and the field is cleared anyway.
        mWorkerThread.exit();
        try {
            mWorkerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mWorkerThread = null;
    }

    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    public synchronized void initWorkerThread() {
        // Only the first call creates and starts a thread, and it waits in waitForReady before
        // returning, still holding the lock; later calls return at once.
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();

            mWorkerThread.waitForReady();
        }
    }

    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, used in onCreate both as the total bitmap cache size
     * and as the eviction queue size.
     */
    private static int MAX_MEM = 30 * 1024 * 1024;

    @Override
    public void onCreate() {
        super.onCreate();

        // Only the byte limits come from MAX_MEM; the entry-count limits and the per-entry size
        // are Integer.MAX_VALUE, so total bytes alone bound the bitmap cache.
        final MemoryCacheParams cacheParams =
                new MemoryCacheParams(MAX_MEM,
                        Integer.MAX_VALUE,
                        MAX_MEM,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE);

        // Returns the same params object on every call, so the cache limits never change at
        // runtime.
        final Supplier<MemoryCacheParams> userSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return cacheParams;
            }
        };

        // The base URLs go into global state before the shared HTTP client is fetched and before
        // anything in onCreate makes a request.
        EZGlobalProperties.USER_URL = getResources().getString(R.string.http_url);
        EZGlobalProperties.IMAGE_URL = getResources().getString(R.string.http_img_url);
        OkHttpClient client = OKHttpInstance.getInstance();

        // Stored in a folder named frescoCache under the external cache directory, capped at 100
        // MiB and lowered to 50 MiB and 30 MiB as device storage runs low.
        final DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder()
                .setBaseDirectoryPath(this.getExternalCacheDir())
                .setBaseDirectoryName("frescoCache")
                .setMaxCacheSize(100 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(50 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(30 * 1024 * 1024)
                .build();

        // Image downloads use the same OkHttp client as the rest of the app, and downsampling
        // decodes large images at a reduced size.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, client)
                .setBitmapMemoryCacheParamsSupplier(userSupplier)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .build());
        EZGlobalProperties.mApplication = this;

        // Maps each attachment type key to the name of the layout that displays it.
        EzAttachement.registerAttachementMimeType("audio", "layout_audio_attachment");
        EzAttachement.registerAttachementMimeType("location", "layout_location_attachment");
        EzAttachement.registerAttachementMimeType("reply", "layout_reply_attachment");
        EzAttachement.registerAttachementMimeType("ezlink", "layout_ezlink_attachment");
        EzAttachement.registerAttachementMimeType("dialogaction", "layout_action_attachment");
        EzAttachement.registerAttachementMimeType("htmlText", "layout_html_attachment");
        EzAttachement.registerAttachementMimeType("verify", "layout_verify_attachment");
        EzAttachement.registerAttachementMimeType("interact", "layout_qz_attachment");
        // Maps action names to activity class names, given as strings and resolved later instead
        // of referenced directly.
        ActionManager.register("htmlPage", "com.ez08.activity.EzHtmlTextActivity");
        ActionManager.register("webview","com.ez08.activity.EZWebViewActivity");
        ActionManager.register("userhome", "com.ez08.module.qz17.activity.MyMainActivity1");
        ActionManager.register("topicnode", "com.ez08.module.newzone.QzNodeRecipientsActivity");
        ActionManager.register("topicuser", "com.ez08.module.newzone.EzQzMyMainActivity");

        ActionManager.register("voice", "com.ez08.module.chat.agora.ui.ChatVoiceActivity");
        ActionManager.register("video","com.ez08.module.agore.view.AgeroGridActivity");


        mTools = new RecorderTools(this);
        // Resets the shared audioRunning flag whenever playback stops.
        mTools.setMediaPlayerStopListener(new RecorderTools.MediaPlayerStopListener() {
            @Override
            public void onStop() {
                audioRunning = false;
            }
        });

        SocketAddrManager.getInstance(this).init();
    }
}
