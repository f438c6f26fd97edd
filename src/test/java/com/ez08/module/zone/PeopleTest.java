/*
 * Walks the people screens: from a feed cell to the person card, on to the author's profile with
 * its follow button, to the fans list, and finally to the fan's wall. Follow state is checked on a
 * second launch of the same intent, which builds a fresh activity that reloads from the stub
 * server. That reload, not the button label, proves the change was kept. The follow helper is
 * shared by the profile and the user page. It requires the unfollowed label on entry and leaves
 * the followed one.
 */
package com.ez08.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.module.zone.activity.EzListActivity;
import com.ez08.module.zone.activity.MyMainActivity;
import com.ez08.module.zone.activity.MyMainActivity1;
import com.ez08.module.zone.activity.PersonDetailActivity;
import com.ez08.module.zone.fragment.ZoneFragment;
import com.ez08.module.zone.view.EzGroupPraiseCell;
import com.ez08.module.zone.view.EzGroupZoneCell;
import com.ez08.module.zone.view.EzMyGroupZoneCell;
import com.zs.app.AppRunner;
import com.zs.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** People: the person card (PersonDetailActivity), the profile with follow (MyMainActivity1, EzFollowView), the follow lists (EzListActivity), the user page (MyMainActivity). */
public class PeopleTest extends ZoneTest {

    /**
     * Host of the zone feed, set only by the test that needs it; it stays null in the others,
     * hence the null check in tearDown.
     */
    ActivityController<AppCompatActivity> zone;

    @After
    public void tearDown() {
        // Runs the host through pause, stop and destroy so the fragment's callbacks finish and
        // nothing leaks into the next test.
        if (zone != null) zone.pause().stop().destroy();
    }

    /**
     * Clicks the follow label and expects it to change from the unfollowed text to the followed
     * text once the server answers. Calling it twice on one screen fails, because the first
     * assertion needs the unfollowed state.
     */
    Activity follow(Activity profile) throws Exception {
        TextView button = (TextView) profile.findViewById(R.id.follow).findViewById(R.id.text);
        assertEquals("+关注", button.getText().toString());
        button.performClick();
        AppRunner.settle(20);
        assertEquals("已关注", button.getText().toString());
        return profile;
    }

    @Test
    public void fromTheFeedTheAuthorsCardAndProfileFollowIsKeptAndListed() throws Exception {
        zone = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its views exist before settle lets the
        // feed load.
        zone.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZoneFragment()).commitNow();
        AppRunner.settle(30);
        List<EzGroupZoneCell> cells = ZoneSession.find(zone.get().getWindow().getDecorView(), EzGroupZoneCell.class);
        // Tapping the author's name on the first feed cell should start the person card.
        cells.get(0).findViewById(R.id.name).performClick();
        Intent card = AppRunner.nextStarted(10);
        assertNotNull(card);
        assertEquals(PersonDetailActivity.class.getName(), card.getComponent().getClassName());
        Activity person = AppRunner.launch(card);
        AppRunner.settle(10);
        assertEquals("Ann", text(person, R.id.txt_name));

        // The card's person_zone entry leads on to the author's profile.
        person.findViewById(R.id.person_zone).performClick();
        Intent main = AppRunner.nextStarted(10);
        assertEquals(MyMainActivity1.class.getName(), main.getComponent().getClassName());
        Activity profile = AppRunner.launch(main);
        AppRunner.settle(20);
        assertEquals("Ann", text(profile, R.id.name));
        // Before the follow, the fan counter reads zero and the profile lists exactly one post
        // row.
        assertEquals("粉丝 : 0", text(profile, R.id.right));
        assertEquals(1, ZoneSession.find(profile.getWindow().getDecorView(), EzMyGroupZoneCell.class).size());
        follow(profile);

        // the server keeps it: the profile opened again counts the fan, whose list names Bob
        Activity again = AppRunner.launch(main);
        AppRunner.settle(20);
        assertEquals("粉丝 : 1", text(again, R.id.right));
        assertEquals("已关注", ((TextView) again.findViewById(R.id.follow).findViewById(R.id.text)).getText().toString());
        // Tapping the fan counter opens the follow list for this person.
        again.findViewById(R.id.right).performClick();
        Intent fans = AppRunner.nextStarted(10);
        assertEquals(EzListActivity.class.getName(), fans.getComponent().getClassName());
        Activity list = AppRunner.launch(fans);
        AppRunner.settle(20);
        assertEquals("粉丝列表", text(list, R.id.toolbar_title));
        List<EzGroupPraiseCell> rows = ZoneSession.find(list.getWindow().getDecorView(), EzGroupPraiseCell.class);
        // Exactly one fan is expected, the viewer who followed above.
        assertEquals(1, rows.size());
        assertEquals("Bob", ((TextView) rows.get(0).findViewById(R.id.username)).getText().toString());
        // a fan's row opens that person's wall
        rows.get(0).performClick();
        Intent wall = AppRunner.nextStarted(10);
        // Fan rows open EzQzMyMainActivity, not the MyMainActivity1 profile this test started
        // from.
        assertEquals(EzQzMyMainActivity.class.getName(), wall.getComponent().getClassName());
    }

    @Test
    public void theUserPageShowsThePostsAndUnfollowEndsTheRelation() throws Exception {
        Activity page = AppRunner.launch(MyMainActivity.newIntent(RuntimeEnvironment.getApplication(), ann, null, "Ann"));
        AppRunner.settle(20);
        // On this page the name sits in the header inside the recycler view, so it is looked up
        // there.
        assertEquals("Ann", ((TextView) page.findViewById(R.id.recyclerview).findViewById(R.id.name)).getText().toString());
        assertEquals(1, ZoneSession.find(page.getWindow().getDecorView(), EzMyGroupZoneCell.class).size());
        follow(page);

        ((TextView) page.findViewById(R.id.follow).findViewById(R.id.text)).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "确定"
        AppRunner.settle(20);
        assertEquals("+关注", ((TextView) page.findViewById(R.id.follow).findViewById(R.id.text)).getText().toString());
        // Relaunching proves the unfollow reached the server and was not only a label change.
        Activity again = AppRunner.launch(MyMainActivity.newIntent(RuntimeEnvironment.getApplication(), ann, null, "Ann"));
        AppRunner.settle(20);
        assertEquals("+关注", ((TextView) again.findViewById(R.id.follow).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void theCardOfAnUnknownPersonSaysTheLookupFailed() throws Exception {
        Intent card = new Intent(RuntimeEnvironment.getApplication(), PersonDetailActivity.class);
        card.putExtra("name", "Nobody");
        // The uid is one the stub server has no user for, so the card's lookup fails.
        card.putExtra("uid", "999");
        Activity person = AppRunner.launch(card);
        AppRunner.settle(20);
        // The failure message appears in the company field, not in the name field.
        assertEquals("获取失败", text(person, R.id.company));
    }
}
