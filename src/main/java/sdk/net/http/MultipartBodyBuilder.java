/*
 * Builds a multipart/form-data body in memory: each add method appends one part in call order, and
 * build returns all the bytes, adding the closing delimiter when no part closed the body. The
 * boundary is written as given, so it must not occur in any part's content.
 */
package sdk.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes a multipart/form-data body: each part opens with "--" and the boundary, and the part
 * marked last (or build, when none was) closes the body with "--" boundary "--".
 */
class MultipartBodyBuilder {

    private static final String CRLF = "\r\n";

    private final String boundary;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean closed;

    MultipartBodyBuilder(String boundary) {
        this.boundary = boundary;
    }

    /**
     * A null value is sent as an empty field.
     */
    void addFormField(String name, String value) throws IOException {
        // Example with boundary B, name "a" and value "1": --B, the Content-Disposition line with
        // name="a", the text/plain line, an empty line, 1, then a CRLF that ends the part.
        write("--" + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
        write("Content-Type: text/plain; charset=UTF-8" + CRLF);
        write(CRLF);
        write(value != null ? value : "");
        write(CRLF);
    }

    void addFilePart(String name, String fileName, byte[] data, boolean isLast) throws IOException {
        addFilePart(name, fileName, data, "application/octet-stream", isLast);
    }

    void addFilePart(String name, String fileName, byte[] data, String contentType, boolean isLast) throws IOException {
        write("--" + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF);
        write("Content-Type: " + contentType + CRLF);
        write("Content-Transfer-Encoding: binary" + CRLF);
        write(CRLF);
        // File bytes go in unchanged, with no charset conversion, between the empty line and the
        // part's closing CRLF.
        out.write(data);
        write(CRLF);
        if (isLast) {
            close();
        }
    }

    byte[] build() throws IOException {
        // closed keeps the closing delimiter from being written twice, so build after a last part,
        // or a second build, returns the same body.
        if (!closed) {
            close();
        }
        return out.toByteArray();
    }

    private void close() throws IOException {
        write("--" + boundary + "--" + CRLF);
        closed = true;
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
