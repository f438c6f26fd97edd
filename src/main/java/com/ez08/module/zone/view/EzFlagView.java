/*
 * A toggle button for a named flag, such as a like, on one node, showing either a count or fixed
 * yes/no labels. The flag name, images and text come from XML attributes at construction. setNid
 * must then be called to bind the node; it loads the count and whether the signed-in user has
 * flagged the node. A tap sends flag or unflag depending on flagState, and only a successful
 * response flips the state, the image and the label. count is kept locally: it is seeded from the
 * server and moved by one on each successful toggle.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.DiaLogProgressUtils;

import com.zs.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzFlagView extends RelativeLayout implements View.OnClickListener {
    private final Context context;
    /**
     * 0 means not flagged by the current user and 1 means flagged. It is set from isFlaged in
     * setNid and changed only in the success callbacks of onClick.
     */
    int flagState = 0;
    private String number;
    private ImageView image;
    private TextView txt;
    private String nid;
    private int count = 0;
    private String flagName;
    private int imageNor;
    private int imagePre;
    /**
     * When yes or no is set, the label shows those texts instead of the count; when both are
     * empty, the label shows count.
     */
    private String yes;
    private String no;
    private int textColor;
    private DiaLogProgressUtils utils;

    public EzFlagView(Context context) {
        this(context, null);
    }

    public EzFlagView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EzFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        utils = DiaLogProgressUtils.getDialogProgressUtils();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EzFlagView);
        // If an image attribute is missing, the view falls back to the zhan_nor and zan_pre
        // drawables; a missing text color falls back to white.
        flagName = array.getString(R.styleable.EzFlagView_flag_name);
        imageNor = array.getResourceId(R.styleable.EzFlagView_flag_image_nor, R.drawable.zhan_nor);
        imagePre = array.getResourceId(R.styleable.EzFlagView_flag_image_pre, R.drawable.zan_pre);
        yes = array.getString(R.styleable.EzFlagView_flag_text_yes);
        no = array.getString(R.styleable.EzFlagView_flag_text_no);
        textColor = array.getColor(R.styleable.EzFlagView_flag_text_color, Color.WHITE);
        // flag_name is required because every request is keyed by it, so construction fails with a
        // NullPointerException when it is empty.
        if (TextUtils.isEmpty(flagName)) {
            throw new NullPointerException("要正常使用该控件,必须在xml中指定flagName");
        }
        // Inflating with this as root attaches the layout and returns this view, so the click
        // listener below covers the whole control.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_flag_view, this);
        image = (ImageView) view.findViewById(R.id.image_zan);
        txt = (TextView) view.findViewById(R.id.zan);
        array.recycle();
        txt.setTextColor(textColor);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both callbacks of either request dismiss the busy dialog, so it stays up until the
        // server answers.
        utils.showBusyDialog(context);

        if (flagState == 0) {
            EzZoneHelper.parise(flagName, nid, "flag", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    image.setImageResource(imagePre);
                    if (!TextUtils.isEmpty(yes))
                        txt.setText(yes);
                    else {
                        // With no yes text the label shows the counter: for example, a count of 4
                        // becomes 5 after a successful flag and returns to 4 after an unflag.
                        count++;
                        txt.setText(count + "");
                    }
                    flagState = 1;
                    utils.dismissBusyDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("error", error.toString());
                    utils.dismissBusyDialog();
                }

            });

        } else {
            EzZoneHelper.parise(flagName, nid, "unflag", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    image.setImageResource(imageNor);
                    if (!TextUtils.isEmpty(no))
                        txt.setText(no);
                    else {
                        count--;
                        txt.setText(count + "");
                    }
                    flagState = 0;
                    utils.dismissBusyDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("error", error.toString());
                    utils.dismissBusyDialog();
                }

            });
        }
    }

    //得到点赞数
    public void setNid(final String nid) {
        // Stores the node id used by later taps and starts two independent requests, count and
        // state, which may finish in either order. They never both write the label: the count path
        // writes it only when yes and no are both empty, and the state path only writes a
        // non-empty yes or no.
        this.nid = nid;

        EzZoneHelper.getFlagNumber(flagName, nid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    number = jsonObject.optString("count");
                    // A missing "count" gives an empty string, so parseInt throws
                    // NumberFormatException. It is caught, leaving count at its previous value and
                    // the label unchanged.
                    count = Integer.parseInt(number);
                    if (TextUtils.isEmpty(yes) && TextUtils.isEmpty(no)) {
                        if (!TextUtils.isEmpty(number))
                            txt.setText(number);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed count request resets the count to 0, which is shown as "0" in count
                // mode.
                number = "0";
                count = 0;
                if (TextUtils.isEmpty(yes) && TextUtils.isEmpty(no)) {
                    txt.setText("0");
                }
            }
        });
        // 得到点赞状态
        EzZoneHelper.isFlaged(flagName, nid, EzAuthHelper.getUid(),
                new Callback<String>() {

                    @Override
                    public void success(String s, Response response) {
                        Log.e("s", s);
                        // A response holding true ([true]) is treated as flagged.
                        if (s.contains("true")) {
                            flagState = 1;
                            image.setImageResource(imagePre);
                            if (!TextUtils.isEmpty(yes))
                                txt.setText(yes);
                        } else {
                            flagState = 0;
                            image.setImageResource(imageNor);
                            if (!TextUtils.isEmpty(no)) {
                                txt.setText(no);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure flagState keeps its previous value (0 for a fresh view), so
                        // the next tap sends flag.
                        Log.e("error", error.toString());
                    }
                });


    }

    /**
     * Replaces the color taken from flag_text_color after construction.
     */
    public void setTextColor(int textColor) {
        txt.setTextColor(textColor);
    }
}
