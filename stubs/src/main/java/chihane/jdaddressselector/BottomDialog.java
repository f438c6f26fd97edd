// Stand-in for JDAddressSelector's BottomDialog (chihane.jdaddressselector), which no registry serves here.
// A dialog at the bottom of the screen that lists provinces, then the chosen province's cities,
// then that city's districts, read from address.json next to this class. Picking a district
// reports the chosen province, city and district (the data holds no streets, so street is null).
// The tabs above the list go back to an earlier level.
package chihane.jdaddressselector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;

public class BottomDialog extends Dialog {

    private static final String DATA_FILE = "address.json";
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_COUNTY = 2;

    private final JSONArray provinces;
    private final TextView[] tabs = new TextView[3];
    private final ListView listView;
    private final List<String> names = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private OnAddressSelectedListener listener;
    private int level;
    private JSONObject province;
    private JSONObject city;

    public BottomDialog(Context context) {
        super(context);
        provinces = loadProvinces();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.length; i++) {
            final int tabLevel = i;
            tabs[i] = new TextView(context);
            tabs[i].setPadding(pad, pad, pad, pad);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLevel(tabLevel);
                }
            });
            tabRow.addView(tabs[i]);
        }
        root.addView(tabRow);
        listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (300 * context.getResources().getDisplayMetrics().density)));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        showLevel(LEVEL_PROVINCE);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    private void pick(int position) {
        try {
            if (level == LEVEL_PROVINCE) {
                province = provinces.getJSONObject(position);
                city = null;
                if (province.getJSONArray("cities").length() == 0) {
                    report(null, null);
                } else {
                    showLevel(LEVEL_CITY);
                }
            } else if (level == LEVEL_CITY) {
                city = province.getJSONArray("cities").getJSONObject(position);
                if (city.getJSONArray("counties").length() == 0) {
                    report(null, null);
                } else {
                    showLevel(LEVEL_COUNTY);
                }
            } else {
                String county = city.getJSONArray("counties").getString(position);
                tabs[LEVEL_COUNTY].setText(county);
                report(city, county);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad address data", e);
        }
    }

    private void report(JSONObject chosenCity, String county) throws JSONException {
        if (listener != null) {
            listener.onAddressSelected(new Province(province.getString("name")),
                    chosenCity == null ? null : new City(chosenCity.getString("name")),
                    county == null ? null : new County(county), null);
        }
    }

    /** Lists the entries of a level; the tabs show the choices made above it. */
    private void showLevel(int newLevel) {
        if (newLevel > LEVEL_PROVINCE && province == null || newLevel > LEVEL_CITY && city == null) {
            return;
        }
        level = newLevel;
        names.clear();
        try {
            JSONArray entries = level == LEVEL_PROVINCE ? provinces
                    : level == LEVEL_CITY ? province.getJSONArray("cities")
                    : city.getJSONArray("counties");
            for (int i = 0; i < entries.length(); i++) {
                Object entry = entries.get(i);
                names.add(entry instanceof JSONObject ? ((JSONObject) entry).getString("name") : entry.toString());
            }
            tabs[LEVEL_PROVINCE].setText(level > LEVEL_PROVINCE ? province.getString("name") : "请选择");
            tabs[LEVEL_CITY].setText(level > LEVEL_CITY ? city.getString("name") : level == LEVEL_CITY ? "请选择" : "");
            tabs[LEVEL_COUNTY].setText(level == LEVEL_COUNTY ? "请选择" : "");
        } catch (JSONException e) {
            throw new IllegalStateException("Bad address data", e);
        }
        adapter.notifyDataSetChanged();
    }

    private static JSONArray loadProvinces() {
        InputStream in = BottomDialog.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IllegalStateException(DATA_FILE + " is missing");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
