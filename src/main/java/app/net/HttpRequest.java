/*
 * Wraps a single HttpURLConnection call. The constructor fixes the URL, method and headers,
 * setBody optionally adds a UTF-8 body, and execute sends the request. execute stores the status
 * and the whole response body as bytes. The getters mean something only after execute; before it
 * the code is -1 and the body is empty.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. execute() throws on an I/O failure; any status the
 * server answers is kept with its body.
 */
public class HttpRequest {
    private final String url;
    private final String method;
    private final Map<String, List<String>> headers;
    private String body;
    /**
     * Stays -1 until execute receives a status, so a caller can tell "no answer" apart from any
     * HTTP code.
     */
    private int responseCode = -1;
    /**
     * Empty rather than null when no readable stream comes back, so callers can decode it without
     * a null check.
     */
    private byte[] response = new byte[0];

    public HttpRequest(String url, String method, Map<String, List<String>> headers) {
        this.url = url;
        this.method = method;
        this.headers = headers;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Both timeouts are 15 seconds; a stalled server surfaces as an IOException from
            // execute.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                    // Each value in a header's list is added separately, so a list of two values
                    // sends that header twice.
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            responseCode = connection.getResponseCode();
            // Statuses of 400 or above are read from the error stream, because getInputStream
            // throws for them; a 404 therefore returns normally with its body kept.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can return null when there is no body, which leaves response as the
            // empty array.
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int read; (read = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, read);
                    }
                    response = bytes.toByteArray();
                }
            }
        } finally {
            // disconnect runs even when writing or reading throws, so the connection is released
            // either way.
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getResponse() {
        return response;
    }
}
