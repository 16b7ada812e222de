/*
 * Decides whether a URL path opens as an in-app module page.
 */
package com.sollenex.android.router;

/**
 * 本地路由路径检测接口
 *
 */
public interface LocalPathChecker {

    boolean isLocalPath(String path);
}
