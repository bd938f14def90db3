/*
 * Runs HTTP requests on a pool of daemon threads, using HttpURLConnection instrumented by Firebase
 * Performance Monitoring, and reports each outcome to a per-request listener. sendRequest builds
 * the connection on the calling thread, records the request and listener in the pending maps, then
 * hands writing, connecting and reading to the executor. The maps are reached only through
 * synchronized methods because both the caller and the worker threads touch them, and an entry is
 * removed after its listener has run. HttpRequest is a mutable description of method, URL,
 * headers, body and timeout, and UrlResponse reads status, headers and body from a connection that
 * has answered.
 */
package com.almedex.bitest;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class JavaNetHelper {

    /**
     * A submit that finds every thread busy is rejected, because the SynchronousQueue holds no
     * waiting tasks; that rejection is caught in sendRequest and reported as failed.
     */
    private final ExecutorService executor;
    /**
     * Keyed by request object identity, as HttpRequest has no equals or hashCode of its own.
     */
    final HashMap<HttpRequest, HttpURLConnection> connections;
    final HashMap<HttpRequest, HttpResponseListener> listeners;

    protected JavaNetHelper(int maxThreads) {
        // No core threads: threads are created on demand, up to maxThreads, and end after 60
        // seconds idle.
        ThreadPoolExecutor exec = new ThreadPoolExecutor(0, maxThreads, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            final AtomicInteger threadCounter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NetThread" + threadCounter.getAndIncrement());
                // Daemon threads do not keep the process alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        });
        executor = exec;
        connections = new HashMap<>();
        listeners = new HashMap<>();
    }

    synchronized HttpResponseListener getListener(HttpRequest request) {
        return listeners.get(request);
    }

    synchronized void removePending(HttpRequest req) {
        connections.remove(req);
        listeners.remove(req);
    }

    synchronized void trackPending(HttpRequest request, HttpResponseListener listener,
                                   HttpURLConnection connection) {
        connections.put(request, connection);
        listeners.put(request, listener);
    }

    /**
     * A request with no URL is only logged; its listener is never called.
     */
    protected void sendRequest(final HttpRequest httpRequest, final HttpResponseListener httpResponseListener) {
        if (httpRequest.getUrl() == null) {
            ABLogger.log("java net helper: can't process a HTTP request without URL set", true);
            return;
        }
        try {
            String method = httpRequest.getMethod();

            URL url = new URL(httpRequest.getUrl());
            final HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Output is enabled for every method except GET, which is what lets the body be
            // written below.
            connection.setDoOutput(!"GET".equals(method));
            connection.setDoInput(true);
            connection.setRequestMethod(method);

            trackPending(httpRequest, httpResponseListener, connection);

            Map<String, String> headers = httpRequest.getHeaders();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            // The same value limits both connecting and reading; the HttpRequest default of 0
            // means no time limit for HttpURLConnection.
            connection.setConnectTimeout(httpRequest.getTimeOut());
            connection.setReadTimeout(httpRequest.getTimeOut());

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String contentString = httpRequest.getContent();
                        // Any body is written and the stream closed before connect().
                        // getOutputStream already opens the connection, so the later connect() has
                        // no further effect.
                        if (contentString != null && connection.getDoOutput()) {
                            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF8");
                            try {
                                writer.write(contentString);
                            } finally {
                                ABLogger.closeQuietly(writer);
                            }
                        }

                        connection.connect();
                        // The constructor reads the status code, which waits for the response
                        // headers.
                        UrlResponse response = new UrlResponse(connection);
                        try {
                            // The connection is disconnected right after the handler returns, so a
                            // handler must read headers and body inside handleHttpResponse.
                            HttpResponseListener listener = getListener(httpRequest);
                            if (listener!=null) listener.handleHttpResponse(response);
                            removePending(httpRequest);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        connection.disconnect();
                        try {
                            httpResponseListener.failed(e);
                        } finally {
                            removePending(httpRequest);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ABLogger.log("Http request failed sendHttpRequest: " + e.getLocalizedMessage(), false);
            try {
                httpResponseListener.failed(e);
            } finally {
                removePending(httpRequest);
            }
        }
    }

    protected static interface HttpResponseListener {
        public void handleHttpResponse(HttpResponse httpResponse);

        public void failed(Throwable t);

        public void cancelled();
    }

    /**
     * Wraps a connection that has answered; a status of -1 means the response code could not be
     * read.
     */
    static class UrlResponse implements HttpResponse {
        private final HttpURLConnection connection;
        private int statusCode;

        protected UrlResponse(HttpURLConnection connection) {
            this.connection = connection;
            try {
                this.statusCode = connection.getResponseCode();
            } catch (IOException e) {
                this.statusCode = -1;
            }
        }

        /**
         * For error statuses getInputStream throws, so the error body is read instead; it can be
         * null when there is none.
         */
        private InputStream getInputOrErrorStream() {
            InputStream stream;
            try {
                stream = connection.getInputStream();
            } catch (IOException io) {
                stream = connection.getErrorStream();
            }
            return stream;
        }

        @Override
        public String getHeader(String name) {
            return connection.getHeaderField(name);
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return connection.getHeaderFields();
        }

        /**
         * Consumes and closes the stream, so it can be read only once, and it returns an empty
         * string when there is no stream or the read fails.
         */
        @Override
        public String getResultAsString() {
            InputStream input = getInputOrErrorStream();
            if (input == null) {
                return "";
            }
            try {
                return ABLogger.readStream(input, connection.getContentLength(), "UTF8");
            } catch (IOException e) {
                return "";
            } finally {
                ABLogger.closeQuietly(input);
            }
        }

        @Override
        public int getStatus() {
            return statusCode;
        }
    }

    protected static interface HttpResponse {
        public int getStatus();

        public String getHeader(String name);

        public Map<String, List<String>> getHeaders();

        public String getResultAsString();
    }

    /**
     * Timeout defaults to 0 and the body to null, in which case sendRequest writes nothing.
     */
    protected static class HttpRequest {
        private Map<String, String> headers = new HashMap<String, String>();
        private int timeOut = 0;
        private String content;
        private String url;
        private String httpMethod;

        protected HttpRequest(String httpMethod) {
            this.httpMethod = httpMethod;
        }

        protected String getContent() {
            return content;
        }

        protected Map<String, String> getHeaders() {
            return headers;
        }

        protected String getMethod() {
            return httpMethod;
        }

        protected int getTimeOut() {
            return this.timeOut;
        }

        protected String getUrl() {
            return url;
        }

        protected void setContent(String content) {
            this.content = content;
        }

        protected void setHeader(String name, String value) {
            headers.put(name, value);
        }

        protected void setMethod(String httpMethod) {
            this.httpMethod = httpMethod;
        }

        protected void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
        }

        protected void setUrl(String url) {
            this.url = url;
        }

    }
}
