/*
 * Single shared holder for a mutable connected flag, starting true, which pages read when they
 * resume.
 */
package com.sollenex.android.base.error;

/**
 * 网络连接状态存储类
 */
public final class NetworkState {
    private static NetworkState sInstance = new NetworkState();

    public boolean connected = true;// 网络连接状态

    public static NetworkState getInstance() {
        return sInstance;
    }
}
