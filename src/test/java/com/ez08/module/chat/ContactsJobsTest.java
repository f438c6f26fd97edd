/*
 * Drives the contact picker under Robolectric. Each test launches the test launcher, taps its
 * second entry, checks that the picker was started, and launches that started intent through
 * AppRunner. The first test checks the picker's row count and last row, the cap on picks, and the
 * list returned when picking is completed. The second test filters by a name and checks that the
 * single match is what comes back. setUp clears two static fields before each test, and tearDown
 * calls AppRunner.closeAll after each test.
 */
package com.ez08.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.EzContactsListTestActivity;
import com.ez08.module.chat.activity.EzContactsTestListActivity;
import com.ez08.module.chat.bean.ContactsEntity;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.AppRunner;
import com.zs.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Contacts: the test launcher opens the contact picker (EzContactsListView), which sorts by pinyin
 * and lets up to the given number of contacts be picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    @Before
    public void setUp() {
        // Static fields keep their values across tests in the same JVM, so the cached preferences
        // helper and the stored user info are nulled before every test.
        SharedPreferencesHelper.instance = null;
        EzAuthHelper.MyInfo = null;
    }

    @After
    public void tearDown() {
        AppRunner.closeAll();
    }

    @Test
    public void pickerSortsAndPicksUpToItsLimit() throws Exception {
        Activity launcher = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EzContactsTestListActivity.class));
        ListView entries = launcher.findViewById(R.id.main_list);
        entries.performItemClick(entries.getChildAt(1), 1, 1); // "number" 4
        Intent opened = AppRunner.nextStarted(10);
        // The tap must have opened the picker itself, not some other screen.
        assertEquals(EzContactsListTestActivity.class.getName(), opened.getComponent().getClassName());
        Activity picker = AppRunner.launch(opened);

        ListView lv = picker.findViewById(R.id.lv);
        // Index 14 is the last of the 15 rows, so this checks where the sort places that
        // digit-only name.
        assertEquals(15, lv.getAdapter().getCount());
        assertEquals("7890987", ((ContactsEntity) lv.getAdapter().getItem(14)).getName());
        // Taps rows 0 to 4, five taps against a limit of 4, so the fifth is refused with the toast
        // checked below; getView(i, null, lv) builds each row rather than relying on laid-out
        // children.
        for (int i = 0; i < 5; i++) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        assertEquals("最多只能选4个", ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.txt_complete).performClick();
        assertTrue(picker.isFinishing());
        // The picked contacts come back in the result intent's serializable "list" extra: 4, not
        // 5, because the fifth tap was refused.
        List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("list");
        assertEquals(4, picked.size());
    }

    @Test
    public void aContactFoundBySearchIsTheOnePicked() throws Exception {
        Activity launcher = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EzContactsTestListActivity.class));
        ListView entries = launcher.findViewById(R.id.main_list);
        entries.performItemClick(entries.getChildAt(1), 1, 1); // "number" 4
        Activity picker = AppRunner.launch(AppRunner.nextStarted(10));

        ((EditText) picker.findViewById(R.id.filter_edit)).setText("7890987");
        ListView lv = picker.findViewById(R.id.lv);
        // Typing the name into the filter box narrows the adapter to the one matching contact.
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);

        picker.findViewById(R.id.txt_complete).performClick();
        List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("list");
        assertEquals(1, picked.size());
        // The returned entry must be the contact found by the search, not just any single pick.
        assertEquals("7890987", ((ContactsEntity) picked.get(0)).getName());
    }
}
