/*
 * Gathers contact details. The user must complete either the current-address block or the
 * work-unit block before SelectedAddressActivity is opened with the address text. Tapping an
 * address row opens a BottomDialog region picker, and the chosen names are written into the
 * matching TextView. The save button runs goNextStep, which reads every field, sets flag, and then
 * either starts the next screen or shows a toast. The view fields are assigned by
 * ContactInformationZeroActivity_ViewBinding, so they can be used only while bound.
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

import com.ez08.module.chat.tools.ToastUtil;
import com.zs.app.BaseActivity;
import com.zs.app.R;
import com.zs.app.utils.ZYValidateUtil;

public class ContactInformationZeroActivity extends BaseActivity {


  @BindView(R.id.ll_present_address)
  LinearLayout ll_present_address;
  @BindView(R.id.ll_unit_address)
  LinearLayout ll_unit_address;
  @BindView(R.id.bt_save)
  ImageView bt_save;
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


  /**
   * Only goNextStep writes this, and it resets the value on every call, so an earlier result never
   * carries over.
   */
  private String flag = "0";//0代表没有填 1代表现住址 2代表单位

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This layout must contain every id that the binding class requires.
    setContentView(R.layout.activity_contact_information_zero);
    setCustomTitle("联系信息");
  }

  /**
   * The address key selects the target field: "present_address" fills present_address, and any
   * other value fills unit_address. The dialog closes after the text is written.
   */
  private void getAddress(final String address) {
    final BottomDialog dialog = new BottomDialog(this);
    dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
      @Override
      public void onAddressSelected(Province province, City city, County county, Street street) {
        // Names are joined with no separator, and null levels are skipped. For example, province
        // "A", city null, county "C" and street null give "AC".
        String addr = "";
        if (province != null && province.name != null) {
          addr += province.name;
        }
        if (city != null && city.name != null) {
          addr += city.name;
        }
        if (county != null && county.name != null) {
          addr += county.name;
        }
        if (street != null && street.name != null) {
          addr += street.name;
        }
        if (address.equals("present_address")) {
          present_address.setText(addr);
        } else {
          unit_address.setText(addr);
        }
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Any other view id falls through the switch and does nothing.
   */
  @OnClick({R.id.ll_present_address, R.id.ll_unit_address, R.id.bt_save})
  public void click(View view) {
    switch (view.getId()) {
      case R.id.ll_present_address:
        getAddress("present_address");
        break;
      case R.id.ll_unit_address:
        getAddress("unit_address");
        break;
      case R.id.bt_save:
        goNextStep();
        break;
    }
  }

  private void goNextStep() {
    flag = "0";
    // Every field is read up front because the intent below sends the address strings from both
    // blocks.
    String str_present_address = present_address.getText().toString();
    String str_present_detailed_address = present_detailed_address.getText().toString();
    String str_company_unit = company_unit.getText().toString();
    String str_unit_address = unit_address.getText().toString();
    String str_unit_detailed_address = unit_detailed_address.getText().toString();
    String str_fix_phone = fix_phone.getText().toString();
    // The present block is checked first. If present_address has text, the unit block is never
    // examined. In that case an empty detailed present address leaves flag at "0", so the generic
    // toast appears.
    if ( !(str_present_address.equals("")) && str_present_address != null ){
      if ( !(str_present_detailed_address.equals("")) && str_present_detailed_address != null ){
        flag = "1";
      }
    }else {
      if ( !(str_company_unit.equals(""))&& str_company_unit != null ){
        if ( !(str_unit_address.equals("")) && str_unit_address != null ){
          if ( !(str_unit_detailed_address.equals("")) && str_unit_detailed_address != null ){
            // The unit block counts only when all four fields are non-empty. An empty fixed phone
            // leaves flag at "0".
            if ( !(str_fix_phone.equals(""))&& str_fix_phone != null ){
              // A number rejected by ZYValidateUtil.isTelephone shows its own toast and returns at
              // once, so the generic toast below is not shown as well.
              if (ZYValidateUtil.isTelephone(fix_phone.getText().toString())){
                flag = "2";
              }else {
                ToastUtil.show("请输入正确的固话");
                return;
              }
            }
          }

        }

      }
    }

    if (!flag.equals("0")){
      // Both address pairs are sent whichever block passed, so the other pair may be empty
      // strings. company_unit and fix_phone are not added to the intent.
      Intent intent = new Intent(this,SelectedAddressActivity.class);
      intent.putExtra("present",str_present_address);
      intent.putExtra("earlierDetailed",str_present_detailed_address);
      intent.putExtra("unit",str_unit_address);
      intent.putExtra("unit_detailed",str_unit_detailed_address);
      startActivity(intent);
    }else {
      ToastUtil.show("请选择其中一个模块填写完毕");
      return;
    }

  }
}
