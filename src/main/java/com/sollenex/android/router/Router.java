/*
 * Maps scheme strings to Activity classes and turns web URLs into those schemes, and also relays
 * action broadcasts to registered receivers. openWithCallback picks a scheme and an extras Bundle
 * by host and path pattern, and route then builds and starts the Intent for the registered class.
 * Foreign hosts, and paths that match no pattern, fall back to web-view schemes. The per-action
 * receiver map is created only by recreate, so recreate must run before addReceiver,
 * removeReceiver or broadcast.
 */
package com.sollenex.android.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sollenex.android.foundation.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 路由引擎
 *
 * 基于 scheme 的方式进行 Activity（Fragment）的解析和打开
 */
public final class Router {

    private static volatile boolean initialized = false;
    private static Router instance = null;
    /**
     * Builds the shared instance with an empty receiver map only when none exists yet. Otherwise
     * it returns the existing instance untouched, so repeated calls keep the routes and receivers
     * already registered.
     */
    public static final Router recreate() {

        if (instance == null || !initialized) {
            instance = new Router();
            instance.receivers = new ConcurrentHashMap<>();
            initialized = true;
        }
        return instance;
    }

    /**
     * The condition reduces to instance != null. When no instance exists, this returns a new,
     * unshared Router whose receiver map is null, and routes registered on it are not kept.
     */
    public static Router getInstance() {

        if ((instance != null && initialized) || instance != null) {
            return instance;
        } else {
            return new Router();
        }
    }

    //
    // 业务模块 访问支持
    //

    public final void registerRoute(String scheme, Class<? extends Activity> target) {

        // Registering the same scheme again replaces the earlier target class.
        routes.put(scheme, target);
    }

    //
    // 内部路由访问 支持
    //

    public interface Callback {
        void onRoute(String scheme, Bundle args);
    }

    //
    // 广播式接口交互
    //

    public final void addReceiver(String action, BundleReceiver receiver) {

        // The list is created on first use of an action. A receiver added twice stays in the list
        // twice and is called twice per broadcast.
        ArrayList<BundleReceiver> list = null;
        if (!receivers.containsKey(action)) {
            list = new ArrayList<>();
            receivers.put(action, list);
        } else {
            list = receivers.get(action);
        }

        list.add(receiver);
    }

    /**
     * Removes every occurrence of the receiver, matched by equals, from every action. It then
     * drops any action whose list is now empty, so dispatch finds no key for it.
     */
    public final synchronized void removeReceiver(BundleReceiver receiver) {

        for (String s : receivers.keySet()) {
            Iterator<BundleReceiver> iterator = receivers.get(s).iterator();
            while (iterator.hasNext()) {
                BundleReceiver item = iterator.next();
                if (receiver.equals(item)) {
                    iterator.remove();
                }
            }
        }

        // Removing keys while iterating is allowed here, because ConcurrentHashMap iterators never
        // throw ConcurrentModificationException.
        for (String s : receivers.keySet()) {
            if (receivers.get(s) != null && receivers.get(s).size() == 0) {
                receivers.remove(s);
            }
        }
    }

    public final void broadcast(String action) {

        dispatch(action, new Bundle());
    }

