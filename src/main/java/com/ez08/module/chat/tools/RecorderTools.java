/*
 * Records microphone audio to an MP3 file in the app's external cache directory and plays voice
 * messages from a local path or an http URL, while driving the chat UI around both. For recording,
 * startRecord stops any playback, starts a recorder and adds a window overlay. refreshVoice,
 * polled by the caller, turns the recorder's volume into a level drawn in that overlay via
 * mHandler, and stopRecord removes the overlay and returns the file. For playback, each playMp3
 * variant reuses one MediaPlayer, starts a 500 ms view ticker and, once prepared, a 10 ms progress
 * timer; completion or stopPlaying tears these down. During playMp3, a proximity sensor listener
 * switches between earpiece and speaker and holds or drops a screen-off wake lock.
 */
package com.ez08.module.chat.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.view.MySpeakView;

import com.zs.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 音频录制工具类
 *
 */
@SuppressWarnings("deprecation")
public class RecorderTools {
	/**
	 * Accepts an optional sign followed by digits with an optional fraction, or a fraction that
	 * starts with a dot: "12", "-3.5" and ".5" pass, while "3." and "1e3" fail.
	 */
	public static boolean isNum(String str) {
		String reg = "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$";
		return str.matches(reg);
	}
	/**
	 * Tick counter for the playback ticker; it steps 1, 2, 0, 1, … and is sent as arg1 of message
	 * 2.
	 */
	int num_time;
	Timer timer;
	/**
	 * Scale factor applied to the recorder volume in refreshVoice before capping at 100.
	 */
	final float minAngle = 1.1423974f;
	/***
	 * 录音
	 */
	MP3Recorder mRecorder;
	/***
	 * 播放
	 */
	MediaPlayer mediaPlayer;
	/***
	 * 背景显示
	 */
	MySpeakView msv;
	/***
	 * 语音说话时的背景
	 */
	RelativeLayout lp;
	/***
	 * Activity页面,需要在外部直接传入页面
	 */
	Context mcontext;
	/***
	 * window页面对象
	 */
	WindowManager mWm;
	/***
	 * 当前播放的视图
	 */
	View curView;
	private TextView tvNotice;
	/**
	 * Last local file handed to the player; completion marks it with deleteOnExit.
	 */
	File tempMp3;
	/**
	 * Last volume level from refreshVoice, between 0 and 100.
	 */
	float angle;
	/***
	 * 存放录制文件的文件夹名称
	 */
	String dir_name;
	/***
	 * 录音文件名称
	 */
	String recorder_name;

	/**
	 * The context must be an Activity, since setMicroPhone casts it to one.
	 */
	public RecorderTools(Context context) {
		mcontext = context;
		// Handlers built with the no-argument constructor bind to the constructing thread's
		// looper, so this object must be created on a thread with a looper.
		mHandler = new MHandler();
		dir_name = mcontext.getExternalCacheDir().getAbsolutePath();
		// The name is fixed once per instance, so every startRecord and stopRecord on this
		// instance uses the same file path.
		recorder_name = EzAuthHelper.getUid()+ System.currentTimeMillis() + ".mp3";
	}

