/*
 * Supplies Volley with connections opened through an OkHttp client. The constructor configures
 * that client with a hostname verifier, an optional proxy, a DNS hook driven by the shared
 * AppConfig host map, and an optional custom TLS socket factory. After construction the client is
 * fixed, so a change of hosts, proxy or TLS setup needs a new stack.
 */
package com.sollenex.android.net;

import android.text.TextUtils;

import com.android.volley.toolbox.HurlStack;
import com.sollenex.android.dns.AppConfig;
import com.sollenex.android.dns.HostEntry;
import com.sollenex.android.foundation.util.HostPatterns;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public final class OkHttpStack extends HurlStack {

  private final OkUrlFactory client;
  /**
   * The verifier below captures the constructor parameter, not this field, because the parameter
   * shadows the field inside the anonymous class; reassigning the field later does not change
   * verification.
   */
  private List<String> hosts = null;

  public OkHttpStack(final List<String> hosts, Proxy proxy, SSLSocketFactory sslSocketFactory,
      X509TrustManager trustManager) {
    this.hosts = hosts;

    OkHttpClient.Builder builder = new OkHttpClient.Builder().hostnameVerifier(new HostnameVerifier() {
      @Override public boolean verify(String hostname, SSLSession session) {
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        // For names matching HostPatterns.pattern the certificate is not checked against the name
        // itself. The session is accepted if the default verifier accepts it for any configured
        // host, and a null or empty host list rejects it outright.
        if (HostPatterns.pattern.matcher(hostname.trim()).find()) {
          if (hosts == null || hosts.size() == 0) {
            return false;
          }
          for (String host : hosts) {
            if (hv.verify(host, session)) {
              return true;
            }
          }

          return false;
        }
        return hv.verify(hostname, session);
      }
    });

    if (proxy != null) {
      builder.proxy(proxy);
    }

    // Runs on every connection, so edits to the AppConfig host map take effect without rebuilding
    // the client.
    builder.dns(new Dns() {
      @Override public List<InetAddress> lookup(String name) throws UnknownHostException {
        // a host from the configured map is replaced by its first listed address
        AppConfig appConfig = AppConfig.getInstance();
        String host = name;
        if (appConfig.hostMap.containsKey(host)) {
          HostEntry hostEntry = appConfig.hostMap.get(host);
          if ("".equals(hostEntry.alias) && ("release").equalsIgnoreCase("isolate")) {
            host = hostEntry.alias;
          } else if (hostEntry.addresses.size() == 0) {
            host = null;
          } else {
            host = hostEntry.addresses.get(0);
          }

          // An empty alias or an entry with no addresses leaves the original name in place.
          if (TextUtils.isEmpty(host)) {
            host = name;
          }
        }


        if (host.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
          return Arrays.asList(InetAddress.getAllByName(host));
        }

        return Dns.SYSTEM.lookup(name);
      }
    });

    // Without a custom factory the client keeps OkHttp's default TLS setup; a custom factory needs
    // a matching trust manager.
    if (sslSocketFactory != null) {
      if (sslSocketFactory == null) {
        throw new NullPointerException("sslSocketFactory == null");
      }
      if (trustManager == null) {
        throw new NullPointerException("trustManager == null");
      }
      builder.sslSocketFactory(sslSocketFactory, trustManager);
    }

    OkHttpClient okClient = builder.build();

    client = new OkUrlFactory(okClient);
  }

  /**
   * Each connection Volley asks for is opened through the shared OkHttp client, so all requests
   * share its pool and settings.
   */
  @Override protected final HttpURLConnection createConnection(URL url) {
    return client.open(url);
  }
}
