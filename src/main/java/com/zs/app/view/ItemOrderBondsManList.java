/*
 * Binds one guarantor row from a MapItem by reading its signing state and guarantee id, then
 * setting a status icon and the visibility of a remove link. Tapping remove opens a confirmation
 * dialog, and confirming calls the delete-guarantee API with the current auth token and cookie. On
 * success it posts an OrderEvent on the default EventBus, and on failure it passes the error to
 * ErrorUtil. The two string fields are filled by setContentData and read later by the click
 * handlers, so setContentData must run before any click.
 */
package com.zs.app.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.mylhyl.circledialog.CircleDialog;
import com.zs.app.R;
import com.zs.app.entity.OrderEvent;
import com.zs.app.utils.ApiUtil;
import com.zs.app.utils.ErrorUtil;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ItemOrderBondsManList extends EzViewRootFrame {

    private MapItem model;
    /**
     * Expected to be non-null after binding, because the code below calls equals on it directly.
     */
    String field_gu_signing_state = "";
    String field_guarantee_id = "";
    /**
     * Kept for the dialog and error reporting, and the dialog casts it to FragmentActivity, so
     * this view must be created from such an activity.
     */
    private Context mContext;

    public ItemOrderBondsManList(Context context) {
        super(context);
        mContext = context;
    }

    public ItemOrderBondsManList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setContentData(Object contentData) {
        super.setContentData(contentData);
        //contentData 是Model 在里面.
        model = (MapItem) contentData;

        field_gu_signing_state = (String) model.getMap().get("field_gu_signing_state");
        field_guarantee_id = (String) model.getMap().get("field_guarantee_id");
        ImageView img_status = (ImageView) findViewById(R.id.img_status);
        TextView txt_remove = (TextView) findViewById(R.id.txt_remove);

        // State "0" means signed: it shows the agree icon and hides the remove link. State "1" or
        // empty shows the not-agreed icon and the link. Any other value leaves both unchanged.
        if (field_gu_signing_state.equals("0")) {
            //签署成功
            img_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_agree));
            //签署成功后 该担保人 不可再被删除。
            txt_remove.setVisibility(GONE);
        } else if (field_gu_signing_state.equals("1") || field_gu_signing_state.isEmpty()) {
            //未签署
            img_status.setImageDrawable(getResources().getDrawable(R.drawable.icon_no_agree));
            txt_remove.setVisibility(VISIBLE);
        }

        // The listener reads field_guarantee_id when clicked, not when set, so it deletes
        // whichever item was bound to this view most recently.
        txt_remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only after the user confirms, and the negative button passes no
                // listener, so it just closes the dialog.
                new CircleDialog.Builder((FragmentActivity) mContext)
                        .setTitle("提示")
                        .setText("是否确认删除")
                        .setTextColor(getResources().getColor(R.color.color_deep_default))
                        .setPositive("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ApiUtil.userApi.deletegurantee(field_guarantee_id, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                                    @Override
                                    public void failure(RetrofitError error) {
                                        ErrorUtil.init(mContext, error);

                                    }

                                    @Override
                                    public void success(String result, Response response) {
                                        // The row does not remove itself, so posting OrderEvent is
                                        // how subscribers learn they should reload the list after
                                        // a delete.
                                        EventBus.getDefault().post(new OrderEvent());

                                    }
                                });

                            }
                        })
                        .setNegative("取消", null)
                        .show();
            }
        });


    }

}
