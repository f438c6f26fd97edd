/*
 * Holds one Drupal-style node as maps of field values and runs its create, read, update and delete
 * calls through EzDrupalHelper. Values come in from JSON (the constructors and getNode), from a
 * database Cursor, from tagged widgets via pickFields, or from setField. Every local write also
 * goes into mChangedFields, which getSubmitData flattens into form keys such as
 * field[und][0][value] for the server. Writes run as chained asynchronous steps: updateNode
 * deletes queued file ids, then uploads queued local files, then posts the node, while createNode
 * only uploads and then posts. The shared counters decide when the last callback of a step starts
 * the next one, and the caller's Callback stored in mCallback hears the outcome at the end.
 */
package com.ez08.drupal;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.model.EZAtherModle;
import com.ez08.model.EzString;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.module.zone.view.EzTagShowView;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzSimpleDraweeView;
import com.ez08.view.EzViewRootFrame;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 *
 *  一个EZDrupalEntity表示一个node，通过此类对socail服务器，node进行增，删，改，查的操作。
 *  这个类也可继承成不同的子类，存放到不同的数据表中，对应不同的node
 */

public class EZDrupalEntity implements Serializable {

    //记录读取的时间，在有些情况下，读取和写时间相同，导致读同步服务器本地对象时，不是最新的
    public long mReadTime;

    /**
     * Turns false when any file upload or file delete request fails. The node is still created or
     * updated afterwards, but that final step then reports failure(null) instead of success and
     * resets this flag to true for the next call.
     */
    private boolean uploadResult = true;
    /**
     * Caller's callback for the operation in progress. It is overwritten by each createNode,
     * updateNode, deleteNode or getNode call, so only the latest caller is answered.
     */
    private Callback mCallback;

    /**
     * Number of requests the current file step waits for, compared against mNodeUpLoadIndex below.
     * Upload counts one per field name; delete counts one per fid. Both phases reuse these two
     * counters and zero them before the next phase starts.
     */
    private int mNodeUpLoadCount = 0;
    /**
     * Number of callbacks (success or failure) already received in the current file step; the step
     * ends when it equals mNodeUpLoadCount.
     */
    private int mNodeUpLoadIndex = 0;

    //前端调试使用，调试用
    protected String json;

    //string pid
    Map<String,Object> pidMap = new HashMap<>();
    //当前节点nodeid
    protected String mID;

    //字段为String类型的名称，比如有uid字段，mIDName就为'uid',当id不为预先定义的数字id时才有用
    protected String mIDName;

    //当前节点类型-
    protected String mType;

    //url
    protected String mUrl;

    //所有字段的名称，值对,key为drupal的字段名， 值为对应的json对象
    protected Map<String, Object> mFields = new HashMap<String,Object>();

    //添加到节点的附件，key为string上的字段名称key,key为文件的url路径
    protected Map<String, List<String>> mAttachFiles = new HashMap<String, List<String>>();

    //删除附件的fid, key为string上的字段名称key,key为文件的url路径
    protected Map<String, List<String>> mDeleteFiles = new HashMap<String, List<String>>();

    //最后收到服务器数据的时间,接收时间
    protected long serverTime;

    //修改的字段， 当更新到服务器时，只会更新这些字段。
    protected Map<String, Object> mChangedFields = new HashMap<>();


    //endpoint
    protected String mEndPoint;

    //文件上传endpoint
    protected String mFileEndPoint;

    //节点名称，比如group，text，dating，用在sync保存时候
    protected String mName;


    /**
     * Leaves every map empty and every id null; the other constructors start from this state.
     */
    public EZDrupalEntity() {

    }

    //通过json字符串创建对象
    public EZDrupalEntity(String init) {
        super();
        // Also stores the text in json; malformed JSON is only printed, leaving the entity with
        // whatever fields were parsed before the error.
        parseFromString(init);
    }

    /**
     * The cursor must expose the columns type, bundle, entity_id, url, entity_id_name, severtime
     * and json; getColumnIndex returns -1 for a missing one, and getString then fails.
     */
    public EZDrupalEntity(Cursor cur) {
        this();
        String type = cur.getString(cur.getColumnIndex("type"));
        cur.getString(cur.getColumnIndex("bundle"));
        String entity_id = cur.getString(cur.getColumnIndex("entity_id"));

        String url = cur.getString(cur.getColumnIndex("url"));
        String idName = cur.getString(cur.getColumnIndex("entity_id_name"));
        String severTime = cur.getString(cur.getColumnIndex("severtime"));
        String json = cur.getString(cur.getColumnIndex("json"));
        // Parsing runs before mIDName is assigned, so the id key inside the JSON lands in mFields
        // through the default branch; setId below then rewrites it under idName with the entity_id
        // column value.
        parseFromString(json);
        mName = type;
        mIDName = idName;
        setId(entity_id);
        setUrl(url);
        // The severtime column must hold a decimal number; null or other text throws
        // NumberFormatException from the constructor.
        serverTime = Long.parseLong(severTime);
    }

    //通过id和entity对应的get uri构造一个对象
    public EZDrupalEntity(String url, String id) {
        // Nothing is fetched here; call getNode to load the fields for this url and id.
        this();
        mUrl = url;
        mID = id;
    }

    //通过保存好的字段map构造一个entity
    public EZDrupalEntity(String url, Map<String, Object> json) {
        this();
        mUrl = url;
        // mFields is the caller's own map, so later changes on either side show up in both.
        // mChangedFields is a separate copy, so every supplied field is sent on the next create or
        // update.
        mFields = json;
        mChangedFields = new HashMap<String, Object>(json);
    }

