/*
 * Runs HTTP requests asynchronously over HttpURLConnection and reports each outcome to a
 * ResponseListener. execute opens and configures the connection on the caller's thread and records
 * the connection and listener in two maps keyed by the Request. It then hands the body write, the
 * connect and the response delivery to a bounded pool of daemon threads. Request is a mutable
 * description of the method, URL, headers, body and timeout. ConnectionResponse wraps the finished
 * connection and reads the body from the normal stream or the error stream. After delivery or
 * failure, the request's map entries are removed and the connection is disconnected.
 */
package app.abtest;

import androidx.annotation.NonNull;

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

class HttpClient2 {

    /**
     * Reads the status once in the constructor. Headers and body stay readable only while the
     * connection is open, which is why execute disconnects only after onSuccess returns.
     */
    static class ConnectionResponse implements Response {
        private final HttpURLConnection connection;
        private int status;

        protected ConnectionResponse(HttpURLConnection connection) {
            this.connection = connection;
            try {
                this.status = connection.getResponseCode();
            } catch (IOException e) {
                // -1 stands for a missing status line, so callers get a number instead of an
                // exception.
                this.status = -1;
            }
        }

        /**
         * For statuses of 400 and above, getInputStream throws, so the error stream is used to
         * still read the server's body; the error stream can be null when there is no body.
         */
        private InputStream getStream() {
            InputStream inputStream;
            try {
                inputStream = connection.getInputStream();
            } catch (IOException ioe) {
                inputStream = connection.getErrorStream();
            }
            return inputStream;
        }

        public String getHeader(String name) {
            return connection.getHeaderField(name);
        }

        public Map<String, List<String>> getHeaders() {
            return connection.getHeaderFields();
        }

        public int getStatus() {
            return status;
        }

        /**
         * Consumes and closes the stream, so call it at most once per response. It returns "" when
         * there is no stream or when reading fails.
         */
        public String getBody() {
            InputStream inputStream = getStream();
            if (inputStream == null) {
                return "";
            }

            try {
                // The content length only presizes the buffer; an unknown length of -1 is clamped
                // to 0 inside readStream.
                return NetUtils.readStream(inputStream, connection.getContentLength(), "UTF8");
            } catch (IOException e) {
                return "";
            } finally {
                NetUtils.closeQuietly(inputStream);
            }
        }
    }

    protected interface Response {
        String getHeader(String name);

        Map<String, List<String>> getHeaders();

        int getStatus();

        String getBody();
    }

    /**
     * Used as a map key by identity, since it overrides neither equals nor hashCode, so each
     * Request object tracks a single in-flight execution.
     */
    protected static class Request {
        private String url;
        private String body;
        private Map<String, String> headers = new HashMap<>();
        /**
         * 0 means no timeout for HttpURLConnection, so a request that never calls setTimeout can
         * block indefinitely.
         */
        private int timeout = 0;
        private String method;

        protected Request(String method) {
            this.method = method;
        }

        protected void setBody(String body) {
            this.body = body;
        }

        protected String getBody() {
            return this.body;
        }

        protected void addHeader(String name, String value) {
            headers.put(name, value);
        }

        protected String getMethod() {
            return method;
        }

        protected void setTimeout(int milliseconds) {
            timeout = milliseconds;
        }

        /**
         * Returns the live map, so changes made through it alter the headers that execute will
         * send.
         */
        protected Map<String, String> getHeaders2() {
            return headers;
        }

        protected int getTimeout() {
            return timeout;
        }

        protected void setUrl(String url) {
            this.url = url;
        }

        protected String getUrl() {
            return url;
        }
    }

    private final ExecutorService executor;

    /**
     * Both maps are guarded by this client's monitor through register, remove and getListener. An
     * entry exists from registration until delivery or failure.
     */
    final HashMap<Request, HttpURLConnection> connections;
    final HashMap<Request, ResponseListener> listeners;

