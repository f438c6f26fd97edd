/*
 * Horizontal strip of square cells filled from a JSON list fetched by URL. The constructor reads
 * the ezUrl and config attributes and calls init. When config names an asset plist, init parses it
 * for the cell layout name and for a data URL that overrides ezUrl, then sizes the cells and
 * inflates the strip. Each attach to a window fetches the URL, from cache or over HTTP. A
 * non-empty result is parsed, one cell is inflated per item, and the raw text is then cached.
 */
package com.ez08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ez08.activity.EZControllerApi;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzCacheHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeHorizontalView extends RelativeLayout implements EzCustomView{
    /**
     * Square cell side in pixels, set once in init.
     */
    protected int item_width;
    protected int item_height;
    protected int margin;
    MapItem plist;
    int cell_layout;
    Context mContext;
    LinearLayout linearLayout;
    String config;

    String url;


    public HomeHorizontalView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public HomeHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EzView);

        // May be replaced by the plist's "ezDataUrl" in init.
        url = a.getNonResourceString(R.styleable.EzView_ezUrl);
        config=a.getNonResourceString(R.styleable.EzView_config);

        a.recycle();
        init( context);
    }

    private void httpRequest(final String temp) {

            // A cache hit renders synchronously. A miss renders from the Retrofit callback using
            // the global token and cookie. A failure leaves the strip unchanged.
            if (EzCacheHelper.getInstance(getContext()).isCached(temp)) {
                Log.e("BannerView", "hit -- >" + EzCacheHelper.getInstance(getContext()).get(temp));
                onSuccess(temp, EzCacheHelper.getInstance(getContext()).get(temp));
            } else {
                RestApiCreater.createRestApi(temp, EZControllerApi.class).getController(EZGlobalProperties.token, EZGlobalProperties.cookie, new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        Log.e("BannerView", "get");
                        onSuccess(temp, result);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });
            }
    }
    private void init(Context context){
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = null;
        try {
            // Only the attribute constructor can set config, so the one-argument constructor skips
            // the plist.
            if (config != null) {
            parser = factory.newSAXParser();
            EzPlistHandler m = new EzPlistHandler();
            InputStream in = context.getAssets().open(config);
            try {
                parser.parse(in, m);
            } finally {
                in.close();
            }
            plist = m.getMapResult();


            if (plist.getMap().get("ezDefaultCellLayout") != null) {
                // getIdentifier returns 0 when no layout has this name.
                cell_layout = this.getContext().getResources().getIdentifier(plist.getMap().get("ezDefaultCellLayout").toString(), "layout", this.getContext().getPackageName());
            }

            if (plist.getMap().get("ezDataUrl") != null) {
              url=  plist.getMap().get("ezDataUrl").toString();
            }
            plist.getMap().get("ezDefaultCellAction");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Parsing errors are only printed, so sizing and inflation below still run.
        float screen = DeviceUtils.getScreenWidth(this.getContext());
        margin = SystemUtils.convertDpToPixel(this.getContext(), 8);
        // Three cells plus four gaps fill the screen width. Example: 1080px screen, 8dp = 24px
        // gives (1080 - 96) / 3 = 328px.
        item_width = (int) ((screen - margin * 4) / 3.0F);
        item_height = item_width;

        View v;
        v= LayoutInflater.from(this.getContext()).inflate(R.layout.view_home_horizontal,this);

        linearLayout= (LinearLayout) v.findViewById(R.id.linear);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach fetches again, and each success rebuilds the cells.
        if (url!=null){
            httpRequest(url);
        }
    }
    public void onSuccess(String temp, String result) {
        // Results starting with "[]" (an empty JSON array) are neither rendered nor cached.
        if (result != null && !result.startsWith("[]")) {
            setContentData(EzParseJson2Map.paresJsonFromArray(result));

            // Runs after rendering, so a result that throws during rendering is not cached.
            EzCacheHelper.getInstance(getContext()).put(temp, result);
        }
    }
    @Override
    public void setContentData(Object data) {
        List<MapItem> list= (List<MapItem>) data;
        linearLayout.removeAllViews();
        for (int i=0;i<list.size();i++){
            // The cell layout must contain an EzViewRootFrame with id root. Inflating against this
            // without attaching gives the cell root layout params, which are then sized below.
            View view= LayoutInflater.from(mContext).inflate(cell_layout,this,false);
            EzViewRootFrame ezViewRootFrame= (EzViewRootFrame) view.findViewById(R.id.root);
            LayoutParams params= (LayoutParams) view.getLayoutParams();
            params.width=item_width;
            params.height=item_height;
            // These margins are raw pixels, unlike the dp-derived margin used in the width
            // formula.
            params.setMargins(20,40,40,20);
            ezViewRootFrame.setContentData(list.get(i));
            linearLayout.addView(view);
        }

    }
}
