/*
 * Checks that packets survive being split across reads, and that a ring buffer keeps its bytes
 * when grown. Two encoded packets and one hand-built frame of an unrecognized type are written
 * back to back. They are then fed five bytes at a time into a 16-byte ring buffer. After every
 * chunk, next is polled until it returns null. The second test fills an 8-byte ring so that its
 * contents wrap, then copies it into a 16-byte ring and checks the bytes come out in order.
 */
package com.zalrino.message.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrino.message.io.buffer.RingBufferCopy;
import com.zalrino.message.io.ring.RingBuffer;
import com.zalrino.messageplatform.protocol.MessagePacket;
import com.zalrino.messageplatform.protocol.Request;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PacketCodecTest {

    @Test
    public void packetsSurviveFramingInSmallChunks() throws Exception {
        Request subscribe = Request.quoteSubscribe("SH600000", 3);
        subscribe.messageId = 7;
        MessagePacket.QuotePing ping = new MessagePacket.QuotePing();
        ping.timestamp = 42L;
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write(PacketCodec.encode(subscribe));
        // a type this app does not know yet (from a newer server) comes back as a plain packet
        byte[] unknown = "{\"messageId\":8}".getBytes("UTF-8");
        // The frame is built by hand: a 4-byte big-endian length that counts the type byte plus
        // the payload (1 + 15 = 16), then type byte 200, then the JSON payload. That is 20 bytes
        // in all, more than the 16-byte ring below starts with.
        wire.write(ByteBuffer.allocate(5 + unknown.length).putInt(1 + unknown.length).put((byte) 200).put(unknown).array());
        wire.write(PacketCodec.encode(ping));
        byte[] bytes = wire.toByteArray();

        RingBuffer ring = new RingBuffer(ByteBuffer.allocate(16));
        List<MessagePacket> got = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += 5) {
            byte[] chunk = java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 5));
            // The ring is replaced with what append returns, because the 20-byte frame cannot fit
            // in the initial 16 bytes.
            ring = PacketCodec.append(ring, chunk, chunk.length);
            // A single chunk may complete no frame or several, so every complete one is drained
            // before the next chunk goes in.
            for (MessagePacket p; (p = PacketCodec.next(ring)) != null; ) {
                got.add(p);
            }
        }
        assertEquals(3, got.size());
        Request request = (Request) got.get(0);
        assertEquals("QUOTE_SUB", request.endpoint);
        assertEquals(Integer.valueOf(7), request.messageId);
        assertArrayEquals(subscribe.body, request.body);
        assertEquals(MessagePacket.class, got.get(1).getClass());
        assertEquals(Integer.valueOf(8), got.get(1).messageId);
        assertEquals(42L, ((MessagePacket.QuotePing) got.get(2)).timestamp);
        // Every byte fed in must have been consumed by the three packets, leaving nothing
        // half-read.
        assertEquals(0, ring.size());
    }

    @Test
    public void resizeKeepsBytesThatWrapPastTheArrayEnd() {
        RingBuffer ring = new RingBuffer(ByteBuffer.allocate(8));
        ring.put(new byte[]{1, 2, 3, 4, 5, 6}, 0, 6);
        ring.get(new byte[4], 4, true);
        // Six bytes go in and four come out, so this put of five lands partly past the end of the
        // 8-byte array and wraps to its start. That leaves seven bytes stored, from 5 to 11.
        ring.put(new byte[]{7, 8, 9, 10, 11}, 0, 5);

        RingBuffer bigger = RingBufferCopy.resize(ring, 16);
        byte[] stored = new byte[bigger.size()];
        bigger.get(stored, stored.length, true);
        assertArrayEquals(new byte[]{5, 6, 7, 8, 9, 10, 11}, stored);
        // The seven bytes begin with 5, 6, 7, 8 read as a length field. That length is far larger
        // than the three bytes after it, so no complete frame can be read.
        assertNull(PacketCodec.next(bigger));
    }
}
