/*
 * Collects a request's string fields and file parts in two insertion-ordered maps. The getters
 * return those maps themselves, so a reader sees later puts and can change them. Putting a key
 * again replaces its value but keeps its first position, and one key can be in both maps.
 */
package sdk.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request: string fields, and file parts that switch the body to multipart.
 * Both keep the order in which they were put.
 */
public class RequestParams {

    private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
    private final Map<String, MultipartPart> fileParams = new LinkedHashMap<String, MultipartPart>();

    public void put(String key, String value) {
        stringParams.put(key, value);
    }

    public void put(String key, byte[] data, String fileName, String contentType) {
        // The three values are stored as given, null included; getFileName turns a null name into
        // its default.
        fileParams.put(key, new MultipartPart(data, fileName, contentType));
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }

    public Map<String, MultipartPart> getFileParams() {
        return fileParams;
    }

    /**
     * One file part. A null contentType is sent as application/octet-stream.
     */
    public static class MultipartPart {

        public final byte[] data;
        public final String fileName;
        public final String contentType;

        public MultipartPart(byte[] data, String fileName, String contentType) {
            this.data = data;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        /**
         * A part put without a name is sent as "nofilename".
         */
        public String getFileName() {
            return fileName != null ? fileName : "nofilename";
        }
    }
}
