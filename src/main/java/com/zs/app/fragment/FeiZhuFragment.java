/*
 * Shows the signed-in user's coin counts and offers two drop-down menus: one for withdrawal, one
 * listing every count. setData sets up the toolbar and pull-to-refresh. onResume and each refresh
 * call getFlyingPig, which fetches a JSON array from the user API, stores six count strings in
 * fields and writes two of them to labels. click reads those same fields later, so its menus show
 * whatever the last successful fetch stored, or "0" before any fetch. Both menu actions first call
 * checkAuth, which sends anonymous users to login instead of opening the menu.
 */
package com.zs.app.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baoyz.widget.PullRefreshLayout;
import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.mylhyl.circledialog.CircleDialog;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;
import com.zs.app.BaseFragment;
import com.zs.app.R;
import com.zs.app.activity.CatchPigActivity;
import com.zs.app.activity.CreditExtensionActivity;
import com.zs.app.activity.RequestWithdrawalActivity;
import com.zs.app.activity.WithdrawalHistoryActivity;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeiZhuFragment extends BaseFragment {

    private ClipboardManager clipboardManager;
    @BindView(R.id.toolbar_left_txt)
    TextView toolbar_left_txt;
    @BindView(R.id.txt_big_num)
    TextView txt_big_num;
    @BindView(R.id.txt_small_num)
    TextView txt_small_num;
    @BindView(R.id.img_catch_pig)
    ImageView img_catch_pig;
    @BindView(R.id.rl_pig_num)
    LinearLayout rl_pig_num;
    private TopRightMenu mTopRightMenu;
    /**
     * Counts are kept as the strings the server returns, not as numbers. Each starts at "0" so the
     * menus have something to show before the first response arrives.
     */
    private String dongjiezhu = "0";
    private String totalzhu = "0";
    private String chulanzhu = "0";
    private String xiaozhu = "0";
    private String dazhu  = "0";
    private String sizhu  = "0";


    @BindView(R.id.xrefreshview)
    PullRefreshLayout pullRefreshLayout;

    /**
     * One handler serves three views, told apart by view id. The matching view binding class
     * attaches it to each of them.
     */
    @OnClick({R.id.btn_go_next,R.id.img_catch_pig,R.id.rl_pig_num})
    public void click(View view){
        switch (view.getId()) {
            case R.id.btn_go_next:
                {
                    // checkAuth returns true only after it has opened the login screen, so the
                    // menu is built only for accounts that are not anonymous.
                    if(!checkAuth()){
                        mTopRightMenu = new TopRightMenu(getActivity());
                        List<MenuItem> menuItems = new ArrayList<>();
                        menuItems.add(new MenuItem("申请提现"));
                        menuItems.add(new MenuItem("提现历史"));

                        // A null or empty count becomes "0" here so that Integer.parseInt below
                        // gets a numeric string.
                        if (dazhu == null || dazhu.isEmpty()) {
                            dazhu = "0";
                        }
                        if (dongjiezhu == null || dongjiezhu.isEmpty()) {
                            dongjiezhu = "0";
                        }
                        // The balance passed to the withdrawal screen is the big count minus the
                        // frozen count. For example, dazhu "12" and dongjiezhu "3" give 9. It is
                        // final because the menu listener below captures it.
                        final int balance = Integer.parseInt(dazhu) - Integer.parseInt(dongjiezhu);

                        // The menu is 650 pixels wide with content height, and it drops down under
                        // the inherited btn_go_next toolbar button. Position 0 and position 1 of
                        // the list map to the two branches in the listener.
                        mTopRightMenu
                                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setWidth(650)
                                .showIcon(showIcon)
                                .dimBackground(dimBg)
                                .needAnimationStyle(needAnim)
                                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                                .addMenuList(menuItems)
                                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                    @Override
                                    public void onMenuItemClick(int position, String title) {
                                        if (position == 0) {



                                            // Reads a static flag held on HomeFragment. Only the
                                            // value "1" opens the withdrawal screen with the
                                            // balance. Any other value shows a dialog whose
                                            // positive button opens CreditExtensionActivity
                                            // instead.
                                            if (HomeFragment.field_credit_result.equals("1")) {
                                                Intent intent = new Intent(getActivity(), RequestWithdrawalActivity.class);
                                                intent.putExtra("balance", balance);
                                                startActivity(intent);
                                            }
                                            else{
                                                new CircleDialog.Builder(getActivity())
                                                        .setTitle("提示")
                                                        .setText("添加银行卡需要先申请授信")
                                                        .setTextColor(getResources().getColor(R.color.color_deep_default))
                                                        .setWidth(0.7f) //宽度设置  0-1
                                                        .setPositive("前往申请", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Intent intent = new Intent(getActivity(), CreditExtensionActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        })
                                                        .setNegative("取消", null)
                                                        .show();
                                            }

                                        }
                                        else if (position == 1) {
                                            Intent intent = new Intent(getActivity(), WithdrawalHistoryActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                })
                                .showAsDropDown(btn_go_next, 0, 0);
                    }

                    break;
                }

            // Opening this screen needs no login check.
            case R.id.img_catch_pig:
                Intent intent1 = new Intent(getActivity(), CatchPigActivity.class);
                startActivity(intent1);
                break;

            case R.id.rl_pig_num:
                {
                    if(!checkAuth()){

                        // These checks only catch empty strings, so each of the five menu labels
                        // shows "0" rather than a blank count.
                        if (dazhu.isEmpty()) {
                            dazhu = "0";
                        }

                        if (xiaozhu.isEmpty()) {
                            xiaozhu = "0";
                        }

                        if (chulanzhu.isEmpty()) {
                            chulanzhu = "0";
                        }

                        if (dongjiezhu.isEmpty()) {
                            dongjiezhu = "0";
                        }

                        if (sizhu.isEmpty()) {
                            sizhu = "0";
                        }

                        // Five entries, one per stored count except the total. The click listener
                        // is empty, so the menu is for display only. It drops down under
                        // rl_pig_num, shifted 40 pixels to the right.
                        mTopRightMenu = new TopRightMenu(getActivity());
                        List<MenuItem> menuItems = new ArrayList<>();
                        menuItems.add(new MenuItem("已激活的飞币："+dazhu+"只"));
                        menuItems.add(new MenuItem("未激活的飞币："+xiaozhu+"只"));
                        menuItems.add(new MenuItem("已使用的飞币："+chulanzhu+"只"));
                        menuItems.add(new MenuItem("冻结的飞币："+dongjiezhu+"只"));
                        menuItems.add(new MenuItem("失效的飞币："+sizhu+"只"));
                        mTopRightMenu
                                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                .showIcon(showIcon)
                                .dimBackground(dimBg)
                                .needAnimationStyle(needAnim)
                                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                                .addMenuList(menuItems)
                                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                                    @Override
                                    public void onMenuItemClick(int position, String title) {
                                    }
                                })
                                .showAsDropDown(rl_pig_num,40,0);


                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Display options shared by both menus in click. As instance fields they are set at
     * construction, so their place after click does not matter.
     */
    private boolean showIcon = false;
    private boolean dimBg = true;
    private boolean needAnim = true;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_feizhu;
    }

    /**
     * Returns true when the account is anonymous, after opening the "auth_login" screen through
     * ControllerHelper. It returns false otherwise and has no other side effect.
     */
    public boolean checkAuth(){
        boolean result = false;
        if (EzAuthHelper.isAnonymousAccount()) {
            Intent startIntent = new Intent();
            ControllerHelper.startActivity(getActivity(), startIntent, "auth_login") ;
            result = true;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on every resume refreshes the counts after the user comes back from withdrawal,
        // login or other screens.
        if (!EzAuthHelper.isAnonymousAccount()) {
            getFlyingPig();
        }
    }

    @Override
    protected void setData() {
        // Hides and shows toolbar views inherited from BaseFragment, and turns img_next into the
        // menu icon that sits beside btn_go_next.
        divide_line.setVisibility(View.GONE);

        clipboardManager  = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        img_back.setVisibility(View.GONE);

        btn_go_next.setVisibility(View.VISIBLE);

        toolbar_left_txt.setVisibility(View.VISIBLE);
        toolbar_left_txt.setText("分享赚飞币");

        img_next.setVisibility(View.VISIBLE);
        img_next.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_menu));

        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // start refresh
                if (EzAuthHelper.isAnonymousAccount()) {
                    Intent startIntent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(startIntent);
                    pullRefreshLayout.setRefreshing(false);
                } else {
                    getFlyingPig();
                }
            }

        });

    }

    public void getFlyingPig() {
        // The token and cookie come from EzAuthHelper. Both callback branches end by stopping the
        // pull-to-refresh spinner.
        ApiUtil.userApi.getFlyingPig(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String str, Response response) {

                //字符串转JSON
                JSONObject fzDetail = null;
                try {
                    JSONArray jsonArray = new JSONArray(str);
                    // Only the first element of the response array is read. Each field is cast to
                    // String and stored straight into the shared count fields.
                    fzDetail = (JSONObject) jsonArray.get(0);

                    dongjiezhu = (String) fzDetail.get("field_fz_frozen");
                    totalzhu = (String) fzDetail.get("field_fz_total");
                    chulanzhu = (String) fzDetail.get("field_fz_sell");
                    xiaozhu = (String) fzDetail.get("field_fz_small");
                    dazhu = (String) fzDetail.get("field_fz_big");
                    sizhu = (String) fzDetail.get("field_fz_dead");

                    // Only the two displayed counts are normalised here. The other fields keep
                    // whatever string arrived, and click checks them again before use.
                    if (dazhu.isEmpty()) {
                        dazhu = "0";
                    }

                    if (xiaozhu.isEmpty()) {
                        xiaozhu = "0";
                    }

                    // The labels read like "X 12".
                    txt_big_num.setText("X "+dazhu);
                    txt_small_num.setText("X "+xiaozhu);


                } catch (JSONException e) {
                    // A JSONException can occur part-way through. Fields assigned before it keep
                    // their new values, while the labels keep their old text.
                    e.printStackTrace();
                }

                // Runs after both a parsed and an unparsed response, so the spinner never stays on
                // after a reply.
                pullRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // ErrorUtil gets the activity and the Retrofit error to report, and then the
                // spinner is stopped.
                ErrorUtil.init(getActivity(), error);
                pullRefreshLayout.setRefreshing(false);

            }
        });
    }


}
