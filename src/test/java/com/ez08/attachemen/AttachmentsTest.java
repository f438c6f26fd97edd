/*
 * Robolectric tests of EzAttachement, the view that renders a message attachment chosen by its
 * "mime" key, and of the actions that its cards and buttons start. Each test puts a fresh
 * attachment view into a plain AppCompatActivity, feeds it a JSON string, then clicks its children
 * and checks the next started intent or a toast. The join-request test plays three users against
 * the StubServer: two send requests and the owner accepts one and refuses the other, after which
 * the chat's members are read back through EzUserManager.
 */
package com.ez08.attachemen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ez08.activity.EzHtmlTextActivity;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.OtherUser;
import com.ez08.module.newzone.EzQzItemDetailActivity;
import com.ez08.tools.ActionManager;
import com.ez08.tools.MapItem;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** EzAttachement and the attachments registered at start-up, as a message or page shows them. */
public class AttachmentsTest extends ServerTest {

    /**
     * Rebuilt in setUp for each test, and its content view is the attachment under test, so
     * started intents are read from this host's shadow.
     */
    AppCompatActivity host;
    EzAttachement attachment;

    @Before
    public void setUp() {
        StubServer.reset();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        attachment = new EzAttachement(host);
        host.setContentView(attachment);
    }

    void show(String mime, JSONObject data) throws Exception {
        // Wraps the data in the {"mime": ..., "data": ...} string form that setContentData parses.
        attachment.setContentData(new JSONObject().put("mime", mime).put("data", data).toString());
    }

