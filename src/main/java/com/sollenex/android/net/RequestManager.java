/*
 * Sends API requests through a Volley queue built on OkHttpStack. Relative paths become absolute
 * URLs through the shared AppConfig, a token parameter is appended, and each request is queued and
 * returned as a cancellable handle. The queue is rebuilt when the environment changes; start()
 * carries the default headers over to the new queue. An anonymous circuit listener, handed to
 * every queue, flips the available flag and notifies the registered listener.
 */
package com.sollenex.android.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.sollenex.android.common.scheduler.XQScheduler;
import com.sollenex.android.dns.AppConfig;
import com.sollenex.android.foundation.request.Parser;
import com.sollenex.android.foundation.request.RequestClient;
import com.sollenex.android.foundation.request.RequestOptions;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.foundation.request.stream.MultipartEntity;
import com.sollenex.android.net.util.ProxyResolver;
import com.sollenex.android.net.util.ResponseDelivery;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import rx.functions.Action0;

public final class RequestManager implements RequestClient {

  private ApiRequestQueue  queue           = null;
  private ResponseDelivery responseDelivery = null;

  private RequestClient.TokenProvider   tokenProvider   = null;
  /**
   * Receives onStart after each success and onStop once failures reach the limit; may be null.
   */
  RequestClient.RequestListener callback   = null;
  private Context            context         = null;
  private String             appName         = null;
  private String             environment     = null;
  private List<String>       hosts           = null;
  private SessionCallback    fallbackHandler = null;
  private String             userAgent       = null;

  /**
   * true for network OK and false for network BAD
   */
  boolean available = true;

  /**
   * The context is package-private and set only by the constructor; the remaining fields are meant
   * to be overwritten before the config is passed to RequestManager.
   */
  public static final class ClientConfig {
    Context            context         = null;
    public String      appName         = null;
    public String      environment     = null;
    public List<String> hosts           = null;
    public SessionCallback fallbackHandler = null;
    public String userAgent     = null;
    String dnsServer;

    public ClientConfig(Context context) {
      this.context     = context;

      this.appName     = "xueqiu";
      this.environment = "production";
      this.hosts       = new ArrayList<>();
    }
  }

  /**
   * Blocks construction without a config, since every field and the queue depend on one.
   */
  private RequestManager() {}

  public RequestManager(ClientConfig config) {
    this.context         = config.context;
    this.appName         = config.appName;
    this.environment     = config.environment;
    this.hosts           = config.hosts;
    this.fallbackHandler = config.fallbackHandler;
    this.userAgent       = config.userAgent;

    // AppConfig must be set before initQueue and before any URL is built, because buildUrl and the
    // DNS hook read it.
    AppConfig.getInstance().initialize(context);
    AppConfig.getInstance().setEnvironment(environment);
    AppConfig.getInstance().appName    = appName;
    AppConfig.getInstance().dnsServer  = config.dnsServer;

    // Created before initQueue so the first queue is built with the constructor that takes a
    // delivery.
    responseDelivery = new ResponseDelivery(new File(context.getCacheDir(), "request_log.txt"));
    initQueue();

    // setHeader writes into the queue's header map, so it may only run after initQueue has
    // assigned the queue.
    setHeader("User-Agent", this.userAgent);
    setHeader("Accept-Encoding", "gzip");
    setHeader("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4");
  }

  @Override
  public <T> com.sollenex.android.foundation.request.RequestHandle<T> addRequest(String path, Map<String, String> params,
      ResponseListener<T> listener, Parser parser) {
    return submit(path, params, null, listener, parser);
  }

  @Override
  public <T> com.sollenex.android.foundation.request.RequestHandle<T> addRequest(String path, Map<String, String> params,
      RequestOptions options, ResponseListener<T> listener, Parser parser) {
    return submit(path, params, options, listener, parser);
  }

  private <T> com.sollenex.android.foundation.request.RequestHandle<T> submit(String url, Map<String, String> params,
      RequestOptions options, ResponseListener<T> listener, Parser parser) {
    String requestUrl = url;

    // A path is turned into an absolute URL before the token is added, so the token lands after
    // any ".json" suffix.
    if (isRelative(requestUrl)) {
      requestUrl = buildUrl(requestUrl);
    }

    ApiRequest<T> req = ApiRequest.post(appendToken(requestUrl), params, listener, parser);
    if (options != null) {
      req.setOptions(options);
    }
    queue.add(req);
    return new ApiRequestHandle<T>(req);
  }

