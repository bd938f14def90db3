package ad.core;

/**
 * 用于当图片转换完准备设置到imageView时候,返回对应尺寸参数
 */

public interface SizeReadyCallback {


    /**
     * Called when the pending {@link Target} has been given its size.
     *
     * @param width  The width in pixels to use to load the resource.
     * @param height The height in pixels to use to load the resource.
     */
    public void onSizeReady(int width, int height);
}