    static String nextStartedClass() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Gives the target class name for an explicit intent, the action for an implicit one, and
        // null when nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    static String article(String title, String body) {
        Map<String, String> node = new HashMap<>();
        node.put("type", "article");
        node.put("title", title);
        node.put("body[und][0][value]", body);
        return StubServer.addEntity("entity_node", node);
    }

    @Test
    public void anHtmlPageActionShowsTheNodesBody() throws Exception {
        MapItem action = new MapItem();
        action.getMap().put("target", "htmlPage");
        action.getMap().put("nid", article("News", "<b>Rates</b> are down"));
        action.getMap().put("title", "News");
        ActionManager.execute(host, action);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(EzHtmlTextActivity.class.getName(), page.getComponent().getClassName());
        final Activity shown = AppRunner.launch(page);
        // Waits up to 300 settle steps for the html view to appear, because the node body arrives
        // asynchronously.
        AppRunner.settleUntil(() -> shown.findViewById(R.id.html) != null, 300);
        assertEquals("News", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // The shown text has the body's markup dropped, so "<b>Rates</b> are down" reads "Rates
        // are down".
        assertEquals("Rates are down", ((TextView) shown.findViewById(R.id.html)).getText().toString());
    }

    @Test
    public void anHtmlPageOfAMissingNodeSaysSo() throws Exception {
        MapItem action = new MapItem();
        action.getMap().put("target", "htmlPage");
        // No node was seeded, so the fetch of nid "404" fails and the page reports it with a
        // toast.
        action.getMap().put("nid", "404");
        ActionManager.execute(host, action);
        AppRunner.launch(shadowOf(host).getNextStartedActivity());
        assertTrue(AppRunner.settleUntil(() -> ShadowToast.showedToast("最新数据获取失败!"), 300));
    }

    @Test
    public void anActionAttachmentRunsItsAction() throws Exception {
        String nid = article("Offer", "text");
        // The action fields (target and nid) sit beside the button texts in the same data object,
        // and the button runs them as an action.
        show("dialogaction", new JSONObject().put("action_text", "A new offer").put("action_button", "Read")
                .put("target", "htmlPage").put("nid", nid));
        assertEquals("A new offer", ((TextView) attachment.findViewById(R.id.action_text)).getText().toString());
        TextView button = attachment.findViewById(R.id.action_button);
        assertEquals("Read", button.getText().toString());
        button.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(EzHtmlTextActivity.class.getName(), page.getComponent().getClassName());
        // The started page receives the action as the serializable "ezAction" extra, with the
        // seeded nid inside.
        assertEquals(nid, ((MapItem) page.getSerializableExtra("ezAction")).getMap().get("nid"));
    }

    @Test
    public void aLinkCardOpensItsLink() throws Exception {
        show("ezlink", new JSONObject().put("title", "Rates").put("description", "Down again")
                .put("url", "example.org").put("linkUrl", "http://example.org/rates"));
        assertEquals("Rates", ((TextView) attachment.findViewById(R.id.title)).getText().toString());
        // The click goes to the card's root child and opens linkUrl with ACTION_VIEW; the shorter
        // "url" is only shown.
        attachment.getChildAt(0).performClick();
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/rates", view.getDataString());
    }

    @Test
    public void aPostCardOpensThePost() throws Exception {
        show("interact", new JSONObject().put("nid", "7").put("uid", "3").put("field_nickname", "Ann")
                .put("field_qz_text", "Lunch?").put("time", "1700000000"));
        assertEquals("Ann", ((TextView) attachment.findViewById(R.id.name)).getText().toString());
        // A click on the post's content opens the post detail screen.
        attachment.findViewById(R.id.content).performClick();
        assertEquals(EzQzItemDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownMimeAsksForANewerClient() throws Exception {
        show("sticker", new JSONObject().put("id", "1"));
        // An unrecognised mime is not an error; the view shows a text that names the mime and asks
        // for a newer client.
        assertEquals("没有找到此mime类型(sticker)你可能需要更新客户端!", ((TextView) attachment.getChildAt(0)).getText().toString());
    }

    @Test
    public void theOwnerAgreesToOneJoinRequestAndRefusesAnother() throws Exception {
        // Ann owns the chat; Bob asks to join through the app's client, and Cid asks through a
        // separate OtherUser session.
        String ann = StubServer.addUser("13900000041", "secret12", "Ann");
        String bob = StubServer.addUser("13900000042", "secret12", "Bob");
        StubServer.addUser("13900000043", "secret12", "Cid");
        Map<String, String> dialog = new HashMap<>();
        dialog.put("uid", ann);
        dialog.put("title", "Team");
        String chatid = StubServer.addEntity("entity_ezchat_dialog", dialog);
        AppRunner.login("13900000042", "secret12");
        final boolean[] asked = {false};
        EzChatHelper.applyJoin(chatid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                asked[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        AppRunner.settleUntil(() -> asked[0], 300);
        assertTrue(asked[0]);
        Map<String, String> join = new HashMap<>();
        join.put("chatid", chatid);
        OtherUser.login("13900000043", "secret12").post("ezchat/apply_join", join);
        // Clears the app's cached user info before the app logs in again as Ann, the chat's owner.
        EzAuthHelper.MyInfo = null;
        AppRunner.login("13900000041", "secret12");

        // the requests' verify messages as the server sends them to the owner
        JSONArray requests = new JSONArray(AppRunner.serverGet("ezchat/messages?chatid=" + chatid));
        // The first verify message is Bob's request; its first button agrees and its second
        // refuses.
        attachment.setContentData(attachmentOf(requests.getJSONObject(0)));
        assertEquals("Bob 申请加入群聊 Team", ((TextView) attachment.findViewById(R.id.text)).getText().toString());
        assertEquals("同意拒绝", ((TextView) attachment.findViewById(R.id.btn1)).getText() + "" + ((TextView) attachment.findViewById(R.id.btn2)).getText());
        attachment.findViewById(R.id.btn1).performClick();
        assertTrue(AppRunner.settleUntil(() -> ShadowToast.showedToast("已同意"), 300));
        // The second message is Cid's request, and it is refused.
        attachment.setContentData(attachmentOf(requests.getJSONObject(1)));
        attachment.findViewById(R.id.btn2).performClick();
        assertTrue(AppRunner.settleUntil(() -> ShadowToast.showedToast("已拒绝"), 300));

        // A one-element array lets the callback hand back the list, since Java cannot create a
        // generic array directly.
        final List<EzDrupalUser>[] members = new List[1];
        EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatid, 0, new Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> users, Response response) {
                members[0] = users;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        AppRunner.settleUntil(() -> members[0] != null, 300);
        assertNotNull(members[0]);
        // Only two members remain, the owner and Bob at index 1, because Cid's request was
        // refused.
        assertEquals(2, members[0].size());
        assertEquals(bob, members[0].get(1).getID());
    }

    /** The attachment of a chat message as the server holds it (Base64 JSON body {"attachment"}). */
    static String attachmentOf(JSONObject message) throws Exception {
        // The stored body is Base64 that may hold line breaks; they are removed first because the
        // basic java.util.Base64 decoder rejects them.
        byte[] body = java.util.Base64.getDecoder().decode(message.getString("field_ezd_msg").replace("\n", ""));
        return new JSONObject(new String(body, "UTF-8")).getJSONObject("attachment").toString();
    }
}
