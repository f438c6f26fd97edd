/*
 * Robolectric tests of the address book screens against the StubServer, run as the user Pat, who
 * is logged in by setUp. Addresses are added through the form and its three-level region picker,
 * or seeded directly as address_info nodes. The tests then reopen AddrListActivity to read the
 * rows that the server returns. Rows are rebuilt through the list's adapter, so their buttons can
 * be clicked to edit, make default or delete, and the choice and the default are checked through
 * the activity result, the user's stored address and AddrTestActivity.
 */
package com.ez08.module.addrmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The address book: list, add (with the region picker), edit, default, delete, and the default-address screen. */
public class AccountAddrJobsTest extends ServerTest {

    /**
     * Pat's uid, which is set as the owner of every seeded address so that the list returns them.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), EzAuthHelper.EndPoint);
        uid = StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
    }

    /**
     * Creates an address_info node with Drupal form keys and returns its nid; the title holds the
     * receiver's name.
     */
    private String seedAddress(String receiver, String area) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "address_info");
        form.put("uid", uid);
        form.put("title", receiver);
        form.put("field_ai_mobile[und][0][value]", "13700137000");
        form.put("field_ai_area[und][0][value]", area);
        form.put("field_ai_address[und][0][value]", "1 Road");
        return StubServer.addEntity("entity_node", form);
    }

    private static Activity openList() throws Exception {
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), AddrListActivity.class));
    }

    private static ListView rows(Activity list) {
        return (ListView) list.findViewById(R.id.listview);
    }

    private static View row(Activity list, int i) {
        ListView lv = rows(list);
        // Builds the row through the adapter with no view to reuse, so the test gets its own row
        // view with working click handlers.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static ListView listIn(View v) {
        // A depth-first search that returns the first ListView found, or null when the tree has
        // none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void addressIsAddedWithTheRegionPickerAndChosenFromTheList() throws Exception {
        Activity list = openList();
        // With no addresses yet, the empty-state view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.without_data).getVisibility());
        list.findViewById(R.id.load_btn_new).performClick();
        Intent open = AppRunner.nextStarted(5);
        Activity form = AppRunner.launch(open);
        assertEquals("添加地址", ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        type(form, R.id.receiver, "Ann");
        type(form, R.id.mobile, "13700137000");
        type(form, R.id.address, "8 Lane");
        form.findViewById(R.id.position).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Picks the first entry at each level (province, city, district), and stops early if the
        // dialog closes before three levels.
        for (int level = 0; level < 3 && picker.isShowing(); level++) {
            ListView choices = listIn(picker.getWindow().getDecorView());
            choices.performItemClick(null, 0, 0); // the first province, city, district
        }
        String area = ((TextView) form.findViewById(R.id.position_text)).getText().toString();
        assertTrue(area.length() > 0);
        form.findViewById(R.id.load_btn_new).performClick();
        AppRunner.settle(30);
        // A successful save finishes the form.
        assertTrue(form.isFinishing());

        list = openList();
        assertEquals(1, rows(list).getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Ann", ((TextView) first.findViewById(R.id.receiver)).getText().toString());
        // The row shows the picked area followed directly by the street address, with no
        // separator.
        assertEquals(area + "8 Lane", ((TextView) first.findViewById(R.id.address)).getText().toString());
        rows(list).performItemClick(first, 0, 0);
        assertTrue(list.isFinishing());
        // Choosing a row finishes the list with result code 10002 and the chosen record in the
        // "addr" extra.
        assertEquals(10002, shadowOf(list).getResultCode());
        AddrRecordM1 chosen = (AddrRecordM1) shadowOf(list).getResultIntent().getSerializableExtra("addr");
        assertEquals("Ann", chosen.title);
    }

    @Test
    public void wrongMobileIsRefused() throws Exception {
        Activity form = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), NewAddrActivity.class));
        type(form, R.id.receiver, "Ann");
        // "12345" is too short for a mobile number, so saving is refused with a toast and the form
        // stays open.
        type(form, R.id.mobile, "12345");
        form.findViewById(R.id.load_btn_new).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void addressIsEditedMadeDefaultAndDeleted() throws Exception {
        seedAddress("Cyd", "AreaC");
        String b = seedAddress("Bob", "AreaB");
        String a = seedAddress("Ann", "AreaA"); // newest first: the top row, which can be edited
        Activity list = openList();
        assertEquals(3, rows(list).getAdapter().getCount());
        // The adapter's items are AddrRecordM1 records, and the top one carries the nid of the
        // last address seeded.
        assertEquals(a, ((AddrRecordM1) rows(list).getAdapter().getItem(0)).nid);

        // edit
        row(list, 0).findViewById(R.id.alter).performClick();
        Activity form = AppRunner.launch(AppRunner.nextStarted(5));
        // The edit form opens filled with the row's current receiver.
        assertEquals("Ann", ((EditText) form.findViewById(R.id.receiver)).getText().toString());
        type(form, R.id.receiver, "Anna");
        form.findViewById(R.id.load_btn_new).performClick();
        AppRunner.settle(30);
        assertTrue(form.isFinishing());

        // default: the second row, marked where it stands, read back by the default-address screen
        list = openList();
        assertEquals("Anna", ((TextView) row(list, 0).findViewById(R.id.receiver)).getText().toString());
        // Making the second row the default saves Bob's nid as the user's address.
        row(list, 1).findViewById(R.id.fouces_img).performClick();
        AppRunner.settle(30);
        assertEquals(b, EzAuthHelper.getEZDrupalUser().getAddress());
        list = openList();
        // In a freshly opened list, only that row's marker is selected.
        assertTrue(row(list, 1).findViewById(R.id.fouces_img).isSelected());
        assertFalse(row(list, 0).findViewById(R.id.fouces_img).isSelected());
        Activity shown = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), AddrTestActivity.class));
        AppRunner.settle(20);
        String text = ((TextView) shown.findViewById(R.id.text)).getText().toString();
        // The default-address screen loads the default and shows its receiver and area.
        assertTrue(text, text.contains("收件人:Bob") && text.contains("地区:AreaB"));

        // delete
        list = openList();
        row(list, 0).findViewById(R.id.delete).performClick();
        AppRunner.settle(30);
        // The deleted row is gone from the same list screen, without reopening it, leaving two.
        assertEquals(2, rows(list).getAdapter().getCount());
    }
}
