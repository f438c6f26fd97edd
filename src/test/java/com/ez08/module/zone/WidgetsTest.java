/*
 * Tests two zone widgets on their own, each attached to a bare AppCompatActivity that setUp
 * creates and tearDown destroys. The flag view reads its count and flagged state from the stub
 * server when given a nid, and toggles them on click. A second view built for the same post shows
 * whether the toggle was kept. The toolbar test checks only which screen its send button starts.
 */
package com.ez08.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ez08.module.newzone.NewPublishActivity;
import com.ez08.module.zone.view.EzFlagView;
import com.ez08.module.zone.view.ZoneToolbar;
import com.zs.app.AppRunner;
import com.zs.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The zone widgets no screen of the tree places: EzFlagView (a flag toggle with its count) and ZoneToolbar (its send button). */
public class WidgetsTest extends ZoneTest {

    ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
    }

    EzFlagView flagView() {
        // flag_name is the attribute the view needs; aFlagViewWithoutItsFlagNameIsRefused builds
        // one without it.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.flag_name, "shoucang").build();
        EzFlagView flag = new EzFlagView(host.get(), attrs);
        // Attached to the host so clicks and server callbacks reach a view in a live window.
        host.get().setContentView(flag);
        return flag;
    }

    @Test
    public void theFlagViewShowsTheCountAndItsToggleIsKept() throws Exception {
        EzFlagView flag = flagView();
        // Giving the nid starts the load of the count and the flagged state; settle lets it
        // finish.
        flag.setNid(nid);
        AppRunner.settle(20);
        TextView count = (TextView) flag.findViewById(R.id.zan);
        assertEquals("0", count.getText().toString());
        // A click on the unflagged view flags the post and raises the count from 0 to 1.
        flag.performClick();
        AppRunner.settle(20);
        assertEquals("1", count.getText().toString());

        // a new view for the same post reads the count and the flagged state from the server
        EzFlagView again = flagView();
        again.setNid(nid);
        AppRunner.settle(20);
        assertEquals("1", ((TextView) again.findViewById(R.id.zan)).getText().toString());
        again.performClick(); // flagged, so this unflags
        AppRunner.settle(20);
        assertEquals("0", ((TextView) again.findViewById(R.id.zan)).getText().toString());
    }

    @Test(expected = NullPointerException.class)
    public void aFlagViewWithoutItsFlagNameIsRefused() {
        // The constructor throws NullPointerException when flag_name is missing; the test passes
        // only if it does.
        new EzFlagView(host.get(), Robolectric.buildAttributeSet().build());
    }

    @Test
    public void theToolbarsSendButtonOpensThePublishScreen() throws Exception {
        ZoneToolbar bar = new ZoneToolbar(host.get());
        host.get().setContentView(bar);
        bar.findViewById(R.id.sendBtn).performClick();
        // Only the intent is checked; the publish screen is never launched.
        Intent next = AppRunner.nextStarted(5);
        assertNotNull(next);
        assertEquals(NewPublishActivity.class.getName(), next.getComponent().getClassName());
    }
}
