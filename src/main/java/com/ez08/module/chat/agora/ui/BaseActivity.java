/*
 * Base screen for activities that run on the single WorkerThread held by EZApplication, which
 * config, event, rtcEngine and worker all read, so every subclass shares one engine, event hub and
 * config. onCreate makes sure the worker exists, then waits for the first global layout of the
 * content view before calling the subclass's initUIandEvent once. onDestroy calls
 * deInitUIandEvent. Permission requests form a chain: audio (code 2), then camera (3), then
 * storage (4). Each grant in onRequestPermissionsResult asks for the next one, and any denial
 * finishes the activity. Keyboard, toast and navigation-bar helpers round it out.
 */
package com.ez08.module.chat.agora.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.module.chat.agora.Constant;
import com.ez08.module.chat.agora.model.CurrentUserSettings;
import com.ez08.module.chat.agora.model.EngineConfig;
import com.ez08.module.chat.agora.model.MyEngineEventHandler;
import com.ez08.module.chat.agora.model.WorkerThread;

import io.agora.rtc.RtcEngine;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends AppCompatActivity {
    private static final Logger log = LoggerFactory.getLogger(BaseActivity.class);

    /**
     * The && short-circuits at the first missing permission, so only that one is requested here;
     * onRequestPermissionsResult asks for the rest as each is granted.
     */
    private boolean checkSelfPermissions() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO, 2) &&
                checkSelfPermission(Manifest.permission.CAMERA, 3) &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts an asynchronous
     * request tagged with requestCode and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        log.debug("checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        } else {
            // When camera access is already held, the application's worker thread is initialised
            // at once.
            if (Manifest.permission.CAMERA.equals(permission)) {
                ((EZApplication)getApplication()).initWorkerThread();
            }

            return true;
        }
    }

    /**
     * Hides the soft keyboard attached to v's window and also drops v's focus;
     * closeIMEWithoutFocus below leaves focus in place.
     */
    public final void closeIME(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();
    }

    public final void closeIMEWithoutFocus(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected final EngineConfig config() {
        return ((EZApplication) getApplication()).getWorkerThread().getEngineConfig();
    }

    protected abstract void deInitUIandEvent();

    protected final MyEngineEventHandler event() {
        return ((EZApplication) getApplication()).getWorkerThread().eventHandler();
    }

    protected abstract void initUIandEvent();

    protected void initVersionInfo() {
        String version_desc = "V 1.0(Build: 1, today, SDK: " + Constant.MEDIA_SDK_VERSION + ")";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // android.R.id.content is the root of the content view. The listener is attached to it so
        // subclasses start only after their views have been measured and laid out.
        View layout = findViewById(android.R.id.content);
        ((EZApplication) getApplication()).initWorkerThread();
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so initUIandEvent runs once and
                // not on every later layout pass. API 16 and later use
                // removeOnGlobalLayoutListener, and older releases use the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initUIandEvent();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The subclass teardown runs before super.onDestroy, while the shared worker and views are
        // still usable.
        deInitUIandEvent();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        log.debug("onRequestPermissionsResult " + requestCode + " "
                + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));

        // The codes match those used in checkSelfPermissions. For example, a grant for code 2
        // (audio) requests the camera with code 3. An empty grantResults, as when the dialog is
        // cancelled, counts as a denial and finishes the activity.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkSelfPermission(Manifest.permission.CAMERA, 3);
                } else {
                    finish();
                }

                break;
            }

            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the camera grant, storage is requested next and the worker thread is
                    // initialised without waiting for that answer.
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    ((EZApplication) getApplication()).initWorkerThread();
                } else {
                    finish();
                }

                break;
            }

            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                }

                break;
            }
        }
    }

    /**
     * requestFocus is called first, and the keyboard is shown in a posted Runnable so it runs
     * after the focus change has been handled. If v cannot take focus, nothing is shown.
     */
    public void openIME(final EditText v) {
        final boolean focus = v.requestFocus();
        if (v.hasFocus()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean show = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    log.debug("openIME " + focus + " " + show);
                }
            });
        }
    }

    protected RtcEngine rtcEngine() {
        return ((EZApplication) getApplication()).getWorkerThread().getRtcEngine();
    }

    public final void showLongToast(final String msg) {
        // Wrapped in runOnUiThread so it can be called from engine callbacks on other threads.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the static settings object on EZApplication, which is shared by every activity and
     * not copied.
     */
    protected CurrentUserSettings vSettings() {
        return EZApplication.mVideoSettings;
    }

    /**
     * Gives the height taken by on-screen navigation keys as the real display height minus the
     * usable height. For example, a real height of 1920 and a usable height of 1794 gives 126.
     * Below API 17 both reads use getMetrics, so the result is 0.
     */
    protected int virtualKeyHeight() {
        ViewConfigurationCompat.hasPermanentMenuKey(ViewConfiguration.get(this.getApplication()));
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }

        // The same metrics object is filled again below, so the real height has to be saved first.
        int physicalHeight = metrics.heightPixels;

        display.getMetrics(metrics);
        return physicalHeight - metrics.heightPixels;
    }

    protected final WorkerThread worker() {
        return ((EZApplication) getApplication()).getWorkerThread();
    }
}
