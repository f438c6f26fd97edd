/*
 * A follow button for another user, whose label also serves as its state. setUid binds the target
 * user: it hides the view for the signed-in user, and otherwise asks the server whether that user
 * is followed, setting the label and, when followed, the relationship id rid. A tap acts on the
 * current label: follow, confirm and unfollow, or retry after a failure. rid, which unfollowing
 * needs, comes either from that state query or from a successful follow.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.FollowStateModel;
import com.ez08.module.zone.model.FollowSucModel;
import com.google.gson.Gson;

import com.zs.app.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzFollowView extends RelativeLayout {
    private final Context mContext;
    private TextView tv;
    private ProgressBar bar;

    //uid     关注uid
    private String uid;

    //rid     关注id
    private String rid;

    public EzFollowView(Context context) {
        this(context, null);
    }

    public EzFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // defStyle is passed as both the default style attribute and the default style resource.
        // Text size is read as a plain integer (default 16), and setTextSize treats it as sp.
        final TypedArray array = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.EzFollowView, defStyle, defStyle);
        int textColor = array.getColor(R.styleable.EzFollowView_followTextColor, Color.WHITE);
        int textSize = array.getInt(R.styleable.EzFollowView_followTextSize, 16);
        array.getResourceId(R.styleable.EzFollowView_followBackGround, R.drawable.text_back);
        array.recycle();
        LayoutInflater.from(context).inflate(R.layout.item_follow, this);
        LinearLayout btn_new_chat = (LinearLayout) findViewById(R.id.btn_new_chat);

        tv = (TextView) findViewById(R.id.text);
        tv.setTextColor(textColor);
        tv.setTextSize(textSize);
        bar = (ProgressBar) findViewById(R.id.progress);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a follow request is pending the label reads "关注中", which matches no
                // branch, so extra taps do nothing until the response arrives.
                if (tv.getText().equals("+关注")) {
                    follow();
                } else if (tv.getText().equals("已关注")) {
                    cancleFollow();
                } else if (tv.getText().equals("关注失败")) {
                    follow();
                }
            }
        });
    }

    /**
     * The button labelled "确定" (confirm) is the negative button and performs the unfollow; "取消"
     * (cancel) is the positive button and only closes the dialog.
     */
    private void cancleFollow() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("确定取消关注吗?");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bar.setVisibility(View.VISIBLE);

                // Unfollowing needs rid from getFollows or follow; while rid is null, no request
                // is sent.
                if (rid != null) {
                    EzZoneHelper.unFollow(rid, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            bar.setVisibility(View.GONE);
                            if (tv != null) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText("+关注");
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            bar.setVisibility(View.GONE);
                        }
                    });
                    dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void follow() {
        bar.setVisibility(View.VISIBLE);
        tv.setText("关注中");
        EzZoneHelper.follow(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                bar.setVisibility(View.GONE);
                FollowSucModel entity = new Gson().fromJson(s, FollowSucModel.class);
                if (tv != null) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("已关注");
                }
                // rid from the response is kept so a later unfollow can refer to this
                // relationship.
                rid = entity.rid;
            }

            @Override
            public void failure(RetrofitError error) {
                // This label makes the next tap run follow again.
                tv.setText("关注失败");
                bar.setVisibility(View.GONE);
            }


        });
    }

    /**
     * Public so the state can be reloaded; on failure the label keeps whatever it showed before.
     */
    public void getFollows() {
        bar.setVisibility(View.VISIBLE);
        EzZoneHelper.isFollow(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                bar.setVisibility(View.GONE);
                FollowStateModel entity = new Gson().fromJson(s, FollowStateModel.class);
                if (entity.state) {
                    rid = entity.rid;
                    tv.setText("已关注");
                } else {
                    tv.setText("+关注");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                bar.setVisibility(View.GONE);

            }
        });
    }

    public void setTextColor(int textColor) {
        tv.setTextColor(textColor);
    }

    /**
     * uid must be non-null. When it is the signed-in user's own id, the view hides itself and
     * sends no request.
     */
    public void setUid(String uid) {
        this.uid = uid;
        if (uid.equals(EzAuthHelper.getUid())) {
            setVisibility(View.GONE);
        } else {
            getFollows();
        }

    }
}
