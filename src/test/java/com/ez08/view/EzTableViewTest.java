/*
 * Drives the record tab of MainContentActivity against the stub server, which each test resets so
 * that users and orders come only from that test's seeding. Launched with no user logged in, the
 * tab's list stays empty and no relogin toast appears, which the test reads as no request made.
 * With a logged-in user who owns twelve orders, the list shows ten rows led by the last order
 * added, and a load-more adds the remaining two. Once the server has ended the session, launching
 * the screen shows the relogin toast and starts LoginActivity.
 */
package com.ez08.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.RecordFragment;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** EzTableView as the main screen's record tab (RecordFragment) uses it: a paged list read from a URL. */
public class EzTableViewTest extends ServerTest {

    /**
     * Toast text the app shows when the server refuses the session; one test requires it to appear
     * and another requires it to stay absent.
     */
    static final String RELOGIN = "您出现了登陆异常，请重新登陆。";

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /**
     * Searches the fragment manager because the list sits in RecordFragment's view, not in the
     * activity's own layout; if the tab is missing, the test fails.
     */
    static EzTableView recordList(AppCompatActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordFragment) return (EzTableView) f.getView().findViewById(R.id.recyclerview_info);
        }
        throw new AssertionError("no record tab");
    }

    /**
     * Orders are added as goods 1 to goods n, so goods n is the last one added; the login goes
     * through the app's own client, so the app's later requests carry the session.
     */
    static String loginWithOrders(int orders) throws Exception {
        String uid = StubServer.addUser("13900000021", "secret12", "Ann");
        for (int i = 1; i <= orders; i++) {
            Map<String, String> order = new HashMap<>();
            order.put("uid", uid);
            order.put("field_order_product_name", "goods " + i);
            StubServer.addEntity("entity_order", order);
        }
        AppRunner.login("13900000021", "secret12");
        return uid;
    }

    @Test
    public void withoutAUrlTheTabRequestsNothing() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        AppRunner.settle(50);
        assertEquals(0, recordList(main).getAllData().size());
        assertFalse("a list with no url was requested", ShadowToast.showedToast(RELOGIN));
    }

    @Test
    public void theUsersOrdersArePagedInTens() throws Exception {
        loginWithOrders(12);
        AppCompatActivity main = (AppCompatActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        final EzTableView list = recordList(main);
        AppRunner.settleUntil(() -> list.getAllData().size() > 0, 300);
        // Twelve orders give a first page of ten, led by goods 12, the last one added.
        assertEquals(10, list.getAllData().size());
        assertEquals("goods 12", list.getAllData().get(0).getMap().get("field_order_product_name"));
        list.onLoadMore(); // the list's footer came into view
        AppRunner.settleUntil(() -> list.getAllData().size() > 10, 300);
        assertEquals(12, list.getAllData().size());
        assertEquals("goods 1", list.getAllData().get(11).getMap().get("field_order_product_name"));
    }

    @Test
    public void anEndedSessionSendsTheUserToLogin() throws Exception {
        loginWithOrders(1);
        // the server ends the session (as a logout from elsewhere does)
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "userapi/mobile/logout").openConnection();
        c.setRequestMethod("POST");
        // The logout sends the cookie and CSRF token the app holds, so the server ends the same
        // session the app is using.
        c.setRequestProperty("Cookie", EzAuthHelper.getCookie());
        c.setRequestProperty("X-CSRF-TOKEN", EzAuthHelper.getToken());
        c.setDoOutput(true);
        // Closing the output stream without writing sends the POST with an empty body.
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());

        AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        assertTrue(AppRunner.settleUntil(() -> ShadowToast.showedToast(RELOGIN), 300));
        boolean login = false;
        // Drains every started activity, since the screen may start others before or after the
        // login screen.
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            login |= LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue("login screen not opened", login);
        AppRunner.settle(30); // the screen's other refused calls answer before the next test
    }
}