    public EZDrupalEntity(JSONObject jObject) {
        super();
        try {
            // A JSONException is only printed; keys read before the failing one stay in mFields.
            parseFromString(jObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //创建一个节点
    public void createNode(final Callback callback) {
        // Kept so createNodeToNet or the upload callbacks can answer the caller once the whole
        // chain finishes.
        mCallback = callback;

        //如果有新增的图片需要上传,需要先上传图片到服务器，然后回调中创建node
        if (mAttachFiles.size() > 0) {
            // Type 0 makes the upload callbacks replace each field with the uploaded file list and
            // then call createNodeToNet.
            uploadFidsToNet(0);
        } else {
            //不需要先上传图片到服务器，直接创建节点
            createNodeToNet();
        }
    }
    //更新一个已存在的节点
    public void updateNode(final Callback callback) {
        //所有需要变更的字段map
        mChangedFields.put("status", "1");

        // Each update sends status 1 and vid equal to the current id. For example, with mID "12"
        // the posted map holds status=1 and vid=12 next to the changed fields.
        mChangedFields.put("vid", mID);
        // The callback is stored after the two puts, so the branches below and their async
        // continuations all report to it.
        mCallback = callback;
        //如果有删除图片链接，需要先删除图片
        if (mDeleteFiles.size() > 0) {//被删除的图片
            //调用删除文件
            deleteFidsToNet(1);
        }
        //如果有图片需要上传，需要先上传图片
        else if (mAttachFiles.size() > 0) {
            //一般来说，上传图片后会直接更新node，所以不用考虑更新图片后更新其他指定字段的问题
            uploadFidsToNet(1);
        }
        //不需要上传图片，只需要更新字段
        else if (mChangedFields.size() > 0) {
            // Reached when there are no deletes and no uploads; only the fields in mChangedFields
            // are posted.
            updateNodeToNet();
        }
        //无需更新
        else {
            Log.e("", "\u65e0\u66f4\u65b0");
            // The caller gets failure with a null error, so a null RetrofitError here does not
            // mean a network problem.
            callback.failure(null);
        }
    }
    //删除一个已存在的节点
    public void deleteNode(final Callback callback) {
        mCallback = callback;
        // On success every id, url and field map is emptied, so the same object cannot update or
        // fetch this node again until a new url and id are set.
        EzDrupalHelper.deleteNode(mUrl, mID, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                mID = null;
                mUrl = null;
                mFields.clear();
                mChangedFields.clear();
                mAttachFiles.clear();
                mDeleteFiles.clear();
                mCallback.success(s, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // The error text checks change nothing; the error is passed to the caller as
                // received.
                if (error != null) {
                    String err = error.toString();
                    if (err.contains("timeout")) {
                    } else if (err.contains("failed to connect")) {
                    }
                }
                mCallback.failure(error);
            }
        });
    }

    /**
     * 从view中按tag读取字段内容到当前对象，通常用在暂存
     * @param view
     * @param keys 字段名相同
     */
    public void pickFields(View view, List<String> keys) {
        //view中包含了多个字段的控件, view按tag取字段数据
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // Each widget is found by a tag equal to the field name; keys with no matching view
            // are skipped and their stored values stay as they are.
            View field = view.findViewWithTag(key);
            if (field != null) {
                //取EditText的文本
                if (field instanceof EditText) {
                    String text = ((EditText) field).getText().toString();
                    List<String> values = new ArrayList<String>();
                    // Empty input stores an empty list, which getSubmitData turns into the bare
                    // key with an empty string, clearing the field on the server.
                    if (!TextUtils.isEmpty(text)) {
                        values.add(text);
                    }
                    mFields.put(key, values);
                    mChangedFields.put(key, values);
                }
                //查找这个imagepicker中的附件
                else if (field instanceof EzImagePicker) {
                    // Attachments from the picker go through setmAttachment instead of mFields, so
                    // they are split into uploads, deletes and kept files.
                    List<EZDrupalAttachment> attach = ((EzImagePicker) field).getDrupalImagePickerAttachments();
                    if (attach == null || attach.size() == 0) {
                        continue;
                    }
                    Map<String, ArrayList<EZDrupalAttachment>> attachMap = new HashMap<String, ArrayList<EZDrupalAttachment>>();
                    // The picker's list must actually be an ArrayList, or this cast throws
                    // ClassCastException.
                    attachMap.put(key, (ArrayList<EZDrupalAttachment>) attach);
                    setmAttachment(attachMap);
                } else if (field instanceof EzTagShowView){
                    // The tag view's list is stored as returned; getSubmitData picks its form
                    // encoding from the type of the first element.
                    mFields.put(key, ((EzTagShowView) field).getChoselList());
                    mChangedFields.put(key, ((EzTagShowView) field).getChoselList());
                }
                //查找textview
                else if (field instanceof TextView) {
                    String text = ((TextView) field).getText().toString();
                    List<String> values = new ArrayList<String>();
                    if (!TextUtils.isEmpty(text)) {
                        values.add(text);
                    }
                    mFields.put(key, values);
                    mChangedFields.put(key, values);
                }
                else if(field instanceof EzSimpleDraweeView){
                    // A null data url leaves the field as it was, while an empty url stores an
                    // empty list and so clears the field on submit.
                    String picUrl = ((EzSimpleDraweeView)field).getDataUrl();
                    if (picUrl != null) {
                        List<String> values = new ArrayList<>();
                        if(!TextUtils.isEmpty(picUrl)){
                            values.add(picUrl);
                        }
                        mFields.put(key,values);
                        mChangedFields.put(key,values);
                    }
                }
            }
        }
    }

    /**
     * 从view中读取当前对象中所有已存在字段的内容，通常用在暂存
     * @param view
     * @param keys 未使用
     */
    public void pickFields(View view, Map<String, String> keys) {
        //1.拼接hashmap
        List<String> allfields = new ArrayList<>();
        // The field names are collected into a separate list first, so the other overload can
        // write into mFields without iterating it.
        for (Map.Entry<String, Object> entry : mFields.entrySet()) {
            String key = entry.getKey();
            allfields.add(key);
        }
        // Only fields that already exist in mFields are refreshed from the view; the keys
        // parameter is ignored.
        pickFields(view, allfields);
    }

    /**
     * 记录所有的附件信息，一般从activity跳转到新的页面中是，把所有的附件信息放到实体对象中
     * @param attachMap
     */
    public void setmAttachment(Map<String, ArrayList<EZDrupalAttachment>> attachMap) {
        // Each field's attachments are sorted by their update code: 0 queues the local path for
        // upload, 1 queues the fid for deletion, 2 keeps the already uploaded file. Codes other
        // than 0, 1 or 2 are dropped.
        for (Map.Entry<String, ArrayList<EZDrupalAttachment>> entry : attachMap.entrySet()) {
            String field_name = entry.getKey();
            ArrayList<EZDrupalAttachment> attachments = entry.getValue();
            List<EZDrupalFile> result = new ArrayList<>();
            //更新，需要上传的图片
            ArrayList<String> needUpLoad = new ArrayList<>();
            //需要删除的图片id
            ArrayList<String> needDel = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                EZDrupalAttachment attachment = attachments.get(i);
                switch (attachment.getUpdate()) {
                    //本地图片，需要上传
                    case 0:
                        needUpLoad.add(attachment.getUrl());
                        break;
                    //需要删除的
                    case 1:
                        needDel.add(attachment.getFid());
                        break;
                    //不动,已经上传的
                    case 2:
                        EZDrupalFile drupalFile = new EZDrupalFile();
                        drupalFile.mFid = attachment.getFid();
                        drupalFile.mName = attachment.getName();
                        drupalFile.mUrl = attachment.getUrl();
                        result.add(drupalFile);
                        break;
                }
            }
            // Kept files go only into mChangedFields, not mFields. If every attachment of a field
            // is new or deleted, no entry is written here, and the delete and upload steps later
            // fill or null the field.
            if (result.size() > 0) {
                mChangedFields.put(field_name, result);
            }
            // These calls replace any earlier queued upload or delete list for the field; they do
            // not merge with it.
            if (needUpLoad.size() > 0) {
                mAttachFiles.put(field_name, needUpLoad);
            }
            if (needDel.size() > 0) {
                mDeleteFiles.put(field_name, needDel);
            }
        }
    }

