/*
 * Voice-chat screen. onCreate binds the mute, hand (speaker) and hang-up controls. After the first
 * layout, initUIandEvent registers the activity for engine events. It takes the channel from the
 * "ecHANEL" extra or from the chatid in the ezAction map, loads the members into the grid,
 * configures the engine, starts the local preview and joins the channel. Engine callbacks arrive
 * off the UI thread and are moved onto it with runOnUiThread. Extra callbacks are dispatched by a
 * numeric type: 19 updates the call duration and 20 marks a member online. Hanging up sends a
 * notice and finishes, and teardown leaves the channel and unregisters.
 */
package com.ez08.module.chat.agora.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.agora.model.AGEventHandler;
import com.ez08.module.chat.agora.model.ConstantApp;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.MapItem;
import com.ez08.tools.UtilTools;

import com.zs.app.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatVoiceActivity extends BaseActivity implements View.OnClickListener, AGEventHandler {
    private static final Logger log = LoggerFactory.getLogger(ChatVoiceActivity.class);

    /**
     * True while the local audio stream is muted; quiteImg then shows quite_off.
     */
    boolean isquite = false;
    /**
     * Flipped by the hand button and by notifyHeadsetPlugged. While it is true, onClick turns the
     * speakerphone off.
     */
    boolean ishand = false;

    GridView gridView;
    LinearLayout quite, hand;
    ImageView quiteImg, handImg, cutoff;
    TextView durView;

    GridViewAdapter adapter;

    String channelName;
    /**
     * Written and read by notifyHeadsetPlugged, hence volatile. It stays -1 until the first
     * routing report.
     */
    private volatile int mAudioRouting = -1;

    /**
     * Picks the profile from VIDEO_PROFILES using the stored preference index. initUIandEvent
     * calls this before the preview starts and before joining the channel.
     */
    private void doConfigEngine(String encryptionKey, String encryptionMode) {
        int vProfile = ConstantApp.VIDEO_PROFILES[getVideoProfileIndex()];


        worker().configEngine(vProfile, encryptionKey,encryptionMode);
    }

    /**
     * The layout of data depends on type, and each cast expects the caller to pass matching boxed
     * values, for example one Integer holding seconds for type 19.
     */
    private void doHandleExtraCallback(int type, Object... data) {
        switch (type) {
            case 3: {
                int value = (int) data[0];
                byte[] payload = (byte[]) data[1];

                break;
            }

            case 6: {
                int uid = (int) data[0];
                boolean muted = (boolean) data[1];

                break;
            }

            case 7: {
                int uid = (int) data[0];
                boolean muted = (boolean) data[1];

                break;
            }

            case 8: {
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (infos.length == 1 && infos[0].uid == 0) {
                    break;
                }

                break;
            }

            case 9: {
                int error = (int) data[0];
                String msg = (String) data[1];

                break;
            }

            case 10: {
                IRtcEngineEventHandler.RemoteVideoStats info = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
                break;
            }

            case 13: {
                int subType = (int) data[0];
                // 3: no network connection
                if (subType == 3) {
                    showLongToast(getString(R.string.msg_no_network_connection));
                }

                break;
            }

            case 19: {
                int sec = (int) data[0];
                // The raw second count is formatted for display by UtilTools.secToTime.
                durView.setText(UtilTools.secToTime(sec));
                break;
            }
            case 20: {
                int uid = (int) data[0];
                // The uid is turned into a String key for the adapter, matching
                // onJoinChannelSuccess.
                adapter.setUidOnline("" + uid);
                break;
            }
        }
    }


    /**
     * Leaves the channel named in the shared config, then stops the local preview with no view and
     * uid 0.
     */
    private void doLeaveChannel() {
        worker().leaveChannel(config().mChannel);
        worker().preview(false, null, 0);

    }

    private void doRemoveRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
            }
        });
    }

    /**
     * Only the list returned directly by getUsersInfo is used. A null or empty list shows a toast,
     * but the adapter is still built from it.
     */
    private void getUsersData(String chatId){
        List<EzDrupalUser> usersData = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid="+chatId, 0l,new Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        if (null == usersData || usersData.isEmpty()){
            ToastUtil.show(this,"获取用户数据失败");
        }

        adapter = new GridViewAdapter(this,usersData);
        gridView.setAdapter(adapter);
    }

    /**
     * The default is 2 on first use. An index past the end of VIDEO_PROFILES is reset to 2 and
     * saved; for example, a stored 9 with five profiles becomes 2.
     */
    private int getVideoProfileIndex() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // first time
        int index = pref.getInt("pref_profile_index", 2);

        if (index > ConstantApp.VIDEO_PROFILES.length - 1) {
            index = 2;

            // save the new value
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("pref_profile_index", index);
            editor.apply();
        }

        return index;
    }

    private void onSwitchCameraClicked() {
        rtcEngine().switchCamera();
    }

    private void onSwitchSpeakerClicked(boolean isChecked) {
        rtcEngine().setEnableSpeakerphone(isChecked);
    }

    private void optional() {
        // These flags let the window draw into the full screen area, including past the decor
        // insets.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Hardware volume keys then adjust the voice-call stream instead of media volume.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    private void optionalDestroy() {
    }

    @Override
    protected void deInitUIandEvent() {
        // The channel is left before the handler is removed, so events raised while leaving can
        // still reach this activity.
        optionalDestroy();
        doLeaveChannel();
        event().removeEventHandler(this);
    }

    @Override
    protected void initUIandEvent() {
        // Registration happens before joinChannel so that onJoinChannelSuccess and later callbacks
        // reach this activity.
        event().addEventHandler(this);

        Intent intent = getIntent();
        MapItem ezAction = (MapItem)getIntent().getSerializableExtra("ezAction");
        channelName = intent.getStringExtra("ecHANEL");
        // When the extra is absent, the chat id from the ezAction map is used as the channel name.
        if (null == channelName){
            channelName = ezAction.getMap().get("chatid").toString();
        }
        getUsersData(channelName);

        // No encryption key is passed. The mode string is chosen from the encryption_mode_values
        // array by the index stored in the shared settings.
        String encryptionKey = null;
        String[] encryptionKeys = getResources().getStringArray(R.array.encryption_mode_values);
        String encryptionMode = encryptionKeys[vSettings().mEncryptionModeIndex];
        doConfigEngine(encryptionKey, encryptionMode);

        // A renderer view is created and bound as the local canvas with uid 0. The preview then
        // starts with the configured uid, and only after that is the channel joined.
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        surface.setZOrderOnTop(false);
        surface.setZOrderMediaOverlay(false);
        worker().preview(true, surface, config().mUid);
        worker().joinChannel(channelName, config().mUid);
        optional();
    }

    /**
     * Stores the routing value and toggles ishand and its icon. The speakerphone is enabled for
     * every routing value except 3.
     */
    public void notifyHeadsetPlugged(int routing) {

        Log.e("speaker_audio_route",""+routing);
        mAudioRouting = routing;
        ishand = !ishand ;
        handImg.setImageResource(ishand ?R.drawable.hand_on : R.drawable.hand_off );
        rtcEngine().setEnableSpeakerphone(mAudioRouting != 3);
    }
    @Override
    public void onBackPressed() {
        // Back acts like the hang-up button, so leaving always goes through onEndCallClicked.
        cutoff.performClick();
    }
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.quite) {
            isquite = !isquite;
            // The icon flips between quite_off and quite_on, and the local stream is muted or
            // unmuted to match isquite.
            quiteImg.setImageResource(isquite ?R.drawable.quite_off : R.drawable.quite_on );
            rtcEngine().muteLocalAudioStream(isquite);
        } else if (v.getId() == R.id.hand) {

            ishand = !ishand ;
            handImg.setImageResource(ishand ?R.drawable.hand_on : R.drawable.hand_off );
            // The argument comes from ishand: the speaker is on while ishand is false.
            rtcEngine().setEnableSpeakerphone(!ishand);

        }
        else if (v.getId() == R.id.cutoff){
            onEndCallClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound here, and initUIandEvent runs only after the first layout, so gridView
        // already exists when getUsersData sets its adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat1);
        gridView = (GridView) findViewById(R.id.gridview);
        cutoff = (ImageView) findViewById(R.id.cutoff);
        quite = (LinearLayout) findViewById(R.id.quite);
        hand = (LinearLayout) findViewById(R.id.hand);
        quiteImg = (ImageView) findViewById(R.id.quite_img);
        handImg = (ImageView) findViewById(R.id.hand_img);
        durView = (TextView) findViewById(R.id.voice_last);

        cutoff.setOnClickListener(this);
        quite.setOnClickListener(this);
        hand.setOnClickListener(this);

        // Both flags start false, so the icons begin as quite_on and hand_off.
        quiteImg.setImageResource(isquite ?R.drawable.quite_off : R.drawable.quite_on );
        handImg.setImageResource(ishand ?R.drawable.hand_on : R.drawable.hand_off );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public void onEndCallClicked() {
        // A notice carrying the user's nickname is sent to the channel's chat before finishing.
        // finish then leads to onDestroy, which leaves the channel.
        EzChatHelper.sendNotify( EzAuthHelper.getNickName() + "离开了语音聊天" , channelName);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        // Moved onto the UI thread because it touches views, and dropped once the activity is
        // finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                doHandleExtraCallback(type, data);
            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        // Masking with 0xFFFFFFFFL logs the uid as unsigned, so -1 prints as 4294967295.
        log.debug("onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks this user's own uid online in the adapter built earlier by getUsersData.
                adapter.setUidOnline(""+uid);
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        doRemoveRemoteUi(uid);

    }
}
