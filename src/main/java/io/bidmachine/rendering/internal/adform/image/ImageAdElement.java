/*
 * Shows a single image as an ad element. The constructor creates the ImageView and shows a
 * placeholder bitmap right away if one can be loaded. onPrepare registers the element with the
 * event tracker and, when the media has a non-empty source, asks the repository to preload it. The
 * load callback then replaces the placeholder with the loaded bitmap. Showing, pausing and
 * resuming go through BannerMessages.
 */
package io.bidmachine.rendering.internal.adform.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.BannerMessages;
import io.bidmachine.rendering.internal.TaskExecutor;
import io.bidmachine.rendering.internal.adform.AdElement;
import io.bidmachine.rendering.internal.adform.AdElementCallback;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.internal.repository.ContentRepository;
import io.bidmachine.rendering.internal.repository.LoadCallback;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.model.MediaSource;

public class ImageAdElement extends AdElement {

    /**
     * Created in the constructor and written by the inner load callback; this is also the view
     * that getView returns.
     */
    final @NonNull ImageView imageView;

    public ImageAdElement(@NonNull Context context,
                          @NonNull ContentRepository repository,
                          @NonNull AdElementParams adElementParams,
                          @NonNull AdElementCallback callback,
                          @NonNull EventTracker eventTracker) {
        super(context,
                repository,
                adElementParams,
                callback,
                eventTracker);

        imageView = new ImageView(context);
        // The placeholder is loaded in the constructor, before onPrepare. If no bitmap comes back,
        // the view stays empty until a load succeeds.
        Bitmap bitmap = TaskExecutor.loadBitmap(adElementParams.getPlaceholder());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void show(@NonNull ViewGroup container) {
        BannerMessages.showElement(this, container);
    }

    @Override
    public void onPrepare() {
        getEventTracker().track(this);

        String imageUrl = getMedia().getSource();
        // A null or empty source skips loading, so only the placeholder, if there is one, is
        // shown. The tracker call above still runs either way.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        MediaSource mediaSource = new MediaSource(imageUrl, MediaSource.DeliveryType.PRELOAD);
        // The load is keyed by getLoadKey, and its result arrives through a new ImageLoadCallback
        // for each call to onPrepare.
        getRepository().load(getLoadKey(), mediaSource, new ImageLoadCallback());
    }

    @Override
    public void pause() {
        BannerMessages.pauseElement(this);
    }

    @Override
    public void resume() {
        BannerMessages.resumeElement(this);
    }

    @Override
    public @NonNull View getView() {
        return imageView;
    }

    private class ImageLoadCallback implements LoadCallback {

        @Override
        public void onError(@NonNull io.bidmachine.rendering.model.Error error) {
        }

        @Override
        public void onSuccess(@NonNull Object content) {
            // The cast means that a successful load for this element must deliver a Bitmap.
            showBitmap((Bitmap) content);
        }

        public void showBitmap(@NonNull Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
