/*
 * POST request that sends its parameter map as a URL-encoded form body and returns the response
 * body stream to HttpRequest.execute. Call setParams and setUrl before execute, since openStream
 * reads both.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class PostRequest extends HttpRequest {
    Map<String, Object> params;

    public PostRequest() {
        this.method = "POST";
    }

    public PostRequest setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * Called by execute, and it builds a new HttpPost each time from the current url and params.
     */
    @Override
    protected InputStream openStream() throws IOException {
        InputStream responseStream = null;
        HttpEntityEnclosingRequestBase request = new HttpPost(url);

        // This local list shadows the field, so the field is read through getParams; each value
        // becomes a string via toString, and the capacity of 1 only sizes the list initially.
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        for (Map.Entry<String, Object> entry : this.getParams().entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }

        // Any failure is printed and passed on as an IOException holding it as the cause.
        try {
            request.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            // The stream is returned open; execute reads it to its end.
            responseStream = entity.getContent();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }

        return responseStream;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
