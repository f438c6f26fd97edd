/*
 * Runs a three-step application form inside one screen, swapping three step fragments in the
 * container view and tracking the current step in index (0 to 2). initTitle repaints the step
 * indicator and the back and next buttons for that index. At steps 0 and 1, tapping next does not
 * advance directly: it posts a StepNextEvent, and the move happens in onEvent when an
 * AskForPayMentEvent arrives. The fragments and this activity share form data through static
 * fields of SqdfStep1Fragment and SqdfStep2Fragment. On the last step, createOrder must store
 * orderid before addGurantee sends the guarantor list, then goToOrderDetail opens the order and
 * clearCatch resets the shared fields.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.zs.app.BaseActivity;
import com.zs.app.ListingGuranteeBean;
import com.zs.app.R;
import com.zs.app.entity.AskForPayMentEvent;
import com.zs.app.entity.BondsMan;
import com.zs.app.entity.SqdfStepEvent;
import com.zs.app.entity.StepNextEvent;
import com.zs.app.fragment.SqdfStep1Fragment;
import com.zs.app.fragment.SqdfStep2Fragment;
import com.zs.app.fragment.SqdfStep3Fragment;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AskForPayMentActivity extends BaseActivity {

    /**
     * Current step: 0, 1 or 2. It is set to 1 or 2 in onEvent and the img_close branch, and
     * lowered by the back button and back key. It stays at 0 or above because neither path
     * decrements it at 0.
     */
    int index = 0;
    @BindView(R.id.audit_left)
    View audit_left;
    @BindView(R.id.payment_right)
    View payment_right;
    @BindView(R.id.payment_left)
    View payment_left;
    @BindView(R.id.message_right)
    View message_right;

    @BindView(R.id.txt_step1)
    TextView txt_step1;
    @BindView(R.id.txt_step2)
    TextView txt_step2;
    @BindView(R.id.txt_step3)
    TextView txt_step3;
    @BindView(R.id.txt_step4)
    TextView txt_step4;

    @BindView(R.id.txt_step_circle1)
    TextView txt_step_circle1;
    @BindView(R.id.txt_step_circle2)
    TextView txt_step_circle2;
    @BindView(R.id.txt_step_circle3)
    TextView txt_step_circle3;
    @BindView(R.id.txt_step_circle4)
    TextView txt_step_circle4;

    @BindView(R.id.txt_back)
    TextView txt_back;
    @BindView(R.id.txt_next)
    TextView txt_next;

    @BindView(R.id.img_help)
    ImageView img_help;

    @BindView(R.id.rl_mask)
    RelativeLayout rl_mask;
    @BindView(R.id.ll_1)
    LinearLayout ll_1;
    @BindView(R.id.ll_line)
    LinearLayout ll_line;
    @BindView(R.id.ll_title)
    LinearLayout ll_title;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.txt_tips)
    TextView txt_tips;

   //创建订单信息
    private String orderid;
    /**
     * Copied from the launching intent's "amount" extra in onCreate and handed on to step one.
     * orderid, declared above, stays null until createOrder succeeds, and a non-null value makes
     * the submit tap skip order creation.
     */
    private String amount;
    /**
     * Rebuilt on each addGurantee call and cleared first, so a retried submit never sends
     * guarantors twice.
     */
    private List<ListingGuranteeBean> guranteeList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askforpayment);
        setCustomTitle("申请飞租");
        // Reuses the base title bar's right-hand button and image as the help button shown at
        // steps 0 and 1.
        btn_go_next.setVisibility(View.VISIBLE);
        img_next.setVisibility(View.VISIBLE);
        img_next.setImageDrawable(getResources().getDrawable(R.drawable.icon_help));
        Intent intent = getIntent();
        amount = intent.getStringExtra("amount");
        // The intent extras reach step one through its static fields, set before the fragment is
        // created and added.
        SqdfStep1Fragment.amount = amount;
        SqdfStep1Fragment.link = intent.getStringExtra("link");
        // Step one is added rather than replaced and pushed on the back stack under its tag. The
        // later replace calls can then be popped back to it.
        addFragment1(new SqdfStep1Fragment(),"sqdfstep1fragment");
        // Paints the indicator for index 0, because the fields start at their default state.
        initTitle();
        // Keep this paired with the EventBus call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the EventBus call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 添加
     * @param fragment1
     * @param fragmentName
     */
    private void addFragment1(Fragment fragment1, String fragmentName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag passed in doubles as the back-stack entry name on the next line.
        transaction.add(R.id.container, fragment1, fragmentName);
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }
    //使用replace替换
    private void replaceFragment1(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        SqdfStep2Fragment fragment2 = new SqdfStep2Fragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //两个参数，第一个是要添加碎片的布局id，第二个是要替换上去的碎片实例
        transaction.replace(R.id.container, fragment2);
        transaction.addToBackStack("sqdfstep2fragment");
        transaction.commit();
    }
    private void replaceFragment2(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        SqdfStep3Fragment fragment3 = new SqdfStep3Fragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //两个参数，第一个是要添加碎片的布局id，第二个是要替换上去的碎片实例
        transaction.replace(R.id.container, fragment3);
        transaction.addToBackStack("sqdfstep3fragment");
        transaction.commit();
    }

    /**
     * 初始化标题
     */
    public void initTitle() {
        // Step 0 highlights only the first circle, greys all four connector lines and hides the
        // back button.
        if (index == 0) {
            txt_step1.setTextColor(getResources().getColor(R.color.grey333));
            txt_step_circle1.setBackground(getResources().getDrawable(R.drawable.shape_button_title_circle));
            txt_step2.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray_circle));
            txt_step3.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle3.setBackground(getResources().getDrawable(R.drawable.shape_button_gray_circle));
            txt_step4.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle4.setBackground(getResources().getDrawable(R.drawable.shape_button_gray_circle));
            message_right.setBackgroundResource(R.color.grey999);
            payment_left.setBackgroundResource(R.color.grey999);
            payment_right.setBackgroundResource(R.color.grey999);
            audit_left.setBackgroundResource(R.color.grey999);
            txt_back.setVisibility(View.GONE);
            txt_next.setText("下一步");
            btn_go_next.setVisibility(View.VISIBLE);

        } else if (index == 1) {
            txt_step2.setTextColor(getResources().getColor(R.color.grey333));
            txt_step_circle2.setBackground(getResources().getDrawable(R.drawable.shape_button_title_circle));
            txt_step1.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle1.setBackground(getResources().getDrawable(R.drawable.shape_button_title_circle));
            txt_step3.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle3.setBackground(getResources().getDrawable(R.drawable.shape_button_gray_circle));
            txt_step4.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle4.setBackground(getResources().getDrawable(R.drawable.shape_button_gray_circle));
            message_right.setBackgroundResource(R.color.FD7538);
            payment_left.setBackgroundResource(R.color.FD7538);
            payment_right.setBackgroundResource(R.color.grey999);
            audit_left.setBackgroundResource(R.color.grey999);
            txt_back.setVisibility(View.VISIBLE);
            txt_next.setText("下一步");
            btn_go_next.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            txt_step3.setTextColor(getResources().getColor(R.color.grey333));
            txt_step_circle3.setBackground(getResources().getDrawable(R.drawable.shape_button_title_circle));
            txt_step1.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle1.setBackground(getResources().getDrawable(R.drawable.shape_button_title_circle));
            txt_step2.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle2.setBackground(getResources().getDrawable(R.drawable.shape_button_title_circle));
            txt_step4.setTextColor(getResources().getColor(R.color.grey999));
            txt_step_circle4.setBackground(getResources().getDrawable(R.drawable.shape_button_title_circle));
            message_right.setBackgroundResource(R.color.FD7538);
            payment_left.setBackgroundResource(R.color.FD7538);
            payment_right.setBackgroundResource(R.color.FD7538);
            audit_left.setBackgroundResource(R.color.FD7538);
            txt_back.setVisibility(View.GONE);
            txt_next.setText("确认并提交申请");
            btn_go_next.setVisibility(View.GONE);
        }
    }


    @OnClick({R.id.txt_back, R.id.txt_next, R.id.img_add_bondsman, R.id.img_close, R.id.btn_go_next, R.id.img_back, R.id.img_help, R.id.img_add_bondsman2})
    public void myClick(View view) {
        // All bound clicks arrive here and are dispatched by view id.
        switch (view.getId()) {
            case R.id.txt_back:
                // At index 1 this decrements to 0, pops step two and repaints. At index 2 the
                // button is hidden, so the condition only matters for calls from code.
                if (index < 2) {
                    if (index == 0) {

                    } else
                        index--;
                    popBackStack();
                    initTitle();
                }
                break;

            case R.id.txt_next:
                // Steps 0 and 1 hand validation to the fragment by posting StepNextEvent with the
                // current index. The index only changes once onEvent receives status 2 or 3.
                if (index == 0) {
                    StepNextEvent event = new StepNextEvent();
                    event.stutas = 0;
                    EventBus.getDefault().post(event);
                } else if (index == 1) {
                    StepNextEvent event = new StepNextEvent();
                    event.stutas = 1;
                    EventBus.getDefault().post(event);
                }else if (index==2){
                    //创建订单
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    // The busy dialog opened above is dismissed once addGurantee completes.
                    // An order that already exists is not created again.
                    if (orderid != null) {
                        addGurantee();
                    } else {
                        createOrder();
                    }

                }
                break;

            // Falls through, so both add-guarantor images post SqdfStepEvent with status 1 and
            // close the mask.
            case R.id.img_add_bondsman:

            case R.id.img_add_bondsman2:
                //点击添加保证人按钮
                SqdfStepEvent sqdfStepEvent = new SqdfStepEvent();
                sqdfStepEvent.stutas = 1;
                EventBus.getDefault().post(sqdfStepEvent);
                rl_mask.setVisibility(View.GONE);
                break;

            // Closing the guarantor prompt skips adding guarantors and jumps straight to step
            // three, as status 0 does in onEvent.
            case R.id.img_close:
                //添加保证人弹框
                replaceFragment2();
                index = 2;
                initTitle();
                rl_mask.setVisibility(View.GONE);
                break;

            case R.id.btn_go_next:
                //显示帮助信息
                if (index==0){
                    img_help.setImageDrawable(getResources().getDrawable(R.mipmap.wenhao1));
                }else if (index ==1){
                    img_help.setImageDrawable(getResources().getDrawable(R.mipmap.wenhao3));
                }
                showHelp();
                break;

            case R.id.img_help:
                //隐藏帮助信息
                if (img_help.getVisibility() == View.VISIBLE) {
                    dismissHelp();
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Receives AskForPayMentEvent through EventBus, which is registered in onCreate. Status 0
     * jumps to step three, status 1 does nothing, status 2 checks step one, and status 3 checks
     * the guarantors.
     */
    public void onEvent(AskForPayMentEvent event) {

        int stutas = event.stutas;
        if (stutas == 0) {
            //使用replace
            replaceFragment2();
            index = 2;
            initTitle();
            rl_mask.setVisibility(View.GONE);
        } else if (stutas == 1) {
        } else if (stutas == 2) {//点击下一步按钮
            //首付款要小于商品价格
            if(Double.parseDouble(SqdfStep1Fragment.lease_price) <= 0){
                new CircleDialog.Builder(this)
                        .setText("首付款不能大于或等于商品价格")
                        .setTextColor(getResources().getColor(R.color.color_deep_default))
                        .setWidth(0.5F)
                        .show();
            }else{
                replaceFragment1();
                index = 1;
                initTitle();
            }

        } else if (stutas == 3) {
            //点击确定按钮
            //检测保证人的个数
            if (SqdfStep2Fragment.bondsMens.size() > 0) {
                replaceFragment2();
                index = 2;
                initTitle();
                rl_mask.setVisibility(View.GONE);
            } else {
                //弹出添加保证人弹框
                txt_tips.setText("最高可减" + SqdfStep2Fragment.max_interest + "元租息！");
                rl_mask.setVisibility(View.VISIBLE);

            }
        }

    }
    private void popBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // FragmentManager.popBackStack is asynchronous, so the top fragment is removed after this
        // call returns.
        fragmentManager.popBackStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first hides the guarantor mask. At step 0 it closes the screen and consumes
        // the key. Otherwise it steps index back, for example from 2 to 1 with the step-two
        // indicator repainted, and lets the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rl_mask.getVisibility() == View.VISIBLE) {
                rl_mask.setVisibility(View.GONE);
            }
            if (index==0) {
                finish();
                return true;
            } else {
                index--;
                initTitle();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showHelp() {
        // Hides every part of the form and shows only the help picture in full screen. dismissHelp
        // must undo exactly these views and the flag.
        ll_1.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        ll_line.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);
        img_help.setVisibility(View.VISIBLE);
        //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void dismissHelp() {

        // Restores the views and the status bar that showHelp hid.
        ll_1.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        ll_line.setVisibility(View.VISIBLE);
        ll_title.setVisibility(View.VISIBLE);
        img_help.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     *
     * 创建订单
     */
    private void createOrder() {
        //设置首付款
        if (SqdfStep1Fragment.prepay == null || SqdfStep1Fragment.prepay.isEmpty())
            SqdfStep1Fragment.prepay = "0.00";
        // Sends the shared step-one and step-two fields, with the period and plan indexes as
        // strings and the auth token and cookie. Callbacks arrive asynchronously.
        ApiUtil.userApi.createOrder(SqdfStep1Fragment.link, SqdfStep1Fragment.commodity_price, SqdfStep1Fragment.prepay,
                String.valueOf(SqdfStep2Fragment.qixianIndex), String.valueOf(SqdfStep2Fragment.celueIndex),
                SqdfStep1Fragment.name, SqdfStep1Fragment.phone, SqdfStep1Fragment.area,
                SqdfStep1Fragment.address,EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {

                        try {

                            JSONObject jsonObject = new JSONObject(s);

                            // The response must hold string fields "orderid" and "cost". A missing
                            // key throws JSONException, which is printed, and addGurantee is then
                            // not reached. orderid is stored before the next call, so a later
                            // retry reuses it.
                            orderid = (String) jsonObject.get("orderid");
                            String cost = (String) jsonObject.get("cost");

                            addGurantee();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // orderid stays null on failure, so the next submit tries creating the
                        // order again.
                        ErrorUtil.init(AskForPayMentActivity.this,error);
                    }
                });
    }

    /*
* 添加担保人接口
* */
    private void addGurantee() {

        // Without any guarantors, the else branch goes straight to the order details.
        if (SqdfStep2Fragment.bondsMens!=null&&SqdfStep2Fragment.bondsMens.size()>0){
            guranteeList.clear();
            for (int i = 0; i < SqdfStep2Fragment.bondsMens.size(); i++) {
                BondsMan bondsMan = SqdfStep2Fragment.bondsMens.get(i);
                if (bondsMan != null) {
                    // Spaces are removed from the phone number, so "138 0000 0000" becomes
                    // "13800000000". Null entries are skipped.
                    guranteeList.add(new ListingGuranteeBean(bondsMan.getField_bondsman_phone().replace(" ", ""), bondsMan.getField_bondsman_name(),
                            bondsMan.getField_bondsman_credit(), bondsMan.getField_bondsman_education()));
                }
            }
            // Gson serialises the list as a JSON array string sent as one parameter.
            String listingGuranteeBeanStr = new Gson().toJson(guranteeList);

            ApiUtil.userApi.addGurantee(orderid, listingGuranteeBeanStr, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    goToOrderDetail();
                    clearCatch();
                }
                @Override
                public void failure(RetrofitError error) {
                    // On failure orderid is kept, so the next submit calls only addGurantee again.
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    ErrorUtil.init(AskForPayMentActivity.this,error);
                }
            });

        }else {
            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            goToOrderDetail();
        }


    }



    //跳转订单详情页面
    public void goToOrderDetail() {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The order id is passed on. The form's shared fields are reset, and the screen is
        // finished so back does not return to a submitted form.
        intent.putExtra("orderid", orderid);
        startActivity(intent);
        clearCatch();
        finish();
    }
    /**
     * Static so it can reset the shared form state without an instance. Strings become "" and the
     * two indexes become -1.
     */
    public static void clearCatch(){
        SqdfStep1Fragment.address = "";
        SqdfStep1Fragment.name = "";
        SqdfStep1Fragment.phone = "";
        SqdfStep1Fragment.area = "";
        SqdfStep1Fragment.link = "";
        SqdfStep1Fragment.lease_price = "";
        SqdfStep1Fragment.prepay ="";
        SqdfStep1Fragment.commodity_price = "";
        SqdfStep1Fragment.hint="";

        SqdfStep2Fragment.qixianIndex = -1;
        SqdfStep2Fragment.celueIndex =-1;
        SqdfStep2Fragment.qixianStr ="";
        SqdfStep2Fragment.celueStr ="";
        SqdfStep2Fragment.bondsMens.clear();

    }
}
