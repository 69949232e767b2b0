/*
 * Fetches a JSON document with one GET through HttpRequest and keeps either the parsed object or
 * an error message. send must run before the getters; until then both return null.
 */
package remote;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.net.HttpRequest;

/**
 * GETs a JSON config. getError() is null after a 2xx answer, else it says what failed.
 */
public class ConfigRequest {
    private final String url;
    private String error;
    private JSONObject response;

    public ConfigRequest(String url) {
        this.url = url;
    }

    public void send() {
        try {
            HttpRequest request = new HttpRequest(url, "GET", null);
            request.execute();
            int code = request.getResponseCode();
            // A non-2xx status records the code and URL, for example "HTTP 404 from" plus the URL,
            // and leaves the response null.
            if (code < 200 || code >= 300) {
                error = "HTTP " + code + " from " + url;
                return;
            }
            response = new JSONObject(new String(request.getResponse(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    public String getError() {
        return error;
    }

    public JSONObject getResponse() {
        return response;
    }
}
