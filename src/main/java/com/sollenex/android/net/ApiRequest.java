/*
 * Wraps one API call as a Volley request. Its headers, response log, circuit accounting and
 * session handling come from the ApiRequestQueue that adds it, which sets the queue field. The
 * factories build a GET with only non-null params in the query, a form POST, or a multipart POST
 * whose body is built once and cached. Parse failures become ParseError. Errors are mapped to the
 * app's RequestError kinds by toRequestError before they reach the listener, and server error
 * objects also go to the session callback.
 */
package com.sollenex.android.net;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.AuthError;
import com.sollenex.android.foundation.request.Parser;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.RequestOptions;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.foundation.request.ServerError;
import com.sollenex.android.foundation.request.TimeoutError;
import com.sollenex.android.foundation.request.stream.MultipartEntity;
import com.sollenex.android.net.util.ProxyResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * One API call on Volley: a GET with its params in the query, a form POST, or a multipart POST.
 * The body is decoded and parsed on the network thread; the answer or the error goes to the
 * listener on the main thread, unless the listener's host is gone.
 */
public final class ApiRequest<T> extends Request<T> {
  private final ResponseListener<T> listener;
  private final Parser parser;
  private final MultipartEntity entity;
  private Map<String, String> params;
  private byte[] multipartBody;
  /**
   * setOptions can replace NORMAL by matching the enum name; Enum.valueOf throws if RequestOptions
   * has a name Volley lacks.
   */
  private Priority priority = Priority.NORMAL;
  /**
   * ApiRequestQueue.add sets this. While it is null, headers are empty and no log, circuit or
   * session calls happen.
   */
  ApiRequestQueue queue;

  private ApiRequest(int method, String url, Map<String, String> params, MultipartEntity entity,
      ResponseListener<T> listener, Parser parser) {
    // Volley's own error listener is null because errors go through deliverError to the
    // ResponseListener.
    super(method, url, null);
    this.params = params;
    this.entity = entity;
    this.listener = listener;
    this.parser = parser;
  }

  public static <T> ApiRequest<T> get(String url, Map<String, String> params, ResponseListener<T> listener,
      Parser parser) {
    Uri.Builder builder = Uri.parse(url).buildUpon();
    if (params != null) {
      for (Map.Entry<String, String> param : params.entrySet()) {
        // Null values are left out of the query; for example, {a=1, b=null} on /x gives /x?a=1.
        if (param.getValue() != null) {
          builder.appendQueryParameter(param.getKey(), param.getValue());
        }
      }
    }
    return new ApiRequest<T>(Method.GET, builder.build().toString(), null, null, listener, parser);
  }

  public static <T> ApiRequest<T> post(String url, Map<String, String> params, ResponseListener<T> listener,
      Parser parser) {
    return new ApiRequest<T>(Method.POST, url, params, null, listener, parser);
  }

  public static <T> ApiRequest<T> post(String url, MultipartEntity entity, ResponseListener<T> listener,
      Parser<T> parser) {
    // Multipart requests start with null params; getBody adds any params later given through
    // setParams as text parts.
    return new ApiRequest<T>(Method.POST, url, null, entity, listener, parser);
  }

  public void setOptions(RequestOptions options) {
    if (options.priority != null) {
      priority = Priority.valueOf(options.priority.name());
    }
    setTag(options.tag);
    // A canceled option cancels the Volley request before it is sent.
    if (options.canceled) {
      cancel();
    }
  }

  public void setParams(Map<String, String> params) {
    this.params = params;
  }

  public boolean isFinished() {
    return hasHadResponseDelivered();
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // The request gets a copy of the queue's headers, so changing it leaves the shared map alone.
    return queue == null || queue.headers == null ? new HashMap<String, String>() : new HashMap<>(queue.headers);
  }

  // Volley refuses null values; a param left null is not sent.
  @Override
  protected Map<String, String> getParams() {
    Map<String, String> sent = new HashMap<>();
    if (params != null) {
      for (Map.Entry<String, String> param : params.entrySet()) {
        if (param.getValue() != null) {
          sent.put(param.getKey(), param.getValue());
        }
      }
    }
    return sent;
  }

  @Override
  public String getBodyContentType() {
    // Multipart requests report the entity's boundary type, while other requests keep Volley's
    // form content type.
    return entity == null ? super.getBodyContentType() : entity.getContentType();
  }

