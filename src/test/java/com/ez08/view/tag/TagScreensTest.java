/*
 * Seeds taxonomy terms, and in one case a profile, in the stub server, then drives the two
 * interest-tag screens. On TagTestActivity the container shows the user's saved interest, a tap
 * opens a popup of tags, and choosing tag2, unchoosing tag3 and submitting leaves only tag2 in
 * both the container and the saved profile. With no saved interest, the container still becomes
 * enabled and its popup offers the tags. On TagTestActivity1 a preset choice is shown and printed
 * when the choose button is tapped, and a choice past the limit is refused with a toast.
 */
package com.ez08.view.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** The interest-tag screens: TagTestActivity (EzTagContainer + TagsPopupWindow) and TagTestActivity1 (TagHighLevelView). */
public class TagScreensTest extends ServerTest {

    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        uid = StubServer.addUser("13900000011", "secret12", "Ann");
    }

    /** Terms 1..n; those listed go to vocabulary 13 (the interest vocabulary), child -> parent as given. */
    static void seedTerms(int n, int[] inVocabulary13, Map<Integer, Integer> parents) {
        // Terms are added in order on a freshly reset server, so tag i has term id i; this lets
        // the tests refer to a tag by name and by id with the same number.
        List<Integer> interest = new ArrayList<>();
        for (int t : inVocabulary13) interest.add(t);
        for (int i = 1; i <= n; i++) {
            Map<String, String> term = new HashMap<>();
            term.put("vid", interest.contains(i) ? "13" : "1");
            term.put("name", "tag" + i);
            term.put("weight", String.valueOf(i));
            if (parents.containsKey(i)) term.put("parent", String.valueOf(parents.get(i)));
            StubServer.addEntity("entity_taxonomy_term", term);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; returns
     * null if none does.
     */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = withText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A tag view's own click target: the tag's row (parent tags) or the text itself (child tags). */
    static void tap(View root, String name) {
        TextView t = withText(root, name);
        // A missing tag fails the test with its name, not with a null pointer.
        assertNotNull("no tag " + name, t);
        View target = t.getParent() instanceof OneTagView ? t : (View) t.getParent();
        target.performClick();
    }

    @Test
    public void savedInterestsAreShownAndAChangedChoiceIsSavedToTheProfile() throws Exception {
        // Term 2 is a child of term 1, and the profile's saved interest is term 3.
        seedTerms(3, new int[]{1, 2, 3}, java.util.Collections.singletonMap(2, 1));
        Map<String, String> space = new HashMap<>();
        space.put("type", "personal_space");
        space.put("uid", uid);
        // Form-style key for the first term id of the interest field, so the user starts with tag3
        // saved.
        space.put("field_pps_interest[und][0][tid]", "3");
        String pid = StubServer.addEntity("entity_profile2", space);
        AppRunner.login("13900000011", "secret12");

        Activity screen = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), TagTestActivity.class));
        final EzTagContainer container = screen.findViewById(R.id.ez_container);
        AppRunner.settleUntil(() -> withText(container, "tag3") != null, 300);
        assertTrue(container.isEnabled());
        assertNotNull("saved tag shown", withText(container, "tag3"));

        container.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // Tapping tag2 chooses it and tapping the already chosen tag3 removes it, which leaves
        // only tag2.
        tap(content, "tag2");
        tap(content, "tag3");
        content.findViewById(R.id.submit).performClick();
        assertTrue(AppRunner.settleUntil(() -> ShadowToast.showedToast("修改成功"), 300));
        assertNotNull(withText(container, "tag2"));
        assertEquals(null, withText(container, "tag3"));
        // Reads the profile back through a new EzDrupalProfile, so the check is on what the server
        // saved, not on what the screen shows.
        EzDrupalProfile profile = new EzDrupalProfile("entity_profile2", pid);
        // Either callback ends the wait, so a failed read shows up in the assertions below rather
        // than as a timeout.
        final boolean[] done = {false};
        profile.getNode(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                done[0] = true;
            }
        });
        AppRunner.settleUntil(() -> done[0], 300);
        @SuppressWarnings("unchecked")
        List<EzDrupalTerm> saved = (List<EzDrupalTerm>) profile.getFields().get("field_pps_interest");
        assertEquals(1, saved.size());
        assertEquals("2", saved.get(0).tid);
    }

    @Test
    public void aUserWithNoSavedInterestsIsOfferedTheTags() throws Exception {
        seedTerms(2, new int[]{1, 2}, java.util.Collections.<Integer, Integer>emptyMap());
        AppRunner.login("13900000011", "secret12");

        Activity screen = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), TagTestActivity.class));
        final EzTagContainer container = screen.findViewById(R.id.ez_container);
        assertTrue("the tags cannot be chosen", AppRunner.settleUntil(container::isEnabled, 300));
        container.performClick();
        assertNotNull(withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "tag1"));
    }

    @Test
    public void presetChoiceIsShownAndPrintedAndTheLimitIsKept() throws Exception {
        // Terms 60 to 75, 90 and 92 go to vocabulary 13, and 92 is a child of 67; copyOf drops the
        // array's last two unused slots.
        int[] interest = new int[20];
        for (int i = 0; i < 16; i++) interest[i] = 60 + i;
        interest[16] = 90;
        interest[17] = 92;
        Map<Integer, Integer> parents = new HashMap<>();
        parents.put(92, 67);
        seedTerms(92, java.util.Arrays.copyOf(interest, 18), parents);
        AppRunner.login("13900000011", "secret12");

        Activity screen = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), TagTestActivity1.class));
        final TagHighLevelView level = screen.findViewById(R.id.level_view);
        assertTrue(AppRunner.settleUntil(() -> withText(level, "tag92") != null, 300));

        // System.out is replaced only around the click, so the printed ids can be captured, and it
        // is restored even if the click throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            screen.findViewById(R.id.choose).performClick();
        } finally {
            System.setOut(out);
        }
        // Whitespace is collapsed so the check holds however the printed ids are separated.
        assertEquals("67 73 90 92", printed.toString().trim().replaceAll("\\s+", " "));

        // 4 chosen; the limit is 9, so the sixth more tag is refused with the view's message
        for (int t = 60; t <= 64; t++) tap(level, "tag" + t);
        // Earlier toasts are cleared so that the latest one can only come from the next tap.
        ShadowToast.reset();
        tap(level, "tag65");
        assertEquals("最多选择9个标签", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the choice at the limit of nine.
        assertEquals(9, level.getChoosedTerms().length);
    }
}
