/*
 * Shows a grid of tiles described by JSON, keeps their order across runs and opens an entry when
 * it is tapped. onCreate sets the cache path and calls getData, which reads the cached JSON array,
 * or reads the bundled asset and copies it to the cache. onCreate then stores each array element
 * as its own JSON string in mList. MyAdapter wraps that same list object, so moves made through
 * the rearrange listener change mList directly. onDestroy joins mList back into JSON array text
 * and overwrites the cache, so the next launch reads the new order.
 */
package com.ez08.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;
import com.ez08.view.MetroItemView;

import com.zs.app.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetroController extends AppCompatActivity {

    private MetroItemView mPager;
    private MyAdapter mAdapter;
    /**
     * Each element is one JSON object stored as text, and the adapter shares this list by
     * reference, so it alone holds the grid order.
     */
    private List<String> mList = new ArrayList<String>();
    /**
     * Static, so the time of the last back press lasts beyond one instance of this activity; it is
     * zero until the first press.
     */
    private static long back_pressed;
    /**
     * Set in onCreate, and both getData and saveData read it, so neither may run before onCreate
     * has set it.
     */
    private String PATH = "";
    /**
     * Scratch value reused in getView, holding first a layout id and then a drawable id.
     */
    private int imageId;

    //检测数据文件是否存在 有到读文件，没有读asset，并写文件
    private String getData() {
        // Returns null when reading fails in either branch.
        File file = new File(PATH);
        StringBuffer buffer = new StringBuffer();
        String content = null;
        if (file.exists()) {
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(file);
                byte[] buf = new byte[1024];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int len = -1;
                // Raw bytes are collected first and decoded once as UTF-8 at the end, so a
                // multi-byte character split across two 1024-byte reads stays whole.
                while ((len = inStream.read(buf)) > 0) {
                    System.out.println(new String(buf, 0, len));
                    bytes.write(buf, 0, len);
                }
                inStream.close();
                content = bytes.toString("utf-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            AssetManager assetManger = getAssets();
            try {
                InputStream in = assetManger.open("metrodata.txt");
                BufferedReader bf = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb1 = new StringBuffer();
                String line ;
                // readLine drops line endings, so the asset lines are joined with no separator;
                // JSON does not need whitespace between tokens.
                while ((line = bf.readLine()) != null) {
                    sb1.append(line);
                }
                bf.close();
                content = sb1.toString();
                Log.e("content", content);
                // Copying the asset text to the cache path makes later launches take the file
                // branch above.
                saveData(sb1.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    //保存数据
    private void saveData(String content) {
        File file = new File(PATH);
        // Deleting and recreating the file leaves the cache holding only the new content.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so it matches
            // the UTF-8 decoding in getData.
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //2秒内双击退出应用
    @Override
    public void onBackPressed() {
        // Only a press within 2000 ms of the one before exits; otherwise a toast asks for a second
        // press. Example: presses at 10000 and 11500 give 12000 > 11500, so the second press
        // exits. The timestamp is updated on every press.
        if (back_pressed + 2000 > System.currentTimeMillis())
            super.onBackPressed();
        else
            Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PATH = getExternalCacheDir() + File.separator + "metrodata.txt";
        // The window feature is requested before setContentView, as that API requires.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ez_metro_controller_layout);

        String content = getData();

        mPager = (MetroItemView) findViewById(R.id.view);
        mPager.setRowCount(4);
        mPager.setColCount(2);
        mPager.setGridGap(20);
        try {
            // Each element is stored as re-serialized toString text. A parse error stops the loop
            // at that element and keeps the elements added before it.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                mList.add(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // The adapter gets mList itself, so its insert and remove change the list that onItemClick
        // and onDestroy read.
        mAdapter = new MyAdapter(mList);
        mPager.setAdapter(mAdapter);

        mPager.setOnRearrangeListener(new MetroItemView.OnRearrangeListener() {

            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                Log.i("ggg", "OnRearrangeListener.onRearrange from=" + oldIndex + ", to=" + newIndex);

                // Moves one entry: take it at oldIndex, remove it by value, then insert it at
                // newIndex. Example: [A,B,C] moving from 0 to 2 becomes [B,C] after the removal
                // and [B,C,A] after the insert.
                String data = (String) mAdapter.getItem(oldIndex);
                mAdapter.remove(data);
                mAdapter.insert(data, newIndex);
                mAdapter.notifyDataSetChanged();

            }
        });

        mPager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                Log.e("ggg", "long click");
                // Returning true reports the long press as handled; the handler only logs it.
                return true;
            }
        });

        mPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, which matches the adapter because both
                // share one list.
                MapItem map = EzParseJson2Map.parseJsonFromObject(mList.get(position));
                EzActionHelper.JumpActivity(MetroController.this, map);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Builds JSON array text by joining the stored strings with commas inside brackets: two
        // elements give [{..},{..}] and an empty list gives []. The iterator and the index loop
        // move one element per pass.
        Iterator<String> its = mList.iterator();

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (int i = 0; i < mList.size(); i++) {
            buffer.append(its.next());
            if (i != mList.size() - 1) {
                buffer.append(",");
            }
        }
        buffer.append("]");
        saveData(buffer.toString());
    }

    /**
     * getView expects each element to be a String of JSON with ezLayout, image and title keys.
     */
    class MyAdapter<T> extends BaseAdapter {
        private List<T> mList;

        public MyAdapter(List<T> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so an item's id changes when it moves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new view. The layout is found by the lower-cased ezLayout name
            // and the drawable by the lower-cased image name; getIdentifier gives 0 when no
            // resource has that name.
            MapItem map = EzParseJson2Map.parseJsonFromObject((String) getItem(position));
            String ezLayout = map.getMap().get("ezLayout").toString().toLowerCase();

            imageId = getResources().getIdentifier(ezLayout, "layout", getPackageName());
            EzViewRootFrame view = (EzViewRootFrame) LayoutInflater.from(MetroController.this).inflate(imageId, null);
            String imgID = (String) map.getMap().get("image");
            String title = (String) map.getMap().get("title");

            imageId = getResources().getIdentifier(imgID.toLowerCase(), "drawable", getPackageName());
            // The casts require the layout root to be an EzViewRootFrame that holds views with ids
            // img and txt.
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView txt = (TextView) view.findViewById(R.id.txt);

            img.setImageResource(imageId);
            txt.setText(title);

            return view;
        }

        /**
         * Later items shift up by one; valid positions run from 0 to the current size.
         */
        public void insert(T item, int atposition) {
            mList.add(atposition, item);
            notifyDataSetChanged();
        }

        public void remove(T item) {
            // Removes the first equal element and does not notify; the caller notifies afterwards.
            mList.remove(item);
        }
    }
}
