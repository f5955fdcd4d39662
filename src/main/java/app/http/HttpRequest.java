/*
 * Base for HTTP requests: it owns an Apache HttpClient, routes it through a static proxy when a
 * proxy host is set, and reads the stream a subclass's openStream returns into one string wrapped
 * in an HttpResponse. Callers set the url, then call execute.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpRequest {
    /**
     * Shared by every instance; a null host means no proxy, and it must be set before construction
     * because the constructor applies it once.
     */
    static  String proxyHost;
    static  int proxyPort;

    String url, method;
    DefaultHttpClient httpClient = new DefaultHttpClient();


    public HttpRequest() {
        if (hasProxy()) {
            System.out.println("using proxy -> " + proxyHost + ":" + proxyPort);
            HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    public static Boolean hasProxy() {
        return proxyHost != null;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpResponse execute() throws IOException {
        String line;
        System.out.println(url);
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(openStream()));
        // readLine drops line breaks, so the body lines "a" and "b" come back as "ab".
        while ((line = reader.readLine()) != null ) {
            stringBuilder.append(line);
        }

        return new HttpResponse(stringBuilder.toString());
    }

    protected abstract InputStream openStream() throws IOException;
}
