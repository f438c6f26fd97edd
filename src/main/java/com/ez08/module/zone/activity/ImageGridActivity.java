/*
 * Picks images from the device albums and returns their paths, rotated upright and compressed.
 * onCreate reads the limits and any preset paths, binds the grid, then loads every album through
 * AlbumHelper, marks the preset paths, and fills the grid with all images newest first. Selection
 * changes arrive as EventBus events that update both the adapter and the ordered path list mPaths.
 * A popup listing the albums switches the grid to one album, and the done button turns mPaths into
 * the result. The public static bimap and selectTotal are set on each load.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.adapter.ImageBucketAdapter;
import com.ez08.module.zone.adapter.ImageGridAdapter;
import com.ez08.module.zone.model.ImageBucket;
import com.ez08.module.zone.model.ImageDeleteEvent;
import com.ez08.module.zone.model.ImageItem;
import com.ez08.module.zone.model.ImageMaxEvent;
import com.ez08.module.zone.model.ImageSelectEvent;
import com.ez08.module.zone.tools.AlbumHelper;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 这个是显示一个文件夹里面的所有图片时的界面
 */
public class ImageGridActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Set in initData to the decoded add-picture icon each time this screen loads.
     */
    public static Bitmap bimap;
    ImageGridAdapter adapter; // 自定义的适配器
    AlbumHelper helper;
    GridView mGridview;
    /**
     * Reset to 0 in onCreate and then set to the number of preset paths in initData.
     */
    public static int selectTotal;
    private int maxImages;
    private int number;
    private TextView txtRight;
    private ImageView imgSanJiao;
    private TextView toolbarTitle;
    private View rootView;
    private PopupWindow window;
    private View toolbar;
    private List<ImageBucket> imageBuckets;
    /**
     * Selected paths in selection order: preset paths come first, each select event appends one,
     * and each delete event removes the first matching entry.
     */
    private LinkedList<String> mPaths;
    private List<String> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        // Paired with the EventBus.getDefault().unregister(this) call in onDestroy, and the two must stay balanced.
        EventBus.getDefault().register(this);
        initIntent();
        initView();

        // Must exist before initData, which appends the preset paths to it.
        mPaths = new LinkedList<>();
        selectTotal = 0;
        helper = AlbumHelper.getHelper();
        // The helper is initialised with the application context before initData asks it for
        // buckets.
        helper.init(getApplicationContext());
        initData();


    }

    /**
     * initImages is put as an ArrayList, the form getStringArrayListExtra reads back.
     */
    public static Intent newIntent(Context c, int maxImages, int number, List<String> initImages) {
        Intent i = new Intent(c, ImageGridActivity.class);
        i.putExtra("ezMaxImages", maxImages);
        i.putExtra("number", number);
        // A null list stays null, so initIntent reads null and nothing is preselected.
        i.putExtra("initImage", initImages == null ? null : new java.util.ArrayList<String>(initImages));
        return i;
    }

    protected void initIntent() {
        Intent i = getIntent();
        // Missing extras default to 0.
        maxImages = i.getIntExtra("ezMaxImages", 0);
        number = i.getIntExtra("number", 0);
        list = i.getStringArrayListExtra("initImage");
    }

    protected void initView() {
        mGridview = (GridView) findViewById(R.id.gridview);

        toolbar = findViewById(R.id.toolbar);
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        RelativeLayout btnDone = (RelativeLayout) findViewById(R.id.btn_new_chat);
        btnDone.setVisibility(View.VISIBLE);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtRight.setVisibility(View.VISIBLE);
        imgSanJiao = (ImageView) findViewById(R.id.img_sanjiao);
        rootView = findViewById(R.id.root);
        imgSanJiao.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        toolbarTitle.setText("相机图库");
        toolbarTitle.setOnClickListener(this);
        mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(this, maxImages);
        txtRight.setText("完成");
        mGridview.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_new_chat) {
            Intent intent = new Intent();
            java.util.ArrayList<String> outPaths = new java.util.ArrayList<>();
            // Each selected path is checked for an EXIF rotation; a nonzero angle first goes
            // through toturn1 with that angle, and the returned path is compressed. For example, a
            // photo tagged 90 degrees is rotated and then compressed, while a 0-degree photo is
            // compressed as is. The output keeps mPaths order.
            for (String selectPath : mPaths) {
                int degree = BitmapZoom.readPictureDegree(selectPath);
                if (degree == 0) {
                    outPaths.add(BitmapZoom.compress(this, selectPath));
                } else {
                    String toturn = BitmapZoom.toturn1(selectPath, degree);
                    outPaths.add(BitmapZoom.compress(this, toturn));

                }
            }
            intent.putExtra("paths", outPaths);
            // Result code 136 carries the processed paths under "paths".
            setResult(136, intent);
            finish();

        } else if (id == R.id.btn_go_back) {
            finish();

        } else if (id == R.id.toolbar_title || id == R.id.img_sanjiao) {
            // Clearing first restarts the arrow rotation from its start even if an earlier one is
            // still applied.
            imgSanJiao.clearAnimation();
            startAnimation(imgSanJiao);
            showPopupWindow();

        }
    }

    private void startAnimation(View view) {
        // Rotates about the view's centre from 0 to 180 degrees over 500 ms; fill-after holds the
        // flipped arrow while the popup is open.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(500);
        view.setAnimation(rotateAnimation);

    }

    /**
     * 显示图片库列表弹窗
     */
    public void showPopupWindow() {
        // The popup is built once; later calls only show it again below the toolbar with the same
        // bucket list.
        if (window != null) {
            window.showAsDropDown(toolbar);
            return;
        }
        window = new PopupWindow(this);
        // 载入popupWindow的布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.list_dir1, null);
        window.setContentView(view);
        window.setWidth(LayoutParams.MATCH_PARENT);
        window.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置点击窗口外边窗口消失
        window.setFocusable(true);
        window.setAnimationStyle(R.style.CustomDialogStyle);

        // 实例化一个ColorDrawable作为背景
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.popup_windows_bg));
        window.setBackgroundDrawable(dw);

        window.showAsDropDown(toolbar);
        window.setOutsideTouchable(true);

        // Dismissal, whether by a bucket tap or a touch outside, turns the arrow back.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgSanJiao.clearAnimation();
                endAnimation(imgSanJiao);
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.id_list_dir);
        // The bucket adapter is given imageBuckets, and the click handler below uses the list
        // position as the index into that same list.
        listView.setAdapter(new ImageBucketAdapter(this, imageBuckets));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                toolbarTitle.setText(imageBuckets.get(position).bucketName);

                // The grid now shows only that album's images, in the album's own list order
                // rather than the time-sorted order of the initial load.
                adapter.updateItems(imageBuckets.get(position).imageList);

                window.dismiss();

            }
        });
    }

    private void endAnimation(View view) {
        // Reverse of startAnimation: 180 back to 0 degrees over 500 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(180f, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(500);
        view.setAnimation(rotateAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed and the reference cleared when the activity is destroyed.
        if (window != null) {
            window.dismiss();
            window = null;
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus calls onEvent on the posting thread; the event's index clears the adapter's mark,
     * and only the first equal path leaves mPaths.
     */
    public void onEvent(ImageDeleteEvent event) {
        adapter.updateSelectState(event.getIndex(), false);
        mPaths.remove(event.getPath());
    }

    /**
     * Marks the adapter index and appends the path, so mPaths grows in tap order.
     */
    public void onEvent(ImageSelectEvent event) {
        adapter.updateSelectState(event.getIndex(), true);
        mPaths.add(event.getPath());
    }

    /**
     * Delivered on the main thread, so the message is shown directly; the text quotes maxImages.
     */
    public void onEventMainThread(ImageMaxEvent event) {
        SystemUtils.show_msg(this, "最多选择" + maxImages + "张图片");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the grid from the adapter's current data when the user comes back to this
        // screen.
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        imageBuckets = helper.getImagesBucketList(true);
        List<ImageItem> items = new LinkedList<>();
        // Flattens every album into one list and clears all selection flags first.
        for (ImageBucket imageBucket : imageBuckets) {
            for (ImageItem item : imageBucket.imageList) {
                item.isSelected = false;
                items.add(item);
            }
        }
        if (list != null)
            for (String t : list) {
                for (ImageBucket bucket : imageBuckets) {
                    for (ImageItem item : bucket.imageList) {
                        item.isSelected = false;
                        if (list.contains(item.imagePath)) {
                            item.isSelected = true;
                        }
                    }
                }
                mPaths.add(t);
            }

        // For example, three preset paths give selectTotal 3.
        selectTotal = mPaths.size();
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);

        // Sorts newest first by imageTime, so times 100, 300 and 200 come out as 300, 200, 100.
        // Equal times keep their relative order because Collections.sort is stable.
        Collections.sort(items, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                if (lhs.imageTime > rhs.imageTime) {
                    return -1;
                } else if (lhs.imageTime < rhs.imageTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        adapter.addItems(items);
    }

    /**
     * Runs the same steps as tapping the title or the arrow: it restarts the arrow rotation and
     * shows the album popup.
     */
    public void openDir(View view) {
        imgSanJiao.clearAnimation();
        startAnimation(imgSanJiao);
        showPopupWindow();
    }
}
