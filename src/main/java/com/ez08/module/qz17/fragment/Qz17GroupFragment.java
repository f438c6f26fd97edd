/*
 * Builds a tabbed pager of Qz17DepartmentFragment pages, giving each page the shared base URL plus
 * "?tid=" and its term id. onCreateView finds the pager and tabs before onViewCreated fills them,
 * either from the cache or after the asynchronous term request. The same fragment shows a
 * resend-or-dismiss banner when a send fails. Its publish click opens either a class named in
 * plist or NewPublishActivity.
 */
package com.ez08.module.qz17.fragment;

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

import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.activity.NewPublishActivity;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.Department;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tab pager with one page per department term. The term list is cached in shared preferences under
 * "qz17_department" (the zone feed keeps its own departments under "department") and fetched only
 * while that cache is empty.
 */
public class Qz17GroupFragment extends Fragment implements View.OnClickListener {
    ViewPager mPager;
    /**
     * The field is static, so every instance shares it and each getInstance call replaces the URL
     * used by all later page builds.
     */
    private static String mUrl;
    List<Fragment> list = new ArrayList<>();
    ShareViewPagerAdapter adapter;
    TabLayout tabLayout;

    List<Department> mPageData;

    /**
     * The URL is kept only in the static field, not in the arguments bundle.
     */
    public static Qz17GroupFragment getInstance(String url) {
        Qz17GroupFragment instance = new Qz17GroupFragment();
        mUrl = url;
        return instance;
    }
    private MapItem plist;

    /**
     * Parses the zone.xml asset into plist with EzPlistHandler; on an I/O, configuration or SAX
     * error the trace is printed and plist keeps its previous value.
     */
    private void pariseConfig() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser parser = factory.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            InputStream is = getActivity().getAssets().open("zone.xml");
            parser.parse(is, handler);
            plist = handler.getMapResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tabs scroll instead of squeezing, since the number of terms comes from the server.
        if (tabLayout != null)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The resend and cancel buttons share this listener; both remove the banner, and resend
        // also posts AgleanSendNode to whichever subscriber retries. The animation is cleared
        // first because fillAfter keeps it applied to the view.
        if (id == R.id.aglean||id==R.id.cancle){
            if (id==R.id.aglean){
                EventBus.getDefault().post(new AgleanSendNode());
            }
            send.clearAnimation();
            send.setVisibility(View.GONE);
            return;
        }
        // Any other click opens the publish screen: a class named under "ezGoSendNodeClass" is
        // loaded by reflection and given plist as the "propreties" extra. If that class is not
        // found, only the trace is printed and nothing opens.
        if (plist!=null&&plist.getMap().containsKey("ezGoSendNodeClass")){
            String className=(String)plist.getMap().get("ezGoSendNodeClass");
            try {
                Class clazz=Class.forName(className);
                Intent intent = new Intent(getActivity(),clazz);
                intent.putExtra("propreties",plist);
                startActivity(intent);
            }catch (ClassNotFoundException ex){
                ex.printStackTrace();
            }
        }
        else{
            startActivity(new Intent(getActivity(), NewPublishActivity.class));
        }
    }

    private RelativeLayout view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = (RelativeLayout) inflater.inflate(R.layout.fragment_base_share, container, false);
        // Registered here and unregistered in onDestroyView, so failure events are handled only
        // while the root layout exists to hold the banner.
        EventBus.getDefault().register(this);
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

    private View send;
    private TextView body;

    // Shows a banner offering to resend or dismiss a node that failed to send.
    public void onEvent(SendNodeFailure event) {
        // Each failure event inflates and adds a new banner, and send and body refer to the most
        // recent one.
        send = LayoutInflater.from(getActivity()).inflate(R.layout.layout_send_failure, null);
        view.addView(send);
        send.findViewById(R.id.aglean).setOnClickListener(this);
        send.findViewById(R.id.cancle).setOnClickListener(this);
        body = (TextView) send.findViewById(R.id.body);
        body.setText(EditTextUtils.getEmotion(getActivity(), event.body));
        // The banner slides from 45dp above its place down to its place over 1.5 seconds.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -SystemUtils.convertDpToPixel(getContext(), 45), 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(1500);
        send.startAnimation(translateAnimation);
    }

    private SharedPreferencesHelper helper;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper = SharedPreferencesHelper.getInstance(getActivity());
        String json = helper.getValue("qz17_department");
        if (TextUtils.isEmpty(json)) {
            onLoadData();
        } else {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<EzDrupalTerm> type, which
            // Gson needs to build the right element class.
            List<EzDrupalTerm> minfos = gson.fromJson(json, new TypeToken<List<EzDrupalTerm>>() {
            }.getType());
            onInitLoadData(minfos);
        }
    }

    /**
     * Null data leaves the pager as it was. Otherwise the page list is rebuilt, and titles are
     * kept parallel to the pages by index. For a term with termID 5 and mUrl "qz-items", the page
     * gets the tid "qz-items?tid=5".
     */
    protected void onInitLoadData(List<EzDrupalTerm> data) {
        if (data != null) {
            list.clear();
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                list.add(Qz17DepartmentFragment.getInstance(mUrl + "?tid=" + data.get(i).termID, plist));
                titles.add(data.get(i).termName);
            }
            String[] title = new String[titles.size()];
            titles.toArray(title);
            adapter = new ShareViewPagerAdapter(getChildFragmentManager(), list, title);
            mPager.setAdapter(adapter);
            // The pager keeps one page on each side of the current one alive.
            mPager.setOffscreenPageLimit(1);
            // The tabs are created from the pager's adapter, so each tab label comes from the
            // title array given to it.
            tabLayout.setupWithViewPager(mPager);
        }
    }

    public void onLoadData() {
        // A failed request does nothing, so the cache stays empty and the next onViewCreated
        // requests the terms again.
        Qz17ZoneHelper.getQz17AllTerms(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                List<EzDrupalTerm> minfos = gson.fromJson(s, new TypeToken<List<EzDrupalTerm>>() {
                }.getType());
                // The response is cached once it has parsed to a list, so later views read it
                // from preferences.
                if (minfos != null)
                    helper.setValue("qz17_department", s);
                // A fragment already left keeps only the cache; its next view builds the pager.
                if (isAdded())
                    onInitLoadData(minfos);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
