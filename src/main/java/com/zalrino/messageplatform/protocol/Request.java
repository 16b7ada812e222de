/*
 * Request packet addressed to an endpoint by name, with user, token, version and raw header and
 * body bytes. The static factories put their arguments in a map and turn it into text with
 * MapEncoder. build then stores that text as the body through Utf8Codec.encode, with the
 * operation's name as endpoint. messageId, userId and the remaining fields are left for the caller
 * to set.
 */
package com.zalrino.messageplatform.protocol;

import com.zalrino.messageplatform.support.MapEncoder;
import com.zalrino.messageplatform.support.Utf8Codec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Request extends MessagePacket {
	  public String endpoint;
	  public Long userId;
	  public String accessToken;
	  public Integer version;
	  public byte[] header;
	  public byte[] body;

	  @Override
	  public final String describe() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("type=").append(MessageType.typeOf(this)).append('|');
	    sb.append("id=").append(messageId).append('|');
	    sb.append("dev=").append(deviceId).append('|');
	    sb.append("endpoint=").append(endpoint).append('|');
	    sb.append("user=").append(userId).append('|');
	    sb.append("version=").append(version).append('|');
	    sb.append("header=").append(Utf8Codec.decode(header)).append('|');
	    sb.append("body=").append(Utf8Codec.decode(body));
	    return sb.toString();
	  }

	  @Override
	  public final String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("Request");
	    sb.append("{userId=").append(userId);
	    sb.append(", version=").append(version);
	    sb.append(", endpoint='").append(endpoint).append('\'');
	    sb.append(", accessToken='").append(accessToken).append('\'');
	    sb.append(", deviceId='").append(deviceId).append('\'');
	    sb.append('}');
	    return sb.toString();
	  }

	  /**
	   * A null param leaves body null; otherwise body holds the encoded param.
	   */
	  private static Request build(Operation end, String param) {
	    Request request = new Request();
	    request.endpoint = end.name();
	    if(param != null) {
	      request.body = Utf8Codec.encode(param);
	    }
	    return request;
	  }
	  /**
	   * quote delay
	   */
	  public static Request quoteDelay(List<String> symbols, boolean delay) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("op", 0);
	    map.put("symbols",symbols);
	    map.put("delay",delay);
	    return build(Operation.QUOTEDELAY, MapEncoder.encode(map));
	  }

	  /**
	   * type is stored as its decimal string, so quoteSubscribe("X", 2) yields a QUOTE_SUB request
	   * whose map holds symbol X and page_id "2".
	   */
	  public static Request quoteSubscribe(String id, int type) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("symbol", id);
	    map.put("page_id", String.valueOf(type));
	    return build(Operation.QUOTE_SUB, MapEncoder.encode(map));
	  }

	  public static Request quoteUnsubscribe(String id, int type) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("symbol", id);
	    map.put("page_id", String.valueOf(type));
	    return build(Operation.QUOTE_CANCEL,MapEncoder.encode(map));
	  }
	  /**
	   * Uses the same map layout as the quote calls under PANKOU_SUB, with pankouUnsubscribe using
	   * PANKOU_CANCEL; the endpoints of all four subscribe and cancel factories satisfy
	   * Operation.isSubscriptionOp.
	   */
	  public static Request pankouSubscribe(String id, int type) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("symbol", id);
	    map.put("page_id", String.valueOf(type));
	    return build(Operation.PANKOU_SUB,MapEncoder.encode(map));
	  }

	  public static Request pankouUnsubscribe(String id, int type) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("symbol", id);
	    map.put("page_id", String.valueOf(type));
	    return build(Operation.PANKOU_CANCEL,MapEncoder.encode(map));
	  }
}
