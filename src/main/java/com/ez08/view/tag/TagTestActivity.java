/*
 * Screen that loads the signed-in user's stored interest term ids, then the full term list, marks
 * the stored ids as chosen in an EzTagContainer, and writes the user's final choice back to their
 * profile. Control runs getData, then getTag, then TagUtils.vids2TermsAndSetView. The container's
 * finish listener then calls saveData, which first fetches the profile id and only then sends the
 * update.
 */
package com.ez08.view.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.EzParseJson2Map;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TagTestActivity extends AppCompatActivity {


    EzTagContainer container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_tag_layout);

        container = ((EzTagContainer) findViewById(R.id.ez_container));
        // The container stays disabled until getTag's success callback enables it, so the user
        // can't interact before terms are loaded. If the term request fails it stays disabled.
        container.setEnabled(false);
        getData();
        container.setOnFinishListener(new EzTagContainer.OnFinishListener() {
            @Override
            public void onSuccess(List<ParentTerm> tags, List<ChildTerm> childTerms) {
                // Parent terms come first, then child terms, in the one list that is sent as the
                // saved selection.
                List tagList = new ArrayList<>();
                tagList.addAll(tags);
                tagList.addAll(childTerms);
                saveData(tagList);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void getData() {
        // If this request fails nothing is loaded, and the container stays disabled.
        EzZoneHelper.showUserSpace(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String response, Response response2) {
                Map map = EzParseJson2Map.parseJsonFromObject(response).getMap();
                // A missing key loads the term list with no chosen ids. A null value falls back to
                // "无", which has no "[", and is treated the same way. Only a value containing "["
                // is passed on as the JSON array of chosen ids.
                if (map.containsKey("field_pps_interest")) {
                    String s = "无";
                    if (map.get("field_pps_interest") != null) {
                        s = map.get("field_pps_interest").toString();
                    }
                    if (s.contains("[")) {
                        getTag(s);
                    } else {
                        getTag("[]");
                    }
                } else {
                    getTag("[]");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * tagString is kept final so the success callback can match it against the terms once they
     * have arrived.
     */
    private void getTag(final String tagString) {
        Qz17ZoneHelper.getQz17Terms("13", new Callback<String>() {
            @Override
            public void success(String response, Response response2) {
                container.setEnabled(true);
                // Content must be set before the id matching, because vids2TermsAndSetView reads
                // container.getRemoteTerms() to find each chosen id.
                container.setContentData(response);
                TagUtils.vids2TermsAndSetView(tagString, container);

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ToastUtil.show(TagTestActivity.this, "加载失败");
            }
        });
    }

    private void saveData(final List<ParentTerm> tagList) {
        // The profile id is fetched first, and the update is sent only once it arrives. Failures
        // at either step are shown to the user.
        EzAuthHelper.getPids("personal_space", "space_pid", new Callback<String>() {
            @Override
            public void success(final String id, Response response2) {
                // Each chosen term becomes one EZAtherModle whose "tid" is its viewID, stored
                // under the same "field_pps_interest" key that getData reads. For example, terms
                // with viewID "67" and "92" give two entries, tid 67 and tid 92.
                Map<String, Object> fields = new HashMap<>();
                List<EZAtherModle> terms = new ArrayList<>();
                for (ParentTerm item : tagList) {
                    EZAtherModle m = new EZAtherModle();
                    m.map.put("tid", item.viewID);
                    terms.add(m);
                }
                fields.put("field_pps_interest", terms);
                EzDrupalProfile ezDrupalProfile = new EzDrupalProfile();
                ezDrupalProfile.setFields(fields);
                // The id comes from the getPids response, and the type matches the
                // "personal_space" profile it was fetched for.
                ezDrupalProfile.setId(id);
                ezDrupalProfile.setType("personal_space");
                ezDrupalProfile.setUrl("entity_profile2");
                ezDrupalProfile.updateNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        ToastUtil.show(TagTestActivity.this, "修改成功");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(TagTestActivity.this, "修改失败");
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ToastUtil.show(TagTestActivity.this, "修改失败");
            }
        });
    }

}
