/*
 * Drives EzContactsListView with fifteen fixed test contacts and settings packed into a map. The
 * selection number and the back-bar flag come from the launching intent. Cancel finishes without a
 * result, and complete returns the view's selected entries as a serializable "list" extra with
 * RESULT_OK.
 */
package com.ez08.module.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.module.chat.bean.ContactsEntity;
import com.ez08.module.chat.view.EzContactsListView;

import com.zs.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EzContactsListTestActivity extends Activity {
    private EzContactsListView ezContactsListView;
    private TextView txtComplete;
    private TextView txtCancel;
    private TextView txtTitle;
    private RelativeLayout linearlayout1;

    private void init() {
        txtCancel = (TextView) findViewById(R.id.text_cancel);
        txtComplete = (TextView) findViewById(R.id.txt_complete);
        txtTitle = (TextView) findViewById(R.id.toolbar_title);

        Intent intent = getIntent();
        // number is handed to the view unchanged as a string; the test list screen sends "0", "1"
        // or "4".
        String number = intent.getStringExtra("number");
        Boolean ifShowBack = intent.getBooleanExtra("ifShowBack", false);

        linearlayout1 = (RelativeLayout) findViewById(R.id.linearLayout1);
        // A true ifShowBack hides the linearLayout1 bar and false shows it. The same flag also
        // goes to the view through the map.
        if(ifShowBack){
            linearlayout1.setVisibility(View.GONE);
        }else{
            linearlayout1.setVisibility(View.VISIBLE);
        }
        ezContactsListView = (EzContactsListView) findViewById(R.id.ez_contacts_view);
        // setContentData reads these keys; both layout entries name the same item layout.
        Map<String ,Object> map=new HashMap<String ,Object>();
        map.put("ezLayout","lv_contacts_item_content");
        map.put("ezSelectedLayout","lv_contacts_item_content");
        map.put("ifShowCheckedContacts",true);
        map.put("ifShowBack",ifShowBack);
        map.put("number",number);

        List<ContactsEntity> data=new ArrayList();
        // selectedList starts empty, so no contact is pre-selected.
        List<ContactsEntity> selectedList=new ArrayList();

        String names[] ={"测试用户一","测试用户二","测试用户三","测试用户四","测试用户五","测试用户六","测试用户七","测试用户八","测试用户九","测试用户十","测试用户十一","测试用户十二","测试用户十三","测试用户十四","7890987"};
        for(int i=0;i<names.length;i++){
            ContactsEntity c =new ContactsEntity();
            c.setName(names[i]);
            data.add(c);
        }
        map.put("data",data);
        map.put("selectedList",selectedList);

        ezContactsListView.setContentData(map);
        // Both branches set the same title. Only the complete button depends on getNum(), and it
        // is hidden when getNum() returns 0.
        if (ezContactsListView.getNum() == 0) {
            txtComplete.setVisibility(View.GONE);
            setToolBar("选择联系人");
        } else {
            txtComplete.setVisibility(View.VISIBLE);
            setToolBar("选择联系人");
        }
    }

    private void setToolBar(String label) {
        // 设置中间文字
        txtTitle.setText(label);
        // 设置取消文字监听
        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置确认文字监听
        txtComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                List<EZContactsInterface> assignedSampleList = ezContactsListView.getSelectedDataList();
                Bundle bundle =new Bundle();
                //单次复选结果
                bundle.putSerializable("list", (Serializable) assignedSampleList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        init();
    }
}
