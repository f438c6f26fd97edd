/*
 * Displays a one-time text snapshot of the push connection, read from EzPushHelper when the
 * activity is created. It lists the host and port, a readable connection state, the last error
 * message, the last heartbeat time, the user id and the helper object. The text is not refreshed
 * afterwards.
 */
package com.ez08.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ez08.net.EzNetHelper;
import com.ez08.net.EzPushHelper;

import com.zs.app.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SocketState extends AppCompatActivity {
    private TextView textState;

    private void setSocketState(){
        String state = null;
        // A state code other than the five listed leaves state null, which shows as the text null.
        switch (EzPushHelper.getEzNetHelper().getState()) {
            case EzNetHelper.STATE_CONNECTED: {
                state = "连接成功";
                break;
            }
            case EzNetHelper.STATE_HANDSHAKEED: {
                state = "握手成功";
                break;
            }
            case EzNetHelper.STATE_HANDSHAKEING: {
                state = "握手中";
                break;
            }
            case EzNetHelper.STATE_NONE: {
                state = "网络断开";
                break;
            }
            case EzNetHelper.STATE_CONNECTING: {
                state = "连接中";
                break;
            }
        }
        // DateFormat.format accepts a Date or a Number, where a Number is taken as epoch
        // milliseconds.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(EzPushHelper.getEzNetHelper()
                .getLastHeartBeatTime());
        String info = "当前地址:" + EzPushHelper.mHost + ":" + EzPushHelper.mPort + "\n当前网络状态:" + state
                + "\n错误信息:"
                + EzPushHelper.getEzNetHelper().getErrorMsg() + "\n上一次握手包时间:" + date + "\n当前用户id:" + EzPushHelper.mUid
                + "\n" + "EzNetHelper=" + EzPushHelper.mEzNetHelper;
        textState.setText(info);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_state);
        textState = (TextView) findViewById(R.id.text_state);
        setSocketState();
    }
}
