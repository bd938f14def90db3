/*
 * Callbacks for a video ad's lifecycle: loading and its errors, file caching, show, start, end and
 * stop of playback, clicks, play failures, closing, and the start offset and progress reports.
 */
package ad.core;

public interface VideoAdListener {
    void onVideoAdLoaded();

    void onVideoAdLoaderError(int error_code, String errorMessage);

    void onAdFileCache(boolean startPlay);

    void onVideoAdPlayShow();

    void onVideoAdPlayStart();

    void onVideoAdPlayEnd();

    void onVideoAdPlayStop();

    void onVideoAdPlayClicked();

    void onVideoAdPlayFailed(int error_code, String errorMessage);

    void onVideoAdClosed();

    /**
     * 开始时间
     * */
    void onVideoAdPlayOffset(int offSet);

    /**
     * 进度回调
     * */
    void onVideoAdPlayProgress(int duration);
}
