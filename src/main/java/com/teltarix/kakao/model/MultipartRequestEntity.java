/*
 * Builds the whole multipart body eagerly into a UTF-8 byte array with a random UUID boundary, so
 * length, content type and writing all use the same bytes.
 */
package com.teltarix.kakao.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/** A multipart/form-data body of text parts; without parts it is empty. */
public class MultipartRequestEntity {
    private final String boundary = UUID.randomUUID().toString();
    private final byte[] content;

    public MultipartRequestEntity(List<Part> parts) {
        // A null list gives zero bytes, while an empty list still yields the closing boundary
        // line.
        if (parts == null) {
            content = new byte[0];
            return;
        }
        StringBuilder body = new StringBuilder();
        for (Part part : parts) {
            // Each part becomes a boundary line, a disposition header naming it, a blank line and
            // its value. For example, Part("a","1") adds --B, Content-Disposition: form-data;
            // name="a", a blank line and 1.
            body.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.name).append("\"\r\n\r\n")
                    .append(part.value).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        content = body.toString().getBytes(StandardCharsets.UTF_8);
    }

    public long getContentLength() {
        // This counts bytes after UTF-8 encoding, which is more than the character count for
        // non-ASCII values.
        return content.length;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Each call writes the same stored bytes.
     */
    public void writeRequest(OutputStream out) throws IOException {
        out.write(content);
        out.flush();
    }
}