	/**
	 * Handles message 1, which carries a volume level for the overlay, and message 2, which is the
	 * playback ticker; timer threads post here so views are touched on the looper thread.
	 */
	class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// obj is the Float boxed by refreshVoice; its string form is checked before
				// parsing, so a value the pattern rejects, such as exponent form, updates nothing.
				String str = msg.obj.toString();
				if (isNum(str) == true) {
					setVoiceBackground(Float.parseFloat(str));
				}
				break;
			// Re-applies the playing drawable to curView on each 500 ms tick while a view is
			// bound.
			case 2:
				int cir_num = msg.arg1;
				if (curView != null)
					curView.setBackgroundResource(R.drawable.msg_audio_start);
				break;
			default:
				break;
			}
		}
	}

	private MHandler mHandler;

	/***
	 * 设置话筒
	 */
	private void setMicroPhone(boolean flag) {
		AudioManager audioManager = (AudioManager) mcontext
				.getSystemService(Context.AUDIO_SERVICE);

		// true routes sound to the earpiece on the voice-call stream; false goes back to normal
		// mode on the loudspeaker.
		if (flag == true) {
			audioManager.setSpeakerphoneOn(false);// 使用耳机听筒
			((Activity) mcontext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			// The mode is chosen by platform level: communication mode from Honeycomb on, in-call
			// mode below it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION); // 3.0之后要设置成MODE_IN_COMMUNICATION
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);// 使用外放
		}
	}

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private boolean bIsComplete;
	/**
	 * Set false right after prepareAsync and true in onPrepared; stopPlaying calls stop only when
	 * this is true.
	 */
	private boolean bIsPrepared;
	/** 关闭屏幕 */
	private void setScreenOff() {
		if (!bIsComplete) {
			if (powerManager == null ) {
				powerManager = (PowerManager) mcontext.getSystemService(Context.POWER_SERVICE);
			}
			if (wakeLock == null) {
				// The lock is created once and reused; while held, the screen turns off when
				// something is near the proximity sensor.
				wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag");
			}
			// Called on every "near" reading, so the lock can be acquired more than once before it
			// is released.
			wakeLock.acquire();
		}
	}

	/** 打开屏幕 */
	private void setScreenOn() {
		if (wakeLock != null) {
			// Turning off reference counting lets a single release drop every earlier acquire,
			// since setScreenOff may have acquired repeatedly.
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
			wakeLock = null;
		}
	}

	/***
	 * 改变能否松开发送的语音提示
	 *
	 * @param isWillSend
	 */
	public void changeNoticeMsg(boolean isWillSend) {
		// tvNotice is assigned only on the first showVoice call, in the branch that creates the
		// window manager, so that call must have run.
		tvNotice.setText("手指滑动取消发送");
		tvNotice.setVisibility(View.VISIBLE);
		if (tvNotice != null) {
			if (isWillSend == true) {
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("手指滑动取消发送");
			} else {
				tvNotice.setText("松开手指取消发送");
			}
		}
		// The same flag goes to the overlay view so its own state matches the hint text.
		if (msv != null)
			msv.changeNoticeMsg(isWillSend);
	}

	/***
	 * 播放完成的监听
	 *
	 */
	public interface MediaPlayerStopListener {
		void onStop();
	}

	private MediaPlayerStopListener mStopListener;
	/**
	 * Optional elapsed-time text; it is null for the variants that take no text view, and then the
	 * progress handler updates only the bar.
	 */
	private TextView mPosition;
	private ProgressBar mBar;
	/***
	 * 设置播放结束监听事件
	 *
	 * @param listener
	 */
	public void setMediaPlayerStopListener(MediaPlayerStopListener listener) {
		mStopListener = listener;
	}
	private SensorManager mSensorMgr;
	private Sensor mSensor;
	private SensorEventListener mSensorListener;
	private int mType;
	/***
	 * 根据地址播放音频
	 *
	 * @param path
	 */
	public void playMp3(View view, String path, int type, final ProgressBar bar) {
		// A null or empty path does nothing and leaves any current playback running.
		if (!TextUtils.isEmpty(path)) {
			// Registers the proximity listener, which switches earpiece and screen state during
			// playback.
			setupSensor();
			mBar = bar;
			mPosition = null;
			mType = type;
			// The view of the previous message goes back to its idle drawable before curView moves
			// to the new one.
			if (curView != null) {
				curView.setBackgroundResource(R.drawable.msg_audio_pars);
			}
			curView = view;
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			// Returns the reused player to its idle state so that a new data source can be set.
			mediaPlayer.reset();
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			num_time = 0;
			// First tick at 200 ms, then every 500 ms, which gives 200, 700 and 1200 ms with
			// num_time 1, 2 and 0.
			timer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						Message message = new Message();
						num_time++;
						if (num_time >= 3) {
							num_time = 0;
						}
						message.arg1 = num_time;
						message.what = 2;
						mHandler.sendMessage(message);
					}
				}, 200, 500);
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							setScreenOn();
							setMicroPhone(false);
							unregistSensor();
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if (tempMp3 != null) {
								tempMp3.deleteOnExit(); //删除临时播放的录音文件
							}
							if (mStopListener != null) {
								// The listener runs before curView is reset and the player
								// released.
								mStopListener.onStop();
							}
							curView.setBackgroundResource(R.drawable.msg_audio_pars);
							mediaPlayer.release();
							mediaPlayer = null;
							if (mTimer != null) {
								mTimer.cancel();
								mTimer = null;
							}
							if (mTimerTask != null) {
								mTimerTask.cancel();
								mTimerTask = null;
							}
							if (bar != null) {
								bar.setProgress(0);
							}
						}
					});
			// 控制进度条的更新
			if (mTimer != null) {
				mTimer.cancel();
			}
			// A fresh Timer and task each call, because a cancelled Timer cannot schedule again.
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// bar is used here without a check, so callers must pass a non-null
							// bar; its max is the duration in milliseconds.
							bIsPrepared = true;
							mediaPlayer.start();
							bar.setMax(mediaPlayer.getDuration());
							// The progress timer starts only once the duration is known, then
							// posts every 10 ms.
							mTimer.schedule(mTimerTask, 0, 10);
						}
					});
			FileInputStream inputStream = null;
			try {
				// Paths that start with "http" go to the player as a URL; anything else is opened
				// as a local file and passed by descriptor.
				if (path.startsWith("http")) {
					mediaPlayer.setDataSource(path);
				}else {
					tempMp3 = new File(path);
					inputStream = new FileInputStream(tempMp3);
					mediaPlayer.setDataSource(inputStream.getFD());
				}
				mediaPlayer.prepareAsync();
				bIsPrepared = false;
				// Playback starts on the loudspeaker; the proximity listener switches to the
				// earpiece when something is near.
				setMicroPhone(false);
			} catch (IOException e) {
				e.printStackTrace();
				// On failure to open or set the source, the whole playback setup is torn down.
				stopPlaying();
			}finally{
				// The stream is closed whether setup worked or not; the player already holds the
				// descriptor.
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/***
	 * 根据地址播放音频
	 *
	 * @param path
	 */
	public void playMp3(View view, String path, int type, final ProgressBar bar, TextView pos) {
		if (!TextUtils.isEmpty(path)) {
			setupSensor();
			mBar = bar;
			// Same flow as the other playMp3, but keeps pos so the progress handler also writes
			// elapsed time.
			mPosition = pos;
			mType = type;
			if (curView != null) {
				curView.setBackgroundResource(R.drawable.msg_audio_pars);
			}
			curView = view;
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer();
			num_time = 0;
			timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						num_time++;
						if (num_time >= 3) {
							num_time = 0;
						}
						message.arg1 = num_time;
						message.what = 2;
						mHandler.sendMessage(message);
					}
				}, 200, 500);
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							setScreenOn();
							setMicroPhone(false);
							unregistSensor();
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if (tempMp3 != null) {
								tempMp3.deleteOnExit(); //删除临时播放的录音文件
							}
							if (mStopListener != null) {
								mStopListener.onStop();
							}
							curView.setBackgroundResource(R.drawable.msg_audio_pars);
							mediaPlayer.release();
							mediaPlayer = null;
							if (mTimer != null) {
								mTimer.cancel();
								mTimer = null;
							}
							if (mTimerTask != null) {
								mTimerTask.cancel();
								mTimerTask = null;
							}
							if (bar != null) {
								bar.setProgress(0);
							}
						}
					});
			// 控制进度条的更新
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				};
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								bIsPrepared = true;
								mediaPlayer.start();
								bar.setMax(mediaPlayer.getDuration());
								mTimer.schedule(mTimerTask, 0, 10);
							}
						});
			FileInputStream inputStream = null;
			try {
				if (path.startsWith("http")) {
					mediaPlayer.setDataSource(path);
				}else {
					tempMp3 = new File(path);
					inputStream = new FileInputStream(tempMp3);
					mediaPlayer.setDataSource(inputStream.getFD());
				}

				mediaPlayer.prepareAsync();
				bIsPrepared = false;
				setMicroPhone(false);
			} catch (IOException e) {
				e.printStackTrace();
				stopPlaying();
			}finally{
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/***
	 * 根据地址播放音频，播放进度对应dur
	 *
	 * @param path
	 */
	public void playMp3FromDur(View view, String path, int type, final ProgressBar bar, final int dur) {
		if (!TextUtils.isEmpty(path)) {
			// Unlike playMp3, this variant does not call setupSensor, so no earpiece switching or
			// screen-off happens while it plays.
			mBar = bar;
			mPosition = null;
			mType = type;
			if (curView != null) {
				curView.setBackgroundResource(R.drawable.msg_audio_pars);
			}
			curView = view;
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer();
			num_time = 0;
			timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						num_time++;
						if (num_time >= 3) {
							num_time = 0;
						}
						message.arg1 = num_time;
						message.what = 2;
						mHandler.sendMessage(message);
					}
				}, 200, 500);
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							setScreenOn();
							setMicroPhone(false);
							unregistSensor();
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if (tempMp3 != null) {
								tempMp3.deleteOnExit(); //删除临时播放的录音文件
							}
							if (mStopListener != null) {
								mStopListener.onStop();
							}
							curView.setBackgroundResource(R.drawable.msg_audio_pars);
							mediaPlayer.release();
							mediaPlayer = null;
							if (mTimer != null) {
								mTimer.cancel();
								mTimer = null;
							}
							if (mTimerTask != null) {
								mTimerTask.cancel();
								mTimerTask = null;
							}
							if (bar != null) {
								bar.setProgress(0);
							}
						}
					});
			// 控制进度条的更新
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				};
			// Playback starts only after the seek requested in onPrepared finishes.
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// dur is in seconds and seekTo takes milliseconds: dur 5 seeks to
							// 5000.
							mediaPlayer.seekTo(dur * 1000);
							bIsPrepared = true;
							bar.setMax(mediaPlayer.getDuration());
							mTimer.schedule(mTimerTask, 0, 10);
						}
					});
			FileInputStream inputStream = null;
			try {
				if (path.startsWith("http")) {
					mediaPlayer.setDataSource(path);
				}else {
					tempMp3 = new File(path);
					inputStream = new FileInputStream(tempMp3);
					mediaPlayer.setDataSource(inputStream.getFD());
				}

				mediaPlayer.prepareAsync();
				bIsPrepared = false;
				setMicroPhone(false);
			} catch (IOException e) {
				e.printStackTrace();
				stopPlaying();
			}finally{
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 用完之后赋值null，再次用的时候重新赋值
	private Timer mTimer;
	private TimerTask mTimerTask;
	/***
	 * 刷新音量大小
	 */
	public void refreshVoice() {
		// Has an effect only while a recording is running; the caller must invoke it repeatedly to
		// animate the overlay.
		if (mRecorder != null) {
			int realVolume = mRecorder.getRealVolume();
			// For example, realVolume 16384 gives 100 × 1.1423974 × 0.5 ≈ 57.12, which the overlay
			// shows as level 6; values from about 28684 up hit the cap of 100.
			angle = 100 * minAngle * realVolume / 32768f;
			if (angle > 100) {
				angle = 100;
			}
			// The level travels boxed in obj and is parsed back from its string form in MHandler.
			Message msg = mHandler.obtainMessage(1, angle);				
			mHandler.sendMessage(msg);
		}
	}

	/***
	 * 设置播放的相关视图
	 *
	 * @param bar
	 * @param view
	 */
	public void setPlayerViewState(ProgressBar bar, ImageButton view, TextView pos) {
		// Points progress and elapsed-time updates at the given widgets; when a player exists, it
		// also takes over the view and restores its playing drawable.
		mBar = bar;
		mPosition = pos;
		if (mediaPlayer != null) {
			bar.setMax(mediaPlayer.getDuration());
			if (mediaPlayer.isPlaying()) {
				view.setBackgroundResource(R.drawable.msg_audio_start);
			}
			curView = view;
		}
	}

	/***
	 * 显示视图处理音量大小IV
	 *
	 * @param value
	 */
	public void setVoiceBackground(float value) {
		// Maps 0..100 onto levels 1..7. For example, 57.1 gives 5 + 1 = 6, and 100 gives 7.
		msv.setVolumNum(Math.min((int) (value / 10) + 1, 7));
	}

	/** 设置距离传感器 */
	public void setupSensor() {
		// Unregistering first keeps repeated calls from stacking listeners.
		unregistSensor();
		mSensorMgr = (SensorManager) mcontext.getSystemService(Context.SENSOR_SERVICE);
		//普通距离传感器
		mSensor =mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				// A reading at or beyond the sensor's maximum range counts as far (speaker, screen
				// on); anything closer counts as near (earpiece, screen off).
				if (event.values[0] >= mSensor.getMaximumRange()) {
					setMicroPhone(false);
					setScreenOn();
				}
				else {
					setMicroPhone(true);
					setScreenOff();
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		// The last argument is the sampling period in microseconds.
		mSensorMgr.registerListener(mSensorListener, mSensor, 1000);
	}
	/***
	 * 展示说话的背景
	 *
	 */
	public void showVoice() {
		// Later calls reuse the inflated layout and view; the overlay is removed first if shown,
		// so it is never added twice.
		if (mWm != null) {
			if (mWm != null && lp != null && lp.isShown()) {
				System.out.println("移除");
				mWm.removeViewImmediate(lp);
			}
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, // 宽度
					WindowManager.LayoutParams.WRAP_CONTENT, // 高度
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 不能抢占聚焦点
					PixelFormat.TRANSLUCENT);
			if (lp == null) {
				lp = (RelativeLayout) LayoutInflater.from(mcontext).inflate(R.layout.im_activity_talk_voice_layout, null);
			}
			if (msv == null) {
				msv = (MySpeakView) lp.findViewById(R.id.myview);
			}
			// Each startRecord makes a new recorder, so the view is given the current one on every
			// show.
			msv.addRecoder(mRecorder);
			mWm.addView(lp, params);
		} else {
			// The first call creates the window manager and layout and is the only place tvNotice
			// is found.
			mWm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
			msv = new MySpeakView(mcontext);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, // 宽度
					WindowManager.LayoutParams.WRAP_CONTENT, // 高度
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 不能抢占聚焦点
					PixelFormat.TRANSLUCENT);
			lp = (RelativeLayout) LayoutInflater.from(mcontext).inflate(R.layout.im_activity_talk_voice_layout, null);
			msv = (MySpeakView) lp.findViewById(R.id.myview);
			msv.addRecoder(mRecorder);
			tvNotice = (TextView) lp.findViewById(R.id.im_rcd_tv_notice);
			mWm.addView(lp, params); // 部署到窗口管理器
		}
	}

	/***
	 * 真正开始录音并且返回录音器
	 *
	 */
	public MP3Recorder startRecord() {
		// Playback is stopped first so the player and recorder never run together, and audio
		// routing goes back to the speaker.
		stopPlaying();

		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}
				
		// Same directory and name every time for this instance.
		mRecorder = new MP3Recorder(new File(dir_name, recorder_name));

		try {
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing records, so no overlay; stopRecord then returns null.
			mRecorder = null;
			return null;
		}
		// The overlay is shown only once the recorder has started.
		showVoice();

		return mRecorder;
	}

	/***
	 * 停止播放并释放播放器
	 *
	 */
	public void stopPlaying() {
		// Sensor and wake lock are released even when no player exists.
		unregistSensor();
		setScreenOn();
		if(mediaPlayer != null){
			// stop is called only on a prepared player that is playing; release below handles the
			// other states.
			if(bIsPrepared && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			if (mTimer !=null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			mediaPlayer.release();
			mediaPlayer = null;
			setMicroPhone(false);
			if (mBar != null) {
				mBar.setProgress(0);
				mBar = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			// The view bound to the stopped playback returns to its idle drawable and is unbound.
			curView.setBackgroundResource(R.drawable.msg_audio_pars);
			if (curView != null) {
				curView = null;
			}
		}
	}

	/***
	 * 停止录音
	 *
	 */
	public File stopRecord() {
		// Only a recording that ran gives a file; otherwise the caller gets null.
		boolean recorded = mRecorder != null;
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}

		// The overlay is removed only if it is currently on screen.
		if (mWm != null && lp != null && lp.isShown()) {
			mWm.removeViewImmediate(lp);
		}
		// 获取该录音文件
		File audioFile = new File(dir_name, recorder_name);
		Log.e("file path",audioFile.getAbsolutePath());
		return recorded ? audioFile : null;
	}

	/**
	 * Receives the empty message 0 that mTimerTask posts every 10 ms during playback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mediaPlayer != null) {
				// Progress is in milliseconds, matching the max set from getDuration.
				mBar.setProgress(mediaPlayer.getCurrentPosition());
				// Rounded to whole seconds: 4400 ms gives 4 and shows "0:04", 9600 ms gives 10 and
				// shows "0:10", and 60 seconds or more shows "1:00".
				int curSer = Math.round(mediaPlayer.getCurrentPosition()/1000f);
				// 未传入进度文本时只更新进度条
				if (mPosition != null) {
					if(curSer<10){
						mPosition.setText("0:0"+curSer);
					}else if(curSer<60){
						mPosition.setText("0:"+curSer);
					}else{
						mPosition.setText("1:"+"00");
					}
				}
			}
		}
	};

	public void unregistSensor() {
		// Does nothing until setupSensor has fetched the sensor manager.
		if (mSensorMgr != null) {
			mSensorMgr.unregisterListener(mSensorListener);
		}
	}
}
