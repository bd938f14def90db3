/*
 * Fluent image request builder that extends the base options, so the builder itself serves as the
 * request options. into and intoImageView resolve a target and build a request from the context,
 * signature, transcode class and options. They attach that request to the target through the image
 * loader unless an equivalent request is already attached.
 */
package app.imageloader;

public class ImageRequestBuilder<TranscodeType> extends requestoptions.BaseRequestOptions<app.imageloader.ImageRequestBuilder<TranscodeType>> {
    private ad.core.ImageManager imageManager;
    private android.content.Context context;
    private ad.core.ImageLoader imageLoader;
    private java.lang.String signature;
    private java.lang.Class<TranscodeType> transcodeClass;
    
    public ImageRequestBuilder(final ad.core.ImageManager imageEngineSdk, final ad.core.ImageLoader imageLoader, final java.lang.Class<TranscodeType> clazz, final android.content.Context context) {
        super();
        imageManager = imageEngineSdk;
        this.imageLoader = imageLoader;
        this.context = context;
        transcodeClass = clazz;
    }
    
    private ad.core.Request buildRequest(final ad.core.Target<TranscodeType> target, final imageengine.RequestListener<TranscodeType> requestListener, final requestoptions.BaseRequestOptions<?> requestOptions, final java.util.concurrent.Executor executor) {
        return imageengine.RequestFactory.create(context, new java.lang.Object(), signature, transcodeClass, requestOptions, requestOptions.getPriority(), requestOptions.getRequestOptions(), target, requestListener, null, executor);
    }
    
    private <Y extends ad.core.Target<TranscodeType>> Y intoTarget(final Y y, final imageengine.RequestListener<TranscodeType> obj, final requestoptions.BaseRequestOptions<?> baseRequestOptions, final java.util.concurrent.Executor executor) {
        // A null target returns null before any request is built.
        if (y == null) {
            return null;
        }
        try {
            final ad.core.Request request = buildRequest(y, obj, baseRequestOptions, executor);
            final ad.core.Request request2 = y.getRequest();
            // An equivalent request is already attached to this target: reuse it.
            if (request2 != null && request.isEquivalentTo(request2)) {
                request2.clear();
                return y;
            }
            // The loader clears the old target state before the new request is set on the target.
            // Only after that is the pair handed to the loader.
            imageLoader.clear(y);
            y.setRequest(request);
            imageLoader.clearRequest(y, request);
            return y;
        }
        catch (java.lang.Exception ex) {
            // Any failure is printed and the target is still returned, possibly already holding
            // the new request.
            ex.printStackTrace();
            return y;
        }
    }
    
    public <Y extends ad.core.Target<TranscodeType>> Y into(final Y y) {
        // Uses this builder as the options, with no listener and the shared executor.
        return intoTarget(y, null, this, ad.core.ExecutorProvider.getExecutor());
    }
    
    public ad.core.ViewTarget<android.widget.ImageView, TranscodeType> intoImageView(final android.widget.ImageView imageView) {
        // Off the main thread, this only logs an error and returns null, and no request is built.
        if (!ad.core.BitmapUtil.isMainThread()) {
            ad.core.Logger2.log(logging.LogCategory.ERROR, "RequestBuilder", "You must call this method on the main thread");
            return null;
        }
        if (imageView != null) {
            // Wraps the view in a target typed by transcodeClass.
            return intoTarget(ad.core.ResourceUtils.createImageTarget(imageView, transcodeClass), null, this, ad.core.ExecutorProvider.getExecutor());
        }
        ad.core.Logger2.log(logging.LogCategory.ERROR, "RequestBuilder", "View must not be null");
        return null;
    }
    
    public app.imageloader.ImageRequestBuilder<TranscodeType> setSignature(final java.lang.String signature) {
        // The signature is read when a request is built, so setting it after into has no effect on
        // a request already made.
        this.signature = signature;
        return this;
    }
}
