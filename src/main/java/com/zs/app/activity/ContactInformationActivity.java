/*
 * Collects a present address and a workplace address, using a region picker plus text fields, and
 * checks that the required fields are filled. It then creates two address_info nodes in turn,
 * first the present address and then the unit address, and opens SelectedAddressActivity with the
 * entered values. The name and mobile come from SharedPreferencesHelper. savedPresentKey links
 * repeated save presses: a first node that was already created is not created again.
 */
package com.zs.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.drupal.EzNodeManager;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactInformationActivity extends BaseActivity {


    @BindView(R.id.present_address)
    TextView present_address;
    @BindView(R.id.present_detailed_address)
    EditText present_detailed_address;
    @BindView(R.id.company_unit)
    EditText company_unit;
    @BindView(R.id.unit_address)
    TextView unit_address;
    @BindView(R.id.unit_detailed_address)
    EditText unit_detailed_address;
    @BindView(R.id.fix_phone)
    EditText fix_phone;
    @BindView(R.id.ll_present_address)
    LinearLayout ll_present_address;
    @BindView(R.id.ll_unit_address)
    LinearLayout ll_unit_address;
    @BindView(R.id.bt_save)
    ImageView bt_save;//保存编辑地址


    /**
     * Source of the stored "creditName" and "username" values, which become each node's title and
     * mobile field.
     */
    private SharedPreferencesHelper helper;

    /**
     * Null until the present-address node succeeds. It then holds that node's key, and is reset to
     * null once the unit node succeeds.
     */
    private String savedPresentKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_information);
        setCustomTitle("联系信息");

        helper = SharedPreferencesHelper.getInstance(this);
    }


    /**
     * Save starts the submission, and each address row opens the region picker for its own label.
     */
    @OnClick({R.id.bt_save, R.id.ll_present_address, R.id.ll_unit_address})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.bt_save:
                goNextStep();
                break;
            case R.id.ll_present_address:
                getAddress("present_address");
                break;
            case R.id.ll_unit_address:
                getAddress("unit_address");
                break;
        }
    }

    /**
     * 获取地址
     *
     * @param address address
     */
    private void getAddress(final String address) {
        // A new picker is made per tap. Any argument other than "present_address" sends the result
        // to the unit label.
        final BottomDialog addressDialog = new BottomDialog(this);
        addressDialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County district, Street street) {
                // Non-null parts are joined with no separator, and null parts are skipped. For
                // example, province "A", no city and district "C" give "AC". Each name is
                // read from field name.
                String addr = "";
                if (province != null && province.name != null) {
                    addr += province.name;
                }
                if (city != null && city.name != null) {
                    addr += city.name;
                }
                if (district != null && district.name != null) {
                    addr += district.name;
                }
                if (street != null && street.name != null) {
                    addr += street.name;
                }
                if (address.equals("present_address")) {
                    present_address.setText(addr);
                } else {
                    unit_address.setText(addr);
                }
                addressDialog.dismiss();
            }
        });

        addressDialog.show();
    }


    /**
     * 前往下一步
     */
    private void goNextStep() {
        final String present = present_address.getText().toString();
        final String earlierDetailed = present_detailed_address.getText().toString();
        final String company = company_unit.getText().toString();
        final String unit = unit_address.getText().toString();
        final String unit_detailed = unit_detailed_address.getText().toString();
        final String phone = fix_phone.getText().toString();

        // Stops at the first empty field in the order present, present detail, company, unit, unit
        // detail, with a toast for that field. The fixed phone is not checked.
        if (present == null || present.equals("")) {
            ToastUtil.show("请填写现住址");
        } else if (earlierDetailed == null || earlierDetailed.equals("")) {
            ToastUtil.show("请填写现住址的详细地址");
        } else if (company == null || company.equals("")) {
            ToastUtil.show("请填写单位");
        } else if (unit == null || unit.equals("")) {
            ToastUtil.show("请填写单位地址");
        } else if (unit_detailed == null || unit_detailed.equals("")) {
            ToastUtil.show("请填写单位的详细地址");
        } else {

            // Read at save time, so the latest stored values go into both nodes.
            final String creditName = helper.getValue("creditName");
            final String userPhone = helper.getValue("username");

            EZDrupalNode node = new EZDrupalNode();

            Map<String, Object> fieldsMap = new HashMap<String, Object>();
            fieldsMap.put("title", creditName);
            fieldsMap.put("field_ai_mobile", userPhone);
            fieldsMap.put("field_ai_area", present);
            fieldsMap.put("field_ai_address", earlierDetailed);
            fieldsMap.put("type", "address_info");

            node.setFields(fieldsMap);

            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);

            // Joins the four values that make up the first node, separated by newlines. For
            // example, "N\nM\nAC\nD": an equal key means an identical present-address node.
            final String presentKey = creditName + "\n" + userPhone + "\n" + present + "\n" + earlierDetailed;

            // the present address is saved first, then the unit address
            final Callback<EZDrupalNode> presentCallback = new Callback<EZDrupalNode>() {
                @Override
                public void failure(RetrofitError e) {
                    ErrorUtil.init(ContactInformationActivity.this, e);
                    if (e.getResponse() != null) {
                        System.out.println(e.getResponse().getReason());
                    }
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                }

                @Override
                public void success(EZDrupalNode createdNode, Response response) {
                    // Recorded before the second request starts, so a failure of the second
                    // request still leaves the key set.
                    savedPresentKey = presentKey;
                    EZDrupalNode node = new EZDrupalNode();

                    Map<String, Object> fieldsMap = new HashMap<String, Object>();
                    fieldsMap.put("title", creditName);
                    fieldsMap.put("field_ai_mobile", userPhone);
                    fieldsMap.put("field_ai_area", unit);
                    fieldsMap.put("field_ai_address", unit_detailed);
                    fieldsMap.put("type", "address_info");

                    node.setFields(fieldsMap);

                    // Runs only after the present-address node was created. If this call fails,
                    // that first node stays saved, and pressing save again with the same present
                    // address reuses it.
                    EzNodeManager.createNodeInfo("entity_node", node, null, new Callback<EZDrupalNode>() {
                        @Override
                        public void failure(RetrofitError e) {
                            ErrorUtil.init(ContactInformationActivity.this, e);
                            if (e.getResponse() != null) {
                                System.out.println(e.getResponse().getReason());
                            }
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }

                        @Override
                        public void success(EZDrupalNode unitNode, Response unitResponse) {
                            // Cleared so that a later save creates both nodes again.
                            savedPresentKey = null;
                            Intent intent = new Intent(ContactInformationActivity.this, SelectedAddressActivity.class);
                            intent.putExtra("present", present);
                            intent.putExtra("earlierDetailed", earlierDetailed);
                            intent.putExtra("unit", unit);
                            intent.putExtra("unit_detailed", unit_detailed);
                            intent.putExtra("company", company);
                            intent.putExtra("phone", phone);

                            startActivity(intent);
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        }
                    });
                }
            };
            // On a matching key the callback is called directly with nulls, which is harmless
            // because success reads neither of its parameters.
            if (presentKey.equals(savedPresentKey)) {
                presentCallback.success(null, null);
            } else {
                EzNodeManager.createNodeInfo("entity_node", node, null, presentCallback);
            }
        }

    }


}
