/*
 * Lets the user enter a delivery address (receiver, mobile, region and detailed address) and saves
 * it on the server as an address_info node. onCreate binds the views and, when the launching
 * intent carries a serializable "node", pre-fills the fields and keeps its nid, which later
 * switches saving from create to update. onClick handles four views: back, the region picker
 * dialog, save with validation in order, and contact import. Contact import runs
 * checkContactPermission, then either opens the picker at once or waits for
 * onRequestPermissionsResult; the picked contact comes back in onActivityResult under request code
 * 0 and is read by getPhoneContacts.
 */
package com.ez08.module.addrmanager;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.drupal.EzNodeManager;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.utils.ZYValidateUtil;
import com.ez08.view.MyDelEditetext;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewAddrActivity extends AppCompatActivity implements View.OnClickListener {
    TextView titleText;
    RelativeLayout backBtn;
    RelativeLayout positionLayout;
    Button save;
    /**
     * Input fields read on save; receiver and mobile are also filled from a picked contact, and
     * all three are pre-filled in edit mode.
     */
    MyDelEditetext receiver,mobile,address;
    /**
     * Shows the concatenated region chosen in the bottom dialog; its text is sent as
     * field_ai_area.
     */
    TextView posText;
    ImageView contact;
    /**
     * Id of the node being edited, set only in onCreate from the intent's node; when null or
     * empty, save creates a new node instead of updating.
     */
    String nid;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reached after the READ_CONTACTS request made in checkContactPermission; on grant the
        // picker opens straight away, so the user does not have to tap the contact icon again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry fails the whole request. An empty grantResults array counts as denied,
        // so the picker stays closed.
        if (grantResults.length > 0 && verifyPermissions(grantResults)) {
            startContactActivity();
        } else {
            ToastUtil.show(this,"所需权限未授权!");
        }
    }

    /**
     * 检查当前Activity是否已经拥有所需的指定权限
     *
     * @return true 有对应权限  false 没有对应权限
     */
    private boolean verifyPermissions(int[] grantResults) {

        // The result is true only when every entry equals PERMISSION_GRANTED; for an empty array
        // the loop never runs and true comes back, which is why the caller also checks the length.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when READ_CONTACTS is already granted so the caller can open the picker
     * immediately. Otherwise it starts the asynchronous system request and returns false, and the
     * outcome arrives later in onRequestPermissionsResult under REQUEST_PERMISSION_CONTACT.
     */
    private boolean checkContactPermission() {
        //需要的权限数组
        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Log.e("p", "联系人未授权");
            permissions.add(Manifest.permission.READ_CONTACTS);
        }

        if (permissions.size() > 0) {
            //申请权限
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_PERMISSION_CONTACT);
            return false;
        }
        return true;
    }

    /**
     * 开启联系人选择界面
     */
    private void startContactActivity() {
        // ACTION_PICK over the contacts table; the chosen contact's uri comes back in the result
        // intent, handled by onActivityResult under request code 0.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    /**
     * 根据联系人uri获取联系人信息
     * @param contactUri 联系人uri
     * @return String[] {姓名, 手机号码}
     */
    private String[] getPhoneContacts(Uri contactUri) {
        // Returns null when the contact query yields no cursor; otherwise a two-element array
        // whose phone entry stays null if the contact has no phone rows.
        String[] userInfo = null;
        ContentResolver resolver = getContentResolver();
        // 查询contactUri中的联系人id
        Cursor contactCursor = resolver.query(contactUri, null, null, null, null);
        if (contactCursor != null) {
            try {
            contactCursor.moveToFirst();
            userInfo = new String[2]; // 姓名、手机号码
            // 获取联系人姓名
            userInfo[0] = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
            // 获取联系人id
            String contactId = contactCursor.getString(contactCursor .getColumnIndex(ContactsContract.Contacts._ID));

            // Phone rows are selected by the CONTACT_ID read from the picked contact; only the
            // first row's number is kept, so a contact with several numbers yields whichever row
            // the provider returns first.
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phoneCursor != null) {
                try {
                    if (phoneCursor.moveToFirst()) {
                        userInfo[1] = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                } finally {
                    // Each cursor is closed in its own finally block, so it is released even when
                    // a column lookup throws.
                    phoneCursor.close();
                }
            }
            } finally {
                contactCursor.close();
            }
        }
            return userInfo;

    }

    /**
     * Request code passed to requestPermissions for READ_CONTACTS.
     */
    private static final int REQUEST_PERMISSION_CONTACT = 2001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Code 0 is the one startContactActivity uses for the contact picker.
            case 0:
                if (resultCode == RESULT_OK ){
                    String[] phoneInfo = getPhoneContacts(data.getData());
                    receiver.setText(phoneInfo[0]);
                    if (phoneInfo[1] != null) {
                        // Spaces are removed so a number stored as "138 0000 0000" is entered as
                        // "13800000000" before the save check validates its format.
                        mobile.setText(phoneInfo[1].replace(" ", ""));
                    }
                    Log.d("", "姓名:" + phoneInfo[0]
                            + " 手机号:" + phoneInfo[1]);
                }
                break;
            default:
                break;
        }
    }

    // 从联系人界面选择联系
    private int CONTACT_REQUEST_CODE = 18;

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.btn_go_back){
            finish();
        }else if(v.getId()==R.id.position){
            // A new dialog is built on each tap; the listener joins the non-null names from
            // province down to street with no separator, so province "A", city "B" and no county
            // or street give "AB", then dismisses the dialog.
            final BottomDialog dialog = new BottomDialog(this);
            dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(Province province, City city, County county, Street street) {
                    String pos = "";
                    if (province!=null&&province.name!=null){
                        pos = pos+province.name;
                    }
                    if (city!=null&&city.name!=null){
                        pos = pos+city.name;
                    }
                    if (county!=null&&county.name!=null){
                        pos = pos+county.name;
                    }
                    if (street!=null&&street.name!=null){
                        pos = pos+street.name;
                    }
                    posText.setText(pos);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }else if(v.getId()==R.id.load_btn_new){
            // Save path: the checks run in this order and stop at the first failure with a single
            // toast: mobile format, receiver, mobile empty, region, detailed address.
            String receiverText = receiver.getText().toString();
            String mobileText = mobile.getText().toString();
            String posTextNew = posText.getText().toString();
            String addressText = address.getText().toString();
            if (!ZYValidateUtil.isCorrectTelPhoneNumber(mobileText)){
                ToastUtil.show(this,"请填写正确的手机号码");
            }else{
                if (TextUtils.isEmpty(receiverText)){
                    ToastUtil.show(this,"请填写收件人");
                }else{
                    if (TextUtils.isEmpty(mobileText)){
                        ToastUtil.show(this,"请填写联系方式");
                    }else{
                        if (TextUtils.isEmpty(posTextNew)){
                            ToastUtil.show(this,"请选择地区");
                        }else{
                            if (TextUtils.isEmpty(addressText)){
                                ToastUtil.show(this,"请填写详细地址");
                            }else{
                                // The busy dialog is shown before the network call and dismissed
                                // in both callbacks; only success finishes the activity, so after
                                // a failure the form stays open with its input intact.
                                DiaLogProgressUtils.getDialogProgressUtils()
                                        .showBusyDialog(this);
                                EZDrupalNode node = new EZDrupalNode();
                                Map<String, Object> map = new HashMap<>();
                                // Keys are the node's field names on the server; "type" selects
                                // the address_info content type and "title" carries the receiver's
                                // name.
                                map.put("title",receiverText);
                                map.put("field_ai_mobile",mobileText);
                                map.put("field_ai_address",addressText);
                                map.put("field_ai_area",posTextNew);
                                map.put("type","address_info");

                                node.setFields(map);


                                // A non-empty nid means editing: it is put into the field map and
                                // set as the node id, and updateNodeInfo is called instead of
                                // createNodeInfo.
                                if(!TextUtils.isEmpty(nid)){
                                    map.put("nid", nid);
                                    node.setId(this.nid);

                                    EzNodeManager.updateNodeInfo("entity_node", node,
                                            null, new Callback() {
                                                @Override
                                                public void success(Object o,
                                                                    Response response) {
                                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                                    finish();
                                                }

                                                @Override
                                                public void failure(RetrofitError e) {
                                                    // The HTTP reason is printed only when a response
                                                    // exists, since a RetrofitError from a network
                                                    // failure carries none.
                                                    if (e.getResponse() != null) {
                                                        System.out.println(e.getResponse().getReason());
                                                    }
                                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                                }
                                            });
                                }else{
                                    EzNodeManager.createNodeInfo("entity_node",node, null, new Callback<EZDrupalNode>() {
                                        @Override
                                        public void success(EZDrupalNode node, Response response) {
                                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                            finish();
                                        }

                                        @Override
                                        public void failure(RetrofitError e) {
                                            if (e.getResponse() != null) {
                                                System.out.println(e.getResponse().getReason());
                                            }
                                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }else if(R.id.rl_getcontacts ==v.getId()){
            // When permission is missing, checkContactPermission starts the request and the picker
            // opens later from onRequestPermissionsResult.
            if(checkContactPermission()){
                startContactActivity();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_addr);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        // The toolbar title comes from the launcher's "address_title" extra.
        titleText.setText(getIntent().getStringExtra("address_title"));
        backBtn = (RelativeLayout) findViewById(R.id.btn_go_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        positionLayout = (RelativeLayout) findViewById(R.id.position);
        positionLayout.setOnClickListener(this);
        receiver = (MyDelEditetext) findViewById(R.id.receiver);
        mobile = (MyDelEditetext) findViewById(R.id.mobile);
        address = (MyDelEditetext) findViewById(R.id.address);
        posText = (TextView) findViewById(R.id.position_text);
        save = (Button) findViewById(R.id.load_btn_new);
        save.setOnClickListener(this);
        contact = (ImageView) findViewById(R.id.rl_getcontacts);
        contact.setOnClickListener(this);
        // Edit mode: an AddrRecordM1 passed as "node" pre-fills all four fields and supplies nid,
        // so the next save updates that node.
        if(getIntent()!=null&&getIntent().getSerializableExtra("node")!=null) {
            AddrRecordM1 node = (AddrRecordM1) getIntent().getSerializableExtra("node");
            receiver.setText(node.title);
            mobile.setText(node.field_ai_mobile);
            address.setText(node.field_ai_address);
            posText.setText(node.field_ai_area);
            nid = node.nid;
        }
    }
}
