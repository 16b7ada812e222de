/*
 * Response packet with status, endpoint, version and raw header and body bytes. ofError answers a
 * given request, and ofStatus builds a response from a bare id. Both put the message under an
 * error key in a map that is encoded as the body.
 */
package com.zalrino.messageplatform.protocol;

import com.zalrino.messageplatform.support.MapEncoder;
import com.zalrino.messageplatform.support.Utf8Codec;

import java.util.HashMap;
import java.util.Map;

public final class Response extends MessagePacket {
	public Response() {
	}

	/**
	 * Copies only version and endpoint; ofError sets messageId itself.
	 */
	private Response(Request request) {
		this.version = request.version;
		this.endpoint = request.endpoint;
	}

	public Integer status;
	public String endpoint;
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
		sb.append("status=").append(status).append('|');
		sb.append("version=").append(version).append('|');
		sb.append("header=").append(Utf8Codec.decode(header)).append('|');
		sb.append("body=").append(Utf8Codec.decode(body));
		return sb.toString();
	}

	// 以请求的 id、版本和 endpoint 构造状态为 400 的错误响应
	public static Response ofError(Request request, String message) {
		Map<String, Object> errors = new HashMap<String, Object>();
		errors.put("error", message);

		Response response = new Response(request);
		response.messageId = request.messageId;
		response.status = 400;
		response.body = Utf8Codec.encode(MapEncoder.encode(errors));
		return response;
	}

	/**
	 * endpoint and version stay null because no request is given. The message goes under the error
	 * key whatever the status, so ofStatus(7, 200, "ok") still stores ok under error.
	 */
	public static Response ofStatus(int messageId, int status, String message) {
		Map<String, Object> errors = new HashMap<String, Object>();
		errors.put("error", message);

		Response response = new Response();
		response.messageId = messageId;
		response.status = status;
		response.body = Utf8Codec.encode(MapEncoder.encode(errors));
		return response;
	}

}
