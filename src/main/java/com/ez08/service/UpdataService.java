/*
 * Runs one download per start request. onStartCommand checks the url and returns at once, a plain
 * thread fetches the file through the shared OkHttpClient, and the result is posted back to the
 * main thread. There the installer is launched or a failure toast is shown, and then that request
 * stops the service with its own start id.
 */
package com.ez08.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.ez08.net.http.OKHttpInstance;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the apk at the "url" extra into the app's cache, then opens the system installer on
 * it and stops.
 */
public class UpdataService extends Service {
    private static final String TAG = "UpdataService";
    private static final String AUTHORITY = "com.ez08.versionupdate.fileprovider";
    private final Handler mMain = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing url ends this start at once. START_NOT_STICKY keeps the
        // system from restarting the service with a null intent after it is killed.
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null || url.length() == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(url);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk != null)
                            install(apk);
                        else
                            Toast.makeText(UpdataService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        // stopSelf(startId) only stops the service when this is its latest start,
                        // so a download begun later keeps it running.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /** The downloaded file, null when the download failed. */
    private File download(String url) {
        // Every download writes the same cache file and replaces the previous one.
        File apk = new File(getCacheDir(), "update.apk");
        try {
            Response response = OKHttpInstance.getInstance().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "download failed: " + response.code());
                // The body is closed on a failed status so its connection is released.
                response.body().close();
                return null;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1)
                    out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
            return apk;
        } catch (Exception e) {
            Log.e(TAG, "download failed", e);
            return null;
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android 7 the installer reads the file directly, so the private cache file is
            // made world-readable.
            apk.setReadable(true, false);
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because a Service has no task to start the activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
