/*
 * Checks the interact screen against a like and a comment made through the app's own zone calls.
 * The test likes and comments on post nid from ZoneTest through EzZoneHelper, and each call is
 * awaited through ZoneSession. It then logs in as the post's owner and opens
 * InteractZoneListActivity. It expects one like cell and one comment cell anywhere in the window,
 * both naming the other user.
 */
package com.ez08.module.interact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.interact.activity.InteractZoneListActivity;
import com.ez08.module.interact.view.EzQzInteractCommentCell;
import com.ez08.module.interact.view.EzQzInteractLikeCell;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.ZoneSession;
import com.ez08.module.zone.ZoneTest;
import com.ez08.model.EzString;
import com.zs.app.AppRunner;
import com.zs.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;

/** The interact screen (InteractZoneListActivity, its 互动 page InteractFragment with the like and comment lists). */
public class InteractTest extends ZoneTest {

    @Test
    public void theInteractPageListsWhoLikedAndCommentedOnMyPost() throws Exception {
        // Bob likes and comments on Ann's post through the app's own calls
        ZoneSession.await(new ZoneSession.Call() {
            @Override
            public void run(Callback<String> callback) {
                EzZoneHelper.parise("dianzan", nid, "flag", callback);
            }
        });
        ZoneSession.await(new ZoneSession.Call() {
            @Override
            public void run(Callback<String> callback) {
                // comment_body and pid are lists: the body holds one string and pid holds one
                // EzString with value "0"; createNode is called with null as its second argument
                // and the type "comment".
                Map<String, Object> comment = new HashMap<>();
                List<String> body = new ArrayList<>();
                body.add("great");
                List<EzString> parent = new ArrayList<>();
                EzString top = new EzString();
                top.value = "0";
                parent.add(top);
                comment.put("nid", nid);
                comment.put("comment_body", body);
                comment.put("pid", parent);
                EzZoneHelper.createNode(comment, null, "comment", callback);
            }
        });

        // The owner logs in only after both calls have been awaited, so the screen can load them.
        ZoneSession.login("13900000001", "secret12");
        Activity interact = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), InteractZoneListActivity.class));
        AppRunner.settle(30);
        View root = interact.getWindow().getDecorView();
        // ZoneSession.find collects cells of the given class under the decor view, so the count
        // covers every page in the window.
        List<EzQzInteractLikeCell> likes = ZoneSession.find(root, EzQzInteractLikeCell.class);
        assertEquals(1, likes.size());
        assertEquals("Bob", ((TextView) likes.get(0).findViewById(R.id.t_name)).getText().toString());
        List<EzQzInteractCommentCell> comments = ZoneSession.find(root, EzQzInteractCommentCell.class);
        assertEquals(1, comments.size());
        assertEquals("Bob", ((TextView) comments.get(0).findViewById(R.id.t_name)).getText().toString());
    }
}
