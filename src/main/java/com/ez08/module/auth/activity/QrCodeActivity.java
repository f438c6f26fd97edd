/*
 * Shows the signed-in user's QR code and avatar. The code text is a URL built from the uid plus a
 * Base64 JSON payload, rendered by ZXing into a bitmap; the avatar URL may be rewritten to the
 * image host before Fresco loads it.
 */
package com.ez08.module.auth.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import com.zs.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QrCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private ImageView qrcode;
    private TextView toolbar_title;
    SimpleDraweeView mHeadPhoto;


    /**
     * Encodes the text as a 200x200 QR matrix and turns it into a bitmap. On WriterException the
     * stack trace is printed and null is returned because bitmap was never set;
     * IllegalArgumentException also yields null, and setImageBitmap(null) then leaves the view
     * empty.
     */
    private Bitmap encodeAsBitmap(String str) {
        Bitmap bitmap = null;
        BitMatrix result = null;
        try {
            result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(result);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException iae) {
            return null;
        }
        return bitmap;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        //  返回按钮
        back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        //  标题
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("我的二维码");
        toolbar_title.setVisibility(View.VISIBLE);

        //  二维码
        qrcode = (ImageView) findViewById(R.id.qcode);
        String uid = EzAuthHelper.getUid();
        // The JSON payload holds the target name, the uid and a data path carrying the uid as a
        // query parameter.
        Map map=new HashMap();
        map.put("target","userhome");
        map.put("uid",uid);
        map.put("ezDataURL","/userapi/qz-items?uid="+uid);
        JSONObject jsonObject = new JSONObject(map);
        // NO_WRAP keeps the Base64 output on one line, so no newline ends up inside the URL
        // encoded in the code.
        String code=EZGlobalProperties.USER_URL+"apk_down/14456?key="+uid+"&action="+(new String(android.util.Base64.encode(jsonObject.
                toString().getBytes(), android.util.Base64.NO_WRAP)));
        System.out.println(code);
        qrcode.setImageBitmap(encodeAsBitmap(code.trim()));


        mHeadPhoto = (SimpleDraweeView) findViewById(R.id.userinfo_photo);

        EZDrupalAttachment current = EzAuthHelper.getEZDrupalUser().getHeadImage();

        if (current != null) {
            // URLs containing "userapi" keep only their last path segment, prefixed with
            // IMAGE_URL; for example ".../userapi/file/abc.jpg" becomes IMAGE_URL + "abc.jpg".
            // setUrl changes the attachment object returned by getHeadImage, not a copy made here.
            if (current.getUrl().contains("userapi")) {
                String temp = current.getUrl().substring(current.getUrl().lastIndexOf("/") + 1);
                current.setUrl(EZGlobalProperties.IMAGE_URL + temp);
            }
            mHeadPhoto.setImageURI(Uri.parse(current.getUrl()));

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        }
    }
}
