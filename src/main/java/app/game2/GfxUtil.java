package app.game2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import k1.k0_2;

public class GfxUtil {
    private static StringBuilder builder = new StringBuilder();
    private static q0.o_2 sharedTexture;
    private static d1.j_2 startTimer;

    /**
     * Takes ownership of the source, which is disposed before returning, so callers must not use
     * it afterwards. The result is RGB565, which has no alpha channel.
     */
    public static p0.k_2 scalePixmap(int width, int height, p0.k_2 originalPixmap) {
        p0.k_2 scaledPixmap = new p0.k_2(width, height, p0.k_2.c_2.RGB565);
        scaledPixmap.e(p0.k_2.b_2.BiLinear);
        scaledPixmap.while_(originalPixmap, 0, 0, originalPixmap.c(), originalPixmap.synchronized_(), 0, 0, width, height);
        originalPixmap.dispose(); // Dispose the original pixmap to free up memory
        return scaledPixmap;
    }

    public static int dpToPx(int dp) {
        float density = i0.h_2.if__2.getDensity();
        // Math.round already rounds, so the added 0.5 pushes halves up a step: 10 dp at density
        // 1.5 gives 15.5, returned as 16.
        return Math.round((float) dp * density + 0.5f);
    }

    public static void logMessage(String message) {
        Logger2.logMessage(message);
    }

    public static d1.j_2 getStartTimer() {
        // Created on the first call, so the stored time is that of the first request.
        if (startTimer == null) {
            startTimer = new d1.j_2(System.currentTimeMillis());
        }
        return startTimer;
    }

    public static void logTagged(String message, String tag) {
        Logger2.logTagged(message, tag);
    }

    public static String unscrambleText(String scrambledText) {
        if (null == scrambledText) {
            return new String();
        }

        // Two passes of the same routine with a reversal between them; the three steps must stay
        // in this order.
        String reversedString = new StringBuilder(new String(k1.d_2.case_(scrambledText))).reverse().toString();
        return new String(k1.d_2.case_(reversedString));
    }


    public static p0.k_2 createFlippedPixmap(int x, int y, int width, int height, boolean flip) {
        p0.k_2 pixmap = k0_2.do__2(x, y, width, height);

        if (flip) {
            ByteBuffer pixels = pixmap.b();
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

    public static q0.o_2 getSharedTexture() {
        // Built once and shared by every caller; the 1x1 pixmap is disposed only after the texture
        // is made from it.
        if (sharedTexture == null) {
            p0.k_2 replyTexturePixmap_Game2 = new p0.k_2(1, 1, p0.k_2.c_2.RGBA8888);
            replyTexturePixmap_Game2.transient_(p0.b_2.try_);
            replyTexturePixmap_Game2.extends_();
            p0.m_2 texture1 = new p0.m_2(replyTexturePixmap_Game2);
            texture1.abstract_(p0.m_2.b_2.Nearest, p0.m_2.b_2.Nearest);
            sharedTexture = new q0.o_2(texture1);
            replyTexturePixmap_Game2.dispose();
        }
        return sharedTexture;
    }
}
