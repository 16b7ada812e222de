package com.sollenex.android.net.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

/**
 * Buffers request log records in memory and appends them to a file in batches, one text line per
 * record.
 */
public final class ResponseDelivery {

    public List<ResponseDelivery.LogEntry> entries;
    private File file;

    public ResponseDelivery(File file) {
        this.file = file;
        this.entries = new java.util.ArrayList<>();
    }

    /**
     * Synchronized on the instance, so concurrent calls add and flush one at a time. The record is
     * added before the size check, so the call that brings the buffer to ten writes all ten.
     */
    public final synchronized void record(String requestPath, String requestMethod, int responseStatusCode, long responseDuration) {
        entries.add(new ResponseDelivery.LogEntry(requestPath, requestMethod, responseStatusCode, responseDuration));
        if (this.entries.size() >= 10) {
            List<ResponseDelivery.LogEntry> from = this.entries;
            // Opens the file in append mode with UTF-8, so each batch adds to what earlier batches
            // wrote.
            try (BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(this.file, true), "UTF-8"))) {
                Iterator<ResponseDelivery.LogEntry> iterator = from.iterator();
                while (iterator.hasNext()) {
                    ResponseDelivery.LogEntry entry = iterator.next();
                    // Each line holds name, value, code and time followed by "ms"; record("/feed",
                    // "GET", 200, 35) writes "/feed GET 200 35ms".
                    writer.write(String.format("%s %s %d %dms\n", new Object[] {entry.name, entry.value, entry.code, entry.time}));
                }
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The buffer is cleared whether or not the write succeeded, so a failed batch is
                // dropped rather than retried.
                from.clear();
            }
        }
    }

    private final class LogEntry {
        public String name;
        public String value;
        public int code;
        public long time;

        public LogEntry(String name, String value, int code, long time) {
            this.name = name;
            this.value = value;
            this.code = code;
            this.time = time;
        }
    }
}
