/*
 * Drives the report and feedback forms through Robolectric and checks both what the screen shows
 * and what the stub server stored. A report starts from a profile's post row. That row's more
 * dialog starts ReportActivity, and the test captures the intent and launches it by hand, so each
 * screen runs only when the test starts it. Stored records are read back with nodes, which queries
 * the server's node index directly rather than through the app, so a pass shows that the write
 * reached the server.
 */
package com.ez08.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ez08.module.zone.activity.FeedBackActivity;
import com.ez08.module.zone.activity.MyMainActivity1;
import com.ez08.module.zone.activity.ReportActivity;
import com.ez08.module.zone.view.EzMyGroupZoneCell;
import com.zs.app.AppRunner;
import com.zs.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/** The forms: reporting a post (ReportActivity, from a profile's post row) and sending feedback (FeedBackActivity). */
public class FormsTest extends ZoneTest {

    /** The stored nodes of a type, through the server's public node index. */
    static JSONArray nodes(String type) throws Exception {
        // Asks the stub server for every node of the given type; try-with-resources closes the
        // stream even when the JSON parse below throws.
        try (InputStream in = new URL(StubServer.baseUrl() + "userapi/entity_node?type=" + type).openStream()) {
            // The \\A delimiter makes Scanner return the whole response body as one token; an
            // empty body would make next throw NoSuchElementException rather than give an empty
            // array.
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void aPostIsReportedFromTheAuthorsProfile() throws Exception {
        Activity profile = AppRunner.launch(MyMainActivity1.newIntent(RuntimeEnvironment.getApplication(), ann, null, "Ann"));
        // Lets the profile's pending requests and UI posts run; without this the post list may
        // still be empty and get(0) below would throw.
        AppRunner.settle(20);
        EzMyGroupZoneCell row = ZoneSession.find(profile.getWindow().getDecorView(), EzMyGroupZoneCell.class).get(0);
        row.findViewById(R.id.more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.report).performClick();
        // nextStarted only reports the intent the click asked for; nothing runs until
        // AppRunner.launch is called with it.
        Intent open = AppRunner.nextStarted(10);
        assertNotNull("report opened nothing", open);
        assertEquals(ReportActivity.class.getName(), open.getComponent().getClassName());

        Activity report = AppRunner.launch(open);
        ((EditText) report.findViewById(R.id.body)).setText("spam");
        // btn_new_chat is the report screen's submit button here, whatever its id suggests.
        report.findViewById(R.id.btn_new_chat).performClick();
        AppRunner.settle(30);
        assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
        // Finishing shows the screen closed itself once the server accepted the report.
        assertTrue(report.isFinishing());
        // Index 0 is the first report node the server lists; this test submits exactly one.
        JSONObject stored = nodes("report").getJSONObject(0);
        assertEquals("spam", stored.getJSONObject("field_body").getJSONArray("und").getJSONObject(0).getString("value"));
        // The report carries the reported author's uid and, on the next line, the post's nid, both
        // taken from the row the report was opened from.
        assertEquals(ann, stored.getJSONObject("field_reporteduserid").getJSONArray("und").getJSONObject(0).getString("uid"));
        assertEquals(nid, stored.getJSONObject("field_reportedblogid").getJSONArray("und").getJSONObject(0).getString("nid"));
    }

    @Test
    public void anEmptyReportIsRefused() throws Exception {
        // Built by hand with the uid and nid extras, so the report screen opens without going
        // through a profile.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        open.putExtra("uid", ann);
        open.putExtra("nid", nid);
        Activity report = AppRunner.launch(open);
        report.findViewById(R.id.btn_new_chat).performClick();
        assertEquals("举报内容不能为空!", ShadowToast.getTextOfLatestToast());
        // A refused report leaves the screen open, so the person can type and retry.
        assertFalse(report.isFinishing());
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
        Activity feedback = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        // The first click, with the box still empty, must be refused before anything is sent.
        feedback.findViewById(R.id.feed_back_btn).performClick();
        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feed_back_editetext)).setText("more colours please");
        feedback.findViewById(R.id.feed_back_btn).performClick();
        AppRunner.settle(30);
        assertEquals("您的反馈我们已收到,谢谢您的支持!", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // Feedback stores its text under body, not under field_body as the report does.
        assertEquals("more colours please", nodes("feedback").getJSONObject(0).getJSONObject("body").getJSONArray("und").getJSONObject(0).getString("value"));
    }
}
