/*
 * Lists test cases from a string array and opens EzContactsListTestActivity for the first six
 * positions. Each of these passes its own pair of ifShowBack and number extras, and any other
 * position does nothing.
 */
package com.ez08.module.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zs.app.R;

public class EzContactsTestListActivity extends Activity {

    ListView listView;
    String[] names;
    private static final String TAG = "EzContactsTestListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_test_list);
        listView=(ListView) findViewById(R.id.main_list);

        // Items come from the contacts_list_item array, and click positions match its entries by
        // index.
        names = getResources().getStringArray(R.array.contacts_list_item);
        ArrayAdapter adapter =new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1,names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh intent is built on each click, so extras from earlier taps never carry
                // over.
                Intent intent = new Intent(EzContactsTestListActivity.this, EzContactsListTestActivity.class);
                // Positions 0–2 send ifShowBack false with number "1", "4" and "0", and positions
                // 3–5 repeat those numbers with ifShowBack true. For example, tapping position 4
                // starts the contacts screen with ifShowBack true and number "4".
                switch (position) {
                    case 0:
                        intent.putExtra("ifShowBack", false);
                        intent.putExtra("number", "1");
                        startActivity(intent);
                        break;
                    case 1:
                        intent.putExtra("ifShowBack", false);
                        intent.putExtra("number", "4");
                        startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("ifShowBack", false);
                        intent.putExtra("number", "0");
                        startActivity(intent);
                        break;
                    case 3:
                        intent.putExtra("ifShowBack", true);
                        intent.putExtra("number", "1");
                        startActivity(intent);
                        break;
                    case 4:
                        intent.putExtra("ifShowBack", true);
                        intent.putExtra("number", "4");
                        startActivity(intent);
                        break;
                    case 5:
                        intent.putExtra("ifShowBack", true);
                        intent.putExtra("number", "0");
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

    }
}
