/*
 * Started through newIntent with the avatar URL, loads that URL into the photo view when one is
 * given. The change button opens the image picker for one image under request code 18.
 * onActivityResult takes the picked path and passes it to BitmapZoom.compress. It returns a file
 * Uri of the path compress gives back, then closes.
 */
package com.ez08.module.auth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.tools.BitmapZoom;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.io.File;

/**
 * Shows the current avatar full size. "更换头像" picks one image from the gallery; a copy of the picked
 * file goes back to the caller as the "imgUri" extra with RESULT_OK, for the caller to upload and then
 * delete.
 */
public class ShowHeadPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key under which newIntent stores the URL and onCreate reads it back.
     */
    private static final String EXTRA_URL = "url";

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, ShowHeadPhotoActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_head_photo);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("头像");
        SimpleDraweeView photo = (SimpleDraweeView) findViewById(R.id.photo);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A null or empty URL leaves the view with whatever its layout shows.
        if (!TextUtils.isEmpty(url)) {
            photo.setImageURI(Uri.parse(url));
        }
        Button change = (Button) findViewById(R.id.change_photo);
        change.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        } else if (v.getId() == R.id.change_photo) {
            Intent intent = new Intent(this, ImageGridActivity1.class);
            // Limits the picker to a single image.
            intent.putExtra("ezMaxImages", 1);
            // The same code 18 is checked in onActivityResult to recognise this picker's answer.
            startActivityForResult(intent, 18);
        }
    }

    /**
     * The picker answers 136 with the picked file under "paths".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and the picker's own code are accepted; a cancel or null data leaves this
        // screen open with no result set.
        if (requestCode == 18 && (resultCode == Activity.RESULT_OK || resultCode == 136) && data != null) {
            String paths = data.getStringExtra("paths");
            // An empty path also leaves the screen open without a result.
            if (!TextUtils.isEmpty(paths)) {
                Intent result = new Intent();
                result.putExtra("imgUri", Uri.fromFile(new File(BitmapZoom.compress(this, paths))));
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }
}
