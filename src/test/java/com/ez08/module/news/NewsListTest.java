package com.ez08.module.news;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.AppRunner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The news list: the server's articles, newest first. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        SharedPreferencesHelper.instance = null;
        EzAuthHelper.MyInfo = null;
    }

    @Test
    public void theServersArticlesAreListed() throws Exception {
        Map<String, String> article = new HashMap<>();
        article.put("type", "article");
        article.put("title", "Rates cut this month");
        StubServer.addEntity("node", article);
        final Activity news = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
        assertTrue(AppRunner.settleUntil(() -> AppRunner.describe(news).contains("Rates cut this month"), 100));
        AppRunner.closeAll();
    }
}
