/*
 * Shows the recipients of one post. newIntent wraps the item in a MapItem extra, and onCreate
 * unwraps it and passes it to a QzNodeRecipientsFragment with recipient type "1" and the item's
 * recipient id.
 */
package com.ez08.module.newzone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.fragment.QzNodeRecipientsFragment;
import com.ez08.tools.MapItem;

import com.zs.app.R;

public class QzNodeRecipientsActivity extends AppCompatActivity {
    private String recipient_type;
    private String recipient_id;

    public static Intent newIntent(Context context, EzZoneItem item) {
        Intent intent = new Intent(context, QzNodeRecipientsActivity.class);
        MapItem ezAction = new MapItem();
        ezAction.getMap().put("data", item);
        intent.putExtra("ezAction", ezAction);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qz_node_recipient);
        MapItem shareMap = (MapItem) getIntent().getSerializableExtra("ezAction");
        EzZoneItem item = (EzZoneItem) shareMap.getMap().get("data");
        recipient_type = "1";
        recipient_id = item.getRecipient_id();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            QzNodeRecipientsFragment fragment = QzNodeRecipientsFragment.getInstance(item,recipient_type,recipient_id);
            getSupportFragmentManager().beginTransaction().add(R.id.container,fragment).commit();
        }
    }
}
