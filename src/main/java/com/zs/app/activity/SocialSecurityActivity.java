/*
 * Runs a social security login in stages over chained requests. On creation it loads districts and
 * their channels into two parallel lists. Picking one in the address dialog stores its channel
 * code and fetches that channel's login options; these set the input hints and, when there are
 * several, become tabs that change the login type. The next-step tap checks the inputs and sends a
 * first request that returns a task id, then a second request with the login type and captured
 * credentials, which either opens the verification screen or shows a toast. Each request shows the
 * shared busy dialog and dismisses it when its chain ends.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.bean.LabelValueBean;
import com.zs.app.bean.SocialSecurityBean;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.linkageutil.XsAddressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialSecurityActivity extends BaseActivity {

    @BindView(R.id.ll_district)
    LinearLayout ll_district;
    @BindView(R.id.tv_district)
    TextView tv_district;

    /**
     * Parallel lists: entry i of cityList holds the channels (name and code) of district i in
     * provinceList, the shape the address dialog is given.
     */
    private List<SocialSecurityBean> provinceList = new ArrayList<>();
    private List<ArrayList<SocialSecurityBean>> cityList = new ArrayList<>();

    private OptionsPickerView pvOptions;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_password)
    EditText et_password;
    @BindView(R.id.tab_social_security)
    TabLayout tab_social_security;
    @BindView(R.id.vp_social_security)
    ViewPager vp_social_security;
    @BindView(R.id.ll_sv_text)
    LinearLayout ll_sv_text;
    @BindView(R.id.cb_agreement)
    CheckBox cb_agreement;

    /**
     * Set from the picker's third value and sent with the first login request; stays empty until a
     * district is picked.
     */
    private String channelCode = "";
    /**
     * Login type sent with the second request; reset to the first option's value on each
     * successful options fetch and changed by tab selection.
     */
    private String loginType = "0";
    /**
     * Login options of the current channel, each with a label, a value and the two hint texts;
     * rebuilt on every options response.
     */
    private List<LabelValueBean> nameList = new ArrayList<>();
    /**
     * Filled when next step is tapped, so the second request sends the same account and password
     * that were checked before the first.
     */
    private String etUserName;
    private String etUserPass;

    /**
     * Loads the district list; entries are appended, not replaced, so a second call would add them
     * again. The busy dialog is dismissed on failure, on a non-zero code and after a JSON error
     * alike.
     */
    private void initData(){
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(SocialSecurityActivity.this);
        ApiUtil.noLoginApi.getSocialSecurityDistrict("succedaneum", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(SocialSecurityActivity.this, error);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // Only code 0 carries data; any other code shows the server message and leaves
                    // both lists unchanged.
                    if (code==0){
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        JSONArray list = dataObj.optJSONArray("list");
                        // Each district adds one name to provinceList and one channel list to
                        // cityList in the same step, keeping indexes aligned: two districts with
                        // three and one channels give provinceList size 2 and cityList sizes 3 and
                        // 1.
                        for (int i = 0;i<list.length();i++){
                            JSONObject itemObj = list.optJSONObject(i);
                            String districtName = itemObj.optString("district_name");
                            String districtCode = itemObj.optString("district_code");
                            provinceList.add(new SocialSecurityBean(districtName,districtCode));
                            JSONArray channelList = itemObj.optJSONArray("channel_list");
                            ArrayList<SocialSecurityBean> cityList2 = new ArrayList<>();
                            for (int j = 0;j<channelList.length();j++){
                                JSONObject item2Obj = channelList.optJSONObject(j);
                                String channelAttr = item2Obj.optString("channel_attr");
                                String channelCode = item2Obj.optString("channel_code");
                                cityList2.add(new SocialSecurityBean(channelAttr,channelCode));
                            }
                            cityList.add(cityList2);
                        }
                    }else{
                        ToastUtil.show(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }
    /**
     * Builds one empty placeholder fragment per login option, so the pager has a page and the tab
     * strip a tab for each option, titled with the option's label.
     */
    private void radioButtonName() {
        List<Fragment> listFragment = new ArrayList<>();  // 这是fragment集合
        for (int i = 0; i < nameList.size(); i++) {
            Fragment fragment = new Fragment();
            listFragment.add(fragment);
        }
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return listFragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return listFragment.get(position);
            }
            @Override
            public CharSequence getPageTitle(int position) {   // 返回标题
                return nameList.get(position).getLabel();
            }
        };
        vp_social_security.setAdapter(fragmentPagerAdapter);
        // Old listeners are cleared before setup, so picking another district and rebuilding the
        // tabs does not stack a second selection listener.
        tab_social_security.clearOnTabSelectedListeners();
        tab_social_security.setupWithViewPager(vp_social_security);
        tab_social_security.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes nameList directly, since pages were created in the same
                // order; the hints and login type follow the selected option.
                ToastUtil.show(tab.getText().toString());
                et_name.setHint(nameList.get(tab.getPosition()).getUserName());
                et_password.setHint(nameList.get(tab.getPosition()).getUserPass());
                loginType = nameList.get(tab.getPosition()).getValue();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Shared handler for the district row and the next-step view, dispatched by view id.
     */
    @OnClick({R.id.ll_district, R.id.tv_nextStep})
    public void click(View v){
        switch (v.getId()){
            case R.id.ll_district:
                showPickerView();
                break;
            case R.id.tv_nextStep:
                socialSecurityLogin();
                break;
        }
    }
    private void showPickerView() {// 弹出选择器

        // The dialog gets the lists as loaded so far; before the district response arrives they
        // are empty.
        final XsAddressDialog adlog = new XsAddressDialog(this, provinceList, cityList);
        adlog.show();
        adlog.setCancelable(true);
        // Window attributes are changed after show so they apply to the displayed dialog: decor
        // padding set to zero, width wrapping its content, a fixed height of 700 pixels, and
        // placement at the bottom of the screen.
        final Window window = adlog.getWindow();
        WindowManager.LayoutParams params =
                window.getAttributes();
        window.getDecorView().setPadding(0,0,0,0);
        //设置Dialog的宽、高
        params.width= WindowManager.LayoutParams.WRAP_CONTENT;
        params.height= 700;
        //设置Dialog靠齐屏幕的位置
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        adlog.setTextBackListener(new XsAddressDialog.TextBack() {
            @Override
            public void textback(String province, String city, String area) {
                // The third value becomes the channel code and drives the options request; the
                // second is only displayed, and it is what the district check in
                // socialSecurityLogin later reads.
                channelCode = area;
                tv_district.setText(city);
                getSocialLogin(area);
                adlog.dismiss();
            }
        });
    }
    /**
     * Fetches the login options of one channel; code 2005 marks a successful options response, and
     * any other code shows the message.
     */
    public void getSocialLogin(String channelCode){
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(SocialSecurityActivity.this);
        ApiUtil.noLoginApi.getSublimLogin(channelCode, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(SocialSecurityActivity.this, error);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void success(String s, Response response) {
                // nameList is emptied before parsing, so a non-2005 code or a JSON error leaves no
                // options from the previous channel.
                nameList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code==2005){
                        JSONArray arrays = jsonObject.optJSONArray("data");
                        for (int i = 0;i<arrays.length();i++){
                            JSONObject optObj = arrays.optJSONObject(i);
                            String label = optObj.optString("label");
                            String value = optObj.optString("value");
                            // Takes the first entry's value, matching the tab shown selected, until a tab
                            // selection changes it.
                            if (i == 0){
                                loginType = value;
                            }
                            String userName = "";
                            String userPass = "";
                            JSONArray fields = optObj.optJSONArray("fields");
                            // Within each option, the first field named user_name gives the
                            // account hint and the first field with any other name gives the
                            // password hint; for fields user_name/A, pwd/B, x/C the hints are A
                            // and B.
                            for (int j = 0;j<fields.length();j++){
                                JSONObject fieldsObj = fields.optJSONObject(j);
                                String name = fieldsObj.optString("name");
                                String label2 = fieldsObj.optString("label");
                                if (name.equals("user_name")){
                                    if (userName.equals("") || userName==null){
                                        userName = label2;
                                    }
                                }else{
                                    if (userPass.equals("") || userPass==null){
                                        userPass = label2;
                                    }
                                }
                            }
                            nameList.add(new LabelValueBean(label,value,userName,userPass));
                        }
                        // With more than one option the tab area is shown and tabs are built; with
                        // one, the tab area is hidden and the first option's hints are applied
                        // directly.
                        if (nameList.size()>1){
                            ll_sv_text.setVisibility(View.VISIBLE);
                            radioButtonName();
                        }else{
                            ll_sv_text.setVisibility(View.GONE);
                            et_name.setHint(nameList.get(0).getUserName());
                            et_password.setHint(nameList.get(0).getUserPass());
                        }
                    }else{
                        ToastUtil.show(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }
    /**
     * Checks the district text, account, password and agreement box in that order, stopping with a
     * toast at the first that fails; only then sends the first request with the channel code and
     * the stored creditName and creditCard values from shared preferences.
     */
    private void socialSecurityLogin(){
         etUserName = et_name.getText().toString();
         etUserPass = et_password.getText().toString();
        if (TextUtils.isEmpty(tv_district.getText().toString())){
            ToastUtil.show("地区不能为空");
        }else if (TextUtils.isEmpty(etUserName)){
            ToastUtil.show("账户不能为空");
        }else if (TextUtils.isEmpty(etUserPass)){
            ToastUtil.show("密码不能为空");
        }else if (!cb_agreement.isChecked()){
            ToastUtil.show("请同意《认证服务协议》");
        }else{
            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(SocialSecurityActivity.this);
            ApiUtil.noLoginApi.goSocialSecurityLogin(channelCode, SharedPreferencesHelper.getInstance(this).getValue("creditName"), SharedPreferencesHelper.getInstance(this).getValue("creditCard"), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {
                    ErrorUtil.init(SocialSecurityActivity.this, error);
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }

                @Override
                public void success(String s, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        String taskId = jsonObject.optString("task_id");
                        String message = jsonObject.optString("message");
                        String data = jsonObject.optString("data");
                        // On code 0 the busy dialog stays up and the second request takes over
                        // closing it; every other outcome closes it here.
                        if (code==0){
                            socialSecurityLoginFirst(taskId);
                        }else{
                            ToastUtil.show(message);
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    }
                }
            });
        }

    }
    /**
     * firstTaskId is the task id from the first request.
     */
    private void socialSecurityLoginFirst(String firstTaskId){
        // Sends the login type and the captured account and password along with that task id.
        ApiUtil.noLoginApi.goSocialSecurityLoginFrist(firstTaskId, loginType, etUserName, etUserPass, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(SocialSecurityActivity.this, error);
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String taskId = jsonObject.optString("task_id");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Codes 105 and 101 both continue on the verification screen, which receives
                    // the code, the new task id and the next stage; code 137 means the task was
                    // accepted, and anything else shows the message.
                    if (code == 105 || code==101){
                        String nextStage = data.optString("next_stage");
                        String authCode = data.optString("auth_code");
                        Intent intent = new Intent(SocialSecurityActivity.this,SocialVerificationActivity.class);
                        intent.putExtra("code",code);
                        intent.putExtra("task_id",taskId);
                        intent.putExtra("next_stage",nextStage);
                        // The auth code extra is added only when the response has a non-empty one.
                        if (!authCode.equals("") && authCode!=null){
                            intent.putExtra("auth_code",authCode);
                        }
                        startActivity(intent);
                    }else if (code == 137){
                        ToastUtil.show("任务已提交成功");
                    }else{
                        ToastUtil.show(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every success path, including after a JSON error, so the dialog
                // opened in socialSecurityLogin is closed by one of this callback's two paths.
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_security);
        setCustomTitle("社保认证");
        // District data is requested as soon as the screen is created so the picker can be filled
        // before the user opens it.
        initData();
    }
}
