/*
 * Performs one HTTP or HTTPS request described by requestConfig and packs the outcome into a
 * RequestInfo, leaving body handling to subclasses. fetch opens the connection with
 * Proxy.NO_PROXY, wraps it with FirebasePerfUrlConnection.instrument, then applies timeouts,
 * method, headers and content type, and writes the body for POST. After that it either follows a
 * redirect by calling itself, records a failure code, or hands the open stream to parseBody. Each
 * failure stores a numeric code through setSize and calls onError, which does nothing unless
 * overridden. readStream and logResult are helpers for subclasses.
 */
package ad.core;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.request.RequestInfo;
import logging.LogCategory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpTask {
    public final String logTag = "AlxHttp";
    private final int maxRedirects = 5;
    private final int defaultConnectTimeout = 10000;
    private final int defaultReadTimeout = 10000;
    protected int resultCode;
    protected HttpRequest requestConfig;
    /**
     * Incremented on each redirect response by fetch; nothing in this class resets it.
     */
    private int redirectCount = 0;
    /**
     * fetch replaces values below 3000 ms with 10000 ms.
     */
    protected int connectTimeout = 10000;
    protected int readTimeout = 10000;

    public void onError(int code, String message) {
    }

    /**
     * The size field carries the result code: -101 when the body was read, 1104 for redirect
     * overflow, a non-200 status or an IOException after a status arrived, 1101 for an IOException
     * before any status, 1111 for a malformed URL and 1103 for any other exception.
     */
    protected RequestInfo fetch(String url) {
        RequestInfo response = new RequestInfo();
        response.setPosition(this.resultCode);
        HttpURLConnection urlConnection = null;
        OutputStreamWriter osw = null;
        BufferedInputStream bis = null;
        // stays -2 until a response code has been received
        int responseCode = -2;

        try {
            URL connectUrl = new URL(url);
            // The scheme check ignores case, and both branches bypass any system proxy.
            if (url.toLowerCase().startsWith("https")) {
                urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(connectUrl.openConnection(Proxy.NO_PROXY));
            } else {
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connectUrl.openConnection(Proxy.NO_PROXY));
            }

            // For example, a connectTimeout of 500 is raised to 10000 while 3000 is kept; the
            // adjusted value is written back to the field and used on later calls.
            if (this.connectTimeout < 3000) {
                this.connectTimeout = 10000;
            }

            if (this.readTimeout < 3000) {
                this.readTimeout = 10000;
            }

            urlConnection.setConnectTimeout(this.connectTimeout);
            urlConnection.setReadTimeout(this.readTimeout);
            urlConnection.setRequestMethod(this.requestConfig.getMethod());
            urlConnection.setDoInput(true);
            Map<String, String> headers = this.requestConfig.getHeaders();
            // addRequestProperty appends, so a key that is already present gains another value
            // instead of being replaced.
            if (headers != null && !headers.isEmpty()) {
                Iterator<Map.Entry<String, String>> headerIterator = headers.entrySet().iterator();

                while (headerIterator.hasNext()) {
                    Map.Entry<String, String> header = headerIterator.next();
                    urlConnection.addRequestProperty(header.getKey(), header.getValue());
                }
            }

            // This runs after the header loop and uses setRequestProperty, so it replaces any
            // Content-Type that came from the header map.
            if (!CommonUtils.isBlank(this.requestConfig.getContentType())) {
                urlConnection.setRequestProperty("Content-Type", this.requestConfig.getContentType());
            }

            // For POST, the request body is written, and only when it is not blank.
            if ("POST".equalsIgnoreCase(urlConnection.getRequestMethod())) {
                urlConnection.setDoOutput(true);
                if (!CommonUtils.isBlank(this.requestConfig.getBody())) {
                    // An OutputStreamWriter without an explicit charset encodes the body in the
                    // platform default charset.
                    osw = new OutputStreamWriter(urlConnection.getOutputStream());
                    osw.write(this.requestConfig.getBody());
                    osw.flush();
                }
            }

            // getResponseCode sends the request; from this point an IOException is classed as 1104
            // rather than 1101.
            responseCode = urlConnection.getResponseCode();
            response.setCode(responseCode);
            if (CommonUtils.isRedirectCode(responseCode)) {
                String newUrl = urlConnection.getHeaderField("Location");
                ++this.redirectCount;
                // Redirects one to four recurse, and the fifth returns 1104. The current
                // connection is disconnected before the nested call, and the nested RequestInfo is
                // returned unchanged. A missing Location header makes new URL(null) throw, so the
                // nested call reports 1111.
                if (this.redirectCount < 5) {
                    urlConnection.disconnect();
                    RequestInfo redirected = this.fetch(newUrl);
                    return redirected;
                }

                response.setSize(1104);
                response.setMessage("Too many (> 5) redirects!");
                return response;
            }

            // Every status other than 200, including other 2xx codes, counts as an error; onError
            // receives 1104 with a message such as "404:Not Found".
            if (responseCode != 200) {
                String nonOkMessage = responseCode + ":" + urlConnection.getResponseMessage();
                if (CommonUtils.isBlank(nonOkMessage)) {
                    nonOkMessage = "error code is:" + urlConnection.getResponseCode();
                }

                response.setSize(1104);
                response.setMessage(nonOkMessage);
                this.onError(response.getSize(), nonOkMessage);
                return response;
            }

            bis = new BufferedInputStream(urlConnection.getInputStream());
            // -101 marks success before parseBody runs, and the string parseBody returns becomes
            // the message.
            response.setSize(-101);
            String parsed = this.parseBody(url, bis, urlConnection, response);
            response.setMessage(parsed);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.setSize(1111);
            this.onError(response.getSize(), e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            // A responseCode still at -2 means the failure happened before any status arrived,
            // such as a connect timeout.
            if (responseCode == -2) {
                response.setSize(1101);
            } else {
                response.setSize(1104);
            }

            response.setMessage(e.getMessage());
            this.onError(response.getSize(), e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.setSize(1103);
            this.onError(response.getSize(), e.getMessage());
        } finally {
            // Runs on every exit, including the early returns and after a redirect whose
            // connection was already disconnected.
            CommonUtils.closeQuietly(osw);
            CommonUtils.closeQuietly(bis);
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return response;
    }

    /**
     * Receives the open stream of a 200 response; fetch closes it once this returns, so reading
     * must finish inside.
     */
    protected abstract String parseBody(String url, InputStream stream, HttpURLConnection connection, RequestInfo response) throws IOException;

    /**
     * Only a gbk charset from the Content-Type is honoured, and any other or absent charset
     * decodes as UTF-8. The whole stream is read into memory in 8192-byte chunks until end of
     * stream.
     */
    protected String readStream(InputStream is, String cType) throws IOException {
        String charset = CommonUtils.extractCharset(cType);
        if (!"gbk".equalsIgnoreCase(charset)) {
            charset = "UTF-8";
        }

        byte[] buffer = new byte[8192];
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        int bytesRead;
        while ((bytesRead = is.read(buffer)) != -1) {
            result.write(buffer, 0, bytesRead);
        }

        return result.toString(charset);
    }

    /**
     * RequestInfo.isSizeUnknown alone decides whether the message is logged at debug or at error
     * level.
     */
    protected void logResult(RequestInfo result) {
        if (result != null) {
            if (result.isSizeUnknown()) {
                LogUtil.d(LogCategory.DATA, "AlxHttp-response", result.getMessage());
            } else {
                LogUtil.e(LogCategory.DATA, "AlxHttp-response", "Error: " + result.getMessage());
            }

        }
    }
}
