/*
 * Callbacks for showing or hiding a web view and its loading progress bar.
 */
package com.zs.app.adapter;

public interface IWebPageView {

    public void showWebView();
    public void hindWebView();

    /**
     * 开始加载
     */
    public void startProgress(int newProgress);

    /**
     *
     *  关闭进度条
     *
     */
    public void hindProgressBar();


}
