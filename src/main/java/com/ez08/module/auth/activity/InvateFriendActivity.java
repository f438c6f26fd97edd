/*
 * Lets the user pick a phone contact and then opens an SMS draft to that contact that carries an
 * invite code from the server. invate starts the contacts picker with request code 1.
 * onActivityResult reads the picked contact's name and phone number, shows a busy dialog and asks
 * EzContactsHelper for a code. The success callback builds the message and passes it to sendSMS.
 * Separately, onCreate points the EzTableView at the user's invite-list URL.
 */
package com.ez08.module.auth.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.contacts.EzContactsHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzTableView;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InvateFriendActivity extends AppCompatActivity{

    String data;
    EzTableView tabView;
    TextView toolbar_title;
    /**
     * A field rather than a local so the asynchronous callback can read it; the callback sees
     * whatever value the field holds when it runs.
     */
    String phoneNumber = null;

    /**
     * Returns without doing anything when either argument is null, for example for a contact
     * without a number. Otherwise it opens an SMS app through an smsto: URI with the text in
     * "sms_body", so the user still has to send it.
     */
    private void sendSMS(String phone,String code) {
        if(phone == null || code == null){
            return;
        }
        Uri smsUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", code);
        startActivity(intent);
    }


    /**
     * Public and taking a View, which is the signature a layout onClick attribute needs.
     */
    public void invate(View view){
        Intent it = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        this.startActivityForResult(it, 1);
    }

    /**
     * 通过data 获取联系人id
     *
     * 结果是抽象的用户的id
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker delivers null data, so there is nothing to read.
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        //直接访问联系人
        while (cursor.moveToNext()) {
            String id = cursor.getString(
                    cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            final String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            // HAS_PHONE_NUMBER holds "1" for contacts with a number; "1" maps to true and any
            // other value to false.
            boolean hasPhone = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")?"true":"false");
            // 看id能不能找到电话号码
            // 如果有再去查号码
            phoneNumber = null;
            if (hasPhone) {
                Cursor phones = getContentResolver().query(
                        Phone.CONTENT_URI,
                        null,
                        Phone.CONTACT_ID + " = " + id, null, null);
                // A contact with several numbers ends up with the last one the cursor returns.
                while (phones.moveToNext()) {
                    phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                }
                phones.close();
            }

            Log.e("name", name);
            Log.e("phone", String.valueOf(phoneNumber));

            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(InvateFriendActivity.this);
            EzContactsHelper.init(EZGlobalProperties.USER_URL+"userapi");
            // The code arrives later, so name is captured as final while phoneNumber is read from
            // the field at callback time.
            EzContactsHelper.getInviteCode(new Callback<String>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    SystemUtils.show_msg(InvateFriendActivity.this,"获取邀请码失败");
                }

                @Override
                public void success(String code, Response response) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    // The message greets the contact by name and appends the fetched code.
                    sendSMS(phoneNumber,"尊敬的"+name+"先生，您的邀请码是"+code);
                }
            });

        }
        cursor.close();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invate);
        toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        toolbar_title.setText("邀请好友");
        data = com.ez08.tools.EZGlobalProperties.USER_URL + "dev/viewapi/getmyinvitelist";
        tabView = (EzTableView)findViewById(R.id.tabView);
        // The table loads its rows from the getmyinvitelist endpoint under USER_URL.
        tabView.setContentData(data);
    }


}
