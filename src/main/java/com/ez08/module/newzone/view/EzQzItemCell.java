/*
 * Displays one circle post as a list cell and handles its actions. The constructor inflates
 * item_quanzi_cell into the cell. setContentData then parses the item's JSON string into a
 * FriendGroupItemModel, and setData binds text, tags, attachment, images and send state from it. A
 * single onClick dispatches on view id. Liking goes through zan, which calls the server, updates
 * the local IMDao row and posts EventBus events. The "more" dialog offers report or delete, and
 * aglean resends the post. Binding fills the fields uid, nid, mModel, item and isPraise that the
 * click handlers read, so setContentData must run before any click.
 */
package com.ez08.module.newzone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.EzQzItemDetailActivity;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.newzone.bean.EzQzItemSender;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.module.zone.view.EzZone;
import com.ez08.tools.ActionManager;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzQzItemCell extends RelativeLayout implements View.OnClickListener,EzZone,EzCustomView {
    ImageView imageZan;
    TextView zanNum;
    TextView comment,shrink;
    /**
     * True while the text is expanded. The shrink branch of onClick flips it, and setData resets
     * it to false whenever it collapses the text to 6 lines.
     */
    boolean flag=false;
    GridLayout gridLayout;
    /**
     * Raw post text from field_qz_text. setData uses it for the line count, the emotion conversion
     * and the @ highlighting.
     */
    String allcontent;
    private String TAG=getClass().getSimpleName();
    TextView  content, time,interest,group,name;
    SimpleDraweeView avater;
    RelativeLayout circle;
    private LayoutInflater inflater;
    private ProgressBar mBar;
    private TextView mImage,mAglean;
    private EzZoneItem item;
    private FriendGroupItemModel mModel;
    /**
     * Vocabulary id passed to getVocabularys to resolve field_qz_tags. It is also passed as the
     * "vid" extra to the detail screen.
     */
    private String vid="11";
    /**
     * Vocabulary id passed to getVocabularys to resolve field_qz_foldtags.
     */
    private String foldVid="47";
    private MapItem plist;
    /**
     * The dialog last built by the "more" branch. The report and delete branches dismiss it; their
     * buttons exist only inside that dialog, so it is set by the time those branches run.
     */
    private AlertDialog dialog;
    /*
	 * uid 服务器的ID
	 */
    private String uid;
    /*
     * nid 节点ID
     */
    private String nid;
    private String username;
    private TextView mTopic;
    private TextView mUserTitle;
    public int type=1;
    private ImageView commentImg;
    private View zanCommentMore;
    /**
     * Local like state. zan_group flips it before the request is sent, and a failed request
     * restores it.
     */
    private boolean isPraise;
    private EzAttachement mAttachement;

    public EzQzItemCell(Context context) {

        this(context,null);
    }


    public EzQzItemCell(Context context, AttributeSet attrs) {

        super(context, attrs);
        // The context must be an Activity; otherwise this cast throws ClassCastException.
        this.context = (Activity) context;
        // The DAO is shared by like (updateDatabase) and delete to change this post's row in local
        // storage.
        dao = IMDao.newInstance(context);
        init();
    }
    /*
     * 绑定控件的id
     */
    private void findViewById(View item) {

        // Because init inflates the layout with this cell as root, item is the cell itself.
        // Lookups on item and the plain findViewById calls below therefore search the same tree.
        imageZan=(ImageView) item.findViewById(R.id.image_zan);
        zanNum=(TextView) item.findViewById(R.id.zan);
        comment=(TextView) item.findViewById(R.id.comment_count);
        shrink=(TextView) item.findViewById(R.id.shrink);
        gridLayout=(GridLayout) item.findViewById(R.id.gridlayout);
        content=(TextView)item.findViewById(R.id.content);
        time=(TextView) item.findViewById(R.id.time);
        interest=(TextView) item.findViewById(R.id.interest);
        group=(TextView) item.findViewById(R.id.group);
        name=(TextView) item.findViewById(R.id.name);
        avater=(SimpleDraweeView) item.findViewById(R.id.images);
        circle=(RelativeLayout) item.findViewById(R.id.circle);
        mAttachement= (EzAttachement) item.findViewById(R.id.attachement);
        zanCommentMore = item.findViewById(R.id.zan_comment_more);
        mAglean= (TextView) item.findViewById(R.id.aglean);
        mImage= (TextView) item.findViewById(R.id.image);
        commentImg= (ImageView) findViewById(R.id.comment_img);
        mBar= (ProgressBar) findViewById(R.id.sending);
        mTopic= (TextView) findViewById(R.id.topic);
        mUserTitle= (TextView) findViewById(R.id.user_title);
        // The shrink listener is set in setData, and the report and delete listeners are set when
        // the "more" dialog is built.
        item.findViewById(R.id.zan_group).setOnClickListener(this);
        item.findViewById(R.id.more).setOnClickListener(this);
        item.findViewById(R.id.content).setOnClickListener(this);
        item.findViewById(R.id.comment_count_group).setOnClickListener(this);
        avater.setOnClickListener(this);
        name.setOnClickListener(this);
        mAglean.setOnClickListener(this);

    }

    /**
     * Opens the author's personal page. It passes the username, headImage and uid stored by the
     * last setData, plus the properties map.
     */
    private void goInfo(){
        MapItem i = new MapItem();
        i.getMap().put("name",username);
        i.getMap().put("headimage",headImage);
        i.getMap().put("uid",uid);
        i.getMap().put("propreties",plist);
        context.startActivity(EzQzMyMainActivity.newIntent(context,i));
    }
    /*
     * Dialog 定义
     */
    private DiaLogProgressUtils utils;
    /*
	 * 初始化View
	 */
    private void init() {
        utils=DiaLogProgressUtils.getDialogProgressUtils();
        inflater=LayoutInflater.from(getContext());
        View item=inflater.inflate(R.layout.item_quanzi_cell, this);
        findViewById(item);
        // Width available for the image grid: screen width minus 68 dp. For example, on a 1080 px
        // screen where 68 dp converts to 204 px, viewWidth is 876.
        viewWidth= DeviceUtils.getScreenWidth(getContext())- SystemUtils.convertDpToPixel(getContext(), 68);
        margin=SystemUtils.convertDpToPixel(getContext(), 4);
    }
    /*
     * 更新数据库---->点赞
     */
    private boolean updateDatabase(int num,int flag) throws JSONException{

        // Rewrites the stored JSON with the new count and flag and keeps the item in step. It then
        // saves the JSON to the row matching the item's nid and returns the DAO's result.
        JSONObject o=new JSONObject(item.getJson());
        o.put("flag_cnt", num);
        o.put("is_flagged", flag);
        item.setJson(o.toString());
        ContentValues contentValue=new ContentValues();
        contentValue.put("json", o.toString());
        return dao.updateItem(contentValue, "nid=?", new String[]{item.getNid()});
    }
    /*
     * 跳转到详情页
     */
    public void detail(){
        // If the properties name a content-action class, that class is started by reflection with
        // the properties, the item and vid as extras. If the class cannot be found, only the stack
        // trace is printed and nothing opens.
        if(plist!=null && plist.getMap().containsKey("ezZoneCellContentAction")){
            try {
                Class<?> c=Class.forName((String) plist.getMap().get("ezZoneCellContentAction"));
                Intent i=new Intent(context,c);
                i.putExtra("propreties", plist);
                i.putExtra("data", item);
                i.putExtra("vid", vid);
                context.startActivity(i);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            context.startActivity(EzQzItemDetailActivity.newIntent(context,plist,item,vid));
        }

    }
    /*
     * view点击事件
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Toggles between the full text (up to 100 lines) and the 6-line collapsed view, and swaps
        // the label.
        if(id==R.id.shrink){
            if(!flag){
                content.setMaxLines(100);
                shrink.setText("收起");
                flag=flag?false:true;
            }else{
                content.setMaxLines(6);
                shrink.setText("全文");
                flag=flag?false:true;
            }
        }else if(id==R.id.name){
            goInfo();
        }else if(id==R.id.images){
            goInfo();
        } else if(id==R.id.report){
            // Uses the same reflection pattern as detail(). On ClassNotFoundException nothing
            // starts and the dialog stays open.
            if (plist != null && plist.getMap().containsKey("ezZoneCellReportAction"))
            {
                try {
                    Class<?> c = Class.forName((String) plist.getMap().get(
                            "ezZoneCellReportAction"));
                    Intent i = new Intent(context, c);
                    i.putExtra("uid", uid);
                    i.putExtra("propreties", plist);
                    i.putExtra("nid", nid);
                    context.startActivity(i);
                    dialog.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else
            {
                Intent i = new Intent(context, ReportActivity.class);
                i.putExtra("uid", uid);
                i.putExtra("propreties", plist);
                i.putExtra("nid", nid);
                context.startActivity(i);
                dialog.dismiss();}}

        /*
         * 删除当前节点
         */
        else if(id==R.id.delete){
            utils.showBusyDialog(context);
            if(nid!=null){
                EZDrupalEntity drupalEntity=new EZDrupalEntity("node",nid);
                drupalEntity.deleteNode(new Callback() {
                    @Override
                    public void success(Object data, Response response) {
                        if(dao.deleteItem("nid=?", new String[]{nid})){
                            SystemUtils.show_msg(context, "删除成功!");
                            EventBus.getDefault().post(new DeleteNodeEvent());
                        }
                        utils.dismissBusyDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The busy dialog is closed on both the success and the failure path, so
                        // it never stays up after the request ends.
                        SystemUtils.show_msg(context, "删除失败"+error.toString());
                        Log.e("ee",error.toString());
                        utils.dismissBusyDialog();
                    }
                });
            }else{
                if(dao.deleteItem("time=?", new String[]{item.getTime()+""})){
                    SystemUtils.show_msg(context, "删除成功!");
                    EventBus.getDefault().post(new DeleteNodeEvent());
                }
                utils.dismissBusyDialog();
            }

            // Closes the menu right away, without waiting for the server reply.
            dialog.dismiss();
        }
        /*
         * 点赞的点击事件
         */
        else if(id==R.id.zan_group){
            // Only sent posts can be liked. isPraise is flipped before the request, so a second
            // tap before the reply sends the opposite action.
            if(nid!=null){
                if(isPraise){
                    isPraise=false;
                    zan("unflag");
                }else{
                    isPraise=true;
                    zan("flag");
                }}
        }else if(id==R.id.more){
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            View v1=inflater.inflate(R.layout.layout_more, null);
            Button report=(Button) v1.findViewById(R.id.report);
            Button delete=(Button) v1.findViewById(R.id.delete);
            // The author sees only delete; everyone else sees only report. Both buttons route back
            // into this onClick by id.
            if(TextUtils.equals(uid, EzAuthHelper.getUid())){
                report.setVisibility(View.GONE);
            }else{
                delete.setVisibility(View.GONE);
            }
            report.setOnClickListener(this);
            delete.setOnClickListener(this);
            dialog=builder  .setView(v1).show();
        }else if(id==R.id.content){
            // Posts without an nid have no server record, so tapping the text or the comment count
            // does nothing for them.
            if(nid!=null){
                detail();
            }
        }else if(id==R.id.comment_count_group){
            if(nid!=null){
                detail();
            }
        }else if(id==R.id.aglean){
            // Rebuilds a node from the bound model and sends it again under the item's local _id.
            // The recipient is set to type "1" and the current user, and the title is the current
            // nickname followed by "title".
            Map<String, Object> node=new HashMap<String, Object>();
            node.put("title", EzAuthHelper.getNickName() + "title");
            node.put("type", "quanzi17");
            node.put("field_qz_recipient_type", "1");
            node.put("field_qz_recipient_id", EzAuthHelper.getUid());
            node.put("field_qz_text", mModel.field_qz_text);
            node.put("field_qz_visibility", mModel.field_qz_visibility);
            List<EZAtherModle> at = new ArrayList<EZAtherModle>();
            // Each @ target id becomes an EZAtherModle whose map holds target_id.
            if (mModel.field_qz_at != null) {
                for (String i : mModel.field_qz_at) {
                    EZAtherModle am = new EZAtherModle();
                    am.map.put("target_id", i);
                    at.add(am);
                }
            }
            node.put("field_qz_at", at);
            Map<String, List<EZDrupalAttachment>> files = new HashMap<>();
            // Attachments use the full-size field_qz_image URLs, not the medium ones shown in the
            // grid.
            if (mModel.field_qz_image != null) {
                List<EZDrupalAttachment> atts = new ArrayList<>();
                for (String i : mModel.field_qz_image) {
                    EZDrupalAttachment att = new EZDrupalAttachment();
                    att.setUrl(i);
                    atts.add(att);
                }
                files.put("field_qz_image", atts);
            }
            if (mModel.field_qz_tags != null) {
                node.put("field_qz_tags", mModel.field_qz_tags);
            }

            new EzQzItemSender(context).sendNode("entity_node",node,files,item.get_id());

        }
    }
    /*
     * 将json数组转换为json列表
     */
    public  List<String> parseJsonArray(JSONObject jsonObject,String key)
    {
        // optString returns "" for a missing key, so an absent field yields null rather than an
        // empty list.
        return parseJsonString(jsonObject.optString(key));
    }

    /**
     * Strips the first and last characters, removes backslashes, quotes and spaces, and splits on
     * commas. For example, ["12","34"] becomes "12","34", then 12,34, giving ["12","34"]. Empty
     * input or input starting with "[]" returns null. Values that contain commas or spaces are
     * split or squeezed.
     */
    List<String> parseJsonString(String s1) {
        List<String> result=null;
        if (!TextUtils.isEmpty(s1) && !s1.startsWith("[]"))
        {
            s1 = s1.substring(1, s1.length() - 1);
            s1 = s1.replace("\\", "");
            s1 = s1.replace("\"", "");
            s1 = s1.replace(" ", "");
            String[] tags = s1.split(",");
            result = new ArrayList<>();
            for(int i=0;i<tags.length;i++)
            {
                result.add(tags[i]);
            }
        }
        return result;
    }


    @Override
    public void setContentData(Object item) {
        // Only the JSONObject constructor can throw here, because the opt* reads do not. If the
        // JSON is invalid, setData still runs with an unfilled model.
        this.item = (EzZoneItem) item;

        FriendGroupItemModel model = new FriendGroupItemModel();
        try
        {
            JSONObject o = new JSONObject(this.item.getJson());
            model.field_qz_text = o.optString("field_qz_text");
            model.field_qz_image = parseJsonArray(o, "field_qz_image");
            model.field_qz_image_medium=parseJsonArray(o, "field_qz_image_medium");
            model.field_qz_tags = parseJsonArray(o, "field_qz_tags");
            model.field_qz_foldtags = parseJsonArray(o, "field_qz_foldtags");
            model.field_qz_at=parseJsonArray(o, "field_qz_at");
            model.field_qz_visibility=o.optString("field_qz_visibility");
            model.field_qz_recipient_type = o.optString("field_qz_recipient_type");
            model.field_qz_recipient_id = o.optString("field_qz_recipient_id");
            // The topic's click action comes from the "target" key.
            model.field_qz_recipient_action = o.optString("target");
            model.time = o.optString("time");
            model.comment_cnt = o.optString("comment_cnt");
            model.flag_cnt = o.optString("flag_cnt");
            model.topic = o.optString("topic");
            model.is_flagged = o.optInt("is_flagged");
            model.field_nickname=o.optString("field_nickname");
            model.username=o.optString("username");
            // The avatar and the Base64 attachment come from field_user_avatar and
            // field_qz_attachment.
            model.field_avator=o.optString("field_user_avatar");
            model.uid=o.optString("uid");
            model.field_qz_data=o.optString("field_qz_attachment");
            model.nid=o.optString("nid");
            model.field_user_title = o.optString("field_user_title");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        setData(model);

        // A tap anywhere on the cell opens the detail screen, but only when the item has a
        // non-empty nid.
        setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(EzQzItemCell.this.item.getNid()))
                    detail();
            }

        });
    }

    /*
     * 对view进行赋值
     */
    public void setData(final FriendGroupItemModel data){
        // Binds one item. Because a view keeps whatever was set on it earlier, every branch below
        // sets visibility explicitly.
        mModel = data;
        uid=data.uid;
        // nid is taken from the item, not from the JSON. It is null for posts that are not yet
        // sent, and many branches below check this.
        nid=item.getNid();
        // An is_flagged value other than 0 or 1 leaves the icon and isPraise as the previous
        // binding set them.
        if(data.is_flagged==0){
            isPraise=false;
            imageZan.setImageResource(R.drawable.zhan_nor);
        }else if(data.is_flagged==1){
            isPraise=true;
            imageZan.setImageResource(R.drawable.zan_pre);
        }


        // comment_cnt must be a decimal integer string; an empty value makes parseInt throw
        // NumberFormatException.
        if(Integer.parseInt(data.comment_cnt)==0){
            commentImg.setImageResource(R.drawable.com_nor);
        }else{
            commentImg.setImageResource(R.drawable.com_pre);
        }
        
        // Without a uid the like control, the action bar and the avatar are hidden.
        if(TextUtils.isEmpty(uid)){
        	imageZan.setVisibility(View.GONE);
        	zanCommentMore.setVisibility(View.GONE);
        	avater.setVisibility(View.GONE);
        }else{
        	imageZan.setVisibility(View.VISIBLE);
        	zanCommentMore.setVisibility(View.VISIBLE);
        	avater.setVisibility(View.VISIBLE);
        }
        // When the item URL contains "?uid=", the avatar is replaced by a date label filled by
        // parseMyMainTime.
        if(item.getUrl().contains("?uid=")){
            avater.setVisibility(View.GONE);
            mImage.setVisibility(View.VISIBLE);
            EditTextUtils.parseMyMainTime(context, data.time, mImage);
        }else{
            mImage.setVisibility(View.GONE);
        }
        allcontent=data.field_qz_text;
        if(TextUtils.isEmpty(allcontent))
            content.setVisibility(GONE);
        else
            content.setVisibility(VISIBLE);
        // The time label is written only when a time is present.
        if(!TextUtils.isEmpty(data.time) ){
            String timeString=data.time;
            Log.e("time",timeString);
            if(!TextUtils.isEmpty(timeString)){
                time.setText(EditTextUtils.formatDate1(timeString));
            }
        }
        comment.setText(data.comment_cnt);
        // An empty like count shows as "0". zan later reads this label to compute the new count.
        if(!TextUtils.isEmpty(data.flag_cnt)){
            zanNum.setText(data.flag_cnt);
        }else{
            zanNum.setText("0");
        }
        // The assignment in the condition stores the nickname for goInfo even when it is empty.
        // The label is only written when the nickname is non-empty.
        if(!TextUtils.isEmpty(username=data.field_nickname))name.setText(username);
        //进入个人主题页面
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        // Same pattern as the nickname: headImage is always stored, and the avatar URI is set only
        // when it is non-empty.
        if(!TextUtils.isEmpty(headImage=data.field_avator))if(avater != null)avater.setImageURI(Uri.parse(headImage));

        // The attachment field holds Base64 text that decodes, using the platform default charset,
        // to a JSON string for EzAttachement. An empty value or "[]" hides the view.
        if(!TextUtils.isEmpty(data.field_qz_data) && !TextUtils.equals("[]",data.field_qz_data)){
            mAttachement.setVisibility(View.VISIBLE);
            String json = new String(Base64.decode(data.field_qz_data, Base64.DEFAULT));
            mAttachement.setContentData(json);
        }else{
            mAttachement.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(data.field_user_title) && !TextUtils.equals("[]",data.field_user_title))
		{
			mUserTitle.setVisibility(View.VISIBLE);
			mUserTitle.setText("(" + data.field_user_title+ ")");
		}else{
			mUserTitle.setVisibility(View.GONE);
		}
		// A topic label, wrapped in #, appears only when the recipient type is not "0" and a topic
		// exists.
		if(!TextUtils.equals("0",data.field_qz_recipient_type)){
			if(!TextUtils.isEmpty(data.topic)){
				mTopic.setVisibility(View.VISIBLE);
				mTopic.setText("#"+data.topic+"#");
			}else{
				mTopic.setVisibility(View.GONE);
			}
		}else{
			mTopic.setVisibility(View.GONE);
		}
		
		// A topic tap runs the "target" action through ActionManager with the item and the
		// properties.
		mTopic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(data.field_qz_recipient_action)){
					MapItem items = new MapItem();
					items.getMap().put("target", data.field_qz_recipient_action);
					items.getMap().put("data", item);
					items.getMap().put("propreties", plist);
					ActionManager.execute(context, items);
				}
			}
		});
        /*
         * 填充view
         */
        if(data.field_qz_foldtags == null || data.field_qz_foldtags.size() == 0){
            group.setVisibility(View.GONE);
        }else{
            group.setVisibility(View.VISIBLE);
            // Cleared before the asynchronous lookup so that names from a previously bound item do
            // not stay visible.
            group.setText("");
            // The fold tag ids are matched against the terms of vocabulary foldVid. Names follow
            // the order of the vocabulary, not of the ids, and each is followed by two spaces. On
            // failure the label stays empty.
            EzZoneHelper.getVocabularys(context, foldVid, new Callback<List<EzDrupalTerm>>() {


                @Override
                public void success(List<EzDrupalTerm> ts, Response response) {
                    StringBuffer buf = new StringBuffer();
                    for (EzDrupalTerm term : ts) {
                        for (String id : data.field_qz_foldtags) {
                            if(TextUtils.equals(id,term.termID)){
                                buf.append(term.termName+"  ");
                            }
                        }
                    }
                    // The request is asynchronous and the cell may have been rebound meanwhile.
                    // The label is updated only if this model is still the bound one.
                    if(mModel == data){
                        group.setText(buf.toString());
                    }
                }

                @Override
                public void failure(RetrofitError error) {


                }
            });
        }
        if(data.field_qz_tags==null){
            interest.setVisibility(View.GONE);
        }else{
            if(data.field_qz_tags.size()==0 ){
                interest.setVisibility(View.GONE);
            }else{
                interest.setVisibility(View.VISIBLE);
                // Cleared for the same reason as the fold-tag label.
                interest.setText("");
                EzZoneHelper.getVocabularys(context, vid, new Callback<List<EzDrupalTerm>>() {


                    @Override
                    public void success(List<EzDrupalTerm> ts, Response response) {
                        StringBuffer buf = new StringBuffer();
                        for (EzDrupalTerm term : ts) {
                            for (String id : data.field_qz_tags) {
                                if(TextUtils.equals(id,term.termID)){
                                    buf.append(term.termName+"  ");
                                }
                            }
                        }
                        // Drops the reply if the cell has since been bound to another model.
                        if(mModel == data){
                            interest.setText(buf.toString());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {


                    }
                });}
        }


        // Text longer than 6 measured lines is collapsed with a "全文" toggle, and flag is reset so
        // the next tap expands it.
        if(DeviceUtils.measureLineNum(context, content, allcontent)>6){
            shrink.setVisibility(View.VISIBLE);
            content.setMaxLines(6);
            flag=false;
            shrink.setText("全文");
            shrink.setOnClickListener(this);
        }else{
            shrink.setVisibility(View.GONE);
        }
        
        // With no text or no @ targets the text is shown as is, after emotion conversion.
        // Otherwise the @ mentions are colored.
        if(TextUtils.isEmpty(allcontent) || "[]".equals(allcontent) || (data.field_qz_at == null || data.field_qz_at.size() == 0)){
        	content.setText(EditTextUtils.getEmotion(context, allcontent));
        }else{
        
            // Each '@' opens a span and the next space closes it, end exclusive. For "hi @Tom ok",
            // '@' is at 3 and the space at 7, so "@Tom" is colored. A later '@' moves the start,
            // and a mention with no space after it gets no color.
            SpannableStringBuilder builder = EditTextUtils.getEmotion(context, allcontent);
            int start = -1;
            int end = -1;
            char[] chars = builder.toString().toCharArray();
            for(int i =0;i<chars.length;i++){
                char[] c = {chars[i]};
                if(new String(c).equals("@")){
                    start = i;
                }
                if(new String(c).equals(" ") && start != -1){
                    end = i;
                }
                if(start != -1 && end != -1){
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qz_item_name_color)), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                    end = -1;
                }
            }
            content.setText(builder);
        }
        /*
         * gridlayout动态添加View
         */
        gridLayout.removeAllViews();
        // The grid is rebuilt from the medium-size URLs, one cell per image.
        if(data.field_qz_image_medium != null && data.field_qz_image_medium.size() != 0){
            // Full-size URLs for the image viewer, filled only for sent posts. They are indexed in
            // step with the medium list, so field_qz_image must have at least as many entries.
            final String[] images=new String[data.field_qz_image_medium.size()];
            for(int i = 0; i<data.field_qz_image_medium.size();i++){
                String str = data.field_qz_image_medium.get(i);
                if(nid!=null)images[i]=data.field_qz_image.get(i);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(R.layout.item_drawee,gridLayout,false);
                view.setTag(i);
                GridLayout.LayoutParams lp= (GridLayout.LayoutParams) view.getLayoutParams();
                //设置图片边长
                lp.width=(viewWidth - margin*2)/3;
                lp.height=(viewWidth - margin*2)/3;
                lp.setMargins(margin/2, margin/2, margin/2, margin/2);
                gridLayout.addView(view);
                // An http or https path is loaded over the network. Any other string is treated as
                // a local file path.
                if(str.contains("http://") || str.contains("https://")){
                    ((SimpleDraweeView)view).setImageURI(Uri.parse(str));
                }else{
                    Uri uri = Uri.fromFile(new File(str));
                    ((SimpleDraweeView)view).setImageURI(uri);
                }

                // Only sent posts open the viewer. index is copied into a final local so that each
                // listener keeps its own position.
                if(nid!=null){
                    final int index=i;
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent= ImageScanActivity2.newIntent(getContext(),images,index);
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        }

        // State 0 shows the resend button, 1 shows the sending progress bar, and any other value
        // hides both.
        if(item.getState() == 0){
            mAglean.setVisibility(View.VISIBLE);
            mBar.setVisibility(View.GONE);
        }else if(item.getState() == 1){
            mAglean.setVisibility(View.GONE);
            mBar.setVisibility(View.VISIBLE);
        }else{
            mAglean.setVisibility(View.GONE);
            mBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void setPlist(MapItem plist) {
        // The properties map is read at click time by detail, report, goInfo and the topic action.
        // A null map falls back to the default screens where they check for it.
        this.plist = plist;
    }

    /**
     * Empty strings and "[]" count as 0. Any other non-numeric text throws NumberFormatException.
     */
    public int string2Int(String number) {
        int result = 0;
        if(!TextUtils.isEmpty(number) && !TextUtils.equals("[]",number)){
            result = Integer.parseInt(number);
        }
        return result;
    }

    public void zan(final String action){ 
        // Sends flag or unflag for this node. Only the success path changes the display, the model
        // and local storage.
        EzZoneHelper.parise("dianzan",nid,action,new Callback<String>() {

            @Override
            public void success(String result, Response response) {
                EventBus.getDefault().post(new PariseEvent());
                String s=zanNum.getText().toString().trim();
                // The new displayed count is derived from the label. For example, "5" with flag
                // becomes 6, and with unflag becomes 4.
                int num=string2Int(s);
                int flag = 0;
                if(action.equals("flag")){
                    num++;
                    zanNum.setText(num+"");
                    imageZan.setImageResource(R.drawable.zan_pre);
                    // The model count is stepped from mModel.flag_cnt itself, separately from the
                    // label-based num that is written to storage.
                    flag = string2Int(mModel.flag_cnt) + 1;
                    mModel.is_flagged = 1;
                }else if(action.equals("unflag")){
                    num--;
                    zanNum.setText(num+"");
                    imageZan.setImageResource(R.drawable.zhan_nor);
                    flag = string2Int(mModel.flag_cnt) - 1;
                    mModel.is_flagged = 0;
                }
                try {

                    // NodeEvent is posted only if the local row was actually updated.
                    if(updateDatabase(num,mModel.is_flagged)){
                        EventBus.getDefault().post(new NodeEvent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mModel.flag_cnt = flag + "";

            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("failureerror", error.toString());
                // On failure only isPraise is restored (true after a failed unflag, false after a
                // failed flag). The icon and the count were never changed.
                isPraise = action.equals("unflag");
            }
        });
    }

    /**
     * Grid width and spacing in pixels, computed once in init.
     */
    int viewWidth;
    int margin;//边距
    /**
     * The Activity cast in the constructor, used to start screens and show dialogs.
     */
    Activity context;
    private IMDao dao;
    /**
     * Avatar URL stored by setData and passed on by goInfo.
     */
    String headImage;





}
