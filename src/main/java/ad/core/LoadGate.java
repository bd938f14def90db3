/*
 * Holds the media for one native ad: the UI data it came from, an optional image Drawable, a video
 * player state and a video lifecycle listener, exposed through AlxMediaContent. The aspect ratio
 * and the video check both read the video bean kept in the native data.
 */
package ad.core;

import android.graphics.drawable.Drawable;

import com.dravavo.api.nativead.AlxMediaContent;
import com.dravavo.entity.AlxNativeUIData;
import com.dravavo.entity.AlxVideoVastBean;

public class LoadGate implements AlxMediaContent {

    private Drawable image;
    private AlxNativeUIData nativeData;

    private PlaybackState videoPlayer;

    private VideoLifecycleListener videoLifecycleListener;

    public LoadGate(AlxNativeUIData nativeData) {
        this.nativeData = nativeData;
    }

    public AlxNativeUIData getNativeData() {
        return this.nativeData;
    }

    public PlaybackState getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(PlaybackState videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Parses width and height with DateUtils.parseSize; for example, 1280 and 720 give about 1.78.
     * It returns 0 when either value is not positive, when data is missing or when parsing throws.
     */
    public float getAspectRatio() {
        try {
            if (this.nativeData != null && this.nativeData.import_ != null) {
                AlxVideoVastBean video = nativeData.import_;
                int videoWidth = DateUtils.parseSize(video.catch_);
                int videoHeight = DateUtils.parseSize(video.class_);
                return (videoWidth > 0 && videoHeight > 0) ? 1.0f * videoWidth / videoHeight : 0;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }


    /**
     * True only when a video bean is present and catch_ equals 2.
     */
    public boolean hasVideo() {
        return null != nativeData
                && nativeData.import_ != null
                && nativeData.catch_ == 2;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable drawable){
        this.image = drawable;
    }

    @Override
    public VideoLifecycleListener getVideoLifecycleListener() {
        return this.videoLifecycleListener;
    }

    @Override
    public void setVideoLifecycleListener(VideoLifecycleListener videoLifecycleListener) {
        this.videoLifecycleListener = videoLifecycleListener;
    }
}
