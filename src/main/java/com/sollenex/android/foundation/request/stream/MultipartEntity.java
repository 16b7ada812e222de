/*
 * Builds a multipart/form-data body in memory. Each part is stored as a name, an optional file
 * name and a StreamBody. writeTo emits the parts between boundary lines in insertion order and
 * then writes the closing boundary. Text parts are encoded up front, while file parts return the
 * caller's own stream.
 */
package com.sollenex.android.foundation.request.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data body: text fields and streamed files, written in the order they were
 * added. Each file stream is read once and closed while the body is written.
 */
public class MultipartEntity {
    /**
     * The hex of System.nanoTime keeps the boundaries of entities built at different moments
     * distinct.
     */
    private final String boundary = "----SollenexBoundary" + Long.toHexString(System.nanoTime());
    /**
     * Each entry is {name, file name or null, StreamBody}, and writeTo casts by these positions,
     * so that order must hold.
     */
    private final List<Object[]> parts = new ArrayList<>();

    /**
     * The text is encoded once here, and each getContent call wraps the same bytes in a new
     * stream, so this part can be written more than once.
     */
    public void addPart(String name, String value) {
        final byte[] bytes = value.getBytes(Charset.forName(StreamBody.DEFAULT_ENCODING));
        parts.add(new Object[] {name, null, new StreamBody() {
            @Override
            public InputStream getContent() {
                return new ByteArrayInputStream(bytes);
            }
        }});
    }

    public void addPart(String name, String fileName, final InputStream content) {
        parts.add(new Object[] {name, fileName, new StreamBody() {
            @Override
            public String getContentType() {
                return "application/octet-stream";
            }

            @Override
            public InputStream getContent() {
                // The caller's stream is returned as given rather than reopened.
                return content;
            }
        }});
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(ByteArrayOutputStream out) throws IOException {
        Charset charset = Charset.forName(StreamBody.DEFAULT_ENCODING);
        for (Object[] part : parts) {
            StreamBody body = (StreamBody) part[2];
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
            // A file name marks a file part; text parts carry null here and get only the name.
            if (part[1] != null) {
                head.append("; filename=\"").append(part[1]).append('"');
            }
            head.append("\r\n");
            // Only a non-null content type adds this header; file parts always give
            // application/octet-stream.
            if (body.getContentType() != null) {
                head.append("Content-Type: ").append(body.getContentType()).append("\r\n");
            }
            // The extra CRLF ends the part headers. For field a=1 the part reads the boundary
            // line, Content-Disposition: form-data; name="a", a blank line, then 1 and a CRLF.
            out.write(head.append("\r\n").toString().getBytes(charset));
            body.writeTo(out);
            out.write("\r\n".getBytes(charset));
        }
        // The closing boundary ends in --; with no parts, this is the only line written.
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
    }
}
