package com.sollenex.android.net;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.sollenex.android.net.util.ResponseDelivery;

import java.util.List;
import java.util.Map;

/**
 * One Volley queue (the dispatcher) with what every request of it shares: the headers, the circuit
 * listener told of each outcome, the session callback given the server's errors, and the log of
 * responses when one is set.
 */
final class ApiRequestQueue {
  final List<String> hosts;
  final ResponseDelivery delivery;
  final SessionCallback sessionCallback;
  final RequestQueue dispatcher;
  Map<String, String> headers = null;
  CircuitListener circuitListener = null;

  ApiRequestQueue(List<String> hosts, Cache cache, Network network, SessionCallback sessionCallback) {
    this(hosts, cache, network, null, sessionCallback);
  }

  ApiRequestQueue(List<String> hosts, Cache cache, Network network, ResponseDelivery delivery,
      SessionCallback sessionCallback) {
    this.hosts = hosts;
    this.delivery = delivery;
    this.sessionCallback = sessionCallback;
    this.dispatcher = new RequestQueue(cache, network);
  }

  <T> void add(ApiRequest<T> request) {
    request.queue = this;
    dispatcher.add(request);
  }

  void start() {
    dispatcher.start();
  }

  void stop() {
    dispatcher.stop();
  }
}
