/*
 * Adds one article node to StubServer, opens NewsListActivity and asserts on the result of
 * settleUntil, so the test fails if the title never shows in the described screen within the
 * bound.
 */
package com.ez08.module.news;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zs.app.AppRunner;
import com.zs.app.ServerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The news list: the server's articles, newest first. */
public class NewsListTest extends ServerTest {

    @Test
    public void theServersArticlesAreListed() throws Exception {
        Map<String, String> article = new HashMap<>();
        article.put("type", "article");
        article.put("title", "Rates cut this month");
        StubServer.addEntity("node", article);
        // news is final so that the lambda below can read it.
        final Activity news = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
        assertTrue(AppRunner.settleUntil(() -> AppRunner.describe(news).contains("Rates cut this month"), 100));
    }
}
