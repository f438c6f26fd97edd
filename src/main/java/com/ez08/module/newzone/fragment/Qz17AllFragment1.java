/*
 * Shows a list of posts in an EzQzTableView, loading it from mUrl and styling it with a plist that
 * is either passed in or parsed from the asset newqz.xml. getInstance sets url, databaseUrl and
 * plist directly on the new instance before its view is built. While the view exists the fragment
 * is registered on EventBus. Send, delete, failure and node events reload every stored item whose
 * url column equals databaseUrl from IMDao. A save event instead looks up the one saved row and
 * puts it at the top of the list.
 */
package com.ez08.module.newzone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.bean.SendNodeSuccessEvent;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.newzone.view.EzQzTableView;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;

import de.greenrobot.event.EventBus;

import com.zs.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Qz17AllFragment1 extends Fragment {

    /**
     * Key compared with the "url" column of stored items; both the history reloads and the save
     * handler filter on it.
     */
    private String databaseUrl;
    private String mUrl;
    private EzQzTableView tableView;
    private RelativeLayout view;
    private MapItem mPlist;
    private IMDao dao;

    public static Qz17AllFragment1 getInstance(String url, String databaseUrl, MapItem plist) {
        Qz17AllFragment1 fragment = new Qz17AllFragment1();
        fragment.mUrl = url;
        fragment.databaseUrl = databaseUrl;
        fragment.mPlist = plist;
        return fragment;
    }

    /**
     * Reads assets/newqz.xml through EzPlistHandler and stores the map in mPlist. An IO,
     * parser-configuration or SAX error is only printed and leaves mPlist unchanged, which is
     * still null when this is called from onCreateView. The finally block closes the stream on
     * every path.
     */
    private void pariseConfig() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        InputStream in = null;
        try {
            SAXParser saxParser = factory.newSAXParser();
            EzPlistHandler handler = new EzPlistHandler();
            in = getActivity().getAssets().open("newqz.xml");
            saxParser.parse(in, handler);
            mPlist = handler.getMapResult();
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

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Matched by EventBus.getDefault().unregister(this) in onDestroyView. Keep the two calls in paired lifecycle
        // callbacks.
        EventBus.getDefault().register(this);
        dao = IMDao.newInstance(getContext());
        view = (RelativeLayout) inflater.inflate(R.layout.controller_qz17_new_all,
            container, false);
        tableView = (EzQzTableView) view.findViewById(R.id.recyclerview);
        // setContentData is called only when the table view is also an EzCustomView.
        if (tableView instanceof EzCustomView) {
            tableView.setContentData(mUrl);
        }
        // A plist passed to getInstance takes precedence, and the bundled asset is only the
        // fallback.
        if (mPlist != null) {
            tableView.setPlist(mPlist);
        } else {
            pariseConfig();
            tableView.setPlist(mPlist);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(SendNodeSuccessEvent event) {
        // The list is rebuilt from the local database rather than patched: every row whose url
        // equals databaseUrl is read, with null as the third query argument.
        List<EzZoneItem> list = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        tableView.updateItems(list);
    }

    public void onEvent(DeleteNodeEvent event) {
        List<EzZoneItem> list = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        tableView.updateItems(list);
    }

    public void onEvent(SaveNodeBus bus) {
        // SaveNodeBus.createTime is the lookup key, so the saved row must carry the same value in
        // its time column.
        long time = bus.createTime;
        // createTime is matched against the "time" column as a decimal string, and a row saved
        // for this list's databaseUrl is inserted at the top of the list.
        EzZoneItem item = dao.queryItem("time", time + "");
        if (item != null && databaseUrl != null && databaseUrl.equals(item.getUrl()))
            tableView.addItem(item, 0);
    }

    public void onEvent(SendNodeFailure nodeFailure) {
        List<EzZoneItem> list = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        tableView.updateItems(list);
    }

    /**
     * Under greenrobot EventBus naming, this handler runs on the main thread, while the plain
     * onEvent handlers run on the posting thread.
     */
    public void onEventMainThread(NodeEvent nodeEvent) {
        List<EzZoneItem> list = dao.getQzHistory("url", new String[]{databaseUrl}, null);
        tableView.updateItems(list);
    }
}
