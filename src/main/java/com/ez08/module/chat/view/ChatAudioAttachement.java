/*
 * Binds an audio chat message given as a JSON string with "dur", "url" and "uid" keys. It shows
 * the duration as m:ss, loads the sender's avatar, and toggles playback on click. Playback state
 * is shared app-wide through EZApplication.mTools, EZApplication.audioRunning and
 * TalkActivity1.audioUrl. These let only one clip play at a time and let a rebound view pick up
 * the state of the clip already playing. Child views are looked up on the first bind, so they must
 * already be attached to this layout by then.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.EZApplication;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.tools.RecorderTools;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.facebook.drawee.view.SimpleDraweeView;

import com.zs.app.R;

import java.io.File;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatAudioAttachement extends LinearLayout implements EzCustomView {

    private final Context context;
    private SimpleDraweeView mImage;
    private ImageButton mAudio;
    private TextView mDuration, mTime;
    private ProgressBar mBar;
    private LinearLayout mCont;
    private String mAvatarUid;
    
    public ChatAudioAttachement(Context context) {
        this(context, null);
    }

    public ChatAudioAttachement(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        this.context = context;
    }

    public void setContentData(Object json) {
        if (mImage == null)
            mImage = (SimpleDraweeView) findViewById(R.id.cs_person);
        if (mAudio == null)
            mAudio = (ImageButton) findViewById(R.id.audio);
        if (mBar == null)
            mBar = (ProgressBar) findViewById(R.id.progress_bar_audio);
        if (mDuration == null)
            mDuration = (TextView) findViewById(R.id.txt_duration);
        if (mTime == null)
            mTime = (TextView) findViewById(R.id.text_msg_time);
        if (mCont == null)
            mCont = (LinearLayout) findViewById(R.id.rl_container);
        // The argument must be a String; any other type throws ClassCastException here.
        EzParseJson2Map mp = EzParseJson2Map.parseJsonFromObject((String) json);
        Map<String, Object> map = mp.getMap();
        String du = (String) map.get("dur");
        final String url = (String) map.get("url");
        final String uid = (String) map.get("uid");
        // 语音时间
        int duration = 0;
        if (!TextUtils.isEmpty(du)) {
            // A non-numeric "dur" throws NumberFormatException. For 75 seconds, minute is 1 and
            // second is 15, shown as "1:15"; 65 gives "1:05". An empty duration leaves the
            // previous text.
            duration = Integer.parseInt(du);
            int minute = duration / 60;
            int second = duration % 60;
            if (second < 10)
                mDuration.setText(minute + ":0" + second);
            else
                mDuration.setText(minute + ":" + second);
        }

        // 联系人网络 头像加载
        mAvatarUid = uid;
        if (!TextUtils.isEmpty(uid)) {
            EzDrupalUser useInfo = EzUserManager.getUserInfo(uid, "user", -1, new Callback<EzDrupalUser>() {
                public void success(EzDrupalUser ezDrupalUser, Response response) {
                    // Applied only if the view still shows the same uid; this matters when list
                    // views are reused before the request returns.
                    if (ezDrupalUser != null && TextUtils.equals(uid, mAvatarUid)) {
                        if (!TextUtils.isEmpty(ezDrupalUser.getPicture())) {
                            if (ezDrupalUser.getPicture().contains("http://") || ezDrupalUser.getPicture().contains("https://"))
                                mImage.setImageURI(Uri.parse(ezDrupalUser.getPicture()));
                            else
                                mImage.setImageURI(Uri.fromFile(new File(ezDrupalUser.getPicture())));
                        }
                    }
                }

                public void failure(RetrofitError error) {
                }
            });
            // The value returned synchronously is used right away, so a user already known at bind
            // time shows without waiting for the callback.
            if (useInfo != null && !TextUtils.isEmpty(useInfo.getPicture())) {
                if (useInfo.getPicture().contains("http://") || useInfo.getPicture().contains("https://"))
                    mImage.setImageURI(Uri.parse(useInfo.getPicture()));
                else
                    mImage.setImageURI(Uri.fromFile(new File(useInfo.getPicture())));
            }
        }

        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mCont.getLayoutParams();
        float per = (float) duration / 60;
        // The weight is fixed at 2 whatever the duration; the minimum width keeps short clips at
        // least 40 dp wide.
        lp.weight = 2;
        mCont.setLayoutParams(lp);
        mCont.setMinimumWidth(SystemUtils.convertDpToPixel(context, 40));
        // If this message is the clip currently tracked as playing, its player state is restored
        // onto this view's controls, and the stop listener is re-pointed at them.
        if (TextUtils.equals(TalkActivity1.audioUrl, url)) {
            EZApplication.mTools.setPlayerViewState(mBar, mAudio, mDuration);
            registerStopListener();
        }

        this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (EZApplication.mTools == null)
                    EZApplication.mTools = new RecorderTools(context);
				// Clicking the clip that is playing only stops it; any other click stops the
				// current clip and starts this one.
				if (EZApplication.audioRunning && TextUtils.equals(TalkActivity1.audioUrl, url)) {
					EZApplication.mTools.stopPlaying();
                    EZApplication.audioRunning = false;
                    return;
				}
					EZApplication.mTools.stopPlaying();
                    registerStopListener();
                    EZApplication.mTools.playMp3(mAudio, url, 1, mBar, mDuration);
                    // Recording the URL lets a later bind of this message recognise it as the
                    // playing clip.
                    TalkActivity1.audioUrl = url;
                    EZApplication.audioRunning = true;
				
			}
		});
    }

    /**
     * The listener resets the global running flag and this view's progress bar when playback ends;
     * mTools must already exist.
     */
    private void registerStopListener() {
        // 当播放完成时更改全局变量状态
        EZApplication.mTools.setMediaPlayerStopListener(new RecorderTools.MediaPlayerStopListener() {

            public void onStop() {
            	EZApplication.audioRunning = false;
                mBar.setProgress(0);
            }
        });
    }

}
