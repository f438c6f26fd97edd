/*
 * Checks the record tab of MainContentActivity. It lists the signed-in user's orders from
 * StubServer and reloads them when a HeTongEvent is posted. Its message button opens
 * MessageListActivity for a user and LoginActivity for an anonymous one. Orders are created
 * directly through ApiUtil.userApi before and between looks at the list, so the tab's row count
 * follows the server.
 */
package com.zs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.view.EzTableView;
import com.zs.app.activity.MessageListActivity;
import com.zs.app.entity.HeTongEvent;
import com.zs.app.utils.ApiUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** The record tab (tab 3 of the main screen): the user's lease orders, reloaded on a contract event; the message button. */
public class RecordFragmentTest extends ServerTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /**
     * Launches the whole main screen and picks the RecordFragment out of its fragment manager; the
     * AssertionError fails the test if no fragment of that type was added.
     */
    private static RecordFragment recordTab() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordFragment) return (RecordFragment) f;
        }
        throw new AssertionError("no record tab");
    }

    private static void createOrder(String price) throws InterruptedException {
        // A one-element array lets the anonymous callback set the flag, and either outcome,
        // success or failure, ends the wait.
        final boolean[] done = new boolean[1];
        ApiUtil.userApi.createOrder("https://item.m.jd.com/1.html", price, "0", "1", "0", "Pat", "13800138000", "Beijing",
                "1 Main St", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        done[0] = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        done[0] = true;
                    }
                });
        // Calls AppRunner.settle(1) up to 500 times and stops as soon as a callback has set the
        // flag, so the order is on the server before the tab loads.
        for (int i = 0; i < 500 && !done[0]; i++) AppRunner.settle(1);
    }

    @Test
    public void theRecordTabListsTheUsersOrdersAndReloadsOnAContractEvent() throws Exception {
        StubServer.addUser("13800138000", "secret12", "Pat");
        AppRunner.login("13800138000", "secret12");
        createOrder("3000");
        RecordFragment record = recordTab();
        AppRunner.settle(20);
        EzTableView list = (EzTableView) record.getView().findViewById(R.id.recyclerview_info);
        // One order was created before the tab opened, so the list has one row.
        assertEquals(1, list.getAllData().size());
        createOrder("4000");
        // The second order was created after the tab loaded, so it appears only if this event
        // makes the tab reload.
        EventBus.getDefault().post(new HeTongEvent()); // as the contract screen posts after signing
        AppRunner.settle(20);
        assertEquals(2, list.getAllData().size());
        record.getView().findViewById(R.id.btn_go_next).performClick();
        Intent messages = AppRunner.nextStarted(5);
        assertEquals(MessageListActivity.class.getName(), messages.getComponent().getClassName());
    }

    @Test
    public void anAnonymousUserIsSentToLogInForMessages() throws Exception {
        RecordFragment record = recordTab();
        // Takes off any start left from launching the main screen, so the intent read after the
        // tap is the one the tap started.
        AppRunner.nextStarted(1);
        record.getView().findViewById(R.id.btn_go_next).performClick();
        Intent login = AppRunner.nextStarted(5);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
