/*
 * Holds the connection of a sent request. The status code is read once in the constructor, which
 * blocks until the server answers, and readBody drains the matching stream and then disconnects.
 */
package sdk.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Status and body of a sent HttpRequest. A gzip-encoded body is unpacked.
 */
public class HttpResponse {

    private final HttpURLConnection connection;
    private final int statusCode;

    HttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Reads the whole body as UTF-8, the error body for statuses from 400 up; no body gives "".
     */
    public String readBody() throws IOException {
        // From 400 up the body comes on the error stream, so a 404 reply still yields its text;
        // getErrorStream can be null when the server sent no body.
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        try {
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
            // The connection is closed after one read, so readBody is meant to be called once.
            connection.disconnect();
        }
    }
}