  @Override
  public synchronized byte[] getBody() throws AuthFailureError {
    if (entity == null) {
      return super.getBody();
    }
    // The body is built and cached on the first call, so retries resend the same bytes instead of
    // adding the params again or rereading file streams.
    if (multipartBody == null) {
      for (Map.Entry<String, String> param : getParams().entrySet()) {
        entity.addPart(param.getKey(), param.getValue());
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
        entity.writeTo(out);
      } catch (IOException e) {
        // An IO failure is reported as AuthFailureError, the only checked exception getBody may
        // throw.
        throw new AuthFailureError("multipart body", e);
      }
      multipartBody = out.toByteArray();
    }
    return multipartBody;
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    // The status and timing are logged before parsing, so responses that fail to parse are still
    // recorded.
    record(response);
    try {
      // A null cache entry tells Volley not to cache this response.
      return Response.success((T) parser.parse(ProxyResolver.decodeBody(response)), null);
    } catch (ParseError e) {
      return Response.error(e);
    } catch (UnsupportedEncodingException | RuntimeException e) {
      return Response.error(new ParseError(e));
    }
  }

  @Override
  protected VolleyError parseNetworkError(VolleyError error) {
    record(error.networkResponse);
    return error;
  }

  @Override
  protected void deliverResponse(T response) {
    // Every delivered response counts as a circuit success, even if the listener is gone.
    if (queue != null && queue.circuitListener != null) {
      queue.circuitListener.recordSuccess();
    }
    if (isListening()) {
      try {
        listener.onResponse(response);
      } catch (UnsupportedEncodingException e) {
        // An UnsupportedEncodingException thrown by the listener comes back to the same listener
        // as an error.
        listener.onErrorResponse(new RequestError(e));
      }
    }
  }

  @Override
  public void deliverError(VolleyError error) {
    if (queue != null && queue.circuitListener != null) {
      // Only failures with no HTTP response that are not parse errors count against the circuit,
      // while an error status or an unparseable body counts as a success. For example, a
      // TimeoutError without a response records a failure, whereas a 500 with a body records a
      // success.
      if (error.networkResponse == null && !(error instanceof ParseError)) {
        queue.circuitListener.recordFailure();
      } else {
        queue.circuitListener.recordSuccess();
      }
    }
    RequestError requestError = toRequestError(error);
    // Server error objects go to the session callback for URLs it accepts, and the listener still
    // receives them afterwards.
    if (requestError instanceof ErrorResponse && queue != null && queue.sessionCallback != null
        && queue.sessionCallback.isAllowed(getUrl())) {
      queue.sessionCallback.handle((ErrorResponse) requestError);
    }
    if (isListening()) {
      listener.onErrorResponse(requestError);
    }
  }

  private boolean isListening() {
    // A HostedCallback whose host is no longer alive gets nothing, while a plain listener always
    // gets the callback.
    return listener != null && !(listener instanceof HostedCallback && !((HostedCallback) listener).isAlive());
  }

  /**
   * A parser's own RequestError (ResultParser's ErrorResponse) is passed on as it is; an HTTP
   * error whose body is an error object becomes that ErrorResponse; else the kind of failure.
   */
  static RequestError toRequestError(VolleyError error) {
    if (error.getCause() instanceof RequestError) {
      return (RequestError) error.getCause();
    }
    // A body on any status is first tried as an error object. A null result or a parse failure
    // falls through to the Volley error kind checks below.
    if (error.networkResponse != null && error.networkResponse.data != null) {
      try {
        ErrorResponse response = ErrorResponse.parse(ProxyResolver.decodeBody(error.networkResponse));
        if (response != null) {
          return response;
        }
      } catch (ParseError | UnsupportedEncodingException ignored) {
      }
    }
    if (error instanceof com.android.volley.TimeoutError) {
      return new TimeoutError();
    }
    if (error instanceof AuthFailureError) {
      return new AuthError();
    }
    if (error instanceof com.android.volley.ServerError) {
      return new ServerError();
    }
    return new RequestError(error);
  }

  private void record(NetworkResponse response) {
    if (queue != null && queue.delivery != null && response != null) {
      // Only the URL path is logged, without host or query, and every method other than GET is
      // reported as POST.
      queue.delivery.record(Uri.parse(getUrl()).getPath(), getMethod() == Method.GET ? "GET" : "POST",
          response.statusCode, response.networkTimeMs);
    }
  }
}
