/*
 * Base fragment. onCreateView inflates the layout from getLayoutRes(), binds it with ButterKnife,
 * looks up the toolbar views by id (null when absent), stores the host activity as mContext and
 * only then calls setData(). Subclasses can therefore rely on view and mContext inside setData.
 * The argument getters return type defaults for missing keys, and the busy dialog is always shown
 * on the main thread.
 */
package com.zs.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ez08.module.zone.activity.BasePermissionFragment;

import java.io.Serializable;

public abstract class BaseFragment extends BasePermissionFragment {
    /**
     * Assigned in onCreateView by findViewById, not by ButterKnife annotations.
     */
    TextView customTitle;
    public ImageView img_back;
    public RelativeLayout btn_go_next;
    public ImageView img_next;
    public Context mContext;
    public View view;
    /**
     * Holds only the most recent busy dialog.
     */
    ProgressDialog pDialog;
    public View divide_line;//标题下面的线

    protected void dismissBusyDialog() {
        // Safe to call before any showBusyDialog; only the latest dialog is dismissed.
        if (this.pDialog != null) {
            this.pDialog.dismiss();
        }
    }

    protected boolean getArgumentsBoolean(String key) {
        // Assumes the fragment was given an arguments bundle; getArguments() returns null
        // otherwise. A missing key yields false, 0, null or "" depending on the getter.
        if (this.getArguments().containsKey(key)) {
            return this.getArguments().getBoolean(key);
        } else {
            return false;
        }
    }

    protected int getArgumentsInt(String key) {
        if (this.getArguments().containsKey(key)) {
            return this.getArguments().getInt(key);
        } else {
            return 0;
        }
    }

    protected Serializable getArgumentsSerializable(String key) {
        if (this.getArguments().containsKey(key)) {
            return this.getArguments().getSerializable(key);
        } else {
            return null;
        }
    }

    /**
     * A missing key gives "", but a key stored with a null value still returns null.
     */
    protected String getArgumentsString(String key) {
        if (this.getArguments().containsKey(key)) {
            return this.getArguments().getString(key);
        } else {
            return "";
        }
    }

    protected abstract int getLayoutRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container.
        view = inflater.inflate(this.getLayoutRes(), container, false);

        ButterKnife.bind(this, view);
        customTitle = (TextView) view.findViewById(R.id.toolbar_title);
        divide_line = (View) view.findViewById(R.id.divide_line);
        img_back = (ImageView) view.findViewById(R.id.img_back);
        btn_go_next = (RelativeLayout) view.findViewById(R.id.btn_go_next);
        img_next = (ImageView) view.findViewById(R.id.img_next);
        // Set before setData so subclasses can use mContext there.
        this.mContext = this.getActivity();
        this.setData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setCustomTitle(String title) {
        if (customTitle != null) {
            customTitle.setText(title);
        }
    }

    protected abstract void setData();

    protected void showBusyDialog() {
        // Every call builds a new dialog and replaces pDialog. An earlier dialog still showing can
        // then no longer be dismissed through dismissBusyDialog.
        this.pDialog = new ProgressDialog(this.mContext);
        this.pDialog.setMessage("请稍候...");
        // Cancelable, so the user can close it with back without the caller knowing.
        this.pDialog.setCancelable(true);
        this.pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Off the main thread, show is posted through the host activity, which must still be
        // attached.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.pDialog.show();
        } else {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    BaseFragment.this.pDialog.show();
                }
            });
        }

    }
}
