/*
 * Logs a seeded user in, opens the education form, taps its date field and sets the dialog's three
 * number wheels to year, month and day. Pressing OK must then write the date into the field as
 * year-month-day, with the month and day zero-padded to two digits.
 */
package com.ez08.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;
import com.zs.app.activity.XueliRenZhengActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** EzTimePicker as the education form (XueliRenZhengActivity) uses it: a tap opens the date wheels, OK gives the date. */
public class EzTimePickerTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        StubServer.addUser("13900000061", "secret12", "Ann");
        AppRunner.login("13900000061", "secret12");
    }

    /**
     * Collects every NumberPicker under a view, depth first, so the wheels come out in layout
     * order; the test takes them as year, month and day.
     */
    static void pickers(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void aPickedDateIsShown() throws Exception {
        Activity form = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), XueliRenZhengActivity.class));
        EzTimePicker date = form.findViewById(R.id.txt_school_date);
        assertEquals("点击选择日期", date.getText().toString());
        date.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(dialog.getWindow().getDecorView(), wheels);
        assertEquals(3, wheels.size());
        wheels.get(0).setValue(2015);
        wheels.get(1).setValue(9);
        wheels.get(2).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper briefly so that anything the OK click posts has run before the text is
        // read.
        AppRunner.settle(2);
        assertEquals("2015-09-01", date.getText().toString());
    }
}
