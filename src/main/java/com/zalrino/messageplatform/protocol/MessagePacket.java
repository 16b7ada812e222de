/*
 * Defines the packet hierarchy: MessagePacket holds the message id and device id every packet
 * shares, and most nested final subclasses add the fields of one packet kind. MessageType.typeOf
 * maps a packet object to its enum constant through instanceof checks. describe and toString build
 * log text from that constant plus the packet's fields, mostly as pipe-separated key=value pairs.
 * nextSequence hands out wrapping sequence numbers from one class-wide counter.
 */
package com.zalrino.messageplatform.protocol;

import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Both fields are boxed and may stay null; describe prints a null as the text null, while toString
 * prints - for a missing messageId.
 */
public class MessagePacket implements Serializable {
	public Integer messageId;
	public String deviceId;

	/**
	 * Ordinals follow declaration order, so CONNECT is 0, DELIVER 10, GET_MESSAGES 20,
	 * GET_MESSAGE_SESSIONS 30, PING 39 and QUOTE 50; typeOf never returns a SLOT constant, so no
	 * packet class maps to those positions.
	 */
	public static enum MessageType {

		CONNECT, DISCONNECT, CONNECT_RESPONSE, REQUEST_PRIMARY, SLOT04, SLOT05, SLOT06, SLOT07, SLOT08, SLOT09, DELIVER, DELIVER_RECEIPT, TYPING, READ, SLOT14, SLOT15, SLOT16, SLOT17, SLOT18, SLOT19, GET_MESSAGES, GET_MESSAGES_RESPONSE, DELETE_MESSAGES, SLOT23, SLOT24, SLOT25, SLOT26, SLOT27, SLOT28, SLOT29, GET_MESSAGE_SESSIONS, GET_MESSAGE_SESSIONS_RESPONSE, UPDATE_MESSAGE_SESSION, GET_MESSAGE_SESSION_EXTS, GET_MESSAGE_SESSION_EXTS_RESPONSE, SLOT35, SLOT36, SLOT37, SLOT38, PING, REQUEST, RESPONSE, NOTIFICATION, QUOTE_PING, QUOTE_PONG, SLOT45, SLOT46, SLOT47, SLOT48, SLOT49, QUOTE, QUOTE_RESPONSE, SLOT52, SLOT53, SLOT54, SLOT55, SLOT56, SLOT57, SLOT58, SLOT59;

		/**
		 * Tests the packet against each class in turn and returns the first match; every tested
		 * class is final, so at most one test passes. A null argument, a plain MessagePacket or an
		 * unlisted subclass yields null, so a new packet class needs its own branch here.
		 */
		public static MessageType typeOf(MessagePacket message) {
			return (message instanceof Connect) ? CONNECT : (message instanceof Disconnect) ? DISCONNECT : (message instanceof ConnectResponse) ? CONNECT_RESPONSE : (message instanceof RequestPrimary) ? REQUEST_PRIMARY : (message instanceof Typing) ? TYPING : (message instanceof Read) ? READ : (message instanceof Deliver) ? DELIVER : (message instanceof DeliverReceipt) ? DELIVER_RECEIPT : (message instanceof GetMessages) ? GET_MESSAGES : (message instanceof GetMessagesResponse) ? GET_MESSAGES_RESPONSE : (message instanceof DeleteMessages) ? DELETE_MESSAGES : (message instanceof GetMessageSessions) ? GET_MESSAGE_SESSIONS : (message instanceof GetMessageSessionsResponse) ? GET_MESSAGE_SESSIONS_RESPONSE : (message instanceof GetMessageSessionExts) ? GET_MESSAGE_SESSION_EXTS
					: (message instanceof GetMessageSessionExtsResponse) ? GET_MESSAGE_SESSION_EXTS_RESPONSE : (message instanceof UpdateMessageSession) ? UPDATE_MESSAGE_SESSION : (message instanceof Quote) ? QUOTE : (message instanceof QuoteResponse) ? QUOTE_RESPONSE : (message instanceof Ping) ? PING : (message instanceof Request) ? REQUEST : (message instanceof Response) ? RESPONSE : (message instanceof Notification) ? NOTIFICATION : (message instanceof QuotePing) ? QUOTE_PING : (message instanceof QuotePong) ? QUOTE_PONG
							: null;
		}
	}

