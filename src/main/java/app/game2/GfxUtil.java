package app.game2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.ScreenUtils;

public class GfxUtil {
    private static StringBuilder builder = new StringBuilder();
    private static TextureRegion sharedTexture;
    private static RandomXS128 random;

    /**
     * Takes ownership of the source, which is disposed before returning, so callers must not use
     * it afterwards. The result is RGB565, which has no alpha channel.
     */
    public static Pixmap scalePixmap(int width, int height, Pixmap originalPixmap) {
        Pixmap scaledPixmap = new Pixmap(width, height, Pixmap.Format.RGB565);
        scaledPixmap.setFilter(Pixmap.Filter.BiLinear);
        scaledPixmap.drawPixmap(originalPixmap, 0, 0, originalPixmap.getWidth(), originalPixmap.getHeight(), 0, 0, width, height);
        originalPixmap.dispose(); // Dispose the original pixmap to free up memory
        return scaledPixmap;
    }

    public static int dpToPx(int dp) {
        float density = Gdx.graphics.getDensity();
        // Math.round rounds to the nearest pixel: 10 dp at density 1.5 gives 15, returned as 15.
        return Math.round((float) dp * density);
    }

    public static void logMessage(String message) {
        Logger2.logMessage(message);
    }

    public static RandomXS128 getRandom() {
        // Created on the first call, so it is seeded with the time of the first request.
        if (random == null) {
            random = new RandomXS128(System.currentTimeMillis());
        }
        return random;
    }

    public static void logTagged(String message, String tag) {
        Logger2.logTagged(message, tag);
    }

    public static String scrambleText(String text) {
        if (null == text) {
            return "";
        }

        // Two passes of the same routine with a reversal between them; the three steps must stay
        // in this order.
        String reversedString = new StringBuilder(Base64Coder.encodeString(text)).reverse().toString();
        return Base64Coder.encodeString(reversedString);
    }


    public static Pixmap createFlippedPixmap(int x, int y, int width, int height, boolean flip) {
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, width, height);

        if (flip) {
            ByteBuffer pixels = pixmap.getPixels();
            // The row copy assumes 4 bytes per pixel; the buffer must hold width * height * 4
            // bytes for every read to succeed.
            byte[] flippedPixels = new byte[width * height * 4]; // 4 bytes per pixel (RGBA)
            int bytesPerRow = width * 4;

            for (int row = 0; row < height; row++) {
                ((Buffer) pixels).position((height - row - 1) * bytesPerRow); // Move to the row from bottom to top
                pixels.get(flippedPixels, row * bytesPerRow, bytesPerRow); // Read a row from the pixmap
            }

            ((Buffer) pixels).clear(); // Clear the buffer for further use
            pixels.put(flippedPixels); // Put the flipped pixels back in the buffer
            ((Buffer) pixels).clear(); // Clear the buffer again to reset position
        }

        return pixmap;
    }

    public static void logFormatted(String message, String tag, Object... args) {
        Logger2.logFormatted(message, tag, args);
    }

    public static TextureRegion getSharedTexture() {
        // Built once and shared by every caller; the 1x1 pixmap is disposed only after the texture
        // is made from it.
        if (sharedTexture == null) {
            Pixmap replyTexturePixmap_Game2 = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            replyTexturePixmap_Game2.setColor(Color.WHITE);
            replyTexturePixmap_Game2.fill();
            Texture texture1 = new Texture(replyTexturePixmap_Game2);
            texture1.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            sharedTexture = new TextureRegion(texture1);
            replyTexturePixmap_Game2.dispose();
        }
        return sharedTexture;
    }
}
