/*
 * Carries one HTTP request as a Runnable and reports its outcome through a ResponseHandler. run
 * signals start and calls executeWithRetry, which runs performRequest: that builds an HttpRequest,
 * executes it and hands the response to deliverResponse. Failures are checked against RetryPolicy
 * before another attempt, and run then signals finish. The nested Builder turns url, method,
 * params and headers into a request with fixed fields, encoding params as a URL-encoded form or a
 * multipart body, and for GET also as a query string.
 */
package sdk.net.http;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import sdk.core.Constants;

public class AsyncHttpRequest implements Runnable {

    private final ResponseHandler callback;
    private final HttpRequest.HttpMethod method;
    private final Map<String, String> headers;
    private final byte[] body;
    private final int timeoutMs;
    private final String url;
    /**
     * Counts failed attempts; it is incremented before each policy check, so the first failure is
     * checked with 1.
     */
    private int retryCount;

    /**
     * Stores headers and body by reference; Builder.build passes in a fresh copy of its headers.
     */
    public AsyncHttpRequest(String url, HttpRequest.HttpMethod method, Map<String, String> headers, byte[] body, int timeoutMs, ResponseHandler callback) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
    }

    /**
     * Loops until performRequest completes or the policy gives up. With maxRetries 3, failures
     * checked with counts 1, 2 and 3 are retried and the fourth is not, so at most four attempts
     * run before a ConnectException is thrown with the last failure as its cause.
     */
    private void executeWithRetry() throws ConnectException {
        RetryPolicy retryPolicy = new RetryPolicy();

        boolean shouldRetry = true;
        IOException cause = null;
        while (shouldRetry) {
            try {
                performRequest();
                return;
            } catch (UnknownHostException e) {
                // An unresolved host is reported once and not retried; returning normally lets run
                // still send finish.
                if (callback != null) {
                    callback.notifyFailure(e, "can't resolve host");
                }
                return;
            } catch (Throwable t) {
                // Any other throwable, runtime errors included, becomes an IOException holding
                // only its message, and that wrapper is what the policy inspects.
                cause = new IOException("Exception in URL Connection: " + t.getMessage());
                shouldRetry = retryPolicy.shouldRetry(cause, ++retryCount);
            }
        }

        // Reached only after the policy returns false; run catches this as an IOException and
        // reports it with null content.
        ConnectException ex = new ConnectException();
        ex.initCause(cause);
        throw ex;
    }

    /**
     * Reads the body before checking the status, so a read error is reported as a parse failure
     * whatever the code. Any status of 300 or more, e.g. 404, becomes a failure naming the code,
     * and a lower status delivers the body text. IOExceptions here are handled locally and never
     * cause a retry.
     */
    private void deliverResponse(HttpResponse response) {
        if (callback == null) {
            return;
        }

        try {
            String responseString = response.readBody();
            if (response.getStatusCode() >= 300) {
                String message = "Received response code " + response.getStatusCode();
                callback.notifyFailure(new Exception(message), message);
            } else {
                callback.notifySuccess(responseString);
            }
        } catch (IOException e) {
            callback.notifyFailure(e, "Failed to parse response");
        }
    }

    /**
     * If the thread is interrupted, before connecting or after executing, it returns quietly, so
     * neither success nor failure is sent and run still sends finish.
     */
    private void performRequest() throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        HttpRequest request = createConnection();
        HttpResponse response = request.execute();

        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        deliverResponse(response);
    }

    /**
     * A new HttpRequest is built for each attempt, so every retry resends the same url, headers
     * and body.
     */
    private HttpRequest createConnection() throws IOException {
        HttpRequest requester = new HttpRequest(this.url);

        requester.setUserAgent("LanviZa-Agent-20190923-fa83304");
        requester.setTimeout(this.timeoutMs);
        requester.setHeaders(this.headers);
        requester.setMethod(this.method);

        // Only POST and PUT send the body; a GET from Builder still carries encoded bytes, which
        // are dropped here because its params went into the query string.
        if (this.method == HttpRequest.HttpMethod.POST || this.method == HttpRequest.HttpMethod.PUT) {
            requester.setBody(this.body);
        }

        return requester;
    }

    @Override
    public void run() {
        try {
            // Pool threads are reused, and Looper.prepare throws on a thread that already has a
            // Looper, so that error is logged and the run goes on.
            Looper.prepare();
        } catch (RuntimeException runtimeException) {
            Log.w(Constants.sdkTag, "Looper error in AsyncHttpRequest", runtimeException);
        }

        try {
            if (callback != null) {
                callback.notifyStart();
            }

            executeWithRetry();

            if (callback != null) {
                callback.notifyFinish();
            }
        } catch (IOException e) {
            // The ConnectException from executeWithRetry lands here; failure is reported with null
            // content and finish still follows.
            if (callback != null) {
                callback.notifyFailure(e, null);
                callback.notifyFinish();
            }
        }
    }

    /**
     * Defaults are GET and a 10000 ms timeout. The headers persist across build calls on the same
     * builder; each request gets its own copy.
     */
    public static class Builder {

        /**
         * Shared by every build: Content-Type is overwritten each time and other headers
         * accumulate.
         */
        private final HashMap<String, String> headers = new HashMap<String, String>();
        private HttpRequest.HttpMethod method = HttpRequest.HttpMethod.GET;
        private int timeoutMs = 10000;
        private ResponseHandler callback;
        private RequestParams params;
        private String url;
        private byte[] bodyBytes;
        private String contentType = null;

        /**
         * Joins entries in the map's iteration order as key=value pairs separated by &, with an
         * empty value for null. E.g. a→"x y" then b→null gives "a=x+y&b=", since URLEncoder turns
         * spaces into '+'. An empty map gives "".
         */
        private static String encodeParams(Map<String, String> params, String paramsEncoding) {
            StringBuilder encodedParams = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String encodedKey = urlEncode(entry.getKey(), paramsEncoding);
                String entryValue = entry.getValue();
                String encodedValue = entryValue != null ? urlEncode(entryValue, paramsEncoding) : "";
                if (encodedParams.length() > 0) {
                    encodedParams.append("&");
                }
                encodedParams.append(encodedKey);
                encodedParams.append("=");
                encodedParams.append(encodedValue);
            }

            return encodedParams.toString();
        }

        /**
         * URL-encoded text is plain ASCII, so the default charset used by getBytes leaves it
         * unchanged; an empty form yields null, meaning no body.
         */
        private static byte[] toFormBytes(Map<String, String> params) {
            String formString = encodeParams(params, "UTF-8");
            return TextUtils.isEmpty(formString) ? null : formString.getBytes();
        }

        /**
         * Writes all string params as form fields first, then each file part that has data, using
         * the part's own content type when one is set.
         */
        private static byte[] encodeMultipart(Map<String, RequestParams.MultipartPart> fileParts, Map<String, String> params, String boundary) throws IOException {
            MultipartBodyBuilder multipartEntityBuilder = new MultipartBodyBuilder(boundary);

            for (Map.Entry<String, String> paramsEntry : params.entrySet()) {
                multipartEntityBuilder.addFormField(paramsEntry.getKey(), paramsEntry.getValue());
            }

            int fileIndex = 0;
            // Holds the index of the last entry, e.g. three parts give 2, so only the part at
            // index 2 is flagged last; fileIndex also advances past parts without data, so the
            // positions stay aligned.
            int fileCount = fileParts.entrySet().size() - 1;

            for (Map.Entry<String, RequestParams.MultipartPart> filesEntry : fileParts.entrySet()) {
                RequestParams.MultipartPart value = filesEntry.getValue();
                if (value.data != null) {
                    boolean isLastFile = fileIndex == fileCount;
                    if (value.contentType != null) {
                        multipartEntityBuilder.addFilePart(filesEntry.getKey(), value.getFileName(), value.data, value.contentType, isLastFile);
                    } else {
                        multipartEntityBuilder.addFilePart(filesEntry.getKey(), value.getFileName(), value.data, isLastFile);
                    }
                }

                ++fileIndex;
            }

            return multipartEntityBuilder.build();
        }

        /**
         * Falls back to UTF-8 when no charset is given, and rethrows an unsupported charset as an
         * unchecked IllegalArgumentException.
         */
        private static String urlEncode(String key, String paramsEncoding) {
            try {
                String charset = paramsEncoding;
                if (charset == null) {
                    charset = "UTF-8";
                }

                return URLEncoder.encode(key, charset);
            } catch (UnsupportedEncodingException uee) {
                throw new IllegalArgumentException(uee);
            }
        }

        public Builder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Builder setCallback(ResponseHandler callback) {
            this.callback = callback;
            return this;
        }

        public Builder setMethod(HttpRequest.HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder setParams(RequestParams params) {
            this.params = params;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String headerName, String headerValue) {
            this.headers.put(headerName, headerValue);
            return this;
        }

        /**
         * Each build encodes the current params; only a contentType set with bodyBytes skips that.
         */
        public AsyncHttpRequest build() {
            byte[] body = this.bodyBytes;
            String contentType = this.contentType;
            StringBuilder url = new StringBuilder(this.url);

            Map<String, RequestParams.MultipartPart> filesParams = this.params == null ? Collections.<String, RequestParams.MultipartPart>emptyMap() : this.params.getFileParams();
            Map<String, String> stringParams = this.params == null ? Collections.<String, String>emptyMap() : this.params.getStringParams();

            // The content decides the encoding: with no file parts the body is a URL-encoded form,
            // and with any file part it is multipart. The boundary literal appears in both the
            // header value and the encodeMultipart call, so the two must stay identical.
            if (contentType == null) {
                if (filesParams.isEmpty()) {
                    contentType = "application/x-www-form-urlencoded";
                    body = toFormBytes(stringParams); // plain text form data
                } else {
                    contentType = "multipart/form-data; boundary=EZg2YAjpj1YPo2yp";
                    try {
                        body = encodeMultipart(filesParams, stringParams, "EZg2YAjpj1YPo2yp");
                    } catch (IOException e) {
                        // On an encoding error, body keeps its earlier value while the multipart
                        // Content-Type is still set.
                        Log.e(Constants.sdkTag, "Failed to encode parameters using multipart", e);
                    }
                }
            }

            // The request gets a copy of the headers map, so later builds don't change it.
            this.headers.put("Content-Type", contentType);

            // append url params
            if (this.method == HttpRequest.HttpMethod.GET) {
                // For GET the string params also form the query, e.g. url "u" with a=1 gives
                // "u?a=1"; empty params leave the url as it was.
                String params = encodeParams(stringParams, "UTF-8");
                if (!TextUtils.isEmpty(params)) {
                    url.append("?").append(params);
                }
            }

            return new AsyncHttpRequest(url.toString(), this.method, new HashMap<String, String>(this.headers), body, this.timeoutMs, this.callback);
        }

        public Builder acceptGzip() {
            addHeader("Accept-Encoding", "gzip");
            return this;
        }

    }

    /**
     * Judges a retry by attempt count and exception type; executeWithRetry makes a new instance on
     * each call, and it holds nothing but the limit.
     */
    static class RetryPolicy {

        private final int maxRetries = 3;

        private RetryPolicy() {
        }

        /**
         * Returns <code>true</code> if the request should be retried, <code>false</code> otherwise.
         */
        public boolean shouldRetry(IOException exception, int executionCount) {
            if (exception == null) {
                throw new IllegalArgumentException("Exception parameter may not be null");
            }

            Log.w("retryRequest", "Exception", exception);
            // The count check comes first, so once three retries are used even a retryable error
            // stops; interrupted I/O, unknown hosts and failed TLS handshakes are not retried at
            // all.
            if (executionCount > maxRetries) {
                return false;
            }

            if (exception instanceof InterruptedIOException) {
                return false;
            }

            if (exception instanceof UnknownHostException) {
                return false;
            }

            if (exception instanceof SSLHandshakeException) {
                return false;
            }

            return true;
        }

    }

}