  @Override
  public <T> com.sollenex.android.foundation.request.RequestHandle<T> addGetRequest(String url, Map<String, String> params,
      ResponseListener<T> listener, Parser parser) {
    return submitGet(url, params, null, listener, parser);
  }

  @Override
  public <T> com.sollenex.android.foundation.request.RequestHandle<T> addGetRequest(String url, Map<String, String> params,
      RequestOptions options, ResponseListener<T> listener, Parser parser) {
    return submitGet(url, params, options, listener, parser);
  }

  private <T> com.sollenex.android.foundation.request.RequestHandle<T> submitGet(String url, Map<String, String> params,
      RequestOptions options, ResponseListener<T> listener, Parser parser) {
    String requestUrl = url;

    if (isRelative(requestUrl)) {
      requestUrl = buildUrl(requestUrl);
    }

    ApiRequest<T> req = ApiRequest.get(appendToken(requestUrl), params, listener, parser);
    if (options != null) {
      req.setOptions(options);
    }
    queue.add(req);
    return new ApiRequestHandle<T>(req);
  }

  @Override
  public <T> com.sollenex.android.foundation.request.RequestHandle<T> addRequest(String url, MultipartEntity entity,
      Map<String, String> params, ResponseListener<T> callback, Parser<T> parser) {
    String requestUrl = url;

    if (isRelative(requestUrl)) {
      requestUrl = buildUrl(requestUrl);
    }

    ApiRequest<T> request = ApiRequest.post(appendToken(requestUrl), entity, callback, parser);
    // Parameters are attached only when there are some; an empty or null map leaves the multipart
    // request without them.
    if (params != null && params.size() > 0) {
      request.setParams(params);
    }
    queue.add(request);
    return new ApiRequestHandle<T>(request);
  }

  @Override
  public <T> com.sollenex.android.foundation.request.RequestHandle<T> addRequest(String url, MultipartEntity entity,
      ResponseListener<T> callback, Parser<T> parser) {
    return addRequest(url, entity, null, callback, parser);
  }

  @Override
  public void setTokenProvider(RequestClient.TokenProvider tp) {
    this.tokenProvider = tp;
  }

  @Override
  public void setListener(RequestClient.RequestListener listener) {
    this.callback = listener;
  }

  @Override
  public void setHeader(String name, String value) {
    ApiRequestQueue requestQueue = this.queue;
    // The header map is created lazily on the current queue, so headers set here are lost on a
    // rebuild unless start() copies them.
    if (requestQueue.headers == null) {
      requestQueue.headers = new HashMap<>();
    }
    requestQueue.headers.put(name, value);
  }

  @Override
  public void switchEnvironment(String newEnv) {
    // Switching to the current environment is a no-op and does not rebuild the queue.
    if (TextUtils.equals(newEnv, AppConfig.getInstance().environment)) {
      return;
    }

    // AppConfig changes at once, so requests submitted during the two-second delay already get
    // URLs for the new environment but still go through the old queue.
    AppConfig.getInstance().setEnvironment(newEnv);
    // rebuild the queue for the new environment after a short delay
    XQScheduler.MAIN_THREAD_WORKER.schedule(new Action0() {
      @Override
      public void call() {
        start();
      }
    }, 2L, TimeUnit.SECONDS);
  }

  @Override
  public void start() {
    // The old headers are saved before initQueue replaces the queue and are copied in afterwards.
    // If the rebuild fails, the old queue stays in place and its map receives its own entries
    // again.
    Map<String, String> headers = this.queue.headers;
    initQueue();
    ApiRequestQueue requestQueue = this.queue;
    if (requestQueue.headers == null) {
      requestQueue.headers = new HashMap<>();
    }
    requestQueue.headers.putAll(headers);
  }

  @Override
  public void stop() {
    // Only the dispatcher is stopped; the queue object and its headers stay in place.
    queue.dispatcher.stop();
  }

  @Override
  public void cancelAll(String tag) {
    queue.dispatcher.cancelAll(tag);
  }

