/*
 * Inflates the metro_item cell into a bare AppCompatActivity, tags its text view "title", and
 * checks how setContentData binds a MapItem row and what a tap then starts. A row with a "target"
 * opens the screen that target names and carries its nid in the "ezAction" extra. A row whose
 * "ezAction" map names a screen by its simple class name opens that screen, and a name with no
 * mapped screen starts nothing. An "ezMap" JSON routes a row key to a view tag.
 */
package com.ez08.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ez08.activity.EzHtmlTextActivity;
import com.ez08.tools.MapItem;
import com.zs.app.R;
import com.zs.app.activity.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** EzViewRootFrame, the cell root the list cells and tiles use: binds a row to its children by tag and runs the row's action on a tap. */
@RunWith(RobolectricTestRunner.class)
public class EzViewRootFrameTest {

    AppCompatActivity host;
    EzViewRootFrame cell;
    TextView title;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        cell = (EzViewRootFrame) LayoutInflater.from(host).inflate(R.layout.metro_item, null);
        title = cell.findViewById(R.id.txt);
        // Children are bound by tag, so this tag decides which row key the text view shows.
        title.setTag("title");
        // Shown in the host so that any activity the cell starts is recorded on the host's shadow.
        host.setContentView(cell);
    }

    @Test
    public void aRowWithATargetRunsItThroughActionManager() {
        MapItem row = new MapItem();
        row.getMap().put("title", "Rates");
        row.getMap().put("target", "htmlPage");
        row.getMap().put("nid", "5");
        cell.setContentData(row);
        assertEquals("Rates", title.getText().toString());
        cell.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(EzHtmlTextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", ((MapItem) next.getSerializableExtra("ezAction")).getMap().get("nid"));
    }

    @Test
    public void aRowWithACellActionOpensTheMappedScreen() {
        MapItem action = new MapItem();
        action.getMap().put("targetClass", "OrderDetailActivity");
        MapItem row = new MapItem();
        row.getMap().put("title", "Order 7");
        row.getMap().put("orderid", "7");
        row.getMap().put("ezAction", action);
        cell.setContentData(row);
        cell.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // Here the row itself travels as the "cell" extra, so the order id reaches the detail
        // screen.
        assertEquals("7", ((MapItem) next.getSerializableExtra("cell")).getMap().get("orderid"));
    }

    @Test
    public void aRowWhoseActionNamesNoMappedScreenOpensNothing() {
        MapItem action = new MapItem();
        action.getMap().put("targetClass", "LotteryActivity");
        MapItem row = new MapItem();
        row.getMap().put("ezAction", action);
        cell.setContentData(row);
        cell.performClick();
        // LotteryActivity has no mapped screen, so the tap must start nothing and must not throw.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aMappedFieldIsShownUnderItsTag() {
        MapItem row = new MapItem();
        row.getMap().put("name", "Loans");
        // ezMap is a JSON object from row key to view tag: here the row's "name" value goes to the
        // view tagged "title".
        row.getMap().put("ezMap", "{\"name\":\"title\"}");
        cell.setContentData(row);
        assertEquals("Loans", title.getText().toString());
    }
}