    protected HttpClient2(int maxThreads) {
        // Core size 0 and a SynchronousQueue mean no queueing: each submit needs an idle thread or
        // a new one up to maxThreads, and beyond that limit submit throws, which execute reports
        // through onFailure. Idle threads exit after 60 seconds.
        executor = new ThreadPoolExecutor(0, maxThreads, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(), new ThreadFactory() {
            final AtomicInteger threadNumber = new AtomicInteger();

            @Override
            @NonNull
            public Thread newThread(@NonNull Runnable runnable) {
                final Thread newThread = new Thread(runnable, "NetThread" + threadNumber.getAndIncrement());
                // Daemon threads do not keep the JVM alive while requests are pending.
                newThread.setDaemon(true);
                return newThread;
            }
        });

        connections = new HashMap<>();
        listeners = new HashMap<>();
    }

    synchronized ResponseListener getListener(final Request request) {
        return listeners.get(request);
    }

    synchronized void remove(Request request) {
        connections.remove(request);
        listeners.remove(request);
    }

    synchronized void register(Request request, ResponseListener responseListener, HttpURLConnection httpURLConnection) {
        connections.put(request, httpURLConnection);
        listeners.put(request, responseListener);
    }

    /**
     * Returns as soon as the work is queued. Outcomes reach the listener on a worker thread, or on
     * the caller's thread when setup or submission fails. A null URL is only logged, and the
     * listener is not called.
     */
    protected void execute(final Request request, final ResponseListener listener) {
        if (request.getUrl() == null) {
            NetUtils.log("java net helper: can't process a HTTP request without URL set", true);
            return;
        }
        try {
            final String method = request.getMethod();

            // openConnection does not connect yet, so the method, headers and timeouts can still
            // be set below.
            final HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(request.getUrl()).openConnection());
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod(method);
            // Registered before submission so that the worker's getListener lookup finds this
            // listener; without the entry the worker would deliver no onSuccess.
            register(request, listener, connection);

            for (Map.Entry<String, String> header : request.getHeaders2().entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }

            // The request's single timeout value is applied to both the connect phase and each
            // read.
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // do the post
                        final String postData = request.getBody();
                        // getOutputStream connects and sends the headers, so all configuration
                        // must come before this point; the body is written as UTF-8. A body of ""
                        // still opens the stream and sends an empty payload.
                        final OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF8");
                        try {
                            osw.write(postData);
                        } finally {
                            NetUtils.closeQuietly(osw);
                        }

                        // perform the request
                        connection.connect();

                        // create the response object
                        final ConnectionResponse response = new ConnectionResponse(connection);
                        try {
                            // send the response to the listener;
                            final ResponseListener rl = getListener(request);
                            if (rl != null) {
                                rl.onSuccess(response);
                            }
                            remove(request);
                        } finally {
                            // Runs after onSuccess returns, so the listener must read headers and
                            // body synchronously inside onSuccess.
                            connection.disconnect();
                        }
                    } catch (Exception e2) {
                        // make sure we still call #disconnect()
                        connection.disconnect();
                        // Exceptions thrown by onSuccess also land here, so a listener can receive
                        // onFailure after onSuccess.
                        try {
                            listener.onFailure(e2);
                        } finally {
                            remove(request);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached on a malformed URL, a failure to open or configure the connection, or a
            // submit rejected because all threads are busy; onFailure then runs on the caller's
            // thread.
            NetUtils.log("Http request failed sendHttpRequest: " + e.getLocalizedMessage(), false);
            try {
                listener.onFailure(e);
            } finally {
                remove(request);
            }
        }
    }

    /**
     * Receives the outcome of a request: the response, or the failure that prevented one.
     */
    protected interface ResponseListener {
        /**
         * Receives the exception that ended the request, on a worker thread or on the thread that
         * called execute.
         */
        void onFailure(Throwable exception);

        /**
         * Receives a response of any HTTP status, error statuses included; the connection is
         * disconnected once this method returns.
         */
        void onSuccess(Response response);
    }
}
