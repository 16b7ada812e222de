/*
 * Creates a RingBuffer over a new heap ByteBuffer of expectSize bytes and copies a run of bytes
 * from the old buffer's backing array into it. The copy starts at the old tail index and wraps to
 * index 0 when it reaches the array end. Afterwards the new buffer's head moves forward, and its
 * count drops, by that run's length.
 */
package com.zalrino.message.io.buffer;

import com.zalrino.message.io.ring.RingBuffer;

import java.nio.ByteBuffer;

public final class RingBufferCopy {
	
	/**
	 * 创建容量为 expectSize 的新环形缓冲区，并把原缓冲区的数据复制进去
	 */
	public static RingBuffer resize(RingBuffer ringbuffer, int expectSize) {
		RingBuffer resultRingBuffer = new RingBuffer(ByteBuffer.allocate(expectSize));
		// 获取tailIndex
		int tailIndex = (ringbuffer.head + ringbuffer.count) % ringbuffer.capacity;
		// 获取底层字节数组
		byte[] sendBytes = ringbuffer.buffer.array();

		// 获取能读取的长度
		int canReadLen = ringbuffer.capacity - ringbuffer.count;
		// 获取原数组末尾之前能读取的长度（数据可能绕回数组开头）
		int canWriteLen = ringbuffer.capacity - tailIndex;

		resultRingBuffer.buffer.limit(resultRingBuffer.capacity);
		resultRingBuffer.buffer.position(resultRingBuffer.head);

		// For example, with capacity 8, head 6 and count 1, tail is 7 and 7 bytes are wanted but
		// only 1 lies before the end, so 1 byte is copied from 7 and then 6 from 0.
		if (canWriteLen >= canReadLen) {
			resultRingBuffer.buffer.put(sendBytes, tailIndex, canReadLen);
		}
		else {
			resultRingBuffer.buffer.put(sendBytes, tailIndex, canWriteLen);
			resultRingBuffer.buffer.put(sendBytes, 0, canReadLen - canWriteLen);
		}

		resultRingBuffer.count -= canReadLen;
		resultRingBuffer.head = (resultRingBuffer.head + canReadLen) % resultRingBuffer.capacity;

		return resultRingBuffer;
	}
}
