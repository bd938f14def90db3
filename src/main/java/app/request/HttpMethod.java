/*
 * Lists the request methods GET, POST and PUT, each exposing its verb string through getValue.
 */
package app.request;

public enum HttpMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
