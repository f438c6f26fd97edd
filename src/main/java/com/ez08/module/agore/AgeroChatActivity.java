/*
 * Group video chat screen: it finds the chat id, loads the chat's members and gives each a
 * MediaItem keyed by integer uid, which PartyRoomLayout draws. A VideoPlayer joins a channel named
 * after the chat id. Its callbacks attach the local or a remote surface to the matching MediaItem
 * and redraw the room. The end button and the back key both destroy the player and finish the
 * activity. The pack-up button starts a floating control through FloatActionController, which
 * onCreate stops again.
 */
package com.ez08.module.agore;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.MapItem;

import com.zs.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AgeroChatActivity extends AppCompatActivity implements View.OnClickListener
{
    SquareSurfaceView surfaceView;
    ImageView endButton,packUp;
    LinearLayout hand;
    VideoPlayer player;
    List<EzDrupalUser> cache = new ArrayList<>();
    /**
     * Maps an integer uid to the tile for that member; filled by getUsersData, read by the player
     * callbacks.
     */
    HashMap<Integer,MediaItem>surfaceMap = new HashMap<>();
    PartyRoomLayout roomLayout;
    String channel,chatid;
    int uid ;

    /**
     * Linear search of the loaded members by integer uid; returns null when no member matches.
     */
    private EzDrupalUser getUserById(int agoreUid){
        for (int i =0 ;i<cache.size();i++){
            if (cache.get(i).getIntegerUid()==agoreUid)
                return cache.get(i);
        }
        return null;
    }
    /**
     * Works only with the list that getUsersInfo returns directly; the callback bodies do nothing.
     */
    private void getUsersData(String chatid) {
        List<EzDrupalUser> list = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid="+chatid, 0L, new Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // A toast is shown for a null or an empty list, but only null stops here; an empty list
        // replaces the cache and empties the room.
        if (list==null||list.isEmpty()){
            ToastUtil.show(this,"获取用户数据失败");
        }
        if (list==null){
            return;
        }
        cache = list;
        surfaceMap.clear();
        // One tile per member; members sharing a uid keep only the last tile.
        for (int i =0 ;i<list.size();i++){
            MediaItem item = new MediaItem(this);
            item.setData(list.get(i));
            surfaceMap.put(list.get(i).getIntegerUid(),item);
        }
        roomLayout.refresh(surfaceMap);

    }

    /**
     * The player is destroyed before finish so the call ends along with the screen.
     */
    private void onEndCallClicked() {
        player.destory();
        finish();
    }

    @Override
    public void onBackPressed() {
        onEndCallClicked();
    }

    private void optional(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onClick(View view) {
        // The end button is matched by id, the other two by reference to the views stored in
        // onCreate.
        if (view.getId()==R.id.cutoff){
            onEndCallClicked();
        }else if (view==packUp){
            Logger.e("startMonkServer");
            FloatActionController.getInstance().startMonkServer(this);
        }else if (view==hand){
            Logger.e("hand");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agero);
        // Falls back to the "chatid" entry of the serialized "ezAction" MapItem when no direct
        // extra is given.
        chatid = getIntent().getStringExtra("chatid");
        uid = EzAuthHelper.getEZDrupalUser().getIntegerUid();
        if (chatid==null){
            MapItem item = (MapItem) getIntent().getSerializableExtra("ezAction");
            chatid = item.getMap().get("chatid").toString();
        }
        channel = chatid;
        endButton = (ImageView) findViewById(R.id.cutoff);
        roomLayout = (PartyRoomLayout) findViewById(R.id.room_layout);
        endButton.setOnClickListener(this);
        packUp = (ImageView) findViewById(R.id.packup);
        packUp .setOnClickListener(this);
        hand = (LinearLayout) findViewById(R.id.hand);
        hand.setOnClickListener(this);
        surfaceView = (SquareSurfaceView) findViewById(R.id.big_surfaceview);
        optional();
        // Members are loaded before the player exists, so later callbacks can find their tiles in
        // surfaceMap.
        getUsersData(chatid);
        player = new VideoPlayer(this);
        // Integer.parseInt throws NumberFormatException if the stored uid is not numeric.
        player.init(channel,Integer.parseInt(EzAuthHelper.getUid()));
        player.setPLayerLintener(new IPlayer() {
            @Override
            public void onInitSuccess() {
                Logger.i("uid:"+uid);
                // Uses the activity's own uid field, so the local preview goes into the current
                // user's tile.
                MediaItem item = surfaceMap.get(uid);
                if (item == null) {
                    return;
                }
                item.setSurfaceView(player.getLocalViewByUid(uid));
                roomLayout.refresh(surfaceMap);
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                Logger.i("onFirstRemoteVideoDecoded ,"+uid);
                // Here uid is the callback parameter, which hides the field; remote users with no
                // loaded tile are ignored.
                MediaItem item = surfaceMap.get(uid);
                if (item == null) {
                    return;
                }
                item.setSurfaceView(player.getRemoteViewByUid(uid));
                roomLayout.refresh(surfaceMap);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                Logger.i("onUserJoined ,"+uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                 Logger.i("onUserOffline ,"+uid);
                MediaItem item = surfaceMap.get(uid);
                if (item == null) {
                    return;
                }
                // Re-applies the cached member data to the tile of the user who left, then redraws
                // the room.
                item.setData(getUserById(uid));
                roomLayout.refresh(surfaceMap);
            }

            @Override
            public void onLastTime(String time) {

            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                Logger.i("uid:"+uid);
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {

            }


        });
        // Tapping the enlarged view detaches its surface, hides it and shows the room grid again.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surfaceView.removeSufaceView();
                surfaceView.setVisibility(View.GONE);
                roomLayout.refresh(surfaceMap);
                roomLayout.setVisibility(View.VISIBLE);
            }
        });
        // Entering this screen stops any floating control started earlier through the pack-up
        // button.
        FloatActionController.getInstance().stopMonkServer(this);
    }

}
