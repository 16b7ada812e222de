/*
 * Request body source that pairs a content type with an input stream and copies that stream into a
 * byte buffer on demand.
 */
package com.sollenex.android.foundation.request.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamBody {
    protected static String DEFAULT_ENCODING = "UTF-8";
    private String contentType;
    private InputStream content;

    public StreamBody() {
    }

    public String getContentType() {
        return this.contentType;
    }

    public InputStream getContent() {
        return this.content;
    }

    /**
     * Writes nothing when there is no content. Otherwise it reads chunks of up to 4096 bytes until
     * end of stream; for example, a 10000-byte stream may arrive as 4096, 4096 and 1808. The
     * stream is closed even if a read or write throws.
     */
    public final void writeTo(ByteArrayOutputStream baos) throws IOException {
        InputStream inputStream = this.getContent();

        if(inputStream != null) {
            try {
                byte[] tmp = new byte[4096];

                int l;
                while((l = inputStream.read(tmp)) != -1) {
                    baos.write(tmp, 0, l);
                }
            } finally {
                inputStream.close();
            }

        }
    }
}
