/*
 * Shows a small confirm dialog whose message and confirm action both depend on the "type" string
 * extra of the launching intent. onCreate picks one of six fixed notices for the content text.
 * onViewClicked uses the same type to open the matching shop app, or a web page, and then closes
 * the screen. The type field is the only state the two methods share, so onCreate must have read
 * it before any click arrives. A type outside the six leaves the text as laid out, and confirm
 * then just closes the screen.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zs.app.BaseActivity;
import com.zs.app.R;

public class MyDialogActivity extends BaseActivity {

    @BindView(R.id.txt_content)
    TextView txtContent;
    @BindView(R.id.bt_cancel)
    Button btCancel;
    @BindView(R.id.bt_confirm)
    Button btConfirm;

    /**
     * Read once in onCreate and compared again on each confirm click; every comparison calls
     * equals on it, so the extra has to be present.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dialog);
        // Binding must follow setContentView so the ids can be found in the inflated layout, and
        // must precede the use of txtContent below.
        ButterKnife.bind(this);
        type = getIntent().getStringExtra("type");
        // Each branch passes a plain message through Html.fromHtml; the six type values here are
        // the same six that onViewClicked checks.
        if (type.equals("jd")) {
            txtContent.setText(Html.fromHtml("仅支持京东自营商品，如未安装京东APP请前往应用商店下载。"));
        } else if (type.equals("huawei")) {
            txtContent.setText(Html.fromHtml("仅支持华为自营商品，如未安装华为APP请前往应用商店下载。"));
        } else if (type.equals("meidi")) {
            txtContent.setText(Html.fromHtml("仅支持美的自营商品，您将前往美的商城网页版，选择商品后，将商品所在网址粘贴至下方“商品链接”处即可。"));
        } else if (type.equals("yijia")) {
            txtContent.setText(Html.fromHtml("如未安装宜家商城官方APP请前往应用商店下载。选择商品后，将商品价格下方黑色方框内商品专属码（例：003.906.50）输入至“商品链接”处即可。"));
        } else if (type.equals("suningyigou")) {
            txtContent.setText(Html.fromHtml("仅支持苏宁易购自营商品，如未安装苏宁易购APP请前往应用商店下载。"));
        } else if (type.equals("yihaodian")) {
            txtContent.setText(Html.fromHtml("仅支持一号店自营商品，如未安装一号店APP请前往应用商店下载。"));
        }
    }


    @OnClick({R.id.txt_content, R.id.bt_cancel, R.id.bt_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // There is no break here, so a tap on the message text falls through to the confirm
            // case and behaves exactly like the confirm button.
            case R.id.txt_content:

            case R.id.bt_confirm:
                if (type.equals("jd")) {
                    // Launches the installed app by its package name; if that launch throws, the
                    // catch opens a web detail page for the same package name in a browser
                    // instead.
                    try {
                        startActivity(getPackageManager().getLaunchIntentForPackage("com.jingdong.app.mall"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.jingdong.app.mall")));
                    }
                } else if (type.equals("huawei")) {
                    try {
                        startActivity(getPackageManager().getLaunchIntentForPackage("com.vmall.client"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.vmall.client")));
                    }
                } else if (type.equals("meidi")) {
                    // This type has no app to launch and always opens the shop's web site directly
                    // in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mall.midea.com")));
                } else if (type.equals("yijia")) {
                    try {
                        startActivity(getPackageManager().getLaunchIntentForPackage("com.ikea.kompis"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.ikea.kompis")));
                    }
                } else if (type.equals("suningyigou")) {
                    try {
                        startActivity(getPackageManager().getLaunchIntentForPackage("com.suning.mobile.ebuy"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.suning.mobile.ebuy")));
                    }
                } else if (type.equals("yihaodian")) {
                    try {
                        startActivity(getPackageManager().getLaunchIntentForPackage("com.thestore.main"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.thestore.main")));
                    }
                }
                // The dialog closes after every confirm, whether an app was opened, a web page was
                // opened, or the type matched none of the branches.
                finish();
                break;
            case R.id.bt_cancel:
                finish();
                break;
        }
    }
}
