/*
 * Wraps one HttpURLConnection. The constructor opens it for the URL and, for HTTPS, puts
 * TlsSocketFactory in place, and the setters configure it. execute then writes the optional body
 * and hands the connection to HttpResponse, whose constructor waits for the status. The setters
 * must come before execute, since a connection's request settings can't change once it is
 * connected.
 */
package sdk.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * One HTTP(S) call over HttpURLConnection. HTTPS connections go through TlsSocketFactory.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT
    }

    private final HttpURLConnection connection;
    private byte[] body;

    public HttpRequest(String url) throws IOException {
        // openConnection only builds the connection object; nothing goes on the network until
        // execute.
        connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory());
            } catch (GeneralSecurityException e) {
                // A factory that can't be built surfaces as IOException, so callers handle one
                // exception type.
                throw new IOException(e);
            }
        }
    }

    public void setUserAgent(String userAgent) {
        connection.setRequestProperty("User-Agent", userAgent);
    }

    /**
     * The same limit applies to connecting and to each read.
     */
    public void setTimeout(int timeoutMs) {
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
    }

    public void setHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Null values are skipped, so a header map can hold optional entries without sending
            // an empty header.
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    public void setMethod(HttpMethod method) throws IOException {
        connection.setRequestMethod(method.name());
    }

    /**
     * A null body sends none.
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Sends the request and waits for the status line. A host that can't be resolved throws
     * UnknownHostException.
     */
    public HttpResponse execute() throws IOException {
        if (body != null) {
            connection.setDoOutput(true);
            // Fixed-length streaming sends Content-Length with the body's size and writes without
            // buffering it again; writing any other number of bytes fails.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return new HttpResponse(connection);
    }
}
