/*
 * Notification packet carrying a menu event, a version and raw header and body bytes. describe
 * prints type twice, first the packet type and then the menu event, for example
 * type=NOTIFICATION|id=5|dev=d1|type=CLICK_MENU|..., with header and body passed through
 * Utf8Codec.decode.
 */
package com.zalrino.messageplatform.protocol;

import com.zalrino.messageplatform.support.Utf8Codec;

public final class Notification extends MessagePacket {
	  public MenuEvent type;
	  public Integer version;
	  public byte[] header;
	  public byte[] body;

	  @Override
	  public final String describe() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("type=").append(MessageType.typeOf(this)).append('|');
	    sb.append("id=").append(messageId).append('|');
	    sb.append("dev=").append(deviceId).append('|');
	    sb.append("type=").append(type).append('|');
	    sb.append("version=").append(version).append('|');
	    sb.append("header=").append(Utf8Codec.decode(header)).append('|');
	    sb.append("body=").append(Utf8Codec.decode(body));
	    return sb.toString();
	  }
}
