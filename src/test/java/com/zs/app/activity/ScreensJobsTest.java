/*
 * Exercises the app's smaller screens one at a time against the stub server. Each test builds an
 * explicit intent with intent() and starts it through open(), which settles 10 rounds. It fills
 * fields by setting their text directly, clicks, and checks toasts, dialogs, the next intent
 * started, whether the screen finishes, or the addresses the server stores. setUp resets the
 * server and logs in a fresh user before each test, and saveAddresses() lets the address flow run
 * twice within one test.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The smaller screens: addresses for the credit application, shop hint, notice, contract images, info pages, the payment step. */
public class ScreensJobsTest extends ServerTest {

    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        uid = StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
    }

    static Activity open(Intent i) throws Exception {
        // Launches, then settles 10 rounds so callers read the screen after that wait.
        Activity a = AppRunner.launch(i);
        AppRunner.settle(10);
        return a;
    }

    static Intent intent(Class<? extends Activity> cls) {
        // An explicit intent built from the Robolectric application context.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Sets the text directly, without key events; the view must be a TextView or a subclass such
     * as EditText.
     */
    static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Fills the addresses screen with this delivery detail and saves; the screen the saving opens. */
    static Intent saveAddresses(String consigneeDetail) throws Exception {
        // Fills every contract and consignee field with fixed values; only the consignee detail
        // changes between calls.
        Activity a = open(intent(SelectedAddressActivity.class));
        text(a, R.id.contract_person, "Pat Lee");
        text(a, R.id.person_phone, "13900139000");
        text(a, R.id.contract_address, "北京市朝阳区");
        text(a, R.id.contract_detail_address, "建国路1号");
        text(a, R.id.consignee_person, "Pat Lee");
        text(a, R.id.consignee_phone, "13900139000");
        text(a, R.id.consignee_address, "北京市海淀区");
        text(a, R.id.consignee_detail_address, consigneeDetail);
        a.findViewById(R.id.bt_save).performClick();
        // Waits with a limit of 100 for the screen that saving opens; callers get null if none
        // started.
        return AppRunner.nextStarted(100);
    }

    @Test
    public void addressesAreSavedAsTheDefaultAndTheNextStepOpens() throws Exception {
        Intent next = saveAddresses("中关村2号");
        assertNotNull("saving opened nothing", next);
        assertEquals(AccretionLinkmanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("中关村2号", next.getStringExtra("consigneeDetailAddress"));
        // address_list is read straight from the server after the save.
        String addresses = AppRunner.serverGet("address_list");
        assertTrue(addresses, addresses.contains("\\u4e2d\\u5173\\u67512\\u53f7")); // 中关村2号, as the server writes it
        assertTrue(addresses, addresses.contains("\"is_default\":\"1\""));

        // a later application's new address becomes the default in its turn
        assertNotNull(saveAddresses("中关村3号"));
        // The first entry of the list must be the newest save, with its own address and is_default
        // 1.
        org.json.JSONObject newest = new org.json.JSONArray(AppRunner.serverGet("address_list")).getJSONObject(0);
        assertEquals("中关村3号", newest.getString("field_ai_address"));
        assertEquals("1", newest.getString("is_default"));
    }

    @Test
    public void addressesWithoutAContractPersonAreRefused() throws Exception {
        Activity a = open(intent(SelectedAddressActivity.class));
        // Only the contract person is cleared, and the toast names that field.
        text(a, R.id.contract_person, "");
        a.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(2);
        assertEquals("请填写合同联系人", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopHintLeadsToTheShopOrItsStorePage() throws Exception {
        Intent i = intent(MyDialogActivity.class);
        i.putExtra("type", "jd");
        Activity a = open(i);
        // With type jd, the hint text says only that shop's own goods are supported.
        assertTrue(AppRunner.describe(a), AppRunner.describe(a).contains("仅支持京东自营商品"));
        a.findViewById(R.id.bt_confirm).performClick();
        Intent next = AppRunner.nextStarted(5);
        assertEquals(Intent.ACTION_VIEW, next.getAction()); // no shop app here: its store page
        assertTrue(next.getDataString(), next.getDataString().contains("com.jingdong.app.mall"));
        // The hint closes itself once confirmed.
        assertTrue(a.isFinishing());
    }

    @Test
    public void noticeShowsItsTitleAndBody() throws Exception {
        Intent i = intent(NoticeActivity.class);
        i.putExtra("title", "系统维护");
        i.putExtra("body", "<p>今晚停机</p>");
        Activity a = open(i);
        assertEquals("系统维护", ((TextView) a.findViewById(R.id.txt_artdetail_title)).getText().toString());
        // The body is HTML and the check uses contains, not equals, so only the paragraph's text
        // must show.
        assertTrue(((TextView) a.findViewById(R.id.txt_artdetail_body)).getText().toString().contains("今晚停机"));
    }

    @Test
    public void contractImagesAreListedAndNoneGivesTheScreensPrompt() throws Exception {
        Intent i = intent(ShowHetongActivity.class);
        // Two URLs joined by one comma give two items in the image list.
        i.putExtra("mUrl", StubServer.baseUrl() + "c1.png," + StubServer.baseUrl() + "c2.png");
        i.putExtra("title", "查看合同");
        Activity a = open(i);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Without mUrl the screen shows a dialog instead, and its positive button closes the
        // screen.
        Intent noImages = intent(ShowHetongActivity.class);
        noImages.putExtra("title", "查看合同");
        Activity none = open(noImages);
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertNotNull(find(prompt.getWindow().getDecorView(), "合同未签署~"));
        ((android.app.AlertDialog) prompt).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(1);
        assertTrue(none.isFinishing());
    }

    @Test
    public void infoPagesShowTheirTitles() throws Exception {
        // Each info page is checked only by its toolbar title.
        assertEquals("我的小猪", ((TextView) open(intent(MyPigActivity.class)).findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("还款", ((TextView) open(intent(PrepaymentActivity.class)).findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("申请退货", ((TextView) open(intent(ReturnGoodsActivity.class)).findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("奖金使用历史", ((TextView) open(intent(UseHistoryActivity.class)).findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void contractPageOpensAndBlocksBackWhileSigning() throws Exception {
        Intent i = intent(WebViewActivity.class);
        i.putExtra("data", "<html><body>contract</body></html>");
        i.putExtra("title", "合同签署");
        i.putExtra("type", "main");
        Activity a = open(i);
        assertEquals("合同签署", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        // A back key press on a signing page of type main is answered by a toast and does not
        // close the page.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("合同签署中，请勿连续操作", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void socialSecurityPageCanBeSkippedToTheEducationStep() throws Exception {
        Activity a = open(intent(SecurityWebViewActivity.class));
        // Skip asks for confirmation, and the positive button leads to XueliCreditActivity.
        a.findViewById(R.id.tv_skip).performClick();
        AppRunner.settle(1);
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = AppRunner.nextStarted(5);
        assertEquals(XueliCreditActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void socialSecurityPagesFollowEachOtherUntilTheCallbackEndsTheFlow() throws Exception {
        Activity a = open(intent(SecurityWebViewActivity.class));
        com.tencent.smtt.sdk.WebView web = a.findViewById(R.id.webview);
        // Each URL is handed to the client set on the page's WebView, as a link followed inside
        // the page would be.
        com.tencent.smtt.sdk.WebViewClient client = web.getWebViewClient();
        // The first URL is not overridden: it loads in place and the screen stays open.
        assertTrue(!client.shouldOverrideUrlLoading(web, "https://open.shujumohe.com/box/she_bao/next"));
        assertTrue(!a.isFinishing());
        // The second URL is taken over: the screen finishes and starts XueliCreditActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.leaseshop.example/"));
        assertTrue(a.isFinishing());
        assertEquals(XueliCreditActivity.class.getName(), AppRunner.nextStarted(5).getComponent().getClassName());
    }

    @Test
    public void paymentStepIsAnsweredUnpaid() throws Exception {
        Activity a = open(intent(PaymentActivity.class));
        // Paying is answered with the unpaid toast, and the screen stays open.
        a.findViewById(R.id.bt_payment).performClick();
        AppRunner.settle(30);
        assertEquals("未支付：支付服务不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }
}
