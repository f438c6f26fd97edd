/*
 * Drives the second step of a multi-step form. The user picks a lease term and a payment strategy
 * from bottom menus, and may add guarantors. Each change calls getZhiFuBiao, which sends the term
 * index, price text, strategy index and guarantor ids to the server and draws the returned payment
 * schedule. Selections, the guarantor list and the last results live in public static fields, so
 * they outlive this fragment instance and other classes can read them. setData binds the adapter
 * and registers with EventBus. Menu picks, the guarantor picker's result and the remove events all
 * lead back to getZhiFuBiao, while StepNextEvent only validates and passes control on.
 */
package com.zs.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.zs.app.BaseFragment;
import com.zs.app.R;
import com.zs.app.activity.AddBondsManListActivity;
import com.zs.app.activity.ArticleDetailActivity;
import com.zs.app.entity.AskForPayMentEvent;
import com.zs.app.entity.BondsMan;
import com.zs.app.entity.BondsManEvent;
import com.zs.app.entity.MyBondsManEvent;
import com.zs.app.entity.SqdfStepEvent;
import com.zs.app.entity.StepNextEvent;
import com.zs.app.entity.ZhifuBiaoEntity;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.BottomMenuDialog;
import com.zs.app.utils.ErrorUtil;
import com.zs.app.utils.Util;
import com.zs.app.view.ListViewForScrollView;
import com.zs.app.view.TableView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SqdfStep2Fragment extends BaseFragment {
    @BindView(R.id.charter_money)
    LinearLayout charter_money;
    //支付标列表
    @BindView(R.id.table)
    TableView tableView;
    //优惠规则
    @BindView(R.id.txt_youhuiguize)
    TextView txt_youhuiguize;
    //租赁期限
    @BindView(R.id.txt_qixian)
    TextView txt_qixian;
    //支付策略
    @BindView(R.id.txt_celue)
    TextView txt_celue;
    @BindView(R.id.txt_price)
    TextView txt_price;
    //可添加担保人信息
    @BindView(R.id.txt_max_price)
    TextView txt_max_price;
    //已添加的担保人列表
    @BindView(R.id.lv_bondsman)
    ListViewForScrollView lv_bondsman;
    /**
     * Wraps the same static bondsMens list rather than a copy, so changing bondsMens and then
     * calling notifyDataSetChanged redraws the rows.
     */
    private BondsManAdapter bondsManAdapter;
    //自定义菜单
    BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(getActivity());
    /**
     * Holds the menu that submit built most recently; each menu item's listener cancels this
     * dialog, which submit assigns right after create().
     */
    private BottomMenuDialog dialog;
    /**
     * Guarantors chosen so far, in row order; BondsManEvent positions index into it. Being static,
     * it survives recreation of the fragment and is the list the adapter shows.
     */
    public static List<BondsMan> bondsMens = new ArrayList<>();
    /**
     * Chosen lease term, 0 to 5 in menu order, sent to the server as a string; -1 means nothing
     * chosen and stops getZhiFuBiao from making a request.
     */
    public static int qixianIndex = -1;
    /**
     * Chosen payment strategy, 0 to 2 in menu order; -1 means nothing chosen and, like
     * qixianIndex, blocks the schedule request.
     */
    public static int celueIndex = -1;
    /**
     * Guarantor ids for the request, rebuilt on every getZhiFuBiao call; it is null rather than
     * empty when no guarantor has been added.
     */
    private List guarantees;
    /**
     * Label of the chosen term shown in txt_qixian; setData and getZhiFuBiao copy it back into the
     * view, and StepNextEvent treats an empty label as no choice.
     */
    public static String qixianStr = "";
    public static String celueStr = "";
    String field_bondsman_name;
    String field_bondsman_id;
    String field_bondsman_education;
    String field_bondsman_credit;
    String field_bondsman_user;
    String field_bondsman_phone;

    /**
     * Written by setzhifubiaoData as the sum of the rows' reduced-interest values, formatted by
     * Util.decimalFormat.
     */
    public static String rentDiscountTotal;           //租金优惠总额
    /**
     * Taken from the first schedule row only, as a raw string, and formatted when it is shown.
     */
    public static String max_interest;     //最高优惠金额

    public static ArrayList<ZhifuBiaoEntity> zhifubiaoRows;  //支付标

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_sqdfstep2;
    }

    /**
     * Rebuilds the table from the server rows. A null list leaves the table, rentDiscountTotal and the
     * discount label untouched. Null or empty discount strings count as 0, and any other
     * non-numeric value makes parseDouble throw. Example: discounts "12.5", "", "7.5" give series
     * = 20.0.
     */
    private void setzhifubiaoData(ArrayList<ZhifuBiaoEntity> rows) {
        double series=0;
        if (rows!=null){
            // The header and rows go onto the TableView returned by clearTableContents;
            // refreshTable at the end draws them.
            TableView tab = tableView.clearTableContents();
            tab.setHeader("还款日期", "还款金额（¥）");
            for (ZhifuBiaoEntity entity : rows) {
                tab.addContent(entity.getField_payment_deadline(), entity.getField_payment_rent_amount());
                String datum_interest_reduced = entity.getField_datum_interest_reduced();
                if (datum_interest_reduced!=null && !datum_interest_reduced.isEmpty()){
                    series=series+Double.parseDouble(datum_interest_reduced);
                }
            }
            rentDiscountTotal=Util.decimalFormat(series);
            // Only the shown text differs: a zero sum prints a fixed 0.00, while rentDiscountTotal
            // still holds the formatted zero.
            if (series!=0){
                txt_youhuiguize.setText("租金优惠约¥" + rentDiscountTotal);
            }else {
                txt_youhuiguize.setText("租金优惠约¥" + "0.00");
            }

            tab.refreshTable();
        }

    }

    /**
     * Refreshes both labels and blanks the table first. It sends a request only when both a term
     * and a strategy are chosen; otherwise it returns and leaves the table empty. Example:
     * qixianIndex 2, celueIndex 0, two guarantors and price text "3000" send "2", "3000", "0" and
     * a two-id list. Retrofit delivers the callback on the main thread, so it updates the views
     * directly.
     */
    public void getZhiFuBiao() {
        txt_qixian.setText(qixianStr);
        txt_celue.setText(celueStr);
        tableView.clearTableContents();
        tableView.refreshTable();
        if (qixianIndex != -1 && celueIndex != -1) {
            if (bondsMens.size() > 0) {
                guarantees = new ArrayList();
                for (int i = 0; i < bondsMens.size(); i++) {
                    String field_bondsman_id = bondsMens.get(i).getField_bondsman_id();
                    guarantees.add(field_bondsman_id);
                }
            } else {
                guarantees = null;
            }
            // Keeps overlapping calls, such as several quick menu picks, from stacking busy
            // dialogs; both callbacks dismiss it.
            if (!DiaLogProgressUtils.getDialogProgressUtils().isShow()) {
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(getActivity());
            }
            ApiUtil.userApi.tryPaymentTable(String.valueOf(qixianIndex), txt_price.getText().toString(),
                    String.valueOf(celueIndex), guarantees, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    Type type = new TypeToken<ArrayList<ZhifuBiaoEntity>>() {
                                    }.getType();
                                    // Gson reads the body as a JSON array of schedule rows; an
                                    // empty body yields null, which setzhifubiaoData ignores.
                                    zhifubiaoRows = new Gson().fromJson(s, type);
                                    // With null or empty rows, the maximum-discount line keeps its
                                    // earlier text and visibility.
                                    if (zhifubiaoRows != null && zhifubiaoRows.size()>0){
                                        max_interest = zhifubiaoRows.get(0).getMax_interest();
                                        txt_max_price.setText("可添加0-5个担保人，最高可优惠租息" + Util.decimalFormat(max_interest) + "元");
                                        txt_max_price.setVisibility(View.VISIBLE);

                                    }
                                    setzhifubiaoData(zhifubiaoRows);
                                    // The schedule area is made visible even when no rows came
                                    // back, so an empty table with no header appears.
                                    charter_money.setVisibility(View.VISIBLE);
                                    tableView.setVisibility(View.VISIBLE);
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Log.i("+++++++++++++", "failure: " + error.toString());
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    // The table stays as cleared above; ErrorUtil gets the host
                                    // activity and the Retrofit error.
                                    ErrorUtil.init(getActivity(), error);
                                }
                            }

            );
        }
    }

    /**
     * Handles the guarantor picker, which submit and SqdfStepEvent both start with request code
     * 10000. Any result other than cancel replaces the whole list with the returned "beans" list
     * and recomputes the schedule.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 10000:
                    List<BondsMan> args = (List<BondsMan>) data.getSerializableExtra("beans");

                    // Clearing first makes the picker's list the whole selection, so no entry from
                    // an earlier pick is kept twice.
                    bondsMens.clear();
                    bondsMens.addAll(args);
                    bondsManAdapter.notifyDataSetChanged();
                    getZhiFuBiao();
                    break;
            }

        }
    }

    /**
     * Matches the register in setData, whose isRegistered check prevents a double registration if
     * setData runs again before this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted by a row's remove control with that row's position. Only after the user confirms is
     * the entry removed and the schedule recomputed with the remaining guarantors.
     */
    public void onEvent(BondsManEvent event) {
        final int position = event.position;
        new CircleDialog.Builder(getActivity())
                .setTitle("提示")
                .setText("是否确认删除")
                .setTextColor(getResources().getColor(R.color.color_deep_default))
                .setPositive("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bondsMens.remove(position);
                        bondsManAdapter.notifyDataSetChanged();
                        getZhiFuBiao();
                    }
                })
                .setNegative("取消", null)
                .show();
    }

    /**
     * Drops the guarantor whose id matches the event id, then refreshes the list and the schedule.
     * With no guarantors the loop body never runs, so no request is made.
     */
    public void onEvent(MyBondsManEvent event) {
        String id = event.id;
        for (int i = 0; i < bondsMens.size(); i++) {
            if (bondsMens.get(i).getField_bondsman_id().equals(id)) {
                bondsMens.remove(i);
                bondsManAdapter.notifyDataSetChanged();
            }
            getZhiFuBiao();
        }
    }

    /**
     * Status 1 opens the guarantor picker exactly as the add button does, with request code 10000
     * so that onActivityResult receives the result.
     */
    public void onEvent(SqdfStepEvent event) {
        if (event.stutas == 1) {
            Intent intent = new Intent(getActivity(), AddBondsManListActivity.class);
            startActivityForResult(intent, 10000);
        }
    }

    /**
     * Checks the shown labels rather than the indexes; each menu listener sets a label and its
     * index together, so the two agree.
     */
    public void onEvent(final StepNextEvent event) {
        if (event.stutas == 1) {
            if (txt_qixian.getText().toString().isEmpty()) {
                ToastUtil.show("请选择租赁期限");
                return;
            }
            if (txt_celue.getText().toString().isEmpty()) {
                ToastUtil.show("请选择支付策略");
                return;
            }
            AskForPayMentEvent askForPayMentEvent = new AskForPayMentEvent();
            askForPayMentEvent.stutas = 3;
            EventBus.getDefault().post(askForPayMentEvent);
        }
    }

    /**
     * Hides the schedule area until a request succeeds, attaches the adapter to the static list
     * and registers for EventBus once. The price is copied from SqdfStep1Fragment.lease_price
     * before the first request, because getZhiFuBiao sends txt_price's text. With static choices
     * kept, returning to this step reloads the schedule at once.
     */
    @Override
    protected void setData() {
        charter_money.setVisibility(View.GONE);
        tableView.setVisibility(View.GONE);
        bondsManAdapter = new BondsManAdapter(bondsMens);
        lv_bondsman.setAdapter(bondsManAdapter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        txt_price.setText(SqdfStep1Fragment.lease_price);
        txt_qixian.setText(qixianStr);
        txt_celue.setText(celueStr);
        getZhiFuBiao();
    }

    /**
     * Click handler for the four views bound in the view binding. The term and strategy cases
     * build a fresh bottom menu whose items each set the static index and label, close the dialog
     * and recompute the schedule.
     */
    @OnClick({R.id.txt_celue, R.id.txt_qixian, R.id.img_add_bondsman,R.id.txt_danbaorenguize})
    public void submit(View view) {
        switch (view.getId()) {
            case R.id.txt_qixian:
                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(getActivity());
                builder.addMenu(getActivity().getResources().getString(R.string.qixian1), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The six term items map to indexes 0 to 5 in the order they are added.
                        qixianIndex = 0;
                        qixianStr = getActivity().getResources().getString(R.string.qixian1);
                        // dialog is assigned after builder.create() below, before any item can be
                        // tapped.
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });

                builder.addMenu(getActivity().getResources().getString(R.string.qixian2), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qixianIndex = 1;
                        qixianStr = getActivity().getResources().getString(R.string.qixian2);
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });
                builder.addMenu(getActivity().getResources().getString(R.string.qixian3), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qixianIndex = 2;
                        qixianStr = getActivity().getResources().getString(R.string.qixian3);
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });
                builder.addMenu(getActivity().getResources().getString(R.string.qixian4), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qixianIndex = 3;
                        qixianStr = getActivity().getResources().getString(R.string.qixian4);
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });
                builder.addMenu(getActivity().getResources().getString(R.string.qixian5), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qixianIndex = 4;
                        qixianStr = getActivity().getResources().getString(R.string.qixian5);
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });
                builder.addMenu(getActivity().getResources().getString(R.string.qixian6), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qixianIndex = 5;
                        qixianStr = getActivity().getResources().getString(R.string.qixian6);
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });

                dialog = builder.create();
                dialog.show();
                break;
            case R.id.txt_celue:
                // Reuses the builder variable declared in the term case; all cases of a switch
                // share one scope, and this assignment gives it a value on this path.
                builder = new BottomMenuDialog.Builder(getActivity());
                builder.addMenu(getActivity().getResources().getString(R.string.celue1), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The three strategy items map to indexes 0 to 2 in the order they are
                        // added.
                        celueIndex = 0;
                        celueStr = getActivity().getResources().getString(R.string.celue1);
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });

                builder.addMenu(getActivity().getResources().getString(R.string.celue2), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        celueIndex = 1;
                        celueStr = getActivity().getResources().getString(R.string.celue2);
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });
                builder.addMenu(getActivity().getResources().getString(R.string.celue3), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        celueIndex = 2;
                        celueStr = getActivity().getResources().getString(R.string.celue3);
                        dialog.cancel();
                        getZhiFuBiao();
                    }
                });
                dialog = builder.create();
                dialog.show();
                break;
            // Uses the same request code as SqdfStepEvent, so both routes end in onActivityResult.
            case R.id.img_add_bondsman:
                Intent intent = new Intent(getActivity(), AddBondsManListActivity.class);
                startActivityForResult(intent, 10000);
                break;
            // Opens ArticleDetailActivity with a MapItem that holds a fixed nid, passed as the
            // "cell" extra.
            case R.id.txt_danbaorenguize:
                MapItem mapItem = new MapItem();
                Map<String, Object> args = new HashMap<>();
                args.put("nid", "34");
                mapItem.setMap(args);
                Intent intent1 = new Intent(getActivity(), ArticleDetailActivity.class);
                intent1.putExtra("cell", mapItem);
                startActivity(intent1);
                break;
        }

    }

    /**
     * Shows each guarantor's name with a remove control. Removal goes through EventBus to
     * onEvent(BondsManEvent), so the fragment can ask for confirmation before it changes the list.
     */
    public class BondsManAdapter extends BaseAdapter {
        List<BondsMan> list = new ArrayList<>();

        public BondsManAdapter(List<BondsMan> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView through the ViewHolder tag and sets the name in both branches. The
         * remove listener is replaced on every call, so a recycled row posts its current position,
         * not the one it was first built for.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bondsman_simple, null);
                holder.txt_bondsman_name = (TextView) convertView.findViewById(R.id.txt_bondsman_name);
                holder.txt_remove = (TextView) convertView.findViewById(R.id.txt_remove);

                holder.txt_bondsman_name.setText(list.get(position).getField_bondsman_name());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.txt_bondsman_name.setText(list.get(position).getField_bondsman_name());
            }
            holder.txt_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BondsManEvent bondsManEvent = new BondsManEvent();
                    bondsManEvent.position = position;
                    EventBus.getDefault().post(bondsManEvent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the two row views found when a row is inflated, so recycled rows skip findViewById.
     */
    static class ViewHolder {

        TextView txt_bondsman_name;
        TextView txt_remove;
    }
}