  private void initQueue() {
    String proxyHost = ProxyResolver.getProxyHost(context);
    File cacheDir= new File(context.getCacheDir(), "volley");

    try {
      SSLSocketFactory sslSocketFactory = SslHelper.createSocketFactory(context.getApplicationContext());
      X509TrustManager trustManager = SslHelper.createTrustManager(context.getApplicationContext());

      java.net.Proxy proxy = null;
      // A proxy found for the device is always used as an HTTP proxy on port 80.
      if (proxyHost != null) {
        proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
      }

      OkHttpStack httpStack = new OkHttpStack(hosts, proxy, sslSocketFactory, trustManager);
      BasicNetwork network  = new BasicNetwork(httpStack);

      ApiRequestQueue requestQueue = null;
      if (responseDelivery != null) {
        requestQueue = new ApiRequestQueue(hosts, new DiskBasedCache(cacheDir), network, responseDelivery, fallbackHandler);
      } else {
        requestQueue = new ApiRequestQueue(hosts, new DiskBasedCache(cacheDir), network, fallbackHandler);
      }

      // The field initializer for circuitListener runs before the constructor body, so it is
      // already set on the first build.
      requestQueue.circuitListener = circuitListener;

      // The old queue is stopped only after the new one has been built, so a failed build leaves
      // the old queue working.
      if (this.queue != null) {
        queue.stop();
      }

      requestQueue.start();
      this.queue = requestQueue;
    } catch(Exception e) {
      // Without a queue to keep (the first build) the failure is not swallowed.
      if (this.queue == null) {
        throw new RuntimeException(e);
      }
    } catch(OutOfMemoryError e) {
      // Out of memory during a build resets the fallback handler and keeps whatever queue already
      // existed.
      fallbackHandler.reset();
    }
  }

  private String appendToken(String url) {
    String
        urlResult =
        url;
    if (this.tokenProvider != null) {
      try {
        String seperator = "?";
        // A URL that already has a query gets the token as another parameter, otherwise it starts
        // the query: "/a.json" becomes "/a.json?_t=<token>", "/a?b=1" becomes "/a?b=1&_t=<token>".
        if (url.contains("?")) {
          seperator = "&";
        }
        String token = this.tokenProvider.getToken();
        urlResult = urlResult + seperator + (URLEncoder.encode("_t", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return urlResult;
  }

  private static boolean isRelative(String url) {
    return (!url.startsWith("http:") && !url.startsWith("https:"));
  }

  private static String buildUrl(String path) {
    String targetPath = path;

    if (!path.startsWith("/")) {
      targetPath = "/" + path;
    }

    // ".json" is added only to a path with no query that does not already end in it and is not one
    // of the four listed endpoints. For example, "user/show" becomes "/user/show.json",
    // "/user/show?id=1" is unchanged, and "/app/mobile_module" is unchanged.
    boolean isPlainPath  = !targetPath.endsWith(".json") && !targetPath.contains("?");
    boolean isSpecialApi = targetPath.contains("/promotion/click_log") ||
        targetPath.contains("/provider/oauth/token") ||
        targetPath.contains("/app/mobile_module") ||
        targetPath.contains("/upload/mobile/offlineFile");
    if (isPlainPath && !isSpecialApi) {
      targetPath = targetPath + ".json";
    }


    // AppConfig picks the host from the finished path, so it sees the ".json" suffix.
    String host = AppConfig.getInstance().resolveHost(targetPath);


    // The first test compares two constants and is false, so the scheme follows useHttps alone:
    // https when it is set, http otherwise.
    return String.format("%s://%s%s",
        "release".equalsIgnoreCase("isolate")
            || !AppConfig.getInstance().useHttps ? "http" : "https",
        host, targetPath);
  }

  /**
   * Failures count only until the next success. With a limit of 2, one failure changes nothing, a
   * second sets available to false and calls onStop, and a success sets it true again.
   */
  private CircuitListener circuitListener = new CircuitListener() {
    private int failureLimit = 2;
    private int failureCount = 0;

    @Override
    public boolean isAvailable() {
      return available;
    }

    @Override
    public void recordSuccess() {
      // Every success calls onStart, not only the one that ends an outage.
      failureCount = 0;
      available    = true;
      if (callback != null) {
        callback.onStart();
      }
    }

    @Override
    public void recordFailure() {
      failureCount += 1;
      // The count is capped at the limit, so each further failure while unavailable calls onStop
      // again.
      if (failureCount >= failureLimit) {
        failureCount = failureLimit;
        available    = false;
        if (callback != null) {
          callback.onStop();
        }
      }
    }
  };
}
