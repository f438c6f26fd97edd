/*
 * Compound view showing whether the current user has bound WeChat, Weibo, Alipay and a phone
 * number. It inflates its layout into itself, then labels each row and dims unbound icons to half
 * opacity. Icon taps go to a PlatformTool, whose notification callback re-runs update so the
 * labels follow a finished bind or unbind. The Alipay icon stays dimmed and its tap does nothing.
 */
package com.ez08.module.bind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;

import com.zs.app.R;

public class BindView extends FrameLayout implements View.OnClickListener {

    TextView wxTv;
    TextView wbTv;
    TextView aliTv;
    TextView phoneTv;
    ImageView wxIv;
    ImageView wbIv;
    ImageView aliIv;
    ImageView phoneIv;
    PlatformTool platfromTool;

    /**
     * The shorter constructors chain into the three-argument one, so init runs however the view is
     * created.
     */
    public BindView(Context context) {
        this(context, null);
    }

    public BindView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_bind_personal, this);
        wxTv = (TextView) findViewById(R.id.weixin_tv);
        wbTv = (TextView) findViewById(R.id.weibo_tv);
        aliTv = (TextView) findViewById(R.id.alipay_tv);
        phoneTv = (TextView) findViewById(R.id.phone_tv);


        wxIv = (ImageView) findViewById(R.id.weixin_iv);
        wbIv = (ImageView) findViewById(R.id.weibo_iv);
        aliIv = (ImageView) findViewById(R.id.alipay_iv);
        phoneIv = (ImageView) findViewById(R.id.phone_iv);

        // Alipay is shown dimmed from the start, and nothing in this class changes it.
        aliIv.setAlpha(0.5f);

        wbIv.setOnClickListener(this);
        wxIv.setOnClickListener(this);
        aliIv.setOnClickListener(this);
        phoneIv.setOnClickListener(this);

        // The first update runs before PlatformTool exists, which works because update reads only
        // EzAuthHelper's user.
        update();

        platfromTool = new PlatformTool(getContext(), new PlatformTool.UpdateState() {
            @Override
            public void notification() {
                update();
            }
        });

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.weixin_iv) {
            platfromTool.weixinPerformClick();
        } else if (id == R.id.weibo_iv) {
            platfromTool.weiboPerformClick();
        } else if (id == R.id.alipay_iv) {
            // 支付宝暂无操作
        } else if (id == R.id.phone_iv) {
            platfromTool.phonePerformClick();
        }
    }

    /**
     * Reads EzAuthHelper.getEZDrupalUser for each row. The phone counts as bound when its number
     * is not the empty string, and WeChat and Weibo when their objects are non-null. Bound rows
     * get full opacity and one label, unbound rows half opacity and the other label.
     */
    public void update() {
        if (!EzAuthHelper.getEZDrupalUser().getPhoneNum().equals("")) {
            phoneTv.setText("已绑定");
            phoneIv.setAlpha(1f);
        } else {
            phoneTv.setText("未绑定");
            phoneIv.setAlpha(0.5f);
        }

        if (EzAuthHelper.getEZDrupalUser().getWeChat() != null) {
            wxTv.setText("已绑定");
            wxIv.setAlpha(1f);
        } else {
            wxTv.setText("未绑定");
            wxIv.setAlpha(0.5f);
        }

        if (EzAuthHelper.getEZDrupalUser().getWeibo() != null) {
            wbTv.setText("已绑定");
            wbIv.setAlpha(1f);
        } else {
            wbTv.setText("未绑定");
            wbIv.setAlpha(0.5f);
        }
    }

}
