/*
 * Lets the signed-in user recommend someone by name and phone number, typed in or picked from
 * contacts. Tapping rl_getcontacts asks for READ_CONTACTS under request code 2; once it is granted
 * the contacts picker opens with request code 0, and onActivityResult copies the chosen name and
 * first number into the two fields. Tapping the toolbar send text first asks the server for this
 * user's existing recommendations of that number, and only an empty reply leads to creating a
 * user_recommend_info entity. The busy dialog opened on send is dismissed on each callback path
 * that follows.
 */
package com.zs.app.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.DateUtils;
import com.zs.app.utils.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddRecommendActivity extends BaseActivity {
    /**
     * Value 2, matched by the permission proxy's switch; the only permission requested under it is
     * READ_CONTACTS.
     */
    private static final int REQUECT_CODE_SDCARD = 2;
    @BindView(R.id.et_tele)
    EditText et_tele;
    @BindView(R.id.et_name)
    EditText et_name;
    /**
     * These three are filled at send time, so the server callbacks, which run later, use the same
     * inputs as the lookup request.
     */
    String field_bondsman_name;    //推荐人名称
    String field_bondsman_user;    //推荐人id
    String field_bondsman_phone;   //推荐人手机号

    /**
     * Takes the contact URI from the picker and returns {name, phone}, or null when the query
     * yields no cursor; the phone slot stays null if the contact has no number.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
//得到ContentResolver对象
        ContentResolver cr = this.getContentResolver();
//取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码（可能存在多个号码）
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phones != null) {
                // When the contact has several numbers, only the first row returned is used.
                if (phones.moveToFirst()) {
                    contact[1] = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phones.close();
            }
            // The outer cursor is closed after the phone cursor it was used to query.
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the one requestSdcardSuccess uses to start the picker; other codes go straight
        // to the superclass.
        switch (requestCode) {
            case 0:
                String[] contact = null;
                if (data != null) {
                    contact = this.getPhoneContacts(data.getData());
                    et_name.setText(contact[0]);
                    et_tele.setText(contact[1]);
                } else {
                    // With no Intent returned, as after backing out of the picker, the method
                    // exits without calling super.onActivityResult.
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_add_recommend);
        setCustomTitle("推荐");
        // btn_go_next and toolbar_right_txt belong to BaseActivity; the right text, labelled "发送",
        // is the send button that submit handles.
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("发送");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions hands the result to AddRecommendActivity$$PermissionProxy, which calls the
        // grant or denied handler for code 2.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick({R.id.rl_getcontacts,R.id.toolbar_right_txt})
    public void submit(View v) {
        switch (v.getId()) {
            case R.id.rl_getcontacts:
                // The picker opens only from the grant callback, so contacts are read only after
                // permission is given.
                MPermissions.requestPermissions(this, REQUECT_CODE_SDCARD, Manifest.permission.READ_CONTACTS);

                break;
            case R.id.toolbar_right_txt:
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                // The current user is stored as the recommender, and the same uid, token and
                // cookie authenticate the lookup.
                field_bondsman_user = EzAuthHelper.getUid();
                field_bondsman_phone = et_tele.getText().toString();
                field_bondsman_name = et_name.getText().toString();
                ApiUtil.userApi.getRecommendList(EzAuthHelper.getUid(),field_bondsman_phone, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        // This is an exact string match on an empty JSON array followed by a
                        // newline; any other body, even "[]" without the newline, counts as an
                        // existing recommendation and blocks the send.
                        if(s.equals("[]\n")){
                            EZDrupalEntity recommend = new EZDrupalEntity();

                            recommend.setUrl("entity_user_recommend_info");
                            Map<String, Object> fields = new HashMap<>();
                            fields.put("type", "user_recommend_info");
                            fields.put("title",field_bondsman_name);
                            EZDrupalEntity fieldRecommend= new EZDrupalEntity();
                            // The creator is sent as a nested entity that carries only the current
                            // user's id.
                            fieldRecommend.setId(field_bondsman_user);        //推荐人id
                            fields.put("field_recommend_creator_uid", fieldRecommend);
                            fields.put("field_recommend_mobile", field_bondsman_phone);
                            fields.put("field_recommend_name", field_bondsman_name);
                            fields.put("field_recommend_date", DateUtils.getCurrentTime());
                            // Each new recommendation starts with user state "1".
                            fields.put("field_recommend_user_state", "1");
                            recommend.setFields(fields);
                            recommend.createNode(new retrofit.Callback() {
                                @Override
                                public void success(Object o, Response response) {
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    ToastUtil.show("发送成功");
                                    // finish runs only once the entity is created, so after a
                                    // failure the form stays open with its input.
                                    finish();
                                }
                                @Override
                                public void failure(RetrofitError error) {
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    ErrorUtil.init(AddRecommendActivity.this, error);
                                    Log.e("",error.toString());
                                }


                            });
                        }else{
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            // Tells the user this number was already recommended and cannot be
                            // recommended again.
                            ToastUtil.show("你已推荐过手机号为："+field_bondsman_phone+"的用户，不能重复推荐");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(AddRecommendActivity.this, error);
                    }
                });

                break;
        }
    }

    @PermissionGrant(REQUECT_CODE_SDCARD)
    public void requestSdcardSuccess() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    @PermissionDenied(REQUECT_CODE_SDCARD)
    public void requestSdcardFailed() {
        // Only a short toast results; the name and number can still be typed by hand.
        Toast.makeText(this, "DENY ACCESS SDCARD!", Toast.LENGTH_SHORT).show();
    }
}
