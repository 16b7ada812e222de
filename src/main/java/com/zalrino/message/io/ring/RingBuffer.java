package com.zalrino.message.io.ring;

import java.nio.ByteBuffer;

/**
 * Byte ring over a heap buffer. head is where the next byte is written and count the free bytes,
 * so the stored bytes start at (head + count) % capacity and are capacity - count long.
 */
public final class RingBuffer {
	public final ByteBuffer buffer;
	public final int capacity;
	public int head;
	public int count;

	public RingBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
		this.capacity = buffer.capacity();
		this.count = capacity;
	}

	public int size() {
		return capacity - count;
	}

	public void put(byte[] src, int offset, int length) {
		byte[] bytes = buffer.array();
		for (int i = 0; i < length; i++) {
			bytes[(head + i) % capacity] = src[offset + i];
		}
		head = (head + length) % capacity;
		count -= length;
	}

	/** Copies the first length stored bytes into dst; consume drops them from the ring. */
	public void get(byte[] dst, int length, boolean consume) {
		byte[] bytes = buffer.array();
		int tail = (head + count) % capacity;
		for (int i = 0; i < length; i++) {
			dst[i] = bytes[(tail + i) % capacity];
		}
		if (consume) {
			count += length;
		}
	}
}
