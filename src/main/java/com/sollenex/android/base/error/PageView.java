package com.sollenex.android.base.error;

/**
 * 页面基础类
 */
public interface PageView {

    /**
     * 渲染网络状态UI
     *
     * @param connected 网络状态连接情况
     */
    void renderNetworkStateUI(boolean connected);

    /**
     * 刷新页面，主要用于网络状态UI渲染与异常页
     */
    void refreshPage();
}
