/*
 * Builds a tabbed pager with one LeaderFragment page per department entry. The department list is
 * a JSON array cached in SharedPreferences under "department". When that cache is empty, the list
 * is fetched through EzZoneHelper first. The JSON is then parsed into Department objects, which
 * onInitLoadData turns into pages and tab titles. A plist map read from the asset zone.xml is
 * passed to every page and also chooses the activity opened by onClick. EventBus SendNodeFailure
 * events show a slide-in banner whose buttons either post AgleanSendNode or just hide it.
 */
package com.ez08.module.zone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.activity.PublishedActivity1;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.Department;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseShareFragment extends Fragment implements View.OnClickListener{

    TabLayout tabLayout;
    /**
     * Page fragments backing the adapter; cleared before each rebuild so a second load replaces
     * pages instead of appending to them.
     */
    List<Fragment> list = new ArrayList<>();
        ViewPager mPager;
        ShareViewPagerAdapter adapter;
        private SharedPreferencesHelper helper;
        List<Department> mPageData;
        /**
         * Filled by pariseConfig; stays null if the asset cannot be read or parsed, in which case
         * pages get a null plist and onClick falls back to PublishedActivity1.
         */
        private MapItem plist;
        /**
         * Root layout, kept as a RelativeLayout so failure banners can be added on top of the
         * pager.
         */
        private RelativeLayout view;
        /**
         * Banner from the most recent SendNodeFailure; onClick only hides this one.
         */
        private View send;
        private TextView body;

    public static BaseShareFragment getInstance() {
        return new BaseShareFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=(RelativeLayout)inflater.inflate(R.layout.fragment_base_share, container,false);
        // Unregistered in onDestroyView, so events are only delivered while this view exists.
        EventBus.getDefault().register(this);
        // Runs before onViewCreated so plist is ready when the pages are built.
        pariseConfig();
        mPager = (ViewPager) view.findViewById(R.id.share_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * SAX-parses assets/zone.xml with EzPlistHandler into plist. Every failure is only printed and
     * leaves plist as it was. The finally block closes the stream even when parsing throws.
     */
    private void pariseConfig(){
        SAXParserFactory factory=SAXParserFactory.newInstance();
        InputStream in = null;
        try {
            SAXParser parser=factory.newSAXParser();
            EzPlistHandler handler=new EzPlistHandler();
            in = getActivity().getAssets().open("zone.xml");
            parser.parse(in,handler);
            plist=handler.getMapResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper = SharedPreferencesHelper.getInstance(getActivity());
        // An absent or empty cache triggers a network load; otherwise the cached copy is parsed
        // with no request. This class calls onLoadData only when the cache is empty, and
        // parseJsonToModel resets it to empty on bad JSON.
        String departmentJson = helper.getValue("department");
        if (TextUtils.isEmpty(departmentJson)) {
            onLoadData();
        } else {
            parseJsonToModel(departmentJson);
        }
    }

    /**
     * A null list is ignored. Page i gets department i's ezAction and the shared plist, and tab
     * title i is that department's termName, so tabs and pages stay aligned. For example, two
     * departments give two pages titled by their two term names.
     */
    protected void onInitLoadData(List<Department> mPageData) {
        if (mPageData != null) {

            list.clear();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < mPageData.size(); i++) {
                list.add(LeaderFragment.getInstance(mPageData.get(i)
                        .getEzAction(),plist));

                names.add(mPageData.get(i).getTermName());
            }
            String[] mTitle = new String[names.size()];
            names.toArray(mTitle);
            adapter = new ShareViewPagerAdapter(getChildFragmentManager(), list, mTitle);
            mPager.setAdapter(adapter);
            // Keeps one page on each side of the current one alive.
            mPager.setOffscreenPageLimit(1);
            // Called after the adapter is set, so the tabs are built from the adapter's titles.
            tabLayout.setupWithViewPager(mPager);
        }
    }


    /**
     * On success, stores the raw response as the cache and then parses it. Failure is ignored and
     * the pager stays empty.
     */
    public void onLoadData() {
        EzZoneHelper.getTermsDepartment(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                helper.setValue("department", s);
                parseJsonToModel(s);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Expects a top-level array of objects, each with termName and ezAction keys. A value that is
     * itself a JSONArray becomes "". For example, [{"termName":[],"ezAction":"a"}] yields one
     * department with an empty title and action "a". On JSONException the pager is not built and
     * the cache is cleared, so the next onViewCreated fetches again.
     */
    private void parseJsonToModel(String s) {
        List<Department> datas = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(s);
            for (int a = 0; a < array.length(); a++) {
                Department department = new Department();
                JSONObject json = array.getJSONObject(a);
                Object termName = json.get("termName");
                if (termName instanceof JSONArray) {
                    department.setTermName("");
                } else {
                    department.setTermName((String) termName);
                }

                Object ezAction = json.get("ezAction");
                if (ezAction instanceof JSONArray) {
                    department.setEzAction("");
                } else {
                    department.setEzAction((String) ezAction);
                }
                datas.add(department);
            }
            onInitLoadData(datas);
        } catch (JSONException e) {
            e.printStackTrace();
            helper.setValue("department", "");
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scrollable mode lets many department tabs scroll instead of being squeezed to fit.
        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Each failure inflates and adds a new banner showing the event body after emoticon
     * conversion. The banner starts 45 dp above its resting place and slides into it over 1500 ms.
     * setFillAfter keeps it at the end position.
     */
    public void onEvent(SendNodeFailure event) {
        send = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_send_failure, null);
        view.addView(send);

        send.findViewById(R.id.aglean)
                .setOnClickListener(this);

        send.findViewById(R.id.cancle)
                .setOnClickListener(this);
        body = (TextView) send.findViewById(R.id.body);
        body.setText(EditTextUtils.getEmotion(getActivity(), event.body));

        TranslateAnimation animation = new TranslateAnimation(0, 0,
                -SystemUtils.convertDpToPixel(getContext(), 45), 0
        );
        animation.setFillAfter(true);
        animation.setDuration(1500);
        send.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.aglean) {   //重发
            EventBus.getDefault().post(new AgleanSendNode());
            // Drops the retained animation state before the banner is hidden.
            send.clearAnimation();
            send.setVisibility(View.GONE);
        } else if (id == R.id.cancle) { //取消
            send.clearAnimation();
            send.setVisibility(View.GONE);
        } else {
            // Any other clicked view opens a send screen. If plist names a class under
            // ezGoSendNodeClass, that class is started by reflection with plist as the
            // "propreties" extra. An unknown class name is only printed and nothing opens.
            if (plist!=null&&plist.getMap().containsKey("ezGoSendNodeClass")){
                String className=(String) plist.getMap().get("ezGoSendNodeClass");
                try {
                    Class clazz=Class.forName(className);
                    Intent intent=new Intent(getActivity(),clazz);
                    intent.putExtra("propreties",plist);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }else {
                startActivity(new Intent(getActivity(), PublishedActivity1.class));
            }
        }
    }
}
