/*
 * An image view that picks its image source from content data, which is either a JSON array whose
 * first object holds a "url" field or a plain string. A value containing "public" but no http
 * scheme is rewritten to EZGlobalProperties.IMAGE_URL plus the value with its first nine
 * characters dropped. An http(s) URL is loaded as is, and anything else is loaded as a local file
 * path. The resolved value is kept in url and returned by getDataUrl.
 */
package com.ez08.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ez08.tools.EZGlobalProperties;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzSimpleDraweeView extends SimpleDraweeView implements  EzCustomView {
    private  String url;
    public EzSimpleDraweeView(Context context) {

        super(context);
    }

    public EzSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EzSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EzSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EzSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
       super(context,hierarchy);
    }

    public String getDataUrl(){
        return url;
    }
    @Override
    public void setContentData(Object o){
        // A null argument goes to the string branch, where the empty check leaves the image
        // unchanged; any object that is neither a JSONArray nor a String fails the cast with
        // ClassCastException.
        if(o!=null&&o instanceof JSONArray){
            JSONArray jsonArray= (JSONArray) o;
            // An empty array, or a first object without a non-null "url", leaves both the image
            // and url unchanged; JSON errors are only printed.
            if(jsonArray.length()>0){
                JSONObject jobj= null;
                try {
                    jobj = jsonArray.getJSONObject(0);
                    if(!jobj.isNull("url")) {
                        url=jobj.getString("url");
                        // An http(s) URL is used as is, even if it contains "public", as in the
                        // string branch below.
                        if (url.contains("public") && !url.contains("http://") && !url.contains("https://")) {
                            // Example: "/abcdefgh/public/p.jpg" loses its first nine characters,
                            // which gives IMAGE_URL + "/public/p.jpg".
                            url = EZGlobalProperties.IMAGE_URL+url.substring(9);
                            this.setImageURI(Uri.parse(url));
                        }else if(!TextUtils.isEmpty(url)){
                            if (url.contains("http://")||url.contains("https://")) {
                                this.setImageURI(Uri.parse(url));
                            }else{
                                this.setImageURI(Uri.fromFile(new File(url)));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }else {
            url=(String) o;
            if(!TextUtils.isEmpty(url)){
                if (url.contains("http://")||url.contains("https://")) {
                    this.setImageURI(Uri.parse(url));
                }else if(url.contains("public")){
                    url = EZGlobalProperties.IMAGE_URL+url.substring(9);
                    this.setImageURI(Uri.parse(url));
                }else{
                    this.setImageURI(Uri.fromFile(new File(url)));
                }
            }

        }




    };
}
