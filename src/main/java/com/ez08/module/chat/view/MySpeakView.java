/*
 * Draws a recording prompt: a speaker or cancel image plus, in the speaking state, one of seven
 * amplitude images picked from the recorder's volume. On attach it loads the bitmaps and starts a
 * Timer that every 100 ms posts to a Handler, which calls refreshVoice to read the volume from the
 * MP3Recorder set through addRecoder and redraw. changeNoticeMsg switches between the two prompts.
 * Detaching cancels the timer and stops and drops the recorder.
 */
package com.ez08.module.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.czt.mp3recorder.MP3Recorder;

import com.zs.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class MySpeakView extends View {
    Context context;
    private Paint mBitmapPaint;
    private Bitmap mBitmap_1;
    private Bitmap mBitmap_2;
    private Bitmap mBitmap_3;
    private Bitmap mBitmap_4;
    private Bitmap mBitmap_5;
    private Bitmap mBitmap_6;
    private Bitmap mBitmap_7;
    private Bitmap mBitmap_speaker;
    private MP3Recorder mRecorder;
    private Timer timer;
    final float minAngle = 1.1423974f;
    float angle;

    /**
     * True draws the speaker prompt with amplitude bars; false draws the cancel icon with no bars.
     */
    private boolean flag;
    int vom_bm_h;
    int vom_bm_w;

    int voice_bm_h;
    int voice_bm_w;

    int viewW;
    int viewH;

    /**
     * Volume level 1 to 7 set by setVolumNum; any other value draws the first amplitude image.
     */
    int vom;

    public MySpeakView(Context context) {
        super(context);
        this.context = context;
        flag = true;
    }

    public MySpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        flag = true;
    }

    /**
     * Called on each attach, so every attach decodes the bitmaps again and starts a new Timer,
     * with no delay and a 100 ms period. voice_bm_h and voice_bm_w fall back to 200 when the
     * speaker image fails to decode.
     */
    private void init() {
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);// 抗锯齿
        mBitmapPaint.setDither(true);// 防抖动
        mBitmapPaint.setColor(Color.RED);// 画笔颜色
        mBitmapPaint.setStyle(Paint.Style.FILL);// 充满
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);// 圆弧
        mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);// 圆弧
        mBitmapPaint.setStrokeWidth(6f);// 画笔宽度
        mBitmap_1 =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.im_amp1);
        mBitmap_2 =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.im_amp2);
        mBitmap_3 =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.im_amp3);
        mBitmap_4 =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.im_amp4);
        mBitmap_5 =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.im_amp5);
        mBitmap_6 =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.im_amp6);
        mBitmap_7 =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.im_amp7);
        vom_bm_h = mBitmap_7.getHeight();
        vom_bm_w = mBitmap_7.getWidth();


        mBitmap_speaker =
                 BitmapFactory.decodeResource(getResources(),
                 R.drawable.im_voice_rcd_hint);
        if (null != mBitmap_speaker) {
          voice_bm_h = mBitmap_speaker.getHeight();
          voice_bm_w = mBitmap_speaker.getWidth()+20;
        } else {
          voice_bm_h = 200;
          voice_bm_w = 200;
        }

        timer = new Timer();
        VoiceTimer timerTask = new VoiceTimer();
        timer.schedule(timerTask, 0, 100);
    }

    public void addRecoder(MP3Recorder mRecorder) {
        this.mRecorder = mRecorder;
    }

    class VoiceTimer extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread, so the redraw is routed through the Handler instead
            // of touching the view here.
            voiceHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that builds the
     * view.
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshVoice();
        }
    };

    /**
     * Swaps the speaker image for the cancel icon or back, and stores the state that decides
     * whether bars are drawn.
     */
    public void changeNoticeMsg(boolean flag) {
        /* 改变提示信息 */
        if (flag) {
            mBitmap_speaker =
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.im_voice_rcd_hint);
        } else {
            mBitmap_speaker =
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.im_rcd_cancel_icon);
        }
        this.flag = flag;
        postInvalidate();

    }

    @Override
    protected void onAttachedToWindow() {
        if (isInTouchMode()) {// 表示在触摸模式下
            init();
            super.onAttachedToWindow();
        } else {
            init();
            super.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the periodic refresh started in init.
        if (null != timer) {
            timer.cancel();
        }

        if (null != mRecorder) {
            // Detaching the view ends the recording and drops the recorder reference.
            mRecorder.stop();
            mRecorder = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The measured size is used to place both images.
        viewW = this.getMeasuredWidth();
        viewH = this.getMeasuredHeight();
        int speaker_bm_left = 0;
        int speaker_bm_top = 0;
        int vom_bm_left = 0;
        int vom_bm_top = 0;

        if (null == mBitmap_speaker) {
          if (flag) {
                mBitmap_speaker =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.im_voice_rcd_hint);
                // In the speaking state the speaker's right edge sits at the horizontal centre and
                // the bars start 5 px past it; e.g. width 400 and a 100 px image give left 100 and
                // bars at 205. The cancel icon is centred, giving (400 - 100) / 2 = 150.
                speaker_bm_left =
                        (viewW / 2) - (mBitmap_speaker.getWidth());
          } else {
                mBitmap_speaker =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.im_rcd_cancel_icon);
            speaker_bm_left = (viewW - mBitmap_speaker.getWidth()) / 2;
          }
        } else {
          if (flag) {
            speaker_bm_left =
                    (viewW / 2) - (mBitmap_speaker.getWidth());
          } else {
            speaker_bm_left = (viewW - mBitmap_speaker.getWidth()) / 2;
          }
          
        }
        vom_bm_left = viewW / 2 +5 ;
        // Centres the speaker vertically; the bars share its top edge.
        speaker_bm_top = (viewH - mBitmap_speaker.getHeight()) / 2;
        vom_bm_top = speaker_bm_top;// 与喇叭图顶部对齐

        canvas.drawBitmap(mBitmap_speaker, speaker_bm_left, speaker_bm_top,
                mBitmapPaint);
        /* 如果是发送语音则是消息提示 */
        if (flag) {
            switch (vom) {
            case 1:
                canvas.drawBitmap(mBitmap_1, vom_bm_left, vom_bm_top,
                        mBitmapPaint);
                break;

            case 2:
                canvas.drawBitmap(mBitmap_2, vom_bm_left, vom_bm_top,
                        mBitmapPaint);
                break;
            case 3:
                canvas.drawBitmap(mBitmap_3, vom_bm_left, vom_bm_top,
                        mBitmapPaint);
                break;
            case 4:
                canvas.drawBitmap(mBitmap_4, vom_bm_left, vom_bm_top,
                        mBitmapPaint);
                break;
            case 5:
                canvas.drawBitmap(mBitmap_5, vom_bm_left, vom_bm_top,
                        mBitmapPaint);
                break;
            case 6:
                canvas.drawBitmap(mBitmap_6, vom_bm_left, vom_bm_top,
                        mBitmapPaint);
                break;
            case 7:
                canvas.drawBitmap(mBitmap_7, vom_bm_left, vom_bm_top,
                        mBitmapPaint);
                break;
            default:
                canvas.drawBitmap(mBitmap_1, vom_bm_left, vom_bm_top,
                        mBitmapPaint);
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an EXACTLY spec keeps its size; AT_MOST and UNSPECIFIED give 0, so the layout must
        // fix both dimensions for the view to show.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        if (widthMode == MeasureSpec.EXACTLY) {
          widthSize = widthSize;
        } else {
          // 非精确尺寸时宽度设为0
          widthSize = 0;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
          heightSize = heightSize;
        } else {
          heightSize = 0;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Scales the volume, caps it at 100 and maps it to a level: 16384 gives 114.23974 * 16384 /
     * 32768 = 57.12, then (int) 5.71 + 1 = 6; 32767 is capped to 100, giving 11, which min clamps
     * to 7; 0 gives 1.
     */
    public void refreshVoice() {
        if (null != mRecorder) {
            // 0～32767
            angle = 114.23974f * mRecorder.getRealVolume() / 32768;

            if (angle > 100) {
                angle = 100;
            }
            // 换算为音量等级
            this.setVolumNum(Math.min(((int) (angle / 10f)) + 1, 7));
        }

    }

    /**
     * postInvalidate schedules a redraw and can be called from any thread.
     */
    public void setVolumNum(int vom) {
        this.vom = vom;
        postInvalidate();
    }
}