	/**
	 * Base format, used unchanged by Ping and QuotePong and as the prefix for QuotePing, Quote and
	 * QuoteResponse; for example, a Ping with id 7 and device d1 gives type=PING|id=7|dev=d1, and
	 * a plain MessagePacket gives type=null.
	 */
	public String describe() {
		final StringBuilder sb = new StringBuilder();
		sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
		sb.append("id=").append(messageId).append('|');
		sb.append("dev=").append(deviceId);
		return sb.toString();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// A null type prints UNKNOWN and a null id prints -, so a Ping with id 7 reads PING 7 and
		// a bare MessagePacket with no id reads UNKNOWN -.
		sb.append((MessageType.typeOf(this) != null) ? MessageType.typeOf(this).name() : "UNKNOWN").append(' ');
		sb.append((messageId != null) ? (Object) messageId : "-");
		return sb.toString();
	}

	/**
	 * token is carried but left out of describe, which adds user, version and channel after the
	 * common prefix.
	 */
	public static final class Connect extends MessagePacket {
		public Long user;
		public String token;
		public String version;
		public String channel;
		@Override
		public final String describe() {
			StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("user=").append(user).append('|');
			sb.append("version=").append(version).append('|');
			sb.append("channel=").append(channel);
			return sb.toString();
		}
	}

	public static final class ConnectResponse extends MessagePacket {
		public Long user;
		public Boolean connected;
		@Override
		public final String describe() {
			StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("user=").append(user).append('|');
			sb.append("connected=").append(connected);
			return sb.toString();
		}
	}

	public static final class Disconnect extends MessagePacket {
		public Long user;
		@Override
		public final String describe() {
			StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("user=").append(user);
			return sb.toString();
		}
	}