    /**
     * 记录所有的附件信息，一般从activity跳转到新的页面中是，把所有的附件信息放到实体对象中
     * @param attachMap
     */
    public void setmAttachmentList(Map<String, List<EZDrupalAttachment>> attachMap) {
        // Same sorting by update code as setmAttachment, for callers holding a plain List instead
        // of an ArrayList.
        for (Map.Entry<String, List<EZDrupalAttachment>> entry : attachMap.entrySet()) {
            String field_name = entry.getKey();
            List<EZDrupalAttachment> attachments = entry.getValue();
            List<EZDrupalFile> result = new ArrayList<EZDrupalFile>();
            List<String> needUpLoad = new ArrayList<>();
            List<String> needDel = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                EZDrupalAttachment attachment = attachments.get(i);
                switch (attachment.getUpdate()) {
                    case 0:
                        needUpLoad.add(attachment.getUrl());
                        break;
                    case 1:
                        needDel.add(attachment.getFid());
                        break;
                    case 2:
                        EZDrupalFile drupalFile = new EZDrupalFile();
                        drupalFile.mFid = attachment.getFid();
                        drupalFile.mName = attachment.getName();
                        drupalFile.mUrl = attachment.getUrl();
                        result.add(drupalFile);
                        break;
                }
            }
            if (result.size() > 0) {
                mChangedFields.put(field_name, result);
            }
            if (needUpLoad.size() > 0) {
                mAttachFiles.put(field_name, needUpLoad);
            }
            if (needDel.size() > 0) {
                mDeleteFiles.put(field_name, needDel);
            }
        }
    }

    /**
     * 解析所有字段
     *
     * @param jobj
     * @throws JSONException
     */
    public void parseFromString(JSONObject jobj) throws JSONException {

        Map<String, Object> parseJson = new HashMap<>();
        // Each top-level key is classified by its value type: objects are read as Drupal
        // language-wrapped fields, arrays are stored as they are, and scalars are stored by name,
        // with type, pids and the id field handled separately.
        Iterator<?> itera = jobj.keys();

        while (itera.hasNext()) {
            String key = (String) itera.next();
            Object value = jobj.get(key);

            //如果是一个JSONObject对象，只有object类型的才可能是带语言信息
            if (value instanceof JSONObject) {
                //字段名称定义字段，如果字段名称指向的值为空，那么直接put进去空的jsonobject
                JSONObject foundvalue = (JSONObject) value;
                if(foundvalue == null){
                    continue;
                }

                //空的jsonObject
                if (foundvalue.isNull("und")) {
                    mFields.put(key, foundvalue);
                    // A pids object is also converted into pidMap, in addition to being stored
                    // raw.
                    if (key.equals("pids")) pidMap = EzParseJson2Map.parseJsonFromObject(foundvalue.toString()).getMap();
                    continue;
                }


                //und为JSONObject时不保存
                if (!(foundvalue.get("und") instanceof JSONObject)) {
                    JSONArray dataArray = ((JSONArray) foundvalue.get("und"));
                    // An empty array or one holding only null keeps the wrapper object raw in
                    // mFields.
                    if (dataArray == null || dataArray.length() <= 0 || dataArray.toString().equals("[null]")) {
                        mFields.put(key, foundvalue);
                        continue;
                    }
                    // The first element decides the kind for the whole array, checked in the order
                    // file, term, user, target_id, value. If it has none of these keys, nothing is
                    // stored for this field.
                    foundvalue = (JSONObject) dataArray.get(0);

                    //图片分析
                    if (foundvalue != null && !foundvalue.isNull("fid") && !foundvalue.isNull("uri")) {
                        List<EZDrupalFile> dataset = new ArrayList<EZDrupalFile>();
                        for (int j = 0; j < dataArray.length(); ++j) {
                            JSONObject object = (JSONObject) dataArray.get(j);
                            EZDrupalFile picture = new EZDrupalFile();
                            picture.mUrl = object.getString("uri");
                            picture.mFid = object.getString("fid");
                            picture.mName = object.getString("filename");
                            dataset.add(picture);
                        }
                        mFields.put(key, dataset);
                    }
                    //标签分析
                    else if (foundvalue != null && !foundvalue.isNull("tid")) {
                        // Only tid is kept for each term; other keys of the element are dropped.
                        List<EzDrupalTerm> dataset = new ArrayList<EzDrupalTerm>();
                        for (int j = 0; j < dataArray.length(); ++j) {
                            JSONObject object = (JSONObject) dataArray.get(j);
                            EzDrupalTerm term = new EzDrupalTerm();
                            term.tid = object.getString("tid");
                            dataset.add(term);
                        }
                        mFields.put(key, dataset);
                    }
                    //用户分析
                    else if (foundvalue != null && !foundvalue.isNull("uid")) {
                        // A single user is stored; with several elements, the uid of the last one
                        // wins.
                        EzDrupalUser user = new EzDrupalUser();
                        List<String> dataset = new ArrayList<String>();
                        for (int j = 0; j < dataArray.length(); ++j) {
                            JSONObject object = (JSONObject) dataArray.get(j);
                            user.setId(object.getString("uid"));
                        }
                        mFields.put(key, user);
                    }
                    else if (foundvalue != null && !foundvalue.isNull("target_id")) {
                        // Stored as a list of target_id strings.
                        List<String> tagList = new ArrayList<String>();
                        for (int j = 0; j < dataArray.length(); ++j) {
                            JSONObject object = (JSONObject) dataArray.get(j);
                            tagList.add(object.getString("target_id"));
                        }
                        mFields.put(key, tagList);
                    }
                    else if(foundvalue != null && !foundvalue.isNull("value")){
                        // Plain values become a list of strings, which getSubmitData sends back as
                        // key[und][i][value].
                        List<String> tags = new ArrayList<>();
                        for(int j = 0;j<dataArray.length();j++){
                            JSONObject object =(JSONObject)dataArray.get(j);
                            tags.add(object.getString("value"));
                        }
                        mFields.put(key, tags);
                    }
                }
            } else if (value instanceof JSONArray) {
                //空数组保存为空列表
                if (  ((JSONArray)value).length()==0){
                    // An empty array becomes an empty ArrayList, so getSubmitData will send the
                    // key with an empty string.
                    List<String> tagList = new ArrayList<>();
                    mFields.put(key,tagList);
                }else
                mFields.put(key, value);
                continue;
            } else if (key.equals("type")) {
                mFields.put("type", value);
                // The type value must be a string or this cast throws ClassCastException.
                mType = (String) value;

            } else if (key.equals("uid")) {
                mFields.put("uid", value);
            }
            else if (key.equals("name")) {
                mFields.put("name", value);
            } else if (key.equals("title")) {
                mFields.put("title", value);
            } else if (key.equals("created")) {
                mFields.put("created", value);
            }
            else if (key.equals("pids")){
                // pids arriving as a string is parsed into pidMap here (an object is parsed above).
                // A JSONArray value is handled by the earlier array branch.
                if (value != null && !(value instanceof JSONArray)){
                    // A pids string is parsed into pidMap only and is not stored in mFields.
                    pidMap = EzParseJson2Map.parseJsonFromObject((String)value).getMap();
                }
            }
            //服务器id
            else if (key.equals(mIDName) && !jobj.isNull(mIDName)) {
                String idFromServer = jobj.getString(mIDName);
                if (!TextUtils.isEmpty(idFromServer)) {
                    setId(idFromServer);
                }
            }
            else if(key.equals("field_user_avatar")){
                mFields.put("field_user_avatar",value);
            }
            else if(key.equals("field_nickname")){
                mFields.put("field_nickname",value);
            }
            else if(key.equals("username")){
                mFields.put("username",value);
            }
            else {
                // Every other scalar, including numbers and booleans, is stored unchanged.
                mFields.put(key, value);
            }
        }
    }

    // 通过json字符串构造一个当前对象
    public void parseFromString(String init) {
        // Raw text is kept in json for debugging before parsing; on invalid JSON the error is
        // printed and no field is read.
        this.json = init;
        try {
            JSONObject jobj = new JSONObject(init);
            parseFromString(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 为单个字段设置值
     *
     * @param key
     * @param value
     */
    public void setField(String key, Object value) {
        //字符串为key
        if (value instanceof String) {
            // These top-level node properties stay plain strings, so getSubmitData posts them
            // under the bare key, for example title=Hello.
            if (key.equals("id") || key.equals("title") || key.equals("type") ||
                    key.equals("uid") || key.equals("status") || key.equals("nid")
                    || key.equals("vid")) {
                mChangedFields.put(key, value);
                mFields.put(key, value);
            } else {
                //为字符串设置value后，需要将字段名，值，转化为一个列表类型
                List<String> values = new ArrayList<String>();
                values.add((String) value);
                mChangedFields.put(key, values);
                mFields.put(key, values);
            }
            // After each string write, the id is read back from the field named mIDName. That
            // field must hold a string, so setting a list-valued id field throws
            // ClassCastException here.
            if (mIDName != null) {
                setId((String) mFields.get(mIDName));
            }
        } else {
            // Non-string values such as lists of files or terms are stored as given; getSubmitData
            // decides their encoding.
            mChangedFields.put(key, value);
            mFields.put(key, value);
        }
    }

    /**
     * 为多个字段设置值
     *
     * @param map
     */
    public void setFields(Map<String, Object> map) {
        // Fields are applied one by one through setField in the map's iteration order.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            //一个字段一个字段设置值，逐个设置
            setField(name, value);
        }
    }

    /**
     *上传更新为节点的图片
     * @param upLoadType 0表示创建，1表示更新
     */
    private void uploadFidsToNet(final int upLoadType) {
        // Upload step. It sends one multipart request per field name, each carrying all of that
        // field's files, and the last callback to arrive starts the next step.
        mNodeUpLoadIndex = 0;
        // Counts field names, not files. For example field_a with three paths and field_b with one
        // gives a count of 2 and two requests.
        mNodeUpLoadCount = mAttachFiles.size();
        for (Map.Entry<String, List<String>> entry : mAttachFiles.entrySet()) {
            //字段名称
            final String field_name = entry.getKey();
            //上传图片路径集合
            List<String> filepaths = entry.getValue();
            MultipartTypedOutput mto = new MultipartTypedOutput();
            for (String path : filepaths) {
                File file = new File(path);
                mto.addPart("files[" + file.getName().replace(" ", "") + "]", new TypedFile("multipart/form-data", file));
            }
            //更新到服务器
            EzDrupalHelper.upLoadFile(mto, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    //fids
                    ArrayList<EZDrupalFile> result = new EzNodeImgParse2().parseNode(s);
                    mNodeUpLoadIndex++;
                    //创建节点时
                    if (upLoadType == 0) {
                        //更新节点字段
                        mFields.put(field_name, result);
                        //更新修改字段
                        mChangedFields.put(field_name, result);

                        //当所有节点都上传完成后
                        if (mNodeUpLoadCount == mNodeUpLoadIndex) {
                            //待上传文件
                            mAttachFiles.clear();
                            mNodeUpLoadCount = 0;
                            mNodeUpLoadIndex = 0;
                            //创建节点
                            createNodeToNet();
                        }
                    }
                    //更新节点时
                    else {
                        // On update, the new files are appended to the kept files that
                        // setmAttachment stored in mChangedFields. The existing value must be an
                        // ArrayList of EZDrupalFile or absent.
                        ArrayList<EZDrupalFile> original = (ArrayList<EZDrupalFile>) mChangedFields.get(field_name);
                        //先更新字段
                        if (original == null) {
                            original = new ArrayList<>();
                        }
                        original.addAll(result);
                        //添加原有节点数据
                        mChangedFields.put(field_name, original);
                        mFields.put(field_name, original);

                        if (mNodeUpLoadCount == mNodeUpLoadIndex) {
                            mAttachFiles.clear();
                            mNodeUpLoadCount = 0;
                            mNodeUpLoadIndex = 0;
                            updateNodeToNet();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed field is not retried and its files are not added; the chain still
                    // advances so the node is saved, and the flag makes the final callback report
                    // failure.
                    uploadResult = false;
                    mNodeUpLoadIndex++;
                    //此处计算累加器的值，全部上传完成后继续操作
                    if (mNodeUpLoadCount == mNodeUpLoadIndex) {
                        //创建
                        if (upLoadType == 0) {
                            mAttachFiles.clear();
                            mNodeUpLoadCount = 0;
                            mNodeUpLoadIndex = 0;
                            createNodeToNet();
                        }
                        //更新
                        else {
                            mAttachFiles.clear();
                            mNodeUpLoadCount = 0;
                            mNodeUpLoadIndex = 0;
                            updateNodeToNet();
                        }
                    }
                }
            });

        }
    }

    //向服务器更新节点
    private void updateNodeToNet() {
        // Posts only the changed fields, plus uid, to the node at mUrl and mID.
        EzDrupalHelper.updateNode(mUrl, mID, getSubmitData(1), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // Cleared only on success, so after a failed update the pending changes stay and
                // can be sent again.
                mChangedFields.clear();
                initIdFromNet(s);
                if (!uploadResult) {
                    uploadResult = true;
                    // The node was saved, but an earlier file step failed, so the caller sees
                    // failure(null).
                    mCallback.failure(null);
                } else {
                    // Update success passes an empty string instead of the server body, unlike
                    // createNodeToNet.
                    mCallback.success("", response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null) {
                    String err = error.toString();
                    if (err.contains("timeout")) {
                    } else if (err.contains("failed to connect")) {
                    }
                }
                mCallback.failure(error);
            }
        });
    }

    //删除图片请求,字段名称可能是多个附件字段
    private void deleteFidsToNet(final int type) {
        // Delete step. It sends one request per queued fid across all fields and goes on to
        // uploads or the node update after the last reply.
        mNodeUpLoadIndex = 0;
        //每个fid对应一次删除请求
        mNodeUpLoadCount = 0;
        // Sums the fids in every list. Two fields with 2 and 1 fids give a count of 3.
        for (List<String> pending : mDeleteFiles.values()) {
            mNodeUpLoadCount += pending.size();
        }
        // updateNode tests mDeleteFiles.size(), which counts field keys. A key left with an empty
        // list, for example after clearDeleteRequests, reaches this point and skips straight to
        // the next step.
        if (mNodeUpLoadCount == 0) {
            mDeleteFiles.clear();
            if (mAttachFiles.size() > 0) {
                uploadFidsToNet(type);
            } else {
                updateNodeToNet();
            }
            return;
        }
        //遍历fids
        for (Map.Entry<String, List<String>> entry : mDeleteFiles.entrySet()) {
            final String field_name = entry.getKey();
            final List<String> fids = entry.getValue();
            //执行网络请求，发送删除图片
            for (int i = 0; i < fids.size(); i++) {
                final String fid = fids.get(i);
                //fid 删除回调
                EzDrupalHelper.deleteFile(fid, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        mNodeUpLoadIndex++;
                        List<EZDrupalFile> orinal = (List<EZDrupalFile>) mChangedFields.get(field_name);
                        //总是删除需要删除的图片
                        if (orinal == null) {
                            // If no kept files were recorded for the field, it is set to null,
                            // which getSubmitData posts as the bare key with an empty string,
                            // emptying the field on the server.
                            mChangedFields.put(field_name, null);
                        }
                        //操作最后一张图片
                        if (mNodeUpLoadIndex == mNodeUpLoadCount) {
                            //标记restapi网络请求结束标识
                            mNodeUpLoadCount = 0;
                            mNodeUpLoadIndex = 0;
                            mDeleteFiles.clear();
                            //如果需要上传图片
                            if (mAttachFiles.size() > 0) {
                                //更新图片
                                uploadFidsToNet(type);
                            } else {
                                updateNodeToNet();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mNodeUpLoadIndex++;
                        //添加未修改字段，将需要保存的图片fids添加到字段中
                        List<EZDrupalFile> orinal = (List<EZDrupalFile>) mChangedFields.get(field_name);
                        if (orinal != null) {
                            //判断列表是否已经含有这个fid
                            boolean contains = false;
                            for (int i = 0; i < orinal.size(); i++) {
                                EZDrupalFile drupalFile = orinal.get(i);
                                if (drupalFile.mFid.equals(fid)) {
                                    contains = true;
                                }
                            }
                            if (!contains) {
                                EZDrupalFile ezDrupalFile = new EZDrupalFile();
                                ezDrupalFile.mFid = fid;
                                orinal.add(ezDrupalFile);
                            }
                        } else {
                            // With no kept list the field is still set to null, so it is emptied
                            // on submit even though the file was not deleted.
                            mChangedFields.put(field_name, null);
                        }
                        uploadResult = false;
                        if (mNodeUpLoadIndex == mNodeUpLoadCount) {
                            mNodeUpLoadIndex = 0;
                            mNodeUpLoadCount = 0;
                            mDeleteFiles.clear();
                            if (mAttachFiles.size() > 0) {
                                uploadFidsToNet(type);
                            } else {
                                updateNodeToNet();
                            }
                        }
                    }
                });
            }
        }
    }

    //向服务器创建节点
    private void createNodeToNet() {
        // Posts the changed fields to mUrl; the new id, if the response carries one under mIDName,
        // is then read by initIdFromNet.
        EzDrupalHelper.createNode(mUrl, getSubmitData(0), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                mChangedFields.clear();
                initIdFromNet(s);
                if (!uploadResult) {
                    uploadResult = true;
                    mCallback.failure(null);
                } else {
                    // Create success passes the server response body to the caller.
                    mCallback.success(s, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null) {
                    String err = error.toString();
                    if (err.contains("timeout")) {
                    } else if (err.contains("failed to connect")) {
                    }
                }
                mCallback.failure(error);
            }
        });
    }

    /**
     * 添加要上传的文件
     * @param field_name 字段名称, 比如field
     * @param attachment 附件，其url为文件的路径
     */
    public void attachFile(String field_name, EZDrupalAttachment attachment) {
        // Queues a local path for upload under the field, creating the list on first use. A path
        // already queued is not added twice.
        List<String> attachs = mAttachFiles.get(field_name);
        if (attachs == null) {
            attachs = new ArrayList<>();
            mAttachFiles.put(field_name, attachs);
        }

        boolean contained = false;

        if (attachs != null && attachs.size() > 0) {
            for (int i = 0; i < attachs.size(); i++) {
                String path = attachs.get(i);
                if (path.equals(attachment.getUrl())) {
                    contained = true;
                }
            }
        }

        if (!contained) {
            attachs.add(attachment.getUrl());
        }
    }

    //添加要上传的文件列表
    public void attachFiles(String field_name, List<EZDrupalAttachment> attachments) {
        for (int i = 0; i < attachments.size(); i++) {
            EZDrupalAttachment eachAtta = attachments.get(i);
            attachFile(field_name, eachAtta);
        }
    }

    //清除某个字段的附件上传请求
    public void clearAttachRequests(String field_name) {
        // Empties the list but keeps the field key in mAttachFiles, so mAttachFiles.size() still
        // counts it.
        List<String> urls = mAttachFiles.get(field_name);
        if (urls != null) {
            urls.clear();
        }
    }

    //清除某个字段的附件删除 请求
    public void clearDeleteRequests(String field_name) {
        List<String> fids = mDeleteFiles.get(field_name);
        if (fids != null) {
            fids.clear();
        }
    }

    //删除某个字段的某个附件服务器上图片
    public void unattachFile(String field_name, String fid) {
        // Queues a fid for server deletion under the field, creating the list on first use. The
        // same fid is queued only once.
        List<String> fids = mDeleteFiles.get(field_name);
        if (fids == null) {
            fids = new ArrayList<>();
            mDeleteFiles.put(field_name, fids);
        }

        boolean contained = false;

        //利用第二循环，列表里面找匹配项
        if (fids != null && fids.size() > 0) {
            for (int i = 0; i < fids.size(); i++) {
                String path = fids.get(i);
                if (path.equals(fid)) {
                    contained = true;
                }
            }
        }

        if (!contained) {
            fids.add(fid);
        }
    }

    //删除某个字段的附件列表
    public void unattachFiles(String field_name, List<String> fids) {
        for (int i = 0; i < fids.size(); i++) {
            unattachFile(field_name, fids.get(i));
        }
    }

    //移除request
    public void removeAttachRequest(String field_name, String requestUrl) {
        // Drops a queued upload path equal to requestUrl; the field key stays even when its list
        // becomes empty.
        List<String> attachs = mAttachFiles.get(field_name);
        if (attachs != null && attachs.size() > 0) {
            for (int i = 0; i < attachs.size(); i++) {
                String path = attachs.get(i);
                if (path.equals(requestUrl)) {
                    attachs.remove(requestUrl);
                }
            }
        }
    }

    //移除多个reuquest
    public void removeAttachRequests(String field_name, List<String> requestUrls) {
        for (int i = 0; i < requestUrls.size(); i++) {
            removeAttachRequest(field_name, requestUrls.get(i));
        }
    }


    //移除request
    public void removeDeleteRequests(String field_name, String requestUrl) {
        // Drops a queued delete fid equal to requestUrl; the field key stays even when its list
        // becomes empty.
        List<String> attachs = mDeleteFiles.get(field_name);
        if (attachs != null && attachs.size() > 0) {
            for (int i = 0; i < attachs.size(); i++) {
                String path = attachs.get(i);
                if (path.equals(requestUrl)) {
                    attachs.remove(requestUrl);
                }
            }
        }
    }

    //移除多个reuquest
    public void removeDeleteRequests(String field_name, List<String> requestUrls) {
        for (int i = 0; i < requestUrls.size(); i++) {
            removeDeleteRequests(field_name, requestUrls.get(i));
        }
    }

    /**
     * 触发获取节点请求
     */
    public void getNode(Callback callback) {
        //记录开始读取的时间,用于区分写入的时间
        mReadTime = System.currentTimeMillis();
        // mReadTime is set before the request starts, so it marks when the read began rather than
        // when the reply arrived.
        mCallback = callback;
        EzDrupalHelper.getNode(mUrl, mID, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // All local fields and queued file work are discarded before the reply is parsed,
                // so unsaved edits are lost. pidMap is not reset unless the reply carries pids.
                mFields.clear();
                mChangedFields.clear();
                mAttachFiles.clear();
                mDeleteFiles.clear();
                parseFromString(s);
                mCallback.success(s, response);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null) {
                    String err = error.toString();
                    if (err.contains("timeout")) {
                    } else if (err.contains("failed to connect")) {
                    }
                }
                mCallback.failure(error);
            }
        });
    }

    /**
     * 将后更新的字段值设置网络提交字段
     * @param updateType 0表示创建，1表示更新
     * @return
     */
    public Map<String, String> getSubmitData(int updateType) {
        //设置提交值给网络提交map
        Map<String, String> postValues = new HashMap<String, String>();
        //所有需要变更的字段
        for (Map.Entry<String, Object> entry : mChangedFields.entrySet()) {
            String key = entry.getKey();
            Object valueOj = entry.getValue();
            // Only ArrayList values take this branch; other List types fall to the scalar branch
            // below, where they produce no entry.
            if (valueOj instanceof ArrayList) {
                List<Object> values = (List<Object>) valueOj;

                // An empty list posts the key with an empty string, after removing any "[und]"
                // from the key.
                if(values.size() == 0){
                    key = key.replace("[und]","");
                    postValues.put(key,"");
                }

                // For files, each index gets a fid and display=1. For example two files with fids
                // 5 and 9 under field_img give field_img[und][0][fid]=5,
                // field_img[und][0][display]=1, field_img[und][1][fid]=9,
                // field_img[und][1][display]=1.
                if (values.size() > 0 && values.get(0) instanceof EZDrupalFile) {
                    for (int i = 0; i < values.size(); i++) {
                        String fid = ((EZDrupalFile) values.get(i)).mFid;
                        String s = key + "[und][" + i + "][fid]";
                        postValues.put(key + "[und][" + i + "][display]", "1");
                        postValues.put(s, fid);
                    }
                } else if (values.size() > 0 && values.get(0) instanceof EZDrupalEntity) {
                    for (int i = 0; i < values.size(); i++) {
                        String target_id = ((EZDrupalEntity) values.get(i)).getID();
                        postValues.put(key + "[und][" + i + "][target_id]", target_id);
                    }
                } else if (values.size() > 0 && values.get(0) instanceof EzDrupalTerm) {
                    for (int i = 0; i < values.size(); i++) {
                        String tid = ((EzDrupalTerm) values.get(i)).tid;
                        postValues.put(key + "[und][" + i + "][tid]", tid);
                    }
                } else if (values.size() > 0 && values.get(0) instanceof com.ez08.module.qz17.model.EzDrupalTerm) {
                    for (int i = 0; i < values.size(); i++) {
                        String value = ((com.ez08.module.qz17.model.EzDrupalTerm) values.get(i)).termID;
                        postValues.put(key + "[und][" + i + "][value]", value);
                    }
                } else if (values.size() > 0 && values.get(0) instanceof String) {
                    for (int i = 0; i < values.size(); i++) {
                        String value = (String) values.get(i);
                        postValues.put(key + "[und][" + i + "][value]", value);
                    }
                } else if (values.size() > 0 && values.get(0) instanceof EZAtherModle) {
                    for (int i = 0; i < values.size(); i++) {
                        Map<String, String> other = ((EZAtherModle) values.get(i)).map;
                        for (Map.Entry<String, String> entry1 : other.entrySet()) {
                            String miniKey = entry1.getKey();
                            String value = entry1.getValue();
                            postValues.put(key + "[und][" + i + "][" + miniKey + "]", value);
                        }
                    }

                }else if(values.size() > 0 && values.get(0) instanceof EzString){
                    postValues.put(key,((EzString) values.get(0)).value);
                }

            } else {
                //null 也就是空。 由于是更新节点的，所以，put一个空的 string 进去
                if (valueOj == null) {
                    valueOj = "";
                    key = key.replace("[und]", "");
                }
                if (valueOj instanceof EzDrupalUser) {
                    // The user id is posted under key[und][0][und].
                    String uid = ((EzDrupalUser) valueOj).getID();
                    postValues.put(key + "[und][0][und]", uid);
                } else if (valueOj instanceof EZDrupalEntity) {
                    String target_id = ((EZDrupalEntity) valueOj).getID();
                    postValues.put(key + "[und][0][target_id]", target_id);
                } else if (valueOj instanceof String) {
                    // Plain strings such as title, status or vid are posted under the bare key.
                    String value = (String) valueOj;
                    postValues.put(key, value);
                }
            }
        }

        //未设置uid时使用当前登录用户的uid
        if (postValues.get("uid") == null) {
            // Without a uid in the changes, the logged-in user's uid from EzAuthHelper is sent.
            postValues.put("uid", EzAuthHelper.getUid());
        }
        return postValues;
    }

    /**
     * 该类中主要是获取所有字段的值
     * @return
     */
    public Map<String, Object> getFields() {
        // Returns the live map, so changes made by the caller skip mChangedFields and are not
        // submitted.
        return mFields;
    }

    /**
     * 设定关于修改流程的终端节点
     * @param sEndPoint
     */
    public void setEndPoint(String sEndPoint) {
        this.mEndPoint = sEndPoint;
    }

    /**
     * 设定文件上传节点
     * @param endpoint
     */
    public void setFileEndPoint(String endpoint){
        this.mFileEndPoint = endpoint;
    }

    /**
     * 获取字段的值
     * @param field_name 字段变量名称
     * @return
     */
    public Object getFiledValue(String field_name) {
        return mFields.get(field_name);
    }

    /**
     *取出字段的单个值，列表时取第一个
     * @param field_name 字段名称
     * @return
     */
    public Object getSingleFieldValue(String field_name) {
        // A list value yields its first element and an empty list yields null. For example
        // ["a","b"] gives "a", while a plain string is returned as it is.
        Object originalValue = mFields.get(field_name);

        if (originalValue == null) {
            return null;
        }

        if (originalValue instanceof List) {
            List<Object> data = (List<Object>) originalValue;
            if (data != null && data.size() > 0) {
                originalValue = data.get(0);
            } else {
                originalValue = null;
            }
        }

        return originalValue;
    }

    /**
     * Turns a field stored as a JSONArray into one entity per element, each parsed as a node JSON
     * object. It returns null when the field is absent; an empty array parsed earlier is an
     * ArrayList rather than a JSONArray, so this cast fails for it. On a JSONException the
     * entities built so far are returned.
     */
    public List<EZDrupalEntity> getListFieldEntity(String field_name) {
        List<EZDrupalEntity> data = new ArrayList<>();
        JSONArray jArray = null;

        try {
            jArray = (JSONArray) mFields.get(field_name);
            if (jArray == null) {
                return null;
            } else {
                for (int i = 0; i < jArray.length(); i++) {
                    data.add(new EZDrupalEntity((JSONObject) jArray.get(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取字段名称对应的字段实体
     * @param field_name 字段名称
     * @return
     */
    public EZDrupalEntity getFieldEntity(String field_name) {
        EZDrupalEntity data = null;

        // The field must be stored as a JSONObject, which parsing does only when the field had no
        // usable "und" array; other types throw ClassCastException.
        JSONObject jObject = (JSONObject) mFields.get(field_name);

        if (jObject == null) {
            return null;
        } else {
            data = new EZDrupalEntity((JSONObject) mFields.get(field_name));
        }
        return data;
    }

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }


    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
        // The type is also queued in mChangedFields, so it is sent on the next submit.
        mFields.put("type", type);
        mChangedFields.put("type", type);
    }

    /**
     * 获取url，如果url为空，则使用name替代
     * @return
     */
    public String getUrl() {
        // Falls back to the node name when no url is set; that name is set only by the Cursor
        // constructor.
        if (mUrl != null) {
            return mUrl;
        } else {
            return mName;
        }
    }

    /**
     * 设置url
     * @param s
     */
    public void setUrl(String s) {
        this.mUrl = s;
    }

    /**
     * When an id field name is known, the id is mirrored into both maps under that name so it is
     * submitted too.
     */
    public void setId(String id) {
        this.mID = id;
        if (mIDName != null) {
            mChangedFields.put(mIDName, mID);
            mFields.put(mIDName, mID);
        }
    }

    public String getmIDName() {
        return mIDName;
    }

    public void setIDName(String fieldName) {
        // The current mID, even if null, is copied under the new name in both maps; a null value
        // then posts as an empty string.
        this.mIDName = fieldName;
        //然后查找这个字段的值
        mChangedFields.put(mIDName, mID);
        mFields.put(mIDName, mID);
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }


    public Map<String, List<String>> getmAttachFiles() {
        return mAttachFiles;
    }

    public Map<String, List<String>> getmDeleteFiles() {
        return mDeleteFiles;
    }

    /**
     * Reads the id from a server response field named mIDName and ignores empty values. A response
     * that is not a JSON object is only printed and leaves the id unchanged.
     */
    public void initIdFromNet(String str) {
        try {
            JSONObject root = new JSONObject(str);
            if (!root.isNull(mIDName)) {
                String idFromServer = root.getString(mIDName);
                if (!TextUtils.isEmpty(idFromServer)) {
                    setId(idFromServer);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJson() {
        return json;
    }


    /**
     * 前端调试，显示所有字段到view上
     * @param view
     */
    public void showFields(View view) {
        // Builds a data map for an EzViewRootFrame: an "ezMap" entry listing every field as
        // name:name, followed by one display value per field.
        try {
            Map<String, Object> data = new HashMap<>();
            String ezMap = "";
            String field = "";

            //不进行name替换就可以显示到界面上了
            for (Iterator it = mFields.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                field = (String) e.getKey();
                // For fields title and tags this gives "title:title,tags:tags,", in HashMap
                // iteration order.
                ezMap = ezMap + e.getKey() + ":" + e.getKey() + ",";
            }
            // With no fields at all, nothing is shown and the view is left untouched.
            if (ezMap == null || ezMap.length() == 0) {
                return;
            }
            // Removes the trailing comma left by the loop.
            ezMap = ezMap.substring(0, ezMap.length() - 1);
            data.put("ezMap", ezMap);

            for (Map.Entry<String, Object> entry : mFields.entrySet()) {
                field = entry.getKey();
                Object valueObj = entry.getValue();

                // String values are shown as they are; values that are neither strings nor
                // ArrayLists, such as JSONObject, JSONArray or EzDrupalUser, are left out.
                if (valueObj instanceof String) {
                    data.put(field, valueObj);
                } else if (valueObj instanceof ArrayList) {
                    ArrayList<Object> values = (ArrayList<Object>) valueObj;
                    if (values.size()>0){
                        Object item = values.get(0);
                        // Files become an array of objects with fid and url; the file name is not
                        // included.
                        if (item instanceof EZDrupalFile) {
                            JSONArray picArray = new JSONArray();
                            for (int i = 0; i < values.size(); i++) {
                                EZDrupalFile picture = (EZDrupalFile) values.get(i);
                                JSONObject jObject = new JSONObject();
                                jObject.put("fid", picture.mFid);
                                jObject.put("url", picture.mUrl);
                                picArray.put(jObject);
                                //field_group[und][0][tid]:28
                            }
                            //把字段的列表形式的值存放到hashmap中
                            data.put(field, picArray);

                        } else if (item instanceof EzDrupalTerm) {
                            //如果是标签字段，只需要取字段名称和tid字段
                            JSONArray tags = new JSONArray();
                            for (int i = 0; i < values.size(); i++) {
                                String tid = ((EzDrupalTerm) values.get(i)).tid;
                                tags.put(i, tid);
                            }
                            data.put(field, tags);
                        } else if (item instanceof String) {
                            // Several strings become a JSONArray, while a single string is shown
                            // as plain text. For example ["a","b"] is shown as ["a","b"] and ["a"]
                            // as a.
                            if (values.size() > 1) {
                                JSONArray textValues = new JSONArray();
                                for (int i = 0; i < values.size(); i++) {
                                    String text = (String) values.get(i);
                                    textValues.put(i, text);
                                }
                                data.put(field, textValues);
                            } else {
                                data.put(field, item);
                            }
                        }
                    }

                }
            }
            // The view must be an EzViewRootFrame or this cast throws ClassCastException; only
            // JSONException is caught here.
            EzViewRootFrame showView = (EzViewRootFrame) view;
            MapItem item = new MapItem();
            item.setMap(data);
            showView.setContentData(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
