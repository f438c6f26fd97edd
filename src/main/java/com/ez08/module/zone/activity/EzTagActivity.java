/*
 * Lets the user pick tags from one vocabulary and returns the choice to the caller. The caller
 * passes the already chosen terms and a vocabulary id. initData fetches that vocabulary's terms,
 * parses the JSON into EzDrupalTerm objects, flags those equal to a passed-in term as selected,
 * and shows them in the tag cloud. The confirm button sends the cloud's tag list back as a result
 * and finishes; back finishes with no result set. A busy dialog covers the fetch and is dismissed
 * on success or failure.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.TagCloudView;
import com.ez08.tools.DiaLogProgressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzTagActivity extends AppCompatActivity implements View.OnClickListener {

    TagCloudView listView;
    ImageView imgAdd;
    RelativeLayout btnNewChat;
    private DiaLogProgressUtils diaLogProgressUtils;
    private List<EzDrupalTerm> tags;
    public String key;
    /**
     * onCreate overwrites this with the "vid" extra before initData reads it.
     */
    private String vid = "11";

    private void findViewById() {
        listView = (TagCloudView) findViewById(R.id.tag_cloud_view);
        imgAdd = (ImageView) findViewById(R.id.img_add);
        btnNewChat = (RelativeLayout) findViewById(R.id.btn_new_chat);
        RelativeLayout btnGoBack = (RelativeLayout) findViewById(R.id.btn_go_back);

        btnGoBack.setVisibility(View.VISIBLE);
        btnGoBack.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        findViewById(R.id.img_add).setVisibility(View.GONE);
        TextView txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("确定");
        title.setText("标签");
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        btnNewChat.setVisibility(View.VISIBLE);
        btnNewChat.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_tag);
        // Views are bound before initData so listView exists when the fetch callback fills it.
        findViewById();

        Intent i = getIntent();
        tags = (List<EzDrupalTerm>) i.getSerializableExtra("tags");
        vid = i.getStringExtra("vid");
        // Must be set before initData, which shows the dialog at once.
        diaLogProgressUtils = DiaLogProgressUtils.getDialogProgressUtils();
        initData();


    }

    /**
     * The list is cast to ArrayList so it travels as a Serializable extra, which onCreate reads
     * back under "tags".
     */
    public static Intent newIntent(Context c, List<EzDrupalTerm> tags, String vid) {
        Intent i = new Intent(c, EzTagActivity.class);
        i.putExtra("tags", (ArrayList) tags);
        i.putExtra("vid", vid);

        return i;
    }

    private void initData() {
        diaLogProgressUtils.showBusyDialog(this);
        EzZoneHelper.getTerm(vid, new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {

                // On failure the cloud is left unfilled; only the dialog is closed.
                diaLogProgressUtils.dismissBusyDialog();
            }

            @Override
            public void success(String tagss, Response response) {
                Gson gson = new Gson();
                List<EzDrupalTerm> tagsModel = gson.fromJson(tagss, new TypeToken<List<EzDrupalTerm>>() {
                }.getType());
                // A fetched term is flagged when equals matches any passed-in term, e.g. five
                // fetched terms with two of them present in tags leave exactly those two flagged;
                // with null or empty tags nothing is flagged.
                for (EzDrupalTerm e : tagsModel) {
                    if (tags != null && tags.size() != 0)
                        for (EzDrupalTerm t : tags) {
                            if (e.equals(t)) {
                                e.isSelect = true;
                            }
                        }
                }
                listView.setTags(tagsModel);
                diaLogProgressUtils.dismissBusyDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_new_chat) {
            Intent intent = new Intent();
            // Returns the cloud's whole tag list under the same "tags" key the activity was
            // started with.
            intent.putExtra("tags", (ArrayList) listView.getTags());

            // Result code 49 is what this screen reports on confirm.
            setResult(49, intent);
            finish();

        } else if (id == R.id.btn_go_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
