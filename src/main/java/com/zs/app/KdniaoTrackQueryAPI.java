/*
 * Builds a tracking query as a URL-encoded form and posts it synchronously over HttpURLConnection,
 * returning the raw reply text. getOrderTracesByJson puts the carrier code and tracking number
 * into a JSON object. sendPost writes the form, checks for HTTP 200 and reads the body as UTF-8.
 */
package com.zs.app;

import com.ez08.tools.EZGlobalProperties;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shipment tracking query in the Kdniao form (RequestType 1002). The tracking service itself
 * cannot be reached, so the query goes to the app's own server under USER_URL, which answers
 * {"ShipperCode","LogisticCode","Success","State","Traces":[{"AcceptTime","AcceptStation"}]}.
 */
public class KdniaoTrackQueryAPI {

    private static final String PATH = "Ebusiness/EbusinessOrderHandle.aspx";

    /**
     * Blocking network call; run it off the main thread. Returns the reply body.
     */
    public String getOrderTracesByJson(String expCode, String expNo) throws Exception {
        JSONObject requestData = new JSONObject();
        requestData.put("OrderCode", "");
        requestData.put("ShipperCode", expCode);
        requestData.put("LogisticCode", expNo);
        // The JSON is URL-encoded because it travels as a form field value; RequestType and
        // DataType are sent as fixed fields.
        String params = "RequestData=" + URLEncoder.encode(requestData.toString(), "UTF-8")
                + "&RequestType=1002&DataType=2";
        return sendPost(EZGlobalProperties.USER_URL + PATH, params);
    }

    private String sendPost(String url, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connecting and reading each time out after 15 seconds, which throws to the caller.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            out.write(params);
            out.flush();
            out.close();
            // Any status other than 200 throws, so an error body is never returned as a result.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("tracking query failed: HTTP " + conn.getResponseCode());
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line reply comes back joined on one line.
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            in.close();
            return result.toString();
        } finally {
            // Runs after success and after every exception, releasing the connection.
            conn.disconnect();
        }
    }
}
