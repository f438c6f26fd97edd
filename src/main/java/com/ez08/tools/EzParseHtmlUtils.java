/*
 * Turns a web link into a JSON preview. A new thread downloads and parses the page with Jsoup,
 * then takes the first title and the meta description. It reports through the Retrofit callback on
 * that worker thread, not the UI thread. For an empty or null link, no callback is ever made.
 */
package com.ez08.tools;

import android.text.TextUtils;

import java.net.URL;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit.Callback;

public class EzParseHtmlUtils {
    public static void getUrlData(final String linkUrl, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(linkUrl)) {
                    try {
                        URL url = new URL(linkUrl);
                        //使用Jsoup解析URL，设置超时为5000毫秒，即5秒
                        Document doc = Jsoup.parse(url, 5000);
                        if (doc == null) {
                            callback.failure(null);
                            return;
                        }
                        //获取title
                        Elements titles = doc.getElementsByTag("title");
                        // A page with no title element counts as a failure.
                        if (titles.size() == 0) {
                            callback.failure(null);
                            return;
                        }
                        String title = titles.get(0).text();
                        //获取描述
                        Elements elements = doc.select("meta[name=description]");
                        // Takes the attribute from the first matching meta tag, and gives an empty
                        // string when there is none.
                        String content =elements.attr("content");

                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("mime","link");
                        JSONObject data=new JSONObject();
                        data.put("title",title);
                        data.put("url",linkUrl);
                        data.put("description",content);
                        data.put("linkUrl",linkUrl);

                        jsonObject.put("data",data);
                        // Produces, for example,
                        // {"mime":"link","data":{"title":"T","url":U,"description":"D","linkUrl":U}},
                        // with no Response object.
                        callback.success(jsonObject.toString(),null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.failure(null);
                    }
                }
            }
        }).start();
    }
}
