/*
 * Value object for one HTTP call, filled only through its Builder because the fields have no
 * setters. method defaults to GET and enabled defaults to true when the builder leaves them unset.
 */
package ad.core;

import app.request.HttpMethod;

import java.util.Map;

public class HttpRequest {

    private String tag;
    private String url;
    private Map<String, String> headers;
    private String method = HttpMethod.GET.getValue();
    private String body;
    private int timeout;
    private boolean enabled = true;
    private String contentType;

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {

        private String tag;
        private String url;
        private int timeout;
        private Map<String, String> headers;
        private String body;
        private Boolean enabled;
        private HttpMethod httpMethod;
        private String contentType;

        public Builder(String tag) {
            this.tag = tag;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.httpMethod = method;
            return this;
        }

        /**
         * Despite the name, this sets the enabled flag; the body is set through tag(String).
         */
        public Builder body(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Stores its argument as the body; the tag itself comes only from the constructor.
         */
        public Builder tag(String body) {
            this.body = body;
            return this;
        }

        /**
         * true picks JSON and false picks form URL encoding, both UTF-8; never calling this leaves
         * contentType null.
         */
        public Builder json(boolean isJson) {
            contentType = isJson ? "application/json;charset=UTF-8" : "application/x-www-form-urlencoded;charset=UTF-8";
            return this;
        }


        /**
         * The headers map is stored as the same instance, so later edits to it show in the built
         * request.
         */
        public HttpRequest build() {
            HttpRequest request = new HttpRequest();
            request.tag = tag;
            request.url = url;
            request.timeout = timeout;
            request.contentType = contentType;
            request.headers = headers;
            request.body = body;
            // A null enabled or httpMethod means the builder never set them, so the request keeps
            // its defaults.
            if (enabled != null) {
                request.enabled = enabled;
            }
            if (httpMethod != null) {
                request.method = httpMethod.getValue();
            }
            return request;
        }

    }

}
