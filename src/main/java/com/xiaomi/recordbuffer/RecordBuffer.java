/*
 * Keeps the newest 100 appended payloads, each wrapped in a Record, with every method synchronized
 * on the buffer. drain hands over the whole list and leaves an empty one in its place. A
 * process-wide instance is reached through Record.getSharedBuffer.
 */
package com.xiaomi.recordbuffer;

import java.util.LinkedList;

public final class RecordBuffer
{
    private LinkedList<Record> records = new LinkedList<Record>();

    public static final class Record
    {
        public String tag;
        public int count = 0;
        public Object payload;

        Record(Object payload)
        {
            this.payload = payload;
        }

        private static final RecordBuffer sharedBuffer = new RecordBuffer();

        public static RecordBuffer getSharedBuffer()
        {
            return sharedBuffer;
        }
    }

    public final synchronized void append(Object payload)
    {
        this.records.add(new Record(payload));

        // The 101st append drops the oldest record, so the size never stays above 100.
        if (this.records.size() > 100)
        {
            this.records.removeFirst();
        }
    }

    public final synchronized int size()
    {
        return this.records.size();
    }

    public final synchronized LinkedList<Record> drain()
    {
        // Swapping lists gives the caller sole use of the returned list, and later appends go to
        // the new one.
        LinkedList<Record> r = this.records;
        this.records = new LinkedList<Record>();
        return r;
    }
}
