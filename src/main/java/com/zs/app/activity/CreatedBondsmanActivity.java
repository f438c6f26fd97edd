/*
 * Lets the user add a new guarantor or edit an existing one, then saves it as a bondsman entity on
 * the server. onCreate picks the mode from the launching intent, fills the form when editing, and
 * fetches the user's existing guarantors to collect phone numbers that a save must not reuse. The
 * contacts row asks for READ_CONTACTS; once that is granted, a contact picker returns through
 * onActivityResult to fill in the name and phone. The save button checks the form against those
 * numbers and the user's own phone. It then creates or updates the entity and, on success, posts
 * MyBondsManEvent and closes.
 */
package com.zs.app.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.mylhyl.circledialog.CircleDialog;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.entity.BondsMan;
import com.zs.app.entity.MyBondsManEvent;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.ZYValidateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreatedBondsmanActivity extends BaseActivity {


    @BindView(R.id.et_tele)
    EditText et_tele;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.rg_xueli)
    RadioGroup rg_xueli;
    @BindView(R.id.rg_credit)
  RadioGroup rg_credit;

    /**
     * Form values sent on save. In edit mode they start from the intent extras. Credit and
     * education then follow the radio groups, while name, phone and user are read again when save
     * is pressed.
     */
    String field_bondsman_name;
    String field_bondsman_phone;
    String field_bondsman_credit;
    String field_bondsman_education;
    String field_bondsman_user;
    /**
     * "0" means adding a new guarantor (createNode) and "1" means editing an existing one
     * (updateNode); set in onCreate before the list request is made.
     */
    String status="";
    String self_id="";
/**
 * Phone numbers of the user's other guarantors, filled when the list request succeeds. It stays
 * null until then, and while it is null the duplicate check on save is skipped.
 */
