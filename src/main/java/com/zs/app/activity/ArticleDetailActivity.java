/*
 * Shows one content node: it takes the node id from the launching Intent, fetches the node, fills
 * the field views under mNodeGroup, sets the title and renders the body as rich text. Without a
 * "home" extra, the id is the "nid" entry of the serialized MapItem "cell"; with it, node "315" is
 * loaded from the "node" endpoint instead of "entity_node". The busy dialog opened before the
 * fetch is closed on failure, and on success only when mNodeGroup is still bound.
 */
package com.zs.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ErrorUtil;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnUrlLongClickListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArticleDetailActivity extends BaseActivity {
    @BindView(R.id.node_group)
    EzViewRootFrame mNodeGroup;

    @BindView(R.id.txt_artdetail_body)
    TextView txt_artdetail_body;
    @BindView(R.id.txt_empty_hint)
    TextView txtEmptyHint;
    private ClipboardManager clipboard;
    private EZDrupalNode mNode;

    /**
     * Default endpoint; onCreate switches it to "node" for the home case.
     */
    private String url = "entity_node";
    private String nodeId;

    @OnClick(R.id.btn_go_back)
    public void goback() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        Intent i = getIntent();
        // Any non-null "home" value selects the fixed node; its content is not used.
        if(i.getStringExtra("home")==null) {
            MapItem cell = (MapItem) i.getSerializableExtra("cell");
            nodeId = (String) cell.getMap().get("nid");
        }else {
            url="node";
            nodeId="315";
        }
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(ArticleDetailActivity.this);
        mNode = new EZDrupalNode(url, nodeId);
        mNode.getNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                // mNodeGroup is null once the binding has been cleared, so a reply arriving after
                // unbind does no UI work.
                if (mNodeGroup != null) {
                    mNode.showFields(mNodeGroup);
                    String body = (String) mNode.getSingleFieldValue("body");
                    String title = (String) mNode.getSingleFieldValue("title");
                    // A missing or empty title falls back to "详情".
                    if (title != null && !title.isEmpty()) {
                        setCustomTitle(title);
                    } else {
                        setCustomTitle("详情");
                    }
                    RichText.from(body)
                            .clickable(true)
                            .urlLongClick(new OnUrlLongClickListener() {
                                @Override
                                public boolean urlLongClick(String url) {
                                    if (url != null) {
                                        if (url.contains("mailto")) {
                                            String email = url.substring(7, url.length());
                                            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            ClipData mClipData = ClipData.newPlainText(null, email);
                                            // 将ClipData内容放到系统剪贴板里。
                                            clipboard.setPrimaryClip(mClipData);
                                            Toast.makeText(ArticleDetailActivity.this, "已复制", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // Every long press is reported as handled, mailto or not.
                                    return true;
                                }
                            })
                            .into(txt_artdetail_body);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(ArticleDetailActivity.this, error);
            }


        });

    }
}
