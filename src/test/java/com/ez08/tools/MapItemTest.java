/*
 * Tests EzParseJson2Map, which turns JSON text into MapItem trees and back, along with Json2Map
 * and how EzViewRootFrame fills views from a MapItem. One order object covers the value kinds: a
 * number, a boolean, a null, a nested object, an array of objects, and an ezMap string that itself
 * holds JSON.
 */
package com.ez08.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ez08.view.EzViewRootFrame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapItemTest {

    /**
     * ezMap is a JSON string that names, for each field, the tag of the view that shows it.
     */
    private static final String ORDER = "{\"nid\":12,\"title\":\"Phone\",\"paid\":true,\"note\":null,"
            + "\"ezMap\":\"{\\\"title\\\":\\\"txt_title\\\"}\","
            + "\"author\":{\"uid\":\"3\",\"name\":\"Li\"},"
            + "\"items\":[{\"sku\":\"a\"},{\"sku\":\"b\"}]}";

    @Test
    public void jsonObjectBecomesStringsNestedMapItemsAndLists() {
        MapItem item = EzParseJson2Map.parseJsonFromObject(ORDER);
        // Numbers and booleans are stored as their text, so nid reads "12" and paid reads "true".
        assertEquals("12", item.getMap().get("nid"));
        assertEquals("true", item.getMap().get("paid"));
        // A JSON null keeps its key with a null value instead of dropping the key.
        assertTrue(item.getMap().containsKey("note"));
        assertNull(item.getMap().get("note"));
        assertEquals("Li", ((MapItem) item.getMap().get("author")).getMap().get("name"));
        @SuppressWarnings("unchecked")
        List<MapItem> items = (List<MapItem>) item.getMap().get("items");
        assertEquals("b", items.get(1).getMap().get("sku"));
    }

    @Test
    public void textThatIsNoObjectGivesNull() {
        assertNull(EzParseJson2Map.parseJsonFromObject("not json"));
        // A JSON array is not an object, so it gives null just like text that does not parse.
        assertNull(EzParseJson2Map.parseJsonFromObject("[1,2]"));
    }

    @Test
    public void arrayGivesItsObjectsInOrder() {
        List<MapItem> rows = EzParseJson2Map.paresJsonFromArray("[{\"id\":\"1\"},\"x\",{\"id\":\"2\"}]");
        // The string "x" is skipped, leaving two rows; an object passed to the array parser gives
        // an empty list, not null.
        assertEquals(2, rows.size());
        assertEquals("2", rows.get(1).getMap().get("id"));
        assertTrue(EzParseJson2Map.paresJsonFromArray("{}").isEmpty());
    }

    @Test
    public void mapItemGoesBackToTheSameJson() throws Exception {
        MapItem item = EzParseJson2Map.parseJsonFromObject(ORDER);
        JSONObject back = EzParseJson2Map.parseMapItem2Json(item);
        assertEquals("Li", back.getJSONObject("author").getString("name"));
        assertEquals("b", back.getJSONArray("items").getJSONObject(1).getString("sku"));
        assertTrue(back.isNull("note"));
        // Compares two serializations of the same tree instead of comparing against ORDER, because
        // numbers came back as strings; equal text shows that the round trip is stable.
        assertEquals(back.toString(), EzParseJson2Map.parseMapItem2Json(
                EzParseJson2Map.parseJsonFromObject(back.toString())).toString());
    }

    @Test
    public void cellShowsTheValueItsEzMapNames() {
        Application app = RuntimeEnvironment.getApplication();
        EzViewRootFrame cell = new EzViewRootFrame(app);
        TextView title = new TextView(app);
        title.setTag("txt_title");
        cell.addView(title);
        // setContentData reads ezMap, finds the child tagged txt_title and writes the item's title
        // into it.
        cell.setContentData(EzParseJson2Map.parseJsonFromObject(ORDER));
        assertEquals("Phone", title.getText().toString());
    }

    @Test
    public void ezMapTextBecomesAStringMap() {
        assertEquals("txt_title", Json2Map.convert("{\"title\":\"txt_title\"}").get("title"));
        // A null input gives an empty map.
        assertTrue(Json2Map.convert(null).isEmpty());
    }
}