    private void dispatch(String s, Bundle args) {

        if (receivers.containsKey(s)) {
            ArrayList<BundleReceiver> list = receivers.get(s);
            // Iterates over a copy, so a receiver that adds or removes receivers inside onReceive
            // does not disturb this loop.
            for (BundleReceiver item : new ArrayList<>(list)) {
                item.onReceive(args);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////////////////

    private Map<String, Class<? extends Activity>> routes = new HashMap<>();
    // key = action, value = ArrayList<BundleReceiver>
    private ConcurrentHashMap<String, ArrayList<BundleReceiver>> receivers = null;
    /**
     * Consulted only for own-host paths that no route pattern matched. When it is null, those
     * paths open as non-module local web pages.
     */
    public LocalPathChecker localChecker;

    private static String lastSegment(String path) {
        String[] e = path.split("/");
        // Takes the text after the last slash: "/s/SH600000" splits to ["", "s", "SH600000"] and
        // gives "SH600000". A split with fewer than two parts, such as "abc", gives an empty
        // string.
        String value = e.length > 1? e[e.length - 1] : "";

        return value;
    }

    public final boolean open(Context context, String scheme) {
        return openWithCallback(context, scheme, null);
    }

    /**
     * Returns false only for a null or empty url. Every web-view branch returns true, while a
     * matched route returns whether its Activity was started.
     */
    public final boolean openWithCallback(Context context, String url, Callback callback) {

        if (!TextUtils.isEmpty(url)) {
            Bundle args;
            Uri uri = Uri.parse(url);

            String host = uri.getHost();
            String path = uri.getPath();
            String last = lastSegment(path);

            // 如果域名不是以下几种，直接进入 WebView 打开，不管后续什么内容
            boolean is_own_host = host != null && (host.equals("mainsite.example") ||
                    host.endsWith(".mainsite.example") ||
                    host.equals("tradesite.example") ||
                    host.endsWith(".tradesite.example") ||
                    host.equals("fundsite.example") ||
                    host.endsWith(".fundsite.example"));

            // Hosts other than the listed domains and their subdomains skip all path matching, and
            // the whole URL opens in the remote web view. A URL without a host also lands here.
            if (!is_own_host) {

                args = new Bundle();
                args.putString("extra_string_url", url);
                openWithBundle(context, "router://remote_web_view", args);
            } else if (path.matches("\\/\\d+\\/\\d+") || path.matches("^\\/[sS]\\/[^/]+\\/\\d+$")) {
                // 组合讨论 或者 单条评论
                args = new Bundle();
                // Matches two numeric segments such as "/1234/5678", or /s/<anything>/<digits>
                // such as "/S/SH600000/5678". In both cases the last segment, 5678, becomes the
                // id.
                args.putLong("extra_long_id", Long.parseLong(last));

                return openAndNotify(context, "router://status_detail", args, callback);
            } else if (path.matches("^\\/[sS]\\/[pP]\\d+$")) {
                // 私募基金详情
                args = new Bundle();
                // This must come before the general /s/<symbol> rule, which would also match
                // "/s/P123". The symbol kept is the whole segment, "P123".
                args.putString("extra_string_symbol", last);

                return openAndNotify(context, "router://private_fund_detail", args, callback);
            } else if (path.matches("^\\/[sS]\\/[^/]+$")) {
                // 股票详情
                args = new Bundle();
                args.putString("extra_string_symbol", last);

                return openAndNotify(context, "router://stock_detail", args, callback);
            } else if (path.matches("\\/trade\\/orders")) {
                // 交易记录
                args = new Bundle();
                // The query is split off the raw url rather than read from the Uri.
                // "…/trade/orders?type=2" puts "2" under extra_type, while a url with no query or
                // no type leaves the Bundle empty.
                String[] split = url.split("\\?");
                if (split.length > 1) {
                    Map<String, String> params = parseQuery(split[1]);

                    if (params.containsKey("type")) {
                        args.putString("extra_type", params.get("type"));
                    }
                }

                return openAndNotify(context, "router://trade_orders", args, callback);
            } else if (path.matches("^\\/[sS]\\/[^/]+\\/((ZCFZB)|(GSLRB)|(XJLLB)|(ZYZB))+$")) {
                // 股票历史数据
                // ZCFZB: 资产负债
                // GSLRB: 收益表
                // XJLLB: 现金流量表
                // ZYZB: 主要指标
                args = new Bundle();
                // For "/S/SH600000/ZCFZB" the split gives ["", "S", "SH600000", "ZCFZB"], so index
                // 2 is the symbol and last is the report code.
                args.putString("extra_string_symbol", path.split("/")[2]);
                args.putString("extra_string_type", last);

                return openAndNotify(context, "router://stock_financial_data", args, callback);
            } else if (path.matches("^\\/[sS]\\/[^/]+\\/(LHB)+$")) {
                // 股票龙虎榜数据
                args = new Bundle();
                args.putString("extra_string_symbol", path.split("/")[2]);

                return openAndNotify(context, "router://stock_lhb_data", args, callback);

            } else if (path.matches("^\\/[sS]\\/[^/]+\\/(RZRQ)+$")) {
                // 股票融资融券数据
                args = new Bundle();
                args.putString("extra_string_symbol", path.split("/")[2]);

                return openAndNotify(context, "router://stock_rzrq_data", args, callback);
            } else if (path.matches("^/n/\\S+$") || path.matches("^/\\d+(\\/profile)?$") || path.matches("^/\\w{4,20}(\\/profile)?$")) {
                // 用户详情
                args = new Bundle();
                // A /n/<name> path passes the name. Otherwise every "/profile" is stripped first,
                // so "/12345/profile" becomes "/12345" and gives id 12345, and "/someone/profile"
                // gives domain "someone".
                if (path.matches("^/n/\\S+$")) {
                    args.putString("extra_string_name", last);
                } else {
                    path = path.replace("/profile", "");
                    last = lastSegment(path);

                    if (path.matches("^/\\d+(\\/profile)?$")) {
                        args.putLong("extra_long_id", Long.parseLong(last));
                    } else {
                        args.putString("extra_string_domain", last);
                    }
                }

                return openAndNotify(context, "router://user_profile", args, callback);
            } else if (path.matches("^\\/[gG]\\/\\S+$") && last.matches("\\d+")) {
                // /g/ 路径，按 id 打开详情
                args = new Bundle();
                // Opens stock detail by numeric id; a non-digit last segment opens as a page below.
                args.putLong("extra_long_id", Long.parseLong(last));

                return openAndNotify(context, "router://stock_detail", args, callback);
            } else if (localChecker != null && localChecker.isLocalPath(path)) {
                // 内部模块
                openLocalWebView(context, url, true);
            } else {
                openLocalWebView(context, url, false);
            }

            return true;
        }

        return false;
    }

    /**
     * The callback runs before route does, so it receives the scheme and Bundle even when no
     * Activity is registered for that scheme.
     */
    private boolean openAndNotify(Context context, String scheme, Bundle args, Callback callback) {

        if (callback != null) {
            callback.onRoute(scheme, args);
        }
        return openWithBundle(context, scheme, args);
    }

    public final boolean openWithBundle(Context context, String scheme, Bundle args) {
        return route(context, null, scheme, args, -1);
    }

    public final boolean openForResult(Activity context, String scheme, Bundle args, int requestCode) {
        return route(context, null, scheme, args, requestCode);

    }

    public final boolean openFragmentForResult(Fragment context, String scheme, int requestCode) {
        return route(context.getActivity(), context, scheme, null, requestCode);

    }

    /**
     * Returns false when the scheme is unregistered or anything throws. A Throwable is logged here
     * and never propagated.
     */
    private boolean route(Context context, Fragment fragment, String scheme, Bundle args, int requestCode) {

        boolean flag = routes.containsKey(scheme);
        boolean result = true;

        try {
            if (flag) {
                Class<? extends Activity> target = routes.get(scheme);
                // The class is instantiated only to test that it is an Activity. A class without
                // an accessible no-argument constructor throws here, and the route then fails.
                Object o = target.newInstance();
                if (!(o instanceof Activity)) {
                    result = false;
                } else {
                    Intent intent = new Intent(context, target);
                    // Lets the started Activity detect, through isFromRouter, that it was opened
                    // by this class.
                    intent.putExtra("router://from_router_flag", true);
                    if (args != null) {
                        intent.putExtras(args);
                    }
                    // Starting an Activity from a non-Activity Context, such as an Application,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // With a request code, a fragment takes precedence so that it receives the
                    // result. A non-Activity context with a request code falls back to a plain
                    // startActivity.
                    if (requestCode != -1 && fragment != null) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else if (requestCode != -1 && context instanceof Activity) {
                        ((Activity)context).startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent);
                    }
                }
            } else {
                result = false;
            }

        } catch (Throwable e) {
            AppLogger.error(e.toString());
            result = false;
        }

        return result;
    }

    public static boolean isFromRouter(Activity activity) {
        return ((activity.getIntent() != null) &&
                activity.getIntent().hasExtra("router://from_router_flag") &&
                activity.getIntent().getBooleanExtra("router://from_router_flag", false));
    }

    /**
     * The boolean result of openWithBundle is discarded, so callers of this method cannot see a
     * failed route.
     */
    private void openLocalWebView(Context context, String url, boolean isModule) {

        Bundle args = new Bundle();
        args.putString("extra_string_url", url);
        args.putBoolean("extra_bool_is_module", isModule);

        openWithBundle(context, "router://h5_local_web_view", args);
    }

    /**
     * Splits on & and then on =, keeping only pairs with exactly one =. So "type=2&flag&a=b=c"
     * yields just {type=2}. Values are not URL-decoded, and a repeated key keeps its last value.
     */
    private static Map<String, String> parseQuery(String url) {

        if (url.startsWith("?")) {
            url = url.substring(1);
        }
        String[] split = url.split("&");

        Map<String, String> query_pairs = new HashMap<>();
        for (String pair : split) {
            String[] param = pair.split("=");
            if (param.length == 2) {
                query_pairs.put(param[0], param[1]);
            }
        }
        return query_pairs;
    }
}
