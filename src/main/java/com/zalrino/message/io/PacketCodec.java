package com.zalrino.message.io;

import com.google.gson.Gson;
import com.zalrino.message.io.buffer.RingBufferCopy;
import com.zalrino.message.io.ring.RingBuffer;
import com.zalrino.messageplatform.protocol.MessagePacket;
import com.zalrino.messageplatform.protocol.MessagePacket.MessageType;
import com.zalrino.messageplatform.protocol.Notification;
import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Frames of the push socket: a 4-byte big-endian length, then one byte with the MessageType
 * ordinal, then the packet's fields as UTF-8 JSON. The length counts the type byte and the JSON.
 */
public final class PacketCodec {
	private static final Gson GSON = new Gson();
	private static final Map<MessageType, Class<? extends MessagePacket>> CLASSES = new EnumMap<>(MessageType.class);

	static {
		Class<?>[] classes = {MessagePacket.Connect.class, MessagePacket.Disconnect.class, MessagePacket.ConnectResponse.class,
				MessagePacket.RequestPrimary.class, MessagePacket.Typing.class, MessagePacket.Read.class, MessagePacket.Deliver.class,
				MessagePacket.DeliverReceipt.class, MessagePacket.GetMessages.class, MessagePacket.GetMessagesResponse.class,
				MessagePacket.DeleteMessages.class, MessagePacket.GetMessageSessions.class, MessagePacket.GetMessageSessionsResponse.class,
				MessagePacket.GetMessageSessionExts.class, MessagePacket.GetMessageSessionExtsResponse.class,
				MessagePacket.UpdateMessageSession.class, MessagePacket.Quote.class, MessagePacket.QuoteResponse.class,
				MessagePacket.Ping.class, Request.class, Response.class, Notification.class, MessagePacket.QuotePing.class,
				MessagePacket.QuotePong.class};
		for (Class<?> c : classes) {
			MessagePacket packet = (MessagePacket) GSON.fromJson("{}", c);
			CLASSES.put(MessageType.typeOf(packet), packet.getClass());
		}
	}

	public static byte[] encode(MessagePacket packet) {
		byte[] json = GSON.toJson(packet).getBytes(StandardCharsets.UTF_8);
		ByteBuffer frame = ByteBuffer.allocate(5 + json.length);
		frame.putInt(1 + json.length).put((byte) MessageType.typeOf(packet).ordinal()).put(json);
		return frame.array();
	}

	/** Adds received bytes, first growing the ring through RingBufferCopy when they don't fit. */
	public static RingBuffer append(RingBuffer ring, byte[] bytes, int length) {
		if (ring.count < length) {
			ring = RingBufferCopy.resize(ring, Math.max(2 * ring.capacity, ring.size() + length));
		}
		ring.put(bytes, 0, length);
		return ring;
	}

	/**
	 * Takes the next whole frame off the ring, or returns null while its bytes are still coming.
	 * A type this app has no class for comes back as a plain MessagePacket.
	 */
	public static MessagePacket next(RingBuffer ring) {
		byte[] header = new byte[4];
		if (ring.size() < header.length) {
			return null;
		}
		ring.get(header, header.length, false);
		int length = ByteBuffer.wrap(header).getInt();
		if (ring.size() < header.length + length) {
			return null;
		}
		byte[] frame = new byte[header.length + length];
		ring.get(frame, frame.length, true);
		MessageType[] types = MessageType.values();
		int ordinal = frame[4] & 0xFF;
		Class<? extends MessagePacket> type = ordinal < types.length ? CLASSES.get(types[ordinal]) : null;
		return GSON.fromJson(new String(frame, 5, length - 1, StandardCharsets.UTF_8), type != null ? type : MessagePacket.class);
	}
}
