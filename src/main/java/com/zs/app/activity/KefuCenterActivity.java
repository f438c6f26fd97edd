/*
 * Customer-service screen. On create it fetches a question list, groups the items by
 * field_classification_id and sorts the groups by that id as text. For each group it appends a
 * header row and one tappable row per question to ll_content; tapping a question opens
 * ArticleDetailActivity with that question's nid. The input panel sends anonymous users to login,
 * and otherwise creates a chat through the API and opens it. onResume refreshes the greeting from
 * the current user.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class KefuCenterActivity extends BaseActivity {

    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    @BindView(R.id.ll_input_panel)
    TextView ll_input_panel;

    @BindView(R.id.username)
    TextView username;
    /**
     * Refreshed on every onResume, so a login made from this screen shows up on return.
     */
    EzDrupalUser user = null;
    @OnClick(R.id.ll_input_panel)
    public void click(View view){
        switch (view.getId()){
            case R.id.ll_input_panel:
                // The time check allows at most one accepted tap every 1500 ms; e.g. a tap at
                // 10000 after one accepted at 9000 differs by 1000 and is ignored. The first tap
                // passes because the stored time starts at 0.
                if ((System.currentTimeMillis() - DOUBLE_CLICK_TIME) > 1500) {
                    DOUBLE_CLICK_TIME = System.currentTimeMillis();
                    // Anonymous users must log in before a chat can be created for their uid.
                    if (EzAuthHelper.isAnonymousAccount()){
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        // Asynchronous; the chat screen opens only when the server reply arrives,
                        // and a failure goes to ErrorUtil.
                        ApiUtil.userApi.createCustomChat(EzAuthHelper.getUid(), EzAuthHelper.getToken(),EzAuthHelper.getCookie(),new retrofit.Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                EZDrupalEntity obj = new EZDrupalEntity(s);
                                // The cast assumes the reply's id field holds a String.
                                String id = (String) obj.getSingleFieldValue("id");

                                EzChatHelper.startTalkWithChat(id, KefuCenterActivity.this);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ErrorUtil.init(KefuCenterActivity.this, error);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Static, so the 1500 ms window is shared by every instance of this screen within the process.
     */
    private static double DOUBLE_CLICK_TIME = 0;

    public void getQuestion() {
        ApiUtil.userApi.getQuestionList("0", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {

            @Override
            public void success(String result, Response response) {
                // Groups the flat list by classification id, keeping server order inside a group;
                // e.g. items a, b, c with ids "2", "1", "2" give {"2": [a, c], "1": [b]}.
                List<MapItem> listClassification = EzParseJson2Map.paresJsonFromArray(result);
                Map<String, List<MapItem>> listMapClassification = new HashMap<>();
                for (MapItem m : listClassification) {
                    // The lookup uses the raw value, while the put below casts it to String, so
                    // the id must be a String for grouping to work.
                    List<MapItem> classificationTmp = listMapClassification.get(
                            m.getMap().get("field_classification_id"));
                    if (classificationTmp == null) {
                        classificationTmp = new ArrayList<>();
                        classificationTmp.add(m);
                        listMapClassification.put((String) m.getMap().get(
                                "field_classification_id"), classificationTmp);
                    } else {
                        classificationTmp.add(m);
                    }
                }
                // Rows are built on the callback thread; Retrofit's Android callbacks run on the
                // main thread, which view changes require.
                setQuestionData(listMapClassification);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(KefuCenterActivity.this, error);
            }
        });
}

    /**
     * Turns the grouped questions into rows: for each group in key order, one header row followed
     * by that group's question rows, all appended to ll_content without clearing it.
     */
    private void setQuestionData(Map<String, List<MapItem>> listMapClassification) {
        Map<String, List<MapItem>> sortedMap = sortMapByKey(listMapClassification);
        // A null result means there were no questions, so no rows are added.
        if (sortedMap == null) {
            return;
        }
        for (Map.Entry<String, List<MapItem>> item : sortedMap.entrySet()) {
            List<MapItem> question = item.getValue();
            for (int i = 0; i < question.size(); i++){
                // Each item must carry nid, title and field_classification_name, because toString
                // on a missing value throws. nid is copied into a final local so the row's
                // listener can use it.
                final String nid = question.get(i).getMap().get("nid").toString();

                // The first item of a group also adds a header row. It reuses the question layout
                // with the circle hidden, the top card background and the group name, all taken
                // from that first item.
                if (i == 0){
                    View view = LayoutInflater.from(this).inflate(R.layout.item_kefu_question,null);
                    TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
                    view.findViewById(R.id.txt_title_circle).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_txt_title).setBackgroundResource(R.drawable.card_top_bg);
                    txt_title.setText(question.get(i).getMap().get("field_classification_name").toString());
                    ll_content.addView(view);
                }
                View view = LayoutInflater.from(this).inflate(R.layout.item_kefu_question,null);
                TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
                txt_title.setText(question.get(i).getMap().get("title").toString());
                // The last row of a group gets the bottom card background and a visible divider; a
                // one-item group therefore gets a header plus a single bottom-styled row.
                if(i == question.size() -1){
                    view.findViewById(R.id.view_divide_line).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_txt_title).setBackgroundResource(R.drawable.card_bottom_bg);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen receives a MapItem holding only nid, under the "cell"
                        // extra.
                        MapItem mapItem = new MapItem();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("nid", nid);
                        mapItem.setMap(map);
                        Intent intent = new Intent(KefuCenterActivity.this, ArticleDetailActivity.class);
                        intent.putExtra("cell",mapItem);
                        startActivity(intent);
                    }
                });
                ll_content.addView(view);
            }
        }

    }

    /**
     * 使用 Map按key进行排序
     */
    public Map<String, List<MapItem>> sortMapByKey(Map<String, List<MapItem>> map) {
        // Returns null rather than an empty map; setQuestionData treats null as "nothing to show".
        if (map == null || map.isEmpty()) {
            return null;
        }

        // Keys sort as plain strings, not numbers: "10" comes before "2", so groups with ids "1",
        // "2", "10" appear in the order 1, 10, 2.
        Map<String, List<MapItem>> sortMap = new TreeMap<String, List<MapItem>>(
                new MapKeyComparator());

        sortMap.putAll(map);

        return sortMap;
    }

    /**
     * Matches String's natural order, so the TreeMap would sort the same way without it.
     */
    class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {

            return str1.compareTo(str2);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu_center);
        // divide_line is not declared here; it is inherited from BaseActivity.
        divide_line.setVisibility(View.GONE);
        setCustomTitle("客服中心");
        // Called only here, so the question list is built once per activity instance; rebuilding
        // it would append duplicate rows.
        getQuestion();

    }

    @Override
    public void onResume() {
        super.onResume();
        // If the user is anonymous the greeting text is left unchanged.
        user = EzAuthHelper.getEZDrupalUser();
        if (!EzAuthHelper.isAnonymousAccount()) {
            username.setText("Hi，" + user.getNickName());
        }
    }

}