	/**
	 * Adds no fields; its describe yields the same text as the base format.
	 */
	public static final class RequestPrimary extends MessagePacket {
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId);
			return sb.toString();
		}
	}

	public static final class Typing extends MessagePacket {
		public Long from;
		public Long to;
		public Boolean typing;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("from=").append(from).append('|');
			sb.append("to=").append(to).append('|');
			sb.append("typeing=").append(typing);
			return sb.toString();
		}
	}

	public static final class Read extends MessagePacket {
		public Long from;
		public Long to;
		public Boolean group;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("from=").append(from).append('|');
			sb.append("to=").append(to).append('|');
			sb.append("group=").append(group);
			return sb.toString();
		}
	}

	/**
	 * describe logs only the message count, 0 for a null list, not the messages themselves.
	 */
	public static final class Deliver extends MessagePacket {
		public List<Message> messages;
		public Boolean primary;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("size=").append((messages == null) ? 0 : messages.size()).append('|');
			sb.append("primary=").append(primary);
			return sb.toString();
		}
	}

	public static final class DeliverReceipt extends MessagePacket {
		public List<Long> ids;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("ids=").append(ids);
			return sb.toString();
		}
	}

	/**
	 * describe prints limit before since and until, so the log order differs from the field order.
	 */
	public static final class GetMessages extends MessagePacket {
		public Long owner;
		public Long target;
		public Boolean group;
		public Long since;
		public Long until;
		public Integer limit;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("owner=").append(owner).append('|');
			sb.append("target=").append(target).append('|');
			sb.append("group=").append(group).append('|');
			sb.append("limit=").append(limit).append('|');
			sb.append("since=").append(since).append('|');
			sb.append("until=").append(until);
			return sb.toString();
		}
	}

	public static final class GetMessagesResponse extends MessagePacket {
		public List<Message> messages;
		@Override
		public final String describe() {
			// Logs each message's id in place of the message, for example msgs=[12, 15]; a null
			// list prints msgs=null and an empty one msgs=[].
			String record = null;
			if (messages == null) {
				final StringBuilder sb = new StringBuilder();
				sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
				sb.append("id=").append(messageId).append('|');
				sb.append("dev=").append(deviceId).append('|');
				sb.append("msgs=null");
				record = sb.toString();
			}
			else {
				// Ids are collected in list order and duplicates are kept.
				final List<Long> ids = new ArrayList<Long>();
				for (final Message message : messages) {
					ids.add(message.getMessageId());
				}
				final StringBuilder sb = new StringBuilder();
				sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
				sb.append("id=").append(messageId).append('|');
				sb.append("dev=").append(deviceId).append('|');
				sb.append("msgs=").append(ids);
				record = sb.toString();
			}
			return record;
		}
	}

	public static final class DeleteMessages extends MessagePacket {
		public Long owner;
		public Long target;
		public Boolean group;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("owner=").append(owner).append('|');
			sb.append("target=").append(target).append('|');
			sb.append("group=").append(group);
			return sb.toString();
		}
	}

	public static final class GetMessageSessions extends MessagePacket {
		public Long owner;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("owner=").append(owner);
			return sb.toString();
		}
	}

	/**
	 * describe reports only the session count, 0 when the list is null.
	 */
	public static final class GetMessageSessionsResponse extends MessagePacket {
		public List<MessageSession> sessions;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("size=").append((sessions == null) ? 0 : sessions.size());
			return sb.toString();
		}
	}

	public static final class UpdateMessageSession extends MessagePacket {
		public MessageSession session;
		@Override
		public final String describe() {
			// A null session prints session=null; otherwise six session properties are read
			// through getters in place of the session object.
			String record = null;
			if (session == null) {
				final StringBuilder sb = new StringBuilder();
				sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
				sb.append("id=").append(messageId).append('|');
				sb.append("dev=").append(deviceId).append('|');
				sb.append("session=null");
				record = sb.toString();
			}
			else {
				final StringBuilder sb = new StringBuilder();
				sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
				sb.append("id=").append(messageId).append('|');
				sb.append("dev=").append(deviceId).append('|');
				sb.append("owner=").append(session.getOwnerId()).append('|');
				sb.append("target=").append(session.getTargetId()).append('|');
				sb.append("group=").append(session.getTargetGroup()).append('|');
				sb.append("active=").append(session.getActiveFlag()).append('|');
				sb.append("notification=").append(session.getNotificationFlag()).append('|');
				sb.append("sticky=").append(session.getStickyFlag());
				record = sb.toString();
			}
			return record;
		}
	}

	public static final class GetMessageSessionExts extends MessagePacket {
		public Long owner;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("owner=").append(owner);
			return sb.toString();
		}
	}

	/**
	 * As with GetMessageSessionsResponse, only the count is logged, 0 for a null list.
	 */
	public static final class GetMessageSessionExtsResponse extends MessagePacket {
		public List<MessageSessionExt> sessions;
		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder();
			sb.append("type=").append(MessagePacket.MessageType.typeOf(this)).append('|');
			sb.append("id=").append(messageId).append('|');
			sb.append("dev=").append(deviceId).append('|');
			sb.append("size=").append((sessions == null) ? 0 : sessions.size());
			return sb.toString();
		}
	}

	/**
	 * No describe override, so sentAt never appears in the log text.
	 */
	public static final class Ping extends MessagePacket {
		public Long sentAt;
	}

	public static final class QuotePing extends MessagePacket {
		public long timestamp;

		@Override
		public final String describe() {
			// Appends to the base text with a comma and a colon rather than a pipe, for example
			// type=QUOTE_PING|id=3|dev=d1,timestamp:1000.
			final StringBuilder sb = new StringBuilder(super.describe());
			sb.append(",timestamp:").append(timestamp);
			return sb.toString();
		}
	}

	/**
	 * timestamp is not logged, because the base describe is used.
	 */
	public static final class QuotePong extends MessagePacket {
		public long timestamp;
	}

	public static final class Quote extends MessagePacket {
		public int opType;
		public List<String> symbols;

		@Override
		public final String describe() {
			// For example, opType 1 gives the base text followed by |opType=1|symbols= and the
			// list's own text.
			final StringBuilder sb = new StringBuilder(super.describe());
			sb.append("|opType=").append(opType);
			sb.append("|symbols=").append(symbols);
			return sb.toString();
		}
	}

	/**
	 * status is left out of describe; only response is appended.
	 */
	public static final class QuoteResponse extends MessagePacket {
		public int status;
		public String response;

		@Override
		public final String describe() {
			final StringBuilder sb = new StringBuilder(super.describe());
			sb.append("|response=").append(response);
			return sb.toString();
		}
	}
	
	/**
	 * Shared by all threads; only nextSequence writes it, and it does so under the class lock.
	 */
	private volatile static int sequence = 0;
	
	/**
	 * Returns 1 on the first call and counts up to 0xFFFF (65535); the call after 65535 returns 1
	 * again, so 0 is never returned and numbers repeat every 65535 calls.
	 */
	public static synchronized Integer nextSequence() {
		if(sequence >= 0xFFFF) {
			sequence = 1;
		} else {
			++sequence;
		}
		return sequence;
	}
}
