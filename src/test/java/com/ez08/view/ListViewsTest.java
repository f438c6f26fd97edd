/*
 * Builds each list view in code from the attributes a layout would give it, shows it in a bare
 * activity, and reads the logged-in user's twelve seeded orders from the stub server. The smart
 * table and the collection load ten rows and add the last two on load-more. A refresh on the smart
 * table returns it to the first page. The collection uses two columns and also pages when a scroll
 * stops at its end. The group list adds each page once, and a collection given its rows directly
 * loads nothing more.
 */
package com.ez08.view;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.MapItem;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The list views a layout names with a URL, a plist config and a cell layout: EzSmartTableView, EzCollectionView, EzGroupView. */
public class ListViewsTest extends ServerTest {

    AppCompatActivity host;
    String url;
    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        uid = StubServer.addUser("13900000051", "secret12", "Ann");
        // Twelve orders make one full page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            Map<String, String> order = new HashMap<>();
            order.put("uid", uid);
            order.put("field_order_product_name", "goods " + i);
            StubServer.addEntity("entity_order", order);
        }
        AppRunner.login("13900000051", "secret12");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        url = StubServer.baseUrl() + "userapi/get_order_list?uid=" + uid;
        // The cache is cleared after login and before any list is built, so every list reads from
        // the server.
        EzCacheHelper.getInstance(host).clearAll(); // the cache outlives each test's Application
    }

    /** The attributes a layout gives the view. */
    AttributeSet attrs(String refreshType) {
        // Only the refresh type varies between tests: "1" for the smart table and "0" for the
        // others.
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ezUrl, url)
                .addAttribute(R.attr.config, "ezview.xml")
                .addAttribute(R.attr.cell_layout, "@layout/item_order_list")
                .addAttribute(R.attr.ezRefreshType, refreshType)
                .build();
    }

    static String name(List<MapItem> rows, int i) {
        return (String) rows.get(i).getMap().get("field_order_product_name");
    }

    <T extends View> T shown(T view) throws InterruptedException {
        // Setting the view as content attaches it to a window; the short settle runs whatever that
        // posts before the test waits for rows.
        host.setContentView(view);
        AppRunner.settle(5);
        return view;
    }

    static void rows(BaseRecyclerAdapter<?> adapter, int n) throws InterruptedException {
        // Waits up to 300 steps for at least n rows; callers then assert the exact count, so extra
        // rows still fail the test.
        AppRunner.settleUntil(() -> adapter != null && adapter.getItemCount() >= n, 300);
    }

    @Test
    public void aSmartTablePagesAndRefreshesFromPageZero() throws Exception {
        EzSmartTableView list = shown(new EzSmartTableView(host, attrs("1")));
        rows(list.adapter, 10);
        assertEquals(10, list.adapter.getItemCount());
        list.onLoadMore();
        rows(list.adapter, 12);
        assertEquals(12, list.adapter.getItemCount());
        // Rows run newest first, so index 11 holds goods 1, the first order added.
        assertEquals("goods 1", name(list.adapter.getList(), 11));
        // After two pages, a refresh must drop back to the first ten rows.
        list.onRefresh();
        AppRunner.settleUntil(() -> list.adapter.getItemCount() == 10, 300);
        // A second refresh must neither change the URL nor grow the list past one page.
        list.onRefresh();
        AppRunner.settle(20);
        assertEquals(url, list.url);
        assertEquals(10, list.adapter.getItemCount());
    }

    @Test
    public void aCollectionShowsRowsInTwoColumnsAndPages() throws Exception {
        EzCollectionView grid = shown(new EzCollectionView(host, attrs("0")));
        AppRunner.settleUntil(() -> grid.adapter != null && grid.adapter.getItemCount() >= 10, 300);
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(10, grid.adapter.getItemCount());
        assertEquals("goods 12", name(grid.adapter.getList(), 0));
        grid.onLoadMore();
        rows(grid.adapter, 12);
        assertEquals(12, grid.adapter.getItemCount());
    }

    @Test
    public void aCollectionLoadsPageAfterPageAsItIsScrolledToItsEnd() throws Exception {
        // Ten more orders make 22, so the two scrolls to the end must bring pages of ten and then
        // two.
        for (int i = 13; i <= 22; i++) {
            Map<String, String> order = new HashMap<>();
            order.put("uid", uid);
            order.put("field_order_product_name", "goods " + i);
            StubServer.addEntity("entity_order", order);
        }
        EzCollectionView grid = shown(new EzCollectionView(host, attrs("0")));
        rows(grid.adapter, 10);
        for (int n : new int[]{20, 22}) {
            // Scrolling to the last row and then reporting an idle scroll is what happens when a
            // user's scroll stops at the end of the grid.
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            AppRunner.settle(2);
            grid.onScrollStateChanged(android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE);
            rows(grid.adapter, n);
            assertEquals(n, grid.adapter.getItemCount());
        }
    }

    @Test
    public void aGroupListAppendsEachPageOnce() throws Exception {
        EzGroupView groups = shown(new EzGroupView(host, attrs("0")));
        AppRunner.settleUntil(() -> groups.adapter != null && groups.adapter.getItemCount() >= 10, 300);
        assertEquals(10, groups.adapter.getItemCount());
        groups.onLoadMore();
        rows(groups.adapter, 12);
        // Settling again after the count is reached lets any repeated reply arrive, so a page
        // appended twice would show up as more than 12 rows.
        AppRunner.settle(5);
        assertEquals(12, groups.adapter.getItemCount());
        assertEquals("goods 1", name(groups.adapter.getList(), 11));
    }

    @Test
    public void aCollectionGivenItsRowsHasNothingMoreToLoad() throws Exception {
        // No URL attribute is given, so the rows come only from setContentData.
        EzCollectionView grid = shown(new EzCollectionView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.config, "ezview.xml")
                .addAttribute(R.attr.cell_layout, "@layout/metro_item").build()));
        List<MapItem> rows = new ArrayList<>();
        MapItem row = new MapItem();
        row.getMap().put("title", "local");
        rows.add(row);
        grid.setContentData(rows);
        // With no URL, load-more must leave the single local row as it is.
        grid.onLoadMore();
        AppRunner.settle(5);
        assertEquals(1, grid.adapter.getItemCount());
    }
}
