/*
 * Lets the user pick a chat background from the camera or gallery through EzImagePicker. It copies
 * the chosen image into an image folder in the external cache and stores the copy's path on the
 * EzChatInfo from the launching intent. The picker's result arrives in onActivityResult, which
 * hands the path to sendImage, and reset clears the stored path. sendImage and reset both read
 * mChatInfo, so the intent is expected to carry it.
 */
package com.ez08.module.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ChatBackgroundActivity extends BasePermissionActivity {

    EzImagePicker mImagePickerView;
    private EzChatInfo mChatInfo;
    private View mBack;

    private void processIntent() {
        // The "ezChatInfo" extra names the chat whose background is changed; this runs last in
        // onCreate.
        mChatInfo = getIntent().getParcelableExtra("ezChatInfo");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 17 takes the path from the picker's camera path only when resultCode is RESULT_OK,
        // code 33 from the result's "paths" list, and other codes are ignored.
        switch (requestCode) {
            case 17:
                if (mImagePickerView != null && resultCode == RESULT_OK) {
                    String path = mImagePickerView.getCameraPath();
                    if (!TextUtils.isEmpty(path)) {
                        sendImage(path);
                    } else {
                        ToastUtil.show(this, "图片获取失败");
                    }
                }
                break;
            case 33:
                // Code 33 does not check resultCode, and a null data intent is skipped without a
                // toast.
                if (data != null) {
                    List<String> paths = data.getStringArrayListExtra("paths");
                    if (paths != null && paths.size() != 0) {
                        String p = paths.get(0);
                        if (!TextUtils.isEmpty(p)) {
                            sendImage(p);
                        } else {
                            ToastUtil.show(this, "图片获取失败");
                        }
                    } else {
                        ToastUtil.show(this, "图片获取失败");
                    }
                }
                break;
        }
    }

    /**
     * Copies the image at path into a new cache file and points the chat's background at the copy.
     * The original path is saved under the "chat_" preference key first, so it is recorded even
     * when the copy later fails or is skipped.
     */
    private void sendImage(String path) {

        SharedPreferencesHelper.getInstance(this).setValue("chat_", path);

        // When external storage is not mounted, only a toast is shown and nothing is copied,
        // though the preference above is already written.
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (mounted) {
            File externalCacheDir = getExternalCacheDir();
            // If the cache directory does not exist, nothing further happens and no message is
            // shown.
            if (externalCacheDir.exists()) {
                File dir = new File(externalCacheDir, "image");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The current milliseconds are joined to the chat id with no separator; for
                // example, 1234 and chat id "42" give the name "123442".
                String name = System.currentTimeMillis() + "" + mChatInfo.getChatId();

                File newFile = new File(dir, name);
                boolean created = false;
                try {
                    // createNewFile returns false when a file of that name already exists, and in
                    // that case nothing is copied and no message appears.
                    created = newFile.createNewFile();
                    if (created) {
                        File oldFile = new File(path);
                        FileOutputStream fos = new FileOutputStream(newFile);
                        try {
                            FileInputStream fis = new FileInputStream(oldFile);
                            try {
                                // Copies in 1024-byte chunks. The nested finally blocks close the
                                // input stream and then the output stream, even if a read or write
                                // throws.
                                int len = 0;
                                byte[] buffer = new byte[1024];
                                while ((len = fis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                            } finally {
                                fis.close();
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // The previous background file is deleted after a successful copy, so old
                        // copies don't pile up in the cache.
                        if (!TextUtils.isEmpty(mChatInfo.getBackgroundImagePath())) {
                            File f = new File(mChatInfo.getBackgroundImagePath());
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                        // The new absolute path is stored only after the copy completed and the
                        // old file was removed.
                        mChatInfo.setBackgroundImagePath(newFile.getAbsolutePath(), this);
                        SystemUtils.show_msg(this, "设置成功");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.show("请插入sd卡后重试");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_setting);
        mImagePickerView = (EzImagePicker) findViewById(R.id.im_plus_icon);
        mImagePickerView.initActivity(this);
        mImagePickerView.setCompressAble(false);
        mBack = findViewById(R.id.btn_go_back);
        mBack.setVisibility(View.VISIBLE);
        TextView mScreenName = (TextView) findViewById(R.id.toolbar_title);
        mScreenName.setText("重置会话背景");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        processIntent();
    }

    /**
     * Clears the background by storing an empty path. The success toast shows before the path is
     * set, and the previously copied file stays in the cache.
     */
    public void reset(View v) {
        SystemUtils.show_msg(this, "重置成功");
        mChatInfo.setBackgroundImagePath("",this);
    }
}
