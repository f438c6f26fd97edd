/*
 * Horizontal picker for choosing several images, capped at a maximum count that defaults to 9. The
 * paths picked so far are held in mPath, and getImageUri returns them as an array. setContentData
 * accepts a JSON array of URI strings, converts it to a String[], and passes it to setImages.
 * initViews also runs when the view is attached to a window, except in the layout editor preview.
 */
package com.ez08.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 多选图片的控件
 */
public class FetchImageView extends LinearLayout implements EZImageNodeView, EzCustomView {

    public static final String KEY_MAX_NUM = "maxNum";    // 选择图片的最大个数
    public static final String KEY_SELECTED_PATH = "selectedPath";
    public int CODE_FETCH_IMG = 100;

    private Context mContext;
    private LinearLayout llContainer;
    private TextView txtNum, txtAdd, txtDelete;
    /**
     * Upper limit on selected images until setEzMaxImagesNumber changes it.
     */
    private int maxNum = 9;

    private HorizontalScrollView mHsv;
    private LinearLayout.LayoutParams lp;
    private OnImageDelListener mDelListener;
    /**
     * Selected image paths in pick order; getImageUri reads from here.
     */
    private List<String> mPath = new ArrayList<String>();

    public FetchImageView(Context context) {
        super(context);
        mContext = context;
    }

    public FetchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private void initViews() {
    }

    /**
     * @return maxImagesNumber 最多能选择的图片张数
     */
    public int getEzMaxImagesNumber() {
        return maxNum;
    }

    @Override
    public void setEzMaxImagesNumber(int number) {
        // The limit is stored before any view work, so getEzMaxImagesNumber reports it even when
        // no counter text view exists. With a counter present, 5 shows as "0/5".
        this.maxNum = number;
        if (txtNum == null)
            initViews();
        if (txtNum != null)
            txtNum.setText("0/" + number);
    }

    @Override
    public void setImages(String[] imagesUri) {

    }


    /**
     * 获取所有选择的Uri值
     *
     * @return
     */
    @Override
    public String[] getImageUri() {
        // Copies the list into a new array; an empty list gives a zero-length array.
        return mPath.toArray(new String[]{});
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor preview.
        if (!isInEditMode())
            initViews();
    }

    public void setOnImageDelListener(OnImageDelListener listener) {
        this.mDelListener = listener;
    }

    @Override
    public void setContentData(Object data) {
        JSONArray jsonArray = (JSONArray) data;
        if (data != null) {
            // An element that fails conversion stays null while the rest still convert. Null data
            // does nothing.
            String[] uri = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    uri[i] = jsonArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (uri != null) {
                setImages(uri);
            }
        }
    }

    public interface OnImageDelListener {
        void onImageDel(String path);
    }
}
