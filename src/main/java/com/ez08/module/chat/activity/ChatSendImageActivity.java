/*
 * Previews one image and collects a caption, then returns both to the caller. The send button
 * finishes with RESULT_OK and the extras "path" and "text". The starting image comes from the
 * "path" extra and can be replaced through EzImagePicker, whose results update mPath before
 * setImage loads the image into the PhotoView. An emoji pager writes into the same EditText and
 * takes turns with the soft keyboard.
 */
package com.ez08.module.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ez08.module.chat.tools.InputOperator;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.view.Emotion_ViewPager;
import com.ez08.view.PhotoView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import com.zs.app.R;

import java.util.List;

public class ChatSendImageActivity extends BasePermissionActivity implements View.OnClickListener {
    private EzImagePicker mImagePicker;
    private PhotoView mPhoto;
    /**
     * Returned as is on send, so the caller can receive null if the launch intent had no path and
     * nothing was picked.
     */
    private String mPath;
    private View mSend;
    private EditText mEdittext;
    private Emotion_ViewPager mEmotion;
    /**
     * Tracks whether the emoji pager is shown; each branch that changes the pager's visibility
     * sets this flag to match.
     */
    private boolean isShowEmoj = false;

    private void initView() {
        mPhoto = (PhotoView) findViewById(R.id.photo_view);
        mImagePicker = (EzImagePicker) findViewById(R.id.imagepicker);
        mEdittext = (EditText) findViewById(R.id.edittext);
        mSend = findViewById(R.id.send);
        mEmotion = (Emotion_ViewPager) findViewById(R.id.emo_layout2);
        mEmotion.setEditText(mEdittext);
        findViewById(R.id.emotion).setOnClickListener(this);
        View back = findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        mSend.setOnClickListener(this);
        mImagePicker.initActivity(this);
        mEdittext.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either code replaces the current image. Code 17 reads the picker's camera path, code 33
        // the first of "paths". An empty list or a cancelled capture keeps the previous image.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            mPath = mImagePicker.getCameraPath();
            setImage(mPath);
        }
        if (requestCode == 33 && data != null) {
            List<String> paths = data.getStringArrayListExtra("paths");
            if (paths != null && paths.size() != 0) {
                mPath = paths.get(0);
                setImage(mPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            Intent intent = new Intent();
            // An empty field yields an empty string rather than null in "text".
            intent.putExtra("path", mPath);
            String text = mEdittext.getText().toString();
            intent.putExtra("text", text);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.btn_go_back) {
            finish();
        } else if (id == R.id.emotion) {
            // The keyboard is hidden on every tap of the emotion button, whether the pager is
            // opening or closing.
            InputOperator.hideInput(this, mEdittext);
            if (!isShowEmoj) {
                mEmotion.setVisibility(View.VISIBLE);
                isShowEmoj = true;
            } else {
                mEmotion.setVisibility(View.GONE);
                isShowEmoj = false;
            }
        } else if (id == R.id.edittext) {
            // Tapping the text field closes the pager and resets the flag, so the next emotion tap
            // opens it again.
            mEmotion.setVisibility(View.GONE);
            isShowEmoj = false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_send_image);
        mPath = getIntent().getStringExtra("path");
        // initView must run before setImage, since setImage displays into mPhoto.
        initView();
        if (!TextUtils.isEmpty(mPath)) {
            setImage(mPath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setImage(String path) {
        // A new BitmapUtils is built on each call. The loaded bitmap is set on the PhotoView in
        // the callback, and onLoadFailed does nothing.
        final BitmapUtils bitmap = new BitmapUtils(this);

        bitmap.display(mPhoto, path, new BitmapLoadCallBack<PhotoView>() {
            @Override
            public void onLoadCompleted(PhotoView photoView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                photoView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(PhotoView photoView, String s, Drawable drawable) {

            }
        });
    }
}
