/*
 * Profile-settings screen for one user, named by the "name" and "uid" extras that newIntent packs.
 * onCreate reads the extras, wires the views, then loads the blacklist, in that order because each
 * step needs the one before. For the signed-in user it offers intro, avatar and background
 * editing. For anyone else it hides those and shows blacklist controls: two switches seeded from
 * the server blacklist and kept in step with deFriend and friend calls. Background images and
 * interest tags returned from other activities are saved by fetching the personal_space profile id
 * and updating that profile node.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EzDrupalProfile;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.PersonInfoActivity;
import com.ez08.module.auth.model.BlackTable;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.newzone.view.EzTagShowView;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.model.PersonProfileEvent;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sevenheaven.iosswitch.ShSwitchView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzDataActivity extends BasePermissionActivity implements View.OnClickListener {
    /**
     * Initialized with this activity in initView; onActivityResult reads its camera path for
     * request 17.
     */
    EzImagePicker mImagePickerView;
    EzTagShowView mTag2;
    private View mIntro;
    private View mTagLayout;
    private View mAvatar;
    private View mBg;
    private ShSwitchView mSwitch;
    private View mBlack;
    private Switch mSw;
    private String mName;
    /**
     * Created lazily and shared by both blacklist handlers; each use resets its message and
     * buttons, and builder.show() builds and shows a fresh dialog every time.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Uid of the user being shown. initView calls equals on it, so it must be set by initIntent
     * before initView runs.
     */
    private String mUid;
    /**
     * Its text switches between "加入黑名单" and "移出黑名单" to match the current blacklist state.
     */
    private TextView mBlackName;
    private DiaLogProgressUtils dialogUtils;

    /**
     * Fetches the signed-in user's blacklist as JSON, decodes it with Gson into BlackTable
     * entries, and turns both switches on if any entry isIn mUid. The mSwitch listener is attached
     * only after the answer, so setting this initial state cannot reach deFriend or friend.
     */
    private void initData() {
        EzAuthHelper.getDeFriendList(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                List<BlackTable> temp = gson.fromJson(s, new TypeToken<List<BlackTable>>() {
                }.getType());
                // There is no break: every entry is checked, and each match sets the same on
                // state, so duplicate matches change nothing.
                for (final BlackTable tempt : temp) {
                    if (tempt.isIn(mUid)) {
                        mSwitch.setOn(true);
                        mSw.setChecked(true);
                        mBlackName.setText("移出黑名单");
                    }
                }
                initSwitchListener();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the blacklist state is unknown; mSw is shown unchecked and the
                // listener is still attached, so toggling works anyway.
                mSw.setChecked(false);
                initSwitchListener();
                SystemUtils.show_msg(EzDataActivity.this, "获取黑名单列表失败!");

            }
        });
    }

    /**
     * Reads the extras set by newIntent; an extra that was never put in the intent comes back
     * null.
     */
    private void initIntent() {
        Intent intent = getIntent();
        mName = intent.getStringExtra("name");
        mUid = intent.getStringExtra("uid");
    }

    /**
     * Turning mSwitch on asks for confirmation before calling deFriend, while turning it off calls
     * friend at once. Each server failure moves the switch and label back, so both end up matching
     * what the server holds.
     */
    private void initSwitchListener() {
        mSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean on) {
                if (on) {
                    if (builder == null) {
                        builder = new AlertDialog.Builder(EzDataActivity.this);
                    }
                    if (dialog == null) {
                        dialog = builder.create();
                    }

                    // Builder setters replace any earlier message and buttons, so reusing the
                    // builder across toggles keeps only the latest handlers.
                    builder.setMessage("加入黑名单,你将不再收到对方的消息，并且你们互相看不到对方的朋友圈。");
                    // The negative slot holds the confirming "确定" action and the positive slot
                    // holds "取消"; only the labels tell the user which is which.
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            EzAuthHelper.deFriend(mUid, new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    mSwitch.setOn(true);
                                    mBlackName.setText("移出黑名单");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ToastUtil.show(EzDataActivity.this, "拉黑失败!");
                                    mSwitch.setOn(false);
                                    mBlackName.setText("加入黑名单");
                                }
                            });

                            // The dialog closes at once; the switch and label are settled later by
                            // the deFriend callback.
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            mSwitch.setOn(false);
                            dialogInterface.dismiss();
                            mBlackName.setText("加入黑名单");
                        }
                    });
                    // With cancel disabled the user must pick a button, so the switch is never
                    // left on without either a deFriend call or a reset.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    // Unblocking has no confirmation step; on failure the switch is turned back on
                    // and the label restored.
                    EzAuthHelper.friend(mUid, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            mBlackName.setText("加入黑名单");
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mSwitch.setOn(true);
                            mBlackName.setText("移出黑名单");
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds the views and splits the screen on whether mUid is the signed-in uid.
     */
    private void initView() {
        mBlack = findViewById(R.id.ll_black_table);
        mIntro = findViewById(R.id.introduction);
        mTagLayout = findViewById(R.id.taglayout);
        mAvatar = findViewById(R.id.avatar);
        mBg = findViewById(R.id.background);
        View btn_go_back = findViewById(R.id.btn_go_back);
        mBlackName = (TextView) findViewById(R.id.black_name);

        btn_go_back.setVisibility(View.VISIBLE);
        btn_go_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText("资料设置");

        mSwitch = (ShSwitchView) findViewById(R.id.switch_view);
        mSw = (Switch) findViewById(R.id.switch1);
        mSw.setOnClickListener(this);

        mTag2 = (EzTagShowView) findViewById(R.id.tag_2);
        mImagePickerView = (EzImagePicker) findViewById(R.id.im_plus_icon);
        mImagePickerView.initActivity(this);
        mImagePickerView.setCompressAble(false);

        // Own profile: the blacklist row is hidden and intro, avatar and background taps open
        // editors. Another user: only the blacklist row is clickable and every editing row,
        // including tags, is hidden.
        if (mUid.equals(EzAuthHelper.getUid())) {
            mBlack.setVisibility(View.GONE);
            mIntro.setOnClickListener(this);
            mAvatar.setOnClickListener(this);
            mBg.setOnClickListener(this);
        } else {
            mBlack.setOnClickListener(this);
            mIntro.setVisibility(View.GONE);
            mAvatar.setVisibility(View.GONE);
            mBg.setVisibility(View.GONE);
            mTagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Launch helper that sets both extras initIntent reads. A missing uid would make initView
     * throw on mUid.equals.
     */
    public static Intent newIntent(Context context, String name, String uid) {
        Intent intent = new Intent(context, EzDataActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 17 reads the path from the picker, 33 reads a "paths" list from data, and 51
        // handles tag selection. Only 17 and 51 also check resultCode.
        switch (requestCode) {


            case 17:
                // 单独的添加背景图片成功以后执行的代码
                if (resultCode == RESULT_OK && mImagePickerView != null) {
                    // The picker keeps the path of the photo it captured; an empty path means no
                    // image came back.
                    String cameraPath = mImagePickerView.getCameraPath();

                    if (!TextUtils.isEmpty(cameraPath)) {

                        sendImage(cameraPath);
                    } else {
                        ToastUtil.show(this, "图片获取失败");

                    }
                }
                break;

            case 33:
                // 单独的添加背景图片成功以后执行的代码

                if (data != null) {
                    // Only the first path is used, so selecting three images uploads only the
                    // first.
                    List<String> imagePaths = data.getStringArrayListExtra("paths");
                    if (imagePaths == null || imagePaths.size() == 0) {
                        ToastUtil.show(this, "图片获取失败");
                    } else {
                        String imagePath = imagePaths.get(0);

                        if (!TextUtils.isEmpty(imagePath)) {

                            sendImage(imagePath);
                        } else {
                            ToastUtil.show(this, "图片获取失败");
                        }
                    }
                }
                break;

            case 51:
                // 表示tag标签设置成功，然后开始请求后台，并且定义标签
                if (data != null) {

                    // Only result code 49 counts as success here; any other code leaves the shown
                    // tags untouched.
                    if (resultCode == 49) {
                        // 设置成功
                        final List<EzDrupalTerm> tempList = (ArrayList<EzDrupalTerm>) data.getSerializableExtra("tags");

                        // The shown tags are cleared before the request starts, whatever its
                        // outcome.
                        mTag2.clearAllTags();

                        dialogUtils.showBusyDialog(this);

                        EzAuthHelper.getPids("personal_space", "space_pid", new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                Map<String, Object> fields = new HashMap<String, Object>();

                                List<EZAtherModle> ezAtherModles = new ArrayList<EZAtherModle>();

                                // Each term becomes a model holding only its "tid". For example,
                                // terms 3 and 8 become two models with tid 3 and tid 8, and that
                                // list is sent as the whole field_pps_interest value.
                                for (EzDrupalTerm e : tempList) {
                                    EZAtherModle ez = new EZAtherModle();
                                    ez.map.put("tid", e.termID);
                                    ezAtherModles.add(ez);
                                }

                                fields.put("field_pps_interest", ezAtherModles);
                                EzDrupalProfile profile = new EzDrupalProfile();
                                profile.setFields(fields);
                                profile.setId(s);
                                profile.setType("personal_space");
                                profile.setUrl("entity_profile2");
                                profile.updateNode(new Callback() {
                                    @Override
                                    public void success(Object s, Response response) {
                                        EventBus.getDefault().post(new PersonProfileEvent());
                                        ToastUtil.show(EzDataActivity.this, "修改成功");

                                        dialogUtils.dismissBusyDialog();

                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        ToastUtil.show(EzDataActivity.this, "修改失败");
                                        dialogUtils.dismissBusyDialog();

                                    }
                                });

                            }

                            // A failed id lookup only dismisses the busy dialog, with no toast.
                            @Override
                            public void failure(RetrofitError error) {
                                dialogUtils.dismissBusyDialog();
                            }
                        });
                    }

                }

                break;

            default:
                break;
        }
    }

    /**
     * The switch1 branch repeats the initSwitchListener flow for mSw, but it drives only mSw and
     * never the label.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_go_back) {
            finish();

        } else if (id == R.id.switch1) {
            // A Switch toggles before its click listener runs, so isChecked is already the new
            // state: checked means the user is trying to blacklist.
            if (mSw.isChecked()) {
                if (builder == null) {
                    builder = new AlertDialog.Builder(EzDataActivity.this);
                }
                if (dialog == null) {
                    dialog = builder.create();
                }

                builder.setMessage("加入黑名单,你将不再收到对方的消息，并且你们互相看不到对方的朋友圈。");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        EzAuthHelper.deFriend(mUid, new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                mSw.setChecked(true);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ToastUtil.show(EzDataActivity.this, "拉黑失败!");
                                // Unchecking on failure keeps mSw matching the server, which did
                                // not add the user to the blacklist.
                                mSw.setChecked(false);
                            }
                        });

                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancelling undoes the toggle the click already made.
                        mSw.setChecked(false);
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                // Unchecking calls friend at once; a failure checks the switch again because the
                // user is still blacklisted.
                EzAuthHelper.friend(mUid, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        mSw.setChecked(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mSw.setChecked(true);
                    }
                });

            }
        } else if (id == R.id.introduction) {
            // EditIntroActivity saves on its own and posts PersonProfileEvent, so nothing is read
            // back here.
            startActivity(new Intent(this, EditIntroActivity.class));

        } else if (id == R.id.taglayout) {
            // 点击tag标签

        } else if (id == R.id.background) {
            // 点击修改背景图片

        } else if (id == R.id.avatar) {
            startActivity(new Intent(this, PersonInfoActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_data);

        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();

        // Order matters: initView needs mUid from initIntent, and initData needs the switches that
        // initView finds.
        initIntent();
        initView();
        initData();

    }

    /**
     * Uploads one local image as the background picture. It gets the personal_space profile id,
     * wraps the path in an EZDrupalAttachment named after the file, attaches it under
     * field_pps_background_pic and updates the node. Success posts PersonProfileEvent, and both
     * failures toast and dismiss the busy dialog.
     */
    private void sendImage(final String imgPath) {

        dialogUtils.showBusyDialog(this);

        EzAuthHelper.getPids("personal_space", "space_pid", new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                List<EZDrupalAttachment> list = new ArrayList<>();
                EZDrupalAttachment ezDrupalAttachment = new EZDrupalAttachment();
                ezDrupalAttachment.setUrl(imgPath);
                // Only the last path segment is kept as the name, so "/sdcard/DCIM/a.jpg" is named
                // "a.jpg".
                ezDrupalAttachment.setName(new File(imgPath).getName());
                ezDrupalAttachment.setUpdate(0);
                list.add(ezDrupalAttachment);
                EzDrupalProfile profile = new EzDrupalProfile();
                profile.attachFiles("field_pps_background_pic", list);
                profile.setId(s);
                profile.setType("personal_space");
                profile.setUrl("entity_profile2");
                profile.updateNode(new Callback() {
                    @Override
                    public void success(Object s, Response response) {
                        // Posting the event lets screens that show the profile reload the new
                        // background.
                        EventBus.getDefault().post(new PersonProfileEvent());
                        ToastUtil.show(EzDataActivity.this, "修改成功");
                        dialogUtils.dismissBusyDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(EzDataActivity.this, "修改失败");
                        dialogUtils.dismissBusyDialog();
                    }
                });

            }

            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(EzDataActivity.this, "修改失败");
                dialogUtils.dismissBusyDialog();
            }
        });

    }
}