private     List guarantees;
    /**
     * Server id of the guarantor being edited. It is set only in edit mode and is used both to
     * leave that guarantor out of guarantees and as the id of the update.
     */
    private String field_bondsman_id;
    /**
     * Set when the entered phone matches an entry of guarantees. It is reset at the start of each
     * save so an earlier rejection does not carry over.
     */
    private  boolean isReject=false;
    /**
     * Request code shared by the READ_CONTACTS request, the annotated grant and deny handlers and
     * the proxy's switch; all of them must use the same value, 2.
     */
    private static final int REQUECT_CODE_SDCARD = 2;

    /**
     * Turns a contact picked in the contacts picker into {name, phone}. Returns null only when the
     * contact query gives no cursor; the phone slot stays null when the contact has no number.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得所选联系人的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId,
                    null, null);
            if (phone != null) {
                try {
                    if (phone.moveToFirst()) {
                        contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                } finally {
                    // Both cursors are closed in finally blocks, so they are released even if a
                    // column read throws.
                    phone.close();
                }
            }
            } finally {
                cursor.close();
            }
        } else {
            return null;
        }

        return contact;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the contact picker started by requestSdcardSuccess. A picked contact
        // fills name and phone, with spaces stripped ("138 0000 0000" becomes "13800000000"), and
        // then super is called after the switch. A pick that returns no data returns without
        // calling super.
        switch (requestCode) {
            case 0:
                if (data != null){
                    String[] contact = getPhoneContacts(data.getData());
                    et_name.setText(contact[0]);
                    if (contact[1] != null) {
                        et_tele.setText(contact[1].replace(" ", ""));
                    }
                    break;
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_bondsman);
        // The busy dialog stays up until the guarantor list request below succeeds or fails.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(CreatedBondsmanActivity.this);
        Intent intent=getIntent();
        // A "cell" MapItem or a "bean" BondsMan in the intent opens the screen in edit mode.
        // "cell" wins when both are present, and with neither the screen adds a new guarantor.
        MapItem myBondsManItem= (MapItem) intent.getSerializableExtra("cell");
        BondsMan myBondsManBean= (BondsMan) intent.getSerializableExtra("bean");
        if(myBondsManItem!=null){
            setCustomTitle("编辑担保人");
            status="1";
            Map<String,Object> map=myBondsManItem.getMap();
            field_bondsman_id= (String) map.get("field_bondsman_id");
            field_bondsman_user= (String) map.get("field_bondsman_user");
            field_bondsman_phone= (String) map.get("field_bondsman_phone");
            field_bondsman_name= (String) map.get("field_bondsman_name");
            field_bondsman_credit= (String) map.get("field_bondsman_credit");
            field_bondsman_education= (String) map.get("field_bondsman_education");
            et_tele.setText(field_bondsman_phone);
            et_name.setText(field_bondsman_name);
            // Education codes "0" to "3" and credit codes "0" to "2" each select one radio button;
            // any other value leaves the group unchecked while the field keeps the value as read.
            if (field_bondsman_education.equals("0")){
                rg_xueli.check(R.id.rb_benke);
            }else if (field_bondsman_education.equals("1")){
                rg_xueli.check(R.id.rb_dazhuan);
            }else if (field_bondsman_education.equals("2")){
                rg_xueli.check(R.id.rb_zhigao);
            }else if (field_bondsman_education.equals("3")){
                rg_xueli.check(R.id.rb_qita);
            }
            if (field_bondsman_credit.equals("0")){
                rg_credit.check(R.id.rb_credit_1);
            }else if (field_bondsman_credit.equals("1")){
                rg_credit.check(R.id.rb_credit_2);
            }else if (field_bondsman_credit.equals("2")){
                rg_credit.check(R.id.rb_credit_3);
            }
        }else if(myBondsManBean!=null){
            setCustomTitle("编辑担保人");
            status="1";
            field_bondsman_id= myBondsManBean.getField_bondsman_id();
            field_bondsman_user=myBondsManBean.getField_bondsman_user();
            field_bondsman_phone=myBondsManBean.getField_bondsman_phone();
            field_bondsman_name=myBondsManBean.getField_bondsman_name();
            field_bondsman_credit=myBondsManBean.getField_bondsman_credit();
            field_bondsman_education=myBondsManBean.getField_bondsman_education();
            et_tele.setText(field_bondsman_phone);
            et_name.setText(field_bondsman_name);
            // Same mapping as for the "cell" extra, applied to the bean's values.
            if (field_bondsman_education.equals("0")){
                rg_xueli.check(R.id.rb_benke);
            }else if (field_bondsman_education.equals("1")){
                rg_xueli.check(R.id.rb_dazhuan);
            }else if (field_bondsman_education.equals("2")){
                rg_xueli.check(R.id.rb_zhigao);
            }else if (field_bondsman_education.equals("3")){
                rg_xueli.check(R.id.rb_qita);
            }
            if (field_bondsman_credit.equals("0")){
                rg_credit.check(R.id.rb_credit_1);
            }else if (field_bondsman_credit.equals("1")){
                rg_credit.check(R.id.rb_credit_2);
            }else if (field_bondsman_credit.equals("2")){
                rg_credit.check(R.id.rb_credit_3);
            }

        }else{
            status="0";
            setCustomTitle("添加担保人");
        }

        // Reverse of the mapping above: the checked button sets the credit code that is saved,
        // e.g. rb_credit_2 gives "1". In add mode the field stays null until a button is checked,
        // and save refuses while it is null.
        rg_credit.setOnCheckedChangeListener((group, checkedId) -> {
            switch (group.getCheckedRadioButtonId()){
                case R.id.rb_credit_1:
                    field_bondsman_credit="0";
                    break;
                case R.id.rb_credit_2:
                    field_bondsman_credit="1";
                    break;
                case R.id.rb_credit_3:
                    field_bondsman_credit="2";
                    break;

            }
        });
        // Same for education: rb_benke gives "0", rb_dazhuan "1", rb_zhigao "2" and rb_qita "3".
        rg_xueli.setOnCheckedChangeListener((group, checkedId) -> {
            switch (group.getCheckedRadioButtonId()){
                case R.id.rb_benke:
                    field_bondsman_education="0";
                    break;
                case R.id.rb_dazhuan:
                    field_bondsman_education="1";
                    break;
                case R.id.rb_zhigao:
                    field_bondsman_education="2";
                    break;
                case R.id.rb_qita:
                    field_bondsman_education="3";
                    break;
            }
        });

        // Loads the user's current guarantors to build guarantees. In add mode every phone is
        // kept. In edit mode the guarantor with the edited id is skipped, so the person being
        // edited may keep their own number. Example: guarantors A (phone x) and B (phone y),
        // editing A, gives guarantees [y].
        ApiUtil.userApi.getMybondsman(EzAuthHelper.getUid(),EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(CreatedBondsmanActivity.this, error);
            }

            @Override
            public void success(String result, Response response) {
                List<MapItem> myBondsManList = EzParseJson2Map.paresJsonFromArray(result);
                guarantees=new ArrayList();
                for (int i = 0; i <myBondsManList.size() ; i++) {
                    if(status.equals("0")){
                        guarantees.add(myBondsManList.get(i).getMap().get("field_bondsman_phone"));
                    }else{
                        // In edit mode with no id, no phone is collected and the list stays empty.
                        if(field_bondsman_id!=null){
                            if(!field_bondsman_id.equals(myBondsManList.get(i).getMap().get("field_bondsman_id"))){
                                guarantees.add(myBondsManList.get(i).getMap().get("field_bondsman_phone"));
                            }

                        }

                    }

                }
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions routes the result to the method annotated with the matching request code;
        // the super call follows.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Runs when the contacts permission requested under code 2 is denied, and only shows a toast.
     */
    @PermissionDenied(REQUECT_CODE_SDCARD)
    public void requestSdcardFailed() {
        Toast.makeText(this, "DENY ACCESS SDCARD!",Toast.LENGTH_SHORT).show();
    }
    /**
     * Runs once contacts access is granted and opens the system contact picker with request code
     * 0, whose result onActivityResult reads.
     */
    @PermissionGrant(REQUECT_CODE_SDCARD)
    public void requestSdcardSuccess() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        startActivityForResult(intent, 0);
    }
    /**
     * Handles both bound clicks: the contacts row starts the permission request, and save checks
     * and submits the form.
     */
    @OnClick({R.id.rl_getcontacts,R.id.bt_save})
    public void submit(View view) {
        switch (view.getId()) {
          case R.id.rl_getcontacts:
              MPermissions.requestPermissions(this, REQUECT_CODE_SDCARD, Manifest.permission.READ_CONTACTS);
              break;
            case R.id.bt_save:
               // Each check below shows a message and returns without saving. They run in this
               // order: name present, phone valid per ZYValidateUtil, phone present, credit
               // chosen, education chosen, not the user's own phone, not already a guarantor.
               isReject=false;
               // The guarantor record is tied to the logged-in user's uid, whatever the extras
               // held.
               field_bondsman_user=EzAuthHelper.getUid();
                field_bondsman_phone=et_tele.getText().toString();
                field_bondsman_name=et_name.getText().toString();
                if(field_bondsman_name.isEmpty()){
                    Toast.makeText(this,"请填写担保人姓名~",Toast.LENGTH_SHORT).show();
                    return;
                }
               if(!ZYValidateUtil.isCorrectTelPhoneNumber(field_bondsman_phone)){
                   ToastUtil.show(this,"请填写正确的手机号码");
                   return;

               }
                if(field_bondsman_phone.isEmpty()){
                    Toast.makeText(this,"请填写担保人手机号",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(field_bondsman_credit==null||field_bondsman_credit.isEmpty()){
                    Toast.makeText(this,"请选择芝麻信用~",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(field_bondsman_education==null||field_bondsman_education.isEmpty()){
                    Toast.makeText(this,"请选择学历~",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares against the phone number of the logged-in user so a person cannot be
                // their own guarantor.
                if(field_bondsman_phone.equals(EzAuthHelper.getEZDrupalUser().getPhoneNum())){
                    new CircleDialog.Builder(this)
                            .setTitle("提示")
                            .setText("不能添加本人为担保人")
                            .setTextColor(getResources().getColor(R.color.color_deep_default))
                            .setWidth(0.7f)
                            .setPositive("确定",null)
                            .show();
                    return;
                }
                // Compares each collected phone with equals. A null guarantees list, because the
                // request has not finished or has failed, skips the loop.
                for (int i = 0; guarantees != null && i <guarantees.size() ; i++) {

                    if (guarantees.get(i).equals(field_bondsman_phone)){
                        isReject=true;
                        break;
                    }
                }
                if(isReject){
                    new CircleDialog.Builder(this)
                            .setTitle("提示")
                            .setText("不能重复添加\n同一手机号的担保人")
                            .setTextColor(getResources().getColor(R.color.color_deep_default))
                            .setWidth(0.7f)
                            .setPositive("确定",null)
                            .show();
                    return;
                }
                // The busy dialog is dismissed in whichever callback runs.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(CreatedBondsmanActivity.this);
                // Builds the entity posted to "entity_bondsman". The user reference is wrapped in
                // its own EZDrupalEntity that carries only the uid as its id.
                EZDrupalEntity node=new EZDrupalEntity();
                node.setUrl("entity_bondsman");
                Map<String,Object> map=new HashMap<>();
                map.put("type","bondsman");
                map.put("title",field_bondsman_name);
                EZDrupalEntity user =new EZDrupalEntity();
                user.setId(field_bondsman_user);
                map.put("field_bondsman_user",user);
                map.put("field_bondsman_phone",field_bondsman_phone);
                map.put("field_bondsman_name",field_bondsman_name);
                map.put("field_bondsman_education",field_bondsman_education);
                map.put("field_bondsman_credit",field_bondsman_credit);
                node.setFields(map);
                // Status "0" creates a new node. Otherwise the existing one is updated, addressed
                // by field_bondsman_id under the id key "id".
                if(status.equals("0")){
                node.createNode(new Callback() {
                @Override
                public void failure (RetrofitError error){
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        ErrorUtil.init(CreatedBondsmanActivity.this,error);
                        Log.e("",error.toString());

                }

                @Override
                public void success (Object pojo, Response response){
                         DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                         // Posted to the default EventBus so subscribers can react to the saved
                         // guarantor before this screen closes.
                         EventBus.getDefault().post(new MyBondsManEvent());
                         finish();


                }
                });}else{
                    // The id key and id must be set before updateNode so the request targets the
                    // guarantor loaded in onCreate.
                    node.setIDName("id");
                    node.setId(field_bondsman_id);
                    node.updateNode(new Callback() {
                        @Override
                        public void failure (RetrofitError error){
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            ErrorUtil.init(CreatedBondsmanActivity.this,error);
                            Log.e("",error.toString());

                        }

                        @Override
                        public void success (Object pojo, Response response){
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            // Same event as after a create, so subscribers handle additions and
                            // edits alike.
                            EventBus.getDefault().post(new MyBondsManEvent());
                             finish();


                        }
                    });
                }

                break;
        }
    }
}
