/*
 * Shows one post, item, as a header with the posts addressed to it listed below. The list is
 * loaded from "qz-items" using recipientType and recipientId. onCreateView first restores the
 * fields from arguments when they are empty and builds the url. It then wires the toolbar and
 * finds the header views. Next, parseJsonToModel turns the item's JSON into a
 * FriendGroupItemModel, and setData fills the header: title, name, avatar, time, tags, attachment,
 * @-mention colouring and a three-column image grid. The back button finishes the activity, and
 * the next button opens NewPublishActivity for the same recipient. EventBus events refresh the
 * list from IMDao by databaseUrl, the same way Qz17AllFragment1 does.
 */
package com.ez08.module.newzone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.EzAttachement;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.NewPublishActivity;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.bean.SendNodeSuccessEvent;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.view.EzQzTableView;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.qz17.model.FriendGroupItemModel;
import com.ez08.module.qz17.view.TagCloudView;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QzNodeRecipientsFragment extends Fragment implements View.OnClickListener {
    private EzZoneItem item;
    private FriendGroupItemModel model;
    private String url;
    private EzQzTableView mTableView;
    private GridLayout gridLayout;
    /**
     * Raw post text; setData uses it to choose how the content view is filled.
     */
    private String allcontent;
    private String nid;
    private SimpleDraweeView avater;
    private TextView name;
    private String uid;
    private TextView time;
    private TextView shrink;
    private EzAttachement mAttachement;
    private TextView content;
    private TagCloudView mTags;
    private TextView mTitle;
    private String headImage;
    private String username;
    private String recipientType;
    private String recipientId;
    private String databaseUrl;
    private int viewWidth;
    private int margin;
    /**
     * Vocabulary id sent to EzZoneHelper.getVocabularys when tag ids are resolved into terms.
     */
    private String vid = "11";
    private IMDao dao;

    /**
     * The values are kept both in fields and in the arguments Bundle, so onCreateView can still
     * recover them on an instance whose fields are null.
     */
    public static QzNodeRecipientsFragment getInstance(EzZoneItem item, String recipientType, String recipientId) {
        QzNodeRecipientsFragment fragment = new QzNodeRecipientsFragment();
        fragment.item = item;
        fragment.recipientType = recipientType;
        fragment.recipientId = recipientId;
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putString("recipientType", recipientType);
        args.putString("recipientId", recipientId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the header views. It must run before setData, which writes into all of them.
     */
    private void initChildNode(View view) {
        shrink = (TextView) view.findViewById(R.id.shrink);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        content = (TextView) view.findViewById(R.id.content);
        time = (TextView) view.findViewById(R.id.time);
        name = (TextView) view.findViewById(R.id.name);
        avater = (SimpleDraweeView) view.findViewById(R.id.images);
        mAttachement = (EzAttachement) view.findViewById(R.id.attachement);
        mTags = (TagCloudView) view.findViewById(R.id.tags);
    }

    /**
     * Uses url, so onCreateView has to build url before calling this.
     */
    private void initParentNode(View view) {
        mTableView = (EzQzTableView) view.findViewById(R.id.qz_table_view);
        mTableView.setContentData(url);
        mTitle = (TextView) view.findViewById(R.id.toolbar_title);
        View nodeBack = view.findViewById(R.id.btn_go_back);
        View nodeNext = view.findViewById(R.id.btn_go_next);
        nodeBack.setVisibility(View.VISIBLE);
        nodeNext.setVisibility(View.VISIBLE);
        nodeBack.setOnClickListener(this);
        nodeNext.setOnClickListener(this);
    }


    /**
     * optString gives "" and optInt gives 0 for missing keys, so absent fields come out empty
     * rather than null. If the JSON cannot be parsed, the error is printed and setData still runs
     * with whatever fields were set before the failure.
     */
    private void parseJsonToModel(EzZoneItem item) {
        model = new FriendGroupItemModel();
        try {
            JSONObject jsonObject = new JSONObject(item.getJson());
            model.field_qz_text = jsonObject.optString("field_qz_text");
            model.field_qz_image = parseJsonArray(jsonObject, "field_qz_image");
            model.field_qz_image_medium = parseJsonArray(jsonObject, "field_qz_image_medium");
            model.field_qz_tags = parseJsonArray(jsonObject, "field_qz_tags");
            model.field_qz_foldtags = parseJsonArray(jsonObject, "field_qz_foldtags");
            model.field_qz_at = parseJsonArray(jsonObject, "field_qz_at");
            model.field_qz_visibility = jsonObject.optString("field_qz_visibility");
            model.field_qz_recipient_type = jsonObject.optString("field_qz_recipient_type");
            model.field_qz_recipient_id = jsonObject.optString("field_qz_recipient_id");
            model.time = jsonObject.optString("time");
            model.comment_cnt = jsonObject.optString("comment_cnt");
            model.flag_cnt = jsonObject.optString("flag_cnt");
            model.is_flagged = jsonObject.optInt("is_flagged");
            model.field_nickname = jsonObject.optString("field_nickname");
            model.username = jsonObject.optString("username");
            // The avatar comes from "field_user_avatar" and the attachment from
            // "field_qz_attachment", keys that differ from the model field names.
            model.field_avator = jsonObject.optString("field_user_avatar");
            model.uid = jsonObject.optString("uid");
            model.field_qz_data = jsonObject.optString("field_qz_attachment");
            model.nid = jsonObject.optString("nid");
            model.author_role = jsonObject.optString("author_role");
            model.topic = jsonObject.optString("topic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(model);
    }

    @Override
    public void onClick(View v) {
        // Only the back and next button ids cause an action.
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            getActivity().finish();
        } else if (id == R.id.btn_go_next) {
            Intent intent = NewPublishActivity.newIntent(getActivity(), "entity_node", databaseUrl,
                    recipientType, recipientId, "");
            getActivity().startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params from XML are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.layout_qz_node_recipient, null);
        EventBus.getDefault().register(this);
        // Fields are null on an instance not built through getInstance, so they are restored from
        // the arguments. item must be non-null by the next line.
        if (item == null && getArguments() != null) {
            item = (EzZoneItem) getArguments().getSerializable("item");
            recipientType = getArguments().getString("recipientType");
            recipientId = getArguments().getString("recipientId");
        }
        nid = item.getNid();
        // rid is recipientId, the node the page's posts answer and its publish button sends to.
        // Example: recipientType "1" with recipientId "42" gives "qz-items?rtype=1&rid=42".
        url = "qz-items?rtype=" + recipientType + "&rid=" + recipientId;
        initParentNode(view);
        initChildNode(view);
        // Width available to the image grid: the screen width minus 68dp. margin is 4dp in pixels.
        viewWidth = DeviceUtils.getScreenWidth(getActivity()) - SystemUtils.convertDpToPixel(getActivity(), 68);
        margin = SystemUtils.convertDpToPixel(getActivity(), 4);
        // This runs before databaseUrl and dao are set, which works because setData uses neither.
        parseJsonToModel(item);
        // The uid is appended with no separator. Example: "qz-items?rtype=1&rid=42" with uid "7"
        // gives "qz-items?rtype=1&rid=427".
        databaseUrl = url + EzAuthHelper.getUid();
        dao = IMDao.newInstance(getContext());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(SendNodeSuccessEvent event) {
        // Reloads every stored row whose url equals databaseUrl and replaces the list contents.
        List<EzZoneItem> list = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        mTableView.updateItems(list);
    }

    public void onEvent(DeleteNodeEvent event) {
        List<EzZoneItem> list = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        mTableView.updateItems(list);
    }

    /**
     * Only a saved row whose url matches this page's databaseUrl is inserted at position 0; other
     * saves are ignored.
     */
    public void onEvent(SaveNodeBus bus) {
        long time = bus.createTime;
        EzZoneItem item = dao.queryItem("time", time + "");
        if (item != null && databaseUrl != null && databaseUrl.equals(item.getUrl()))
            mTableView.addItem(item, 0);
    }

    public void onEvent(SendNodeFailure nodeFailure) {
        List<EzZoneItem> list = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        mTableView.updateItems(list);
    }

    /**
     * Under greenrobot EventBus naming, this one runs on the main thread.
     */
    public void onEventMainThread(NodeEvent nodeEvent) {
        List<EzZoneItem> list = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        mTableView.updateItems(list);
    }

    /**
     * 解析数组
     */
    public List<String> parseJsonArray(JSONObject jsonObject, String key) {
        // Turns a string such as ["12", "34"] into a list: it drops the first and last characters,
        // strips backslashes, quotes and spaces, and splits on commas, giving "12" and "34".
        // Spaces inside an entry are removed too. It returns null, not an empty list, when the key
        // is missing, empty or the value starts with "[]", so callers must test for null.
        List<String> lists = null;
        String value = jsonObject.optString(key);
        // "[]" is excluded because the substring would be "" and splitting that yields one empty
        // entry.
        if (!TextUtils.isEmpty(value) && !value.startsWith("[]")) {
            //去掉首尾字符
            int strIndex = value.length() - 1;
            String chars = value.substring(1, strIndex);
            //去掉斜杠 双引号 空格，然后按照逗号拆分成字符串列表
            String[] strings = chars.replace("\\", "")
                    .replace("\"", "")
                    .replace(" ", "").split(",");
            lists = new ArrayList<>();
            for (int i = 0; i < strings.length; i++) {
                lists.add(strings[i]);
            }
        }
        return lists;
    }

    /**
     * The title comes from the model field, while everything else comes from data. They are the
     * same object when called from parseJsonToModel.
     */
    public void setData(final FriendGroupItemModel data) {
        uid = data.uid;
        allcontent = data.field_qz_text;
        mTitle.setText(model.topic);
        if (TextUtils.isEmpty(allcontent)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data.time)) {
            String time = data.time;
            if (!TextUtils.isEmpty(time)) {
                this.time.setText(EditTextUtils.formatDate1(time));
            }
        }
        //设置用户名
        username = data.field_nickname;
        // Name fallback order: nickname first. With no nickname, the label "我" is shown when uid
        // is the logged-in user and "用户" otherwise. The name view is hidden when uid is empty too.
        if (!TextUtils.isEmpty(username)) {
            name.setText(username);
        } else {
            if (!TextUtils.isEmpty(data.uid)) {
                if (data.uid.equals(EzAuthHelper.getUid())) {
                    name.setText("我");
                } else {
                    name.setText("用户");
                }
            } else {
                name.setVisibility(View.GONE);
            }
        }
        name.setOnClickListener(this);
        avater.setOnClickListener(this);
        //设置头像
        headImage = data.field_avator;
        if (!TextUtils.isEmpty(headImage) && avater != null) {
            avater.setImageURI(Uri.parse(headImage));
        }
        //设置tag
        if (data.field_qz_tags != null) { //判断field_qz_tags是否为空
            if (data.field_qz_tags.size() == 0) {
                mTags.setVisibility(View.GONE);
            } else {
                mTags.setVisibility(View.VISIBLE);
                EzZoneHelper.getVocabularys(getActivity(), vid, new Callback<List<EzDrupalTerm>>() {
                    @Override
                    public void success(List<EzDrupalTerm> ezDrupalTerms, Response response) {
                        List<EzDrupalTerm> drupalTerms = new ArrayList<EzDrupalTerm>();
                        for (EzDrupalTerm drupalTerm : ezDrupalTerms) {
                            for (String tags : data.field_qz_tags) {
                                if (TextUtils.equals(tags, drupalTerm.termID)) {
                                    drupalTerms.add(drupalTerm);
                                }
                            }
                        }
                        mTags.setTags(drupalTerms);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        } else {
            mTags.setVisibility(View.GONE);
        }
        //设置文件附件
        if (!TextUtils.isEmpty(data.field_qz_data)) {
            // The attachment field is Base64 that decodes to JSON, read with the platform default
            // charset. When the string resource is non-empty it is added under "mime". If that
            // JSON does not parse, the error is printed and the attachment view gets no data.
            String mime = getResources().getString(R.string.artic_detail_attachment_type);
            String json = new String(Base64.decode(data.field_qz_data, Base64.DEFAULT));
            //设置插件
            if (TextUtils.isEmpty(mime)) {
                mAttachement.setContentData(json);
            } else {
                try {
                    JSONObject result = new JSONObject(json);
                    result.put("mime", mime);
                    mAttachement.setContentData(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mAttachement.setVisibility(View.GONE);
        }
        // The expand control is always hidden, so the full text is always shown.
        shrink.setVisibility(View.GONE);
        // Plain emoji-parsed text is used when the text is empty or "[]", or when the post has no
        // @ list.
        if (TextUtils.isEmpty(allcontent) || "[]".equals(allcontent)) {
            content.setText(EditTextUtils.getEmotion(getActivity(), allcontent));  //设置表情
        } else if (data.field_qz_at == null || data.field_qz_at.size() == 0) {
            content.setText(EditTextUtils.getEmotion(getActivity(), allcontent));
        } else {
            // Each '@' starts or restarts a mention, and the first space after it ends one, so the
            // range from '@' up to the space is coloured. Example: "hi @bob x" has '@' at 3 and a
            // space at 7, so "@bob" is coloured. An '@' with no later space stays plain, and a
            // second '@' before a space moves the start forward.
            SpannableStringBuilder spannableStringBuilders = EditTextUtils.getEmotion(getActivity(), allcontent);
            char[] sbArray = spannableStringBuilders.toString().toCharArray(); //把解析出来的内容转换为字符数组
            int startIndex = -1;  //初始化 @ 位置
            int endIndex = -1;    //初始化空格位置
            for (int i = 0; i < sbArray.length; i++) {  //遍历获取@和空格的Index位置
                char[] chars = {sbArray[i]};
                if (new String(chars).equals("@")) {
                    startIndex = i;
                }
                if (new String(chars).equals(" ")) {
                    if (startIndex != -1) {
                        endIndex = i;
                    }
                }
                if (startIndex != -1 && endIndex != -1) {
                    spannableStringBuilders.setSpan(new ForegroundColorSpan(getResources().
                                    getColor(R.color.qz_item_name_color)),
                            startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startIndex = -1;//初始化@index位置
                    endIndex = -1;//初始化空格index位置
                }
            }

            //用于设置带 @ 的文字的颜色
            content.setText(spannableStringBuilders);
        }

        // Clears the grid first, so running setData again does not stack a second set of images.
        gridLayout.removeAllViews();
        if (data.field_qz_image_medium != null) {
            // images holds full-size URLs from field_qz_image at the same index as each medium
            // thumbnail. It is passed to ImageScanActivity2 along with the tapped cell's index. It
            // is filled only when nid is non-null, the same condition that attaches the click
            // listener.
            String images[] = new String[data.field_qz_image_medium.size()];
            for (int i = 0; i < data.field_qz_image_medium.size(); i++) {
                String imgUrl = data.field_qz_image_medium.get(i);
                if (nid != null) {
                    images[i] = data.field_qz_image.get(i);
                }
                SimpleDraweeView drawee = (SimpleDraweeView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_drawee, gridLayout, false);
                // The tag records the cell index, which the click handler reads back as the
                // starting image.
                drawee.setTag(i);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) drawee.getLayoutParams();
                // Three square cells per row. Example: viewWidth 876 and margin 12 give (876 - 36)
                // / 3 = 280px, with 6px on each side of every cell.
                params.width = (viewWidth - margin * 3) / 3;
                params.height = (viewWidth - margin * 3) / 3;
                params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                gridLayout.addView(drawee);
                if (!imgUrl.contains("http://") && !imgUrl.contains("https://")) {
                    drawee.setImageURI(Uri.fromFile(new File(imgUrl)));
                } else {
                    drawee.setImageURI(Uri.parse(imgUrl));
                }
                if (nid != null) {
                    drawee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImageScanActivity2.newIntent(getActivity(), images, (int) v.getTag());
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
