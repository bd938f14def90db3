/*
 * Downloads an HTTP response body into a file and reports percentage progress. execute validates
 * the request and then runs the inherited fetch. parseBody, which overrides the base class's
 * response hook, reads the content length and picks the file names. downloadToFile then streams
 * the bytes into a .download file and moves it to its final name. Most failures come back as
 * RequestInfo size codes and messages, but I/O exceptions propagate to the caller.
 */
package ad.core;

import android.text.TextUtils;

import app.request.RequestInfo;
import logging.LogCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpDownloadTask extends HttpTask {
    private boolean cancelled = false;
    private int lastProgress = -1;
    private ProgressListener progressListener;
    private String fileName;
    private String tempFileName;

    public HttpDownloadTask(HttpRequest request, ProgressListener callback) {
        requestConfig = request;
        if (request != null) {
            // resultCode is copied from request.getTimeout() and is echoed back as the position of
            // a validation-error result.
            resultCode = request.getTimeout();
        }
        progressListener = callback;
        readTimeout = 20000;
        connectTimeout = 20000;
    }

    /**
     * Returns the first problem found, or null when all four checks pass. The tag is checked as
     * the URL and the body as the download directory, matching how execute and parseBody use them.
     */
    private String validateRequest() {
        if (requestConfig == null) {
            return "request obj is empty";
        }
        if (CommonUtils.isBlank(requestConfig.getMethod())) {
            return "request method is empty";
        }
        if (CommonUtils.isBlank(requestConfig.getTag())) {
            return "url is empty";
        }
        if (CommonUtils.isBlank(requestConfig.getBody())) {
            return "Download Dir is empty";
        }
        return null;
    }

    /**
     * Forwards a percentage only when it differs from the last one sent and is not negative, so
     * repeated values from small reads are dropped. For example, two reads that both land on 25%
     * send 25 once.
     */
    private void reportProgress(int percent) {
        if (lastProgress != percent &&
                lastProgress <= 100 &&
                percent >= 0) {
            lastProgress = percent;
            if (progressListener != null) {
                progressListener.onProgress(percent);
            }
        }
    }

    /**
     * Returns -1 when the header is missing or not a number. downloadToFile treats that as an
     * unknown length and skips per-chunk progress.
     */
    private long parseContentLength(String value) {
        if (value == null) {
            return -1;
        }

        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return -1;
        }
    }

    public RequestInfo execute() {
        String errorMsg = validateRequest();
        if (!CommonUtils.isBlank(errorMsg)) {
            RequestInfo bean = new RequestInfo();
            // 1111 marks a validation failure, and the message names the field that was missing.
            bean.setSize(1111);
            bean.setMessage(errorMsg);
            bean.setPosition(resultCode);
            return bean;
        }

        if (requestConfig.isEnabled()) {
            Logger2.log(LogCategory.DATA, "AlxHttp-url", requestConfig.getTag());
            Logger2.log(LogCategory.DATA, "AlxHttp-params", requestConfig.getUrl());
        }

        RequestInfo result = fetch(requestConfig.getTag());

        if (requestConfig.isEnabled()) {
            logResult(result);
        }
        return result;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    // Writes into a temporary file first and moves it to the final name once complete.
    protected String downloadToFile(InputStream input, long contentLength, String downloadDir, RequestInfo result) throws IOException {
        File file = null;
        File tempFile = null;
        FileOutputStream fos = null;
        try {
            // Despite the names, file is the .download file that receives the bytes, and tempFile
            // is the final destination.
            file = CommonUtils.getOrCreateFile(downloadDir, tempFileName);
            tempFile = CommonUtils.getOrCreateFile(downloadDir, fileName);
            file.createNewFile();
            fos = new FileOutputStream(file);

            int readCount = 0;
            int percentage = -1;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                if (cancelled) {
                    break;
                }
                fos.write(buffer, 0, len);
                if (contentLength > 0) {
                    readCount += len;
                    // Cumulative bytes over the total length; for example, 4096 bytes read of
                    // 16384 gives 25.
                    percentage = (int) (readCount * 1.0 / contentLength * 100);
                    reportProgress(percentage);
                }
            }
            fos.flush();

            String resultPath = "文件下载失败";
            // A cancelled download deletes the partial file, sets size 1008, and returns the
            // message text instead of a path.
            if (cancelled) {
                CommonUtils.deleteFile(file);
                result.setSize(1008);
                result.setMessage("取消下载,下载失败");
                resultPath = result.getMessage();
            } else {
                // Guarantees a final 100, including when the length was unknown and percentage
                // stayed -1.
                if (percentage < 100) {
                    reportProgress(100);
                }

                tempFile = CommonUtils.replaceFile(file, tempFile);
                if (tempFile.exists()) {
                    resultPath = tempFile.getPath();
                } else {
                    // If the moved file is missing, size 1009 is set and the returned string is
                    // the failure message. Callers must therefore check the result code rather
                    // than assume the string is a path.
                    result.setSize(1009);
                    result.setMessage("文件下载失败");
                }
            }
            return resultPath;
        } catch (Exception e) {
            // Deletes both the partial file and the final file before rethrowing the error.
            CommonUtils.deleteFile(tempFile);
            CommonUtils.deleteFile(file);
            throw e;
        } finally {
            CommonUtils.closeQuietly(fos);
        }

    }

    @Override
    public void onError(int position, String reason) {

    }

    @Override
    protected String parseBody(String url, InputStream input, HttpURLConnection conn, RequestInfo result) throws IOException {
        long contentLength = parseContentLength(conn.getHeaderField("content-length"));
        if (TextUtils.isEmpty(fileName)) {
            // When setFileName supplied no name, the name comes from fetchIfHttp applied to the
            // URL.
            fileName = CommonUtils.fetchIfHttp(requestConfig.getTag());
        }
        // The temporary name is rebuilt on every call, so it always follows the current fileName.
        tempFileName = fileName + ".download";
        return downloadToFile(input, contentLength, requestConfig.getBody(), result);
    }
}
