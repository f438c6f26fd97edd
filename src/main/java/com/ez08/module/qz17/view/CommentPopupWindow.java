/*
 * A bottom popup for writing a comment on node nid, or a reply to comment pcid, with an emoji
 * pager and a send button. The constructor inflates the layout and shows the popup at once, so
 * creating it is enough to open it. On send it builds a "comment" node through
 * EzZoneHelper.createNode. On success it posts CommentEvent and NodeEvent and raises the comment
 * count of the ArticleDetailActivity passed as context.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ez08.model.EzString;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.tools.SystemUtils;
import com.ez08.view.Emotion_ViewPager;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {
    private final Context context;
    private final Emotion_ViewPager mAddEmojPage;
    private final String nid;
    private final String pcid;
    private final String name;
    private final EditText comment;

    /**
     * A pcid of "0" makes a top-level comment. Any other value makes a reply, and name is shown in
     * the hint.
     */
    public CommentPopupWindow(Context context, View parent, final String nid, String pcid, String name) {
        this.nid = nid;
        this.context = context;
        this.pcid = pcid;
        this.name = name;
        View view = View.inflate(context, R.layout.item_send_comment_popup, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        ImageView addEmoj = (ImageView) view.findViewById(R.id.add_emoj);
        comment = (EditText) view.findViewById(R.id.comment);
        if (TextUtils.equals("0", pcid)) {
            comment.setHint("发表评论");
        } else {
            comment.setHint("回复" + name);
        }
        final ImageView send = (ImageView) view.findViewById(R.id.send);
        mAddEmojPage = (Emotion_ViewPager) view.findViewById(R.id.add_emoj_pager);
        // The pager inserts the picked emoji into this same EditText, so they are sent with the
        // typed text.
        mAddEmojPage.setEditText(comment);
        comment.setFocusableInTouchMode(true);
        comment.requestFocus();
        // Only changes after the first edit toggle send. setOnClickListener below leaves send
        // clickable while the field is still empty, so the empty check in onClick is what stops an
        // empty comment.
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    if (send.isClickable()) {
                        send.setClickable(false);
                    }

                } else {
                    if (!send.isClickable()) {
                        send.setClickable(true);
                    }
                }
            }
        });
        addEmoj.setOnClickListener(this);
        send.setOnClickListener(this);
        comment.setOnClickListener(this);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_emoj) {
            // The keyboard is hidden first so it and the emoji pager are not open at the same
            // time. A second tap hides the pager again.
            hideInput();
            if (mAddEmojPage.getVisibility() == View.GONE) {
                mAddEmojPage.setVisibility(View.VISIBLE);
            } else if (mAddEmojPage.getVisibility() == View.VISIBLE) {
                mAddEmojPage.setVisibility(View.GONE);
            }
        } else if (id == R.id.send) {
            String content = comment.getText().toString();
            if (TextUtils.isEmpty(content)) {
                SystemUtils.show_msg(context, "评论不能为空!");
            } else {
                // Both fields go out as lists. For example, a reply "hi" to comment "12" on node
                // "5" sends {nid:"5", comment_body:["hi"], pid:[{value:"12"}]}. A top-level
                // comment sends pid value "0".
                final List<String> body = new ArrayList();
                body.add(content);
                Map<String, Object> data = new HashMap<>();
                data.put("nid", nid);
                data.put("comment_body", body);
                List<EzString> pids = new ArrayList<>();
                EzString p = new EzString();
                p.value = pcid;
                pids.add(p);
                data.put("pid", pids);
                String type = "comment";
                // The callbacks use only the context, not this popup, because the popup is
                // dismissed before the reply arrives. The success path casts the context to
                // ArticleDetailActivity, so that is the only context the popup can be given.
                EzZoneHelper.createNode(data, null, type, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        SystemUtils.show_msg(context, "评论成功!");
                        EventBus.getDefault().post(new CommentEvent());
                        EventBus.getDefault().post(new NodeEvent());
                        ((ArticleDetailActivity)context).addCommentCount();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SystemUtils.show_msg(context, "评论失败!");
                    }
                });
                // The popup closes as soon as the request is sent. The result reaches the user
                // only through the toast messages.
                this.dismiss();
            }
        } else if (id == R.id.comment) {
            // A tap on the text field hides the emoji pager so the keyboard can take its place.
            mAddEmojPage.setVisibility(View.GONE);
        }
    }
}
