/*
 * Runs in one of two modes chosen by the intent: picking a place to send, or showing a given
 * place. In pick mode it takes a single AMap location fix, moves the camera there and runs a POI
 * search for nearby buildings. The results fill the list with the first one preselected. Map taps
 * move the camera, and every finished camera move searches again around the new centre. Tapping a
 * row records its coordinates and snippet. Complete requests a map screenshot, which
 * onMapScreenShot saves as a JPEG in the external cache and returns with the coordinates and
 * address as the activity result. Show mode hides the list and marks the coordinates from the
 * intent. Each MapView lifecycle call is forwarded to it.
 */
package com.ez08.module.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ez08.tools.SystemUtils;

import com.zs.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MapActivity extends AppCompatActivity implements AMapLocationListener,AMap.OnMapScreenShotListener,
        PoiSearch.OnPoiSearchListener
{
    /**
     * Intent extra that selects the mode; a missing value falls back to MODE_GET_LOCATION in
     * processIntent.
     */
    private static final String KEY_MODE    = "mode";
    private static final int MODE_GET_LOCATION = 0;
    private static final int MODE_SHOW_LOCATION = 1;
    public static final String KEY_ADDRESS = "address";
    /**
     * Coordinates arrive as strings and are parsed; the result intent reuses the literal keys
     * "lat" and "lng" but stores doubles.
     */
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";

    private AMapLocationClient              mapLocationClient;
    private AMapLocationClientOption        mLocationOption;
    private AMap                            mAMap;
    private MapView                         mMapView;
    private ImageView                       imgLoc;
    private ListView                        mLv;
    private POIAdapter                      mAdapter;
    private int                             mode;
    private TextView                        txtCom,txtAddress,txtTitle;
    private View                            mBack;
    /**
     * Replaced by each queryNearBy call; only the latest query is kept.
     */
    private PoiSearch.Query                 query;
    /**
     * Set only from a successful location fix, so it stays null in show mode and until the first
     * fix in pick mode.
     */
    private String                          mCityCode;

    /**
     * Coordinates of the chosen POI; the pair 0,0 means nothing chosen yet, which sendLocation
     * checks.
     */
    private double                          selectedLat,selectedLng;
    private String                          mAddr;

    /**
     * Coordinates from the intent for show mode; both stay 0 unless the lat and lng extras are
     * both non-empty.
     */
    private double                          mLat,mLng;
    private String                          mAddress;

    /**
     * Every finished camera move searches again at the new centre. This covers the animation
     * started by focusToLocation and map taps, because OnMapClick only moves the camera.
     */
    private class CameraChangeListener implements AMap.OnCameraChangeListener
    {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition)
        {
            queryNearBy(mCityCode,cameraPosition.target.latitude,cameraPosition.target.longitude);
        }
    }

    private class OnAddressSelectedListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            PoiItem poiItem = (PoiItem) parent.getItemAtPosition(position);

            if (poiItem != null)
            {
                selectPosition(position,poiItem);
            }
        }
    }

    /**
     * Stores the POI that sendLocation will return and highlights its row; it runs on row taps
     * and, for the first result, after each search.
     */
    private void selectPosition(int position,PoiItem poiItem)
    {
        selectedLat = poiItem.getLatLonPoint().getLatitude();
        selectedLng = poiItem.getLatLonPoint().getLongitude();
        mAddr = poiItem.getSnippet();

        mAdapter.setCurrentPosition(position);

    }

    private class OnMapClick implements AMap.OnMapClickListener
    {
        @Override
        public void onMapClick(LatLng latLng)
        {
            updateCamera(latLng.latitude,latLng.longitude);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        // Runs before the views are bound, so mode, coordinates and address are known when the
        // branch below chooses the setup.
        processIntent();

        txtTitle = (TextView) findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.btn_go_back);
        mMapView = (MapView) findViewById(R.id.map);
        mLv = (ListView) findViewById(R.id.lv);
        imgLoc = (ImageView)findViewById(R.id.img_location);
        txtCom = (TextView) findViewById(R.id.txt_complete);
        txtAddress = (TextView) findViewById(R.id.txt_address);

        mLv.setOnItemClickListener(new OnAddressSelectedListener());

        mAMap = mMapView.getMap();
        mAMap.setOnCameraChangeListener(new CameraChangeListener());
        mAMap.setOnMapClickListener(new OnMapClick());

        // AMap's MapView needs the saved state passed on here, like the other lifecycle calls
        // forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mMapView.onCreate(savedInstanceState);

        if (mode == MODE_GET_LOCATION)
        {
            location();

            txtTitle.setText("选择位置");
            txtCom.setVisibility(View.VISIBLE);
        }
        else
        {
            showLocation();

            txtTitle.setText("位置");
            txtCom.setVisibility(View.GONE);

        }

        // The address line appears only when the intent carried an address; getLocationIntent sets
        // none, so it is hidden when picking.
        if (!TextUtils.isEmpty(mAddress))
        {
            txtAddress.setText("位置: " + mAddress);
            txtAddress.setVisibility(View.VISIBLE);
        }
        else {
            txtAddress.setVisibility(View.GONE);
        }


        txtCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });

        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void location()
    {
        // Uses the application context; the client is created only in pick mode and released in
        // onDestroy.
        mapLocationClient = new AMapLocationClient(this.getApplicationContext());
        mapLocationClient.setLocationListener(MapActivity.this);


        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // Asks for a single fix, and onLocationChanged also stops the client after the first
        // success.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        // Mock locations are not accepted as fixes.
        mLocationOption.setMockEnable(false);


        mapLocationClient.setLocationOption(mLocationOption);
        mapLocationClient.startLocation();
    }

    private void processIntent()
    {
        Intent intent = getIntent();

        mode = intent.getIntExtra(KEY_MODE,MODE_GET_LOCATION);

        String lat = intent.getStringExtra(KEY_LAT);
        String lng = intent.getStringExtra(KEY_LNG);
        mAddress = intent.getStringExtra(KEY_ADDRESS);

        // Both strings must be non-empty, or mLat and mLng stay 0 and show mode centres on 0,0.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng))
        {
            mLat = Double.parseDouble(lat);
            mLng = Double.parseDouble(lng);
        }
    }

    public static Intent getLocationIntent(Context context)
    {
        Intent intent = new Intent(context,MapActivity.class);
        intent.putExtra(KEY_MODE,MODE_GET_LOCATION);

        return intent;
    }

    public static Intent showLocationIntent(Context context)
    {
        Intent intent = new Intent(context,MapActivity.class);
        intent.putExtra(KEY_MODE,MODE_SHOW_LOCATION);

        return intent;
    }


    public static Intent showLocationIntent(Context context,String lat,String lng,String address)
    {
        Intent intent = new Intent(context,MapActivity.class);
        intent.putExtra(KEY_MODE,MODE_SHOW_LOCATION);
        intent.putExtra(KEY_LAT,lat);
        intent.putExtra(KEY_LNG,lng);
        intent.putExtra(KEY_ADDRESS,address);

        return intent;
    }

    /**
     * Zooms to level 15 and shows the fixed centre pin. In show mode it also drops a marker at the
     * point.
     */
    private void focusToLocation(double lat,double lng)
    {
        LatLng mLatLng = new LatLng(lat,lng);
        CameraUpdate mCamera = CameraUpdateFactory.newLatLngZoom(mLatLng,15);

        mAMap.animateCamera(mCamera);

        imgLoc.setVisibility(View.VISIBLE);

        if (mode == MODE_SHOW_LOCATION)
        {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_center));
            options.position(mLatLng);

            mAMap.addMarker(options);

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mMapView.onDestroy();

        // The location client exists only in pick mode, hence the null check.
        if (mapLocationClient != null)
            mapLocationClient.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        if (null != amapLocation)
        {
            // An error code of 0 means a valid fix; any other code logs the code and shows the
            // error info in a message.
            if (amapLocation.getErrorCode() == 0)
            {
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                amapLocation.getAddress();//地址
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getStreet();//街道信息
                amapLocation.getStreetNum();//街道门牌号信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码
                amapLocation.getAoiName();//获取当前定位点的AOI信息
                String res = amapLocation.getAddress() + "///" + amapLocation.getLatitude() + "///" + amapLocation.getLongitude();

                Log.e("res",res);
                // Stops updates after the first valid fix so later fixes cannot move the camera
                // away from where the user pans.
                mapLocationClient.stopLocation();

                focusToLocation(amapLocation.getLatitude(),amapLocation.getLongitude());

                // Saved for the searches started by later camera moves.
                mCityCode = amapLocation.getCityCode();

                queryNearBy(mCityCode,amapLocation.getLatitude(),amapLocation.getLongitude());
            }
            else
            {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());

                SystemUtils.show_msg(MapActivity.this, amapLocation.getErrorInfo() + "");
            }
        }
    }

    private void queryNearBy(String cityCode,double lat,double lng)
    {

        // Keyword query with an empty type filter in the given city, 30 results per page; only the
        // first page is ever fetched.
        query = new PoiSearch.Query("建筑","",cityCode);

        query.setPageSize(30);
        PoiSearch poiSearch = new PoiSearch(this,query);
        // Limits the search to a circle of radius 10000 m (10 km) around the given point.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat,lng),10000));

        poiSearch.setOnPoiSearchListener(this);
        // The search runs asynchronously, and its results come back to this activity's
        // onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    /**
     * Same zoom level 15 as focusToLocation but without the pin or marker; the finished move still
     * starts a new search through CameraChangeListener.
     */
    private void updateCamera(double lat,double lng)
    {
        LatLng mLatLng = new LatLng(lat,lng);
        CameraUpdate mCamera = CameraUpdateFactory.newLatLngZoom(mLatLng,15);

        mAMap.animateCamera(mCamera);
    }

    /**
     * rcode is not checked. A null result or list changes nothing, and an empty list clears the
     * rows but leaves the earlier selection in selectedLat, selectedLng and mAddr.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode)
    {
        if (result != null)
        {
            List<PoiItem> items = result.getPois();
            if (items != null)
            {
                // A new adapter per search, so its highlight starts at -1 until selectPosition
                // marks the first row.
                mAdapter = new POIAdapter(items);
                mLv.setAdapter(mAdapter);

                if (items.size() > 0)
                {
                    // Preselecting the first POI lets Complete work without a row tap.
                    selectPosition(0,items.get(0));
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode)
    {

    }

    private class POIAdapter extends BaseAdapter
    {
        private List<PoiItem> items;
        /**
         * Index of the highlighted row; -1 highlights none.
         */
        private int sPosition = -1;

        public POIAdapter(List<PoiItem> items)
        {
            this.items = items;
        }
        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(MapActivity.this).inflate(R.layout.item_location,null);
                holder = new ViewHolder();
                holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
                holder.imgSel = (ImageView) convertView.findViewById(R.id.img_selected);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            PoiItem    poiItem = (PoiItem) getItem(position);
            holder.txtAddress.setText(poiItem.getSnippet());

            // At most one row shows the selected mark, the one at sPosition.
            if (position == sPosition)
            {
                holder.imgSel.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.imgSel.setVisibility(View.GONE);
            }

            return convertView;
        }

        public void setCurrentPosition(int position)
        {
            sPosition = position;

            notifyDataSetChanged();
        }

        public class ViewHolder
        {
            public TextView txtAddress;
            public ImageView imgSel;
        }
    }

    private void sendLocation()
    {
        // 0,0 is the "nothing chosen" marker, so a POI at exactly latitude 0 and longitude 0 would
        // also be refused.
        if (selectedLat == 0 && selectedLng == 0)
        {
            SystemUtils.show_msg(MapActivity.this, "请选择一个位置");

            return;
        }

        // The screenshot arrives asynchronously in onMapScreenShot, which saves it and closes the
        // activity.
        mAMap.getMapScreenShot(this);
    }

    /**
     * Hides the pin and the POI list, then centres on the intent's coordinates at zoom 15 and
     * marks them.
     */
    private void showLocation()
    {
        imgLoc.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);

        updateCamera(mLat, mLng);

        LatLng mLatLng = new LatLng(mLat, mLng);

        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_center));
        options.position(mLatLng);

        mAMap.addMarker(options);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            try {
                // File name is the current time in milliseconds plus ".jpg" inside the external
                // cache directory.
                String filePath = getExternalCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                File file = new File(filePath);
                if(!file.exists()){
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);

                // JPEG quality 20 on the 0–100 scale keeps the file small. If compression fails,
                // no result is set and the activity stays open without a message.
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG,20,fos);
                fos.flush();
                fos.close();

                if (compressed)
                {
                    Intent intent = new Intent();
                    // The caller receives the file path, the chosen lat and lng as doubles, and
                    // the POI snippet under "addr".
                    intent.putExtra("path", filePath);
                    intent.putExtra("lat", selectedLat);
                    intent.putExtra("lng", selectedLng);
                    intent.putExtra("addr", mAddr);

                    setResult(RESULT_OK, intent);

                    finish();
                }

            }catch (FileNotFoundException e)
            {
                e.printStackTrace();
                SystemUtils.show_msg(MapActivity.this, "保存位置截图失败");
            }catch (IOException e)
            {
                e.printStackTrace();
                SystemUtils.show_msg(MapActivity.this, "保存位置截图失败");
            }
        }
    }
}
