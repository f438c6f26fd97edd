/*
 * Shows a Drupal node's HTML body in an EzAttachement view. onCreate reads the "ezAction" MapItem
 * and the "entity" extra and binds views, then initData takes the nid and requests the node
 * asynchronously. The progress bar starts at a random value below 99 until the reply arrives. On
 * success getAttachmentData builds a JSON object with mime "htmlText" and a data object made from
 * the source map or entity plus an "html" key, then hands it to the attachment view. RichText's
 * resources are recycled in onDestroy.
 */
package com.ez08.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EZDrupalNode;
import com.ez08.drupal.EzNodeManager;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.zzhoujay.richtext.RichText;

import com.zs.app.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzHtmlTextActivity extends AppCompatActivity {

    private MapItem mapItem;
    private EzAttachement mAttachment;

    // 分享需要的内容
    private String shareTitle;
    private String shareContent ;
    private String shareimgId;
    private String shareurl;

    private EZDrupalEntity entity;

    private ProgressBar pbProgress;

    String title;

    TextView titleText;




    /**
     * A no-argument overload of Activity.findViewById that binds the attachment, progress bar and
     * title. It also shows the back control and makes it finish the activity.
     */
    private void findViewById() {
        mAttachment = (EzAttachement) findViewById(R.id.attachement);
        pbProgress = (ProgressBar) findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.title);
        View back = findViewById(R.id.btn_go_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initIntent() {
        mapItem = (MapItem) getIntent().getSerializableExtra("ezAction");
        entity  = (EZDrupalEntity) getIntent().getSerializableExtra("entity");

    }

    /**
     * The entity's nid wins over the map's. When neither yields a non-empty nid, nothing is
     * requested and the bar keeps its random value.
     */
    private void initData() {
        String nid = null;
        if (mapItem != null){
            nid = (String) mapItem.getMap().get("nid");
        }
        if (entity != null){
            nid = (String) entity.getFiledValue("nid");
        }

        if (!TextUtils.isEmpty(nid)){
            // Failure hides the bar and shows a toast, leaving the attachment view empty.
            EzNodeManager.getNodeInfo(nid, "node", 0L, new Callback<EZDrupalNode>() {


                @Override
                public void failure(RetrofitError error) {
                    pbProgress.setVisibility(View.GONE);
                    SystemUtils.show_msg(EzHtmlTextActivity.this,"最新数据获取失败!");
                }

                @Override
                public void success(EZDrupalNode node, Response response) {

                    // Set to 80 and hidden at once, so the value is never seen.
                    pbProgress.setProgress(80);
                    pbProgress.setVisibility(View.GONE);

                    getAttachmentData(node);
                }

            });

        }

    }



    /**
     * A null node does nothing. Here mapItem takes precedence over entity, the reverse of the
     * order used for title and nid.
     */
    public void getAttachmentData(EZDrupalNode node){

        if (node != null){
            String html = (String) node.getSingleFieldValue("body");
            try {
                JSONObject json1 = new JSONObject();
                json1.put("mime","htmlText");

                JSONObject json2 = null;
                if (mapItem != null){
                     json2 = EzParseJson2Map.parseMapItem2Json(mapItem);
                    // Without a JSON form of the map, data goes in as null. JSONObject.put with a
                    // null value removes the key, so only mime is sent; the same happens when
                    // neither source exists.
                    if (json2 != null) json2.put("html",html);
                }else if(entity != null){
                    // 获取drupal entity 转json的方法
                    String data = entity.getJson();

                    // getJson must return JSON object text; a parse failure is caught below and
                    // nothing is displayed.
                    json2 = new JSONObject(data);
                    json2.put("html",html);
                }


                json1.put("data",json2);
                // The attachment view receives the whole wrapper as a string, e.g.
                // {"mime":"htmlText","data":{...,"html":"<p>..."}}.
                mAttachment.setContentData(json1.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_text);
        this.initIntent();
        this.findViewById();

        // The node request is asynchronous, so the bar setup below runs before either callback.
        this.initData();
        pbProgress.setMax(100);
        // nextInt(99) yields 0 to 98, so the bar never starts full.
        int progress = new Random().nextInt(99);
        pbProgress.setProgress(progress);

        if(mapItem != null){
            title = (String) mapItem.getMap().get("title");
        }
        if(entity != null){
            title = (String) entity.getFiledValue("title");
        }
       titleText.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases RichText's shared resources when this screen is destroyed.
        RichText.recycle();
    }

    public void share(View view){
    }

}
