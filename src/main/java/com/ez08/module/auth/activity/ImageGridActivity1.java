/*
 * Lists the images from the device albums in a grid, newest first, and returns the path of one
 * tapped image to the caller. onCreate reads the launch extras (a limit, a count and the paths
 * already chosen). initData then flattens the AlbumHelper buckets into dataList and marks the
 * items whose path is among those chosen. initView sorts dataList and hands it to
 * ImageGridAdapter1 with the limit and count. While the activity exists it is registered on the
 * default EventBus, so an ImageMaxEvent shows the limit message.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.adapter.ImageGridAdapter1;
import com.ez08.module.zone.model.ImageBucket;
import com.ez08.module.zone.model.ImageItem;
import com.ez08.module.zone.model.ImageMaxEvent;
import com.ez08.module.zone.tools.AlbumHelper;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 *图片展示页面
 */
public class ImageGridActivity1 extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_IMAGE_LIST = "imagelist";

    List<ImageItem> dataList;
    GridView mGridview;
    ImageGridAdapter1 adapter;
    AlbumHelper helper;
    List<ImageBucket> imageBuckets;
    private List<String> list;
    /**
     * Static, so the decoded placeholder bitmap outlives this instance; every initData call
     * decodes and assigns it again.
     */
    public static Bitmap bimap;
    /**
     * Read from "ezMaxImages" with default 0; it goes to the adapter and is quoted in the limit
     * message.
     */
    private int maxImages;
    private int number;

    private void findViewById() {
        mGridview = (GridView) findViewById(R.id.gridview);
        RelativeLayout goBackBtn = (RelativeLayout) findViewById(R.id.btn_go_back);
        goBackBtn.setVisibility(View.VISIBLE);
        goBackBtn.setOnClickListener(this);
        TextView txtTitle = (TextView) findViewById(R.id.toolbar_title);
        findViewById(R.id.img_add).setVisibility(View.GONE);
        txtTitle.setText("相机图库");
    }

    /**
     * Needs helper and list set first, so onCreate must call it after reading the extras.
     * isSelected is cleared before the check, so an item is flagged only when its path is in list;
     * a null list leaves every item unselected.
     */
    private void initData() {
        imageBuckets = helper.getImagesBucketList(true);
        dataList = new LinkedList<>();
        for (ImageBucket bucket : imageBuckets) {
            for (ImageItem item : bucket.imageList) {
                item.isSelected = false;
                if(list!=null && list.contains(item.imagePath)){
                    item.isSelected = true;
                }
                dataList.add(item);
            }
        }
        bimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_addpic_unfocused);
    }

    private void initView() {
        mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //按时间排序
        Collections.sort(dataList, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem t0, ImageItem t1) {
                // Sorts by descending imageTime. For times 200 and 100, compare returns -1, so the
                // 200 item comes first; equal times return 0 and keep their order.
                return t0.imageTime > t1.imageTime ? -1 : t0.imageTime < t1.imageTime ? 1 : 0;
            }
        });
        // Must come after the sort: the adapter gets this same list, so grid positions map
        // straight onto the sorted order.
        adapter = new ImageGridAdapter1(
                this,
                dataList,
                maxImages,
                number
        );
        mGridview.setAdapter(adapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // return the chosen image path to the caller
                ImageItem item = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("paths",item.imagePath);
                // Callers must check for result code 136. Only the single tapped path is returned,
                // in the "paths" extra.
                setResult(136,intent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_go_back){
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid1);
        findViewById();

        Intent intent = getIntent();
        // Missing extras give 0. list stays null when "initImage" is absent, which initData treats
        // as no preselection.
        maxImages = intent.getIntExtra("ezMaxImages", 0);
        number = intent.getIntExtra("number", 0);
        list = intent.getStringArrayListExtra("initImage");
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Paired with unregister in onDestroy, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().register(this);
        initData();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each ImageMaxEvent posted while the activity is
     * registered.
     */
    public void onEventMainThread(ImageMaxEvent event){
        SystemUtils.show_msg(this,"最多选择" + maxImages + "张图片");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the grid from the existing dataList when the activity returns to the front; the
        // albums are not read again.
        adapter.notifyDataSetChanged();
    }

}
