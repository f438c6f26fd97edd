/*
 * Drives the Mine tab against a stub server with a freshly signed-in user. mineTab() launches the
 * main screen and returns its MineFragment, click() presses a view on it and settles, and lease()
 * seeds an order whose start date decides how late its first installment is. Each test follows the
 * tab to other screens by reading the next started intent. Where the app waits on an answer,
 * results are fed back with receiveResult: the month bill and its payment, the late list, the
 * menu, the credit gate, a scanned action code, and the avatar upload from gallery and crop.
 */
package com.zs.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.ez08.view.EzTableView;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.ServerTest;
import com.zs.app.activity.CreditExtensionActivity;
import com.zs.app.activity.MyDanBaoActivity;
import com.zs.app.activity.PayActivity;
import com.zs.app.activity.SystemSettingActivity;
import com.zs.app.activity.XueliCreditActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;

/** The Mine tab: menu, month bill (late fee) and its payment (answered unpaid), the credit gate, the avatar upload. */
public class MineJobsTest extends ServerTest {

    static final String MOBILE = "13900139000";
    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        uid = StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
    }

    /**
     * Settles after launch so the fragments are attached, then throws an AssertionError when no
     * MineFragment is found.
     */
    static MineFragment mineTab() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        AppRunner.settle(20);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no Mine tab");
    }

    /**
     * The short settle after the click lets the started screen or dialog register before the
     * caller looks for it.
     */
    static void click(MineFragment mine, int id) throws InterruptedException {
        mine.getView().findViewById(id).performClick();
        AppRunner.settle(2);
    }

    /** A lease of 1200.00 over 12 months (lease term index 3) that began daysAgo days ago, nothing paid. */
    void lease(int daysAgo) {
        // The start is in Unix seconds. The 24L makes the product a long, so for 40 days the start
        // is now minus 3,456,000 seconds.
        long start = System.currentTimeMillis() / 1000L - daysAgo * 24L * 3600;
        StubServer.addEntity("entity_order", form("order", uid, "field_order_status", "13", "field_order_product_price2", "1200.00",
                "field_order_first_payment", "0.00", "field_order_lease_term", "3", "field_order_lease_start", String.valueOf(start),
                "field_order_paid_count", "0"));
    }

    @Test
    public void monthBillOfALeaseIsShownAndItsPaymentIsAnsweredUnpaid() throws Exception {
        lease(0);
        MineFragment mine = mineTab();
        String seen = AppRunner.describe(mine.getActivity());
        assertTrue(seen, seen.contains("还款期限 "));
        // The remaining count is the full term of 12, because lease(0) starts today with nothing
        // paid.
        assertTrue(seen, seen.contains("剩余期次 12"));
        assertTrue(seen, seen.contains("滞纳金0元")); // not due yet

        click(mine, R.id.bt_huankuan);
        Intent pay = AppRunner.nextStarted(10);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("monthpay", pay.getStringExtra("paytype"));
        Activity payScreen = AppRunner.launch(pay);
        payScreen.findViewById(R.id.bt_pay).performClick();
        // The long settle lets the pay request get its answer before the toast is read.
        AppRunner.settle(30);
        assertEquals("未支付：支付服务不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(payScreen.isFinishing());
    }

    @Test
    public void aLateMonthBillCarriesTheLateFeeOfTheLateList() throws Exception {
        lease(40); // the first installment is 10 days late
        MineFragment mine = mineTab();
        click(mine, R.id.txt_late);
        // The late list is launched from the intent the tab started, then settled so its rows can
        // load from the server.
        Activity late = AppRunner.launch(AppRunner.nextStarted(10));
        AppRunner.settle(20);
        // Row 0 is the first installment. Its fee is 112.00 × 0.001 × 10 = 1.12, which added to
        // 112.00 gives 113.12.
        Map<String, Object> row = ((EzTableView) late.findViewById(R.id.recyclerview_info)).getAllData().get(0).getMap();
        assertEquals("113.12", row.get("amount")); // 112.00 and 0.1 % of it for each of 10 days
        // The tab's fee and amount must equal those of the late list's first row, so both screens
        // show the same sums.
        assertEquals("滞纳金" + row.get("fee") + "元", text(mine.getActivity(), R.id.txt_fee));
        assertEquals(row.get("amount"), text(mine.getActivity(), R.id.txt_amount));
    }

    @Test
    public void menuOpensTheUsersScreens() throws Exception {
        MineFragment mine = mineTab();
        // The mobile 13900139000 is shown masked, with its first three and last four digits kept.
        assertTrue(AppRunner.describe(mine.getActivity()), AppRunner.describe(mine.getActivity()).contains("139****9000"));
        click(mine, R.id.rl_wodedanbao);
        assertEquals(MyDanBaoActivity.class.getName(), AppRunner.nextStarted(10).getComponent().getClassName());
        click(mine, R.id.setting);
        assertEquals(SystemSettingActivity.class.getName(), AppRunner.nextStarted(10).getComponent().getClassName());
    }

    @Test
    public void creditGateOpensTheEducationCheckWithCredit() throws Exception {
        // A credit result of 1 lets the gate pass straight to the education check.
        StubServer.addEntity("entity_profile2", form("credit_level_profile", uid, "field_credit_result", "1"));
        MineFragment mine = mineTab();
        click(mine, R.id.rl_xueli);
        Intent next = AppRunner.nextStarted(30);
        assertEquals(XueliCreditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("flag", next.getStringExtra("flag"));
    }

    @Test
    public void creditGateWithoutCreditLeadsToTheCreditApplication() throws Exception {
        // With a credit result of 0 the gate shows a dialog instead, and its positive button leads
        // to the credit application.
        StubServer.addEntity("entity_profile2", form("credit_level_profile", uid, "field_credit_result", "0"));
        MineFragment mine = mineTab();
        click(mine, R.id.rl_zhimaxinyong);
        AppRunner.settle(30);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no credit dialog", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CreditExtensionActivity.class.getName(), AppRunner.nextStarted(10).getComponent().getClassName());
    }

    @Test
    public void scannedActionCodeOpensItsScreen() throws Exception {
        MineFragment mine = mineTab();
        click(mine, R.id.scan);
        Intent scan = AppRunner.nextStarted(5);
        assertEquals(com.ez08.module.auth.activity.CodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // The action is a JSON object that names a target screen and its parameters. It is carried
        // Base64-encoded in the action query parameter of the scanned URL.
        String json = "{\"target\":\"userhome\",\"uid\":\"" + uid + "\"}";
        while (json.length() % 3 != 0) json += " "; // no "=" padding inside the query
        Intent result = new Intent();
        // Base64 turns each 3 bytes into 4 characters, so a length that is a multiple of 3
        // produces no '=' padding. This holds because the JSON is ASCII, where bytes and
        // characters count the same. NO_WRAP keeps line breaks out of the URL.
        result.putExtra("SCAN_RESULT", "http://qr.example/a?action=" + android.util.Base64.encodeToString(json.getBytes("UTF-8"), android.util.Base64.NO_WRAP));
        shadowOf(mine.getActivity()).receiveResult(scan, Activity.RESULT_OK, result);
        Intent next = AppRunner.nextStarted(5);
        assertNotNull("the code opened nothing", next);
        assertEquals("com.ez08.module.qz17.activity.MyMainActivity1", next.getComponent().getClassName());

        // a code made elsewhere that asks for another registered screen (a web page) is not run
        AppRunner.settle(1);
        click(mine, R.id.scan);
        scan = AppRunner.nextStarted(5);
        String web = "{\"target\":\"webview\",\"url\":\"http://qr.example/\"}";
        while (web.length() % 3 != 0) web += " ";
        // The same result intent is reused, and its SCAN_RESULT extra is overwritten with the
        // webview code.
        result.putExtra("SCAN_RESULT", "http://qr.example/a?action=" + android.util.Base64.encodeToString(web.getBytes("UTF-8"), android.util.Base64.NO_WRAP));
        shadowOf(mine.getActivity()).receiveResult(scan, Activity.RESULT_OK, result);
        // A null from nextStarted means no screen was started for the webview code.
        assertEquals(null, AppRunner.nextStarted(5));
    }

    @Test
    public void avatarPickedFromTheGalleryAndCroppedIsUploaded() throws Exception {
        // Read access to external storage is granted beforehand, so the gallery path is not held
        // up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MineFragment mine = mineTab();
        click(mine, R.id.userinfo_photo);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no photo choice", popup);
        View gallery = popup.getContentView().findViewById(R.id.btn_pick_photo);
        gallery.performClick();
        Intent pick = AppRunner.nextStarted(5);
        assertNotNull("the gallery did not open", pick);
        assertEquals(com.ez08.module.auth.activity.ImageGridActivity1.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("ezMaxImages", 0));

        // the gallery's answer (136, "paths"), then the crop, which no crop app here changes
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/mine.png");
        // A real 64 × 64 PNG is written, so the picked path points at a file that decodes.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mine.getActivity()).receiveResult(pick, 136, new Intent().putExtra("paths", picture.getPath()));
        Intent crop = AppRunner.nextStarted(5);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers RESULT_OK with no data, which leaves the picked file as it is. The long
        // settle lets the upload reach the server.
        shadowOf(mine.getActivity()).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppRunner.settle(60);
        String user = AppRunner.serverGet("user/" + uid);
        assertTrue(user, user.contains("\"field_user_avatar\":{\"und\""));
        // The avatar field holds an und array whose first element carries the uploaded file's fid.
        // That file resource must then exist on the server.
        String fid = new JSONObject(user).getJSONObject("field_user_avatar").getJSONArray("und").getJSONObject(0).getString("fid");
        assertTrue(AppRunner.serverGet("file/" + fid).contains("\"fid\":\"" + fid + "\""));

        // a new one over it, through the full-size avatar's 更换头像: uploaded, and the gallery photo stays
        click(mine, R.id.userinfo_photo);
        Intent show = AppRunner.nextStarted(5);
        assertEquals(com.ez08.module.auth.activity.ShowHeadPhotoActivity.class.getName(), show.getComponent().getClassName());
        Activity full = AppRunner.launch(show);
        full.findViewById(R.id.change_photo).performClick();
        // The change button starts the picker, and the picker's answer goes to the full-size
        // screen. That screen closes with a result, which is relayed to the Mine activity as the
        // answer to show.
        shadowOf(full).receiveResult(AppRunner.nextStarted(5), 136, new Intent().putExtra("paths", picture.getPath()));
        shadowOf(mine.getActivity()).receiveResult(show, Activity.RESULT_OK, shadowOf(full).getResultIntent());
        AppRunner.settle(60);
        user = AppRunner.serverGet("user/" + uid);
        // A different fid proves that a second upload replaced the first. The picked file must
        // still exist afterwards.
        assertTrue(user, !fid.equals(new JSONObject(user).getJSONObject("field_user_avatar").getJSONArray("und").getJSONObject(0).getString("fid")));
        assertTrue("the gallery photo was deleted", picture.exists());
    }
}
