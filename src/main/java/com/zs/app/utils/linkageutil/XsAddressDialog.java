/*
 * Builds a dialog in code with no title and two equal-width lists: province names on the left, and
 * on the right the cities of the province tapped last. The two constructor lists are parallel, so
 * cities.get(i) holds the cities of provinces.get(i). Tapping a province refills the shared city
 * adapter and records provinceIndex. Tapping a city uses that index to report the province name,
 * city name and district code through TextBack, when a listener is set. The first province's
 * cities show on opening.
 */
package com.zs.app.utils.linkageutil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zs.app.bean.SocialSecurityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Two linked lists: provinces on the left, the chosen province's cities on the right. Picking a
 * city reports province name, city name and the city's district code.
 */
public class XsAddressDialog extends Dialog {

    public interface TextBack {
        void textback(String province, String city, String area);
    }

    private final List<SocialSecurityBean> provinces;
    /**
     * Indexed like provinces; a province with no entry here shows an empty city list.
     */
    private final List<ArrayList<SocialSecurityBean>> cities;
    private final ArrayAdapter<String> cityAdapter;
    /**
     * The province whose cities are shown; city taps are resolved against it.
     */
    private int provinceIndex;
    private TextBack textBack;

    public XsAddressDialog(Context context, List<SocialSecurityBean> provinces,
                           List<ArrayList<SocialSecurityBean>> cities) {
        super(context);
        this.provinces = provinces;
        this.cities = cities;
        // Must come before setContentView, since a window feature cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);

        ListView provinceList = new ListView(context);
        List<String> provinceNames = new ArrayList<>();
        for (SocialSecurityBean bean : provinces) {
            provinceNames.add(bean.getName());
        }
        provinceList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, provinceNames));

        ListView cityList = new ListView(context);
        cityAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        cityList.setAdapter(cityAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCities(position);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (textBack != null) {
                    // A row's position equals the city's index in this province's list, because
                    // showCities adds the names in that same order.
                    SocialSecurityBean city = XsAddressDialog.this.cities.get(provinceIndex).get(position);
                    textBack.textback(XsAddressDialog.this.provinces.get(provinceIndex).getName(),
                            city.getName(), city.getDistrict_code());
                }
            }
        });

        // Zero width with weight 1 gives each list half of the row.
        root.addView(provinceList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(cityList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setContentView(root);
        // With no provinces the city list stays empty, and showCities(0) is skipped.
        if (!provinces.isEmpty()) {
            showCities(0);
        }
    }

    private void showCities(int position) {
        provinceIndex = position;
        cityAdapter.clear();
        // Guards against a cities list shorter than provinces.
        if (position < cities.size()) {
            for (SocialSecurityBean city : cities.get(position)) {
                cityAdapter.add(city.getName());
            }
        }
        cityAdapter.notifyDataSetChanged();
    }

    public void setTextBackListener(TextBack textBack) {
        this.textBack = textBack;
    }
}
