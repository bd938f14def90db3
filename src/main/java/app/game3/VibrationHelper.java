/*
 * Vibrates the device for a given number of milliseconds, taken either directly or from an
 * intensity level through IntensityMapper. It drops any request that comes within 50 ms of the
 * last accepted one, and it does nothing on a device without a vibrator.
 */
package app.game3;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.bridge.VibrationController;

import app.game2.Logger2;

/**
 * Simple helper for vibrating with the device Vibrator,
 * supporting API 26+ VibrationEffect if available.
 */
public class VibrationHelper implements VibrationController {
    private final Vibrator vibrator;
    /**
     * Time in milliseconds of the last vibration that passed the throttle. It starts at 0, so the
     * first call always passes.
     */
    private long lastVibrateTime = 0;

    public VibrationHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Updates the timestamp only when it returns true. With calls at 1000, 1030 and 1050 ms, the
     * first passes, the second is dropped, and the third passes because 50 ms have gone by since
     * 1000.
     */
    private boolean canVibrateNow() {
        long now = System.currentTimeMillis();
        if (now - lastVibrateTime < 50) {
            return false;
        }
        lastVibrateTime = now;
        return true;
    }

    @Override
    public void vibrate(Intensity intensity) {
        int durationMs = IntensityMapper.durationFor(intensity);
        vibrate(durationMs);
    }

    @Override
    public void vibratePattern(long[] serviceData, int durationMs) {
        // The pattern is ignored; only durationMs is played.
        vibrate(durationMs);
    }

    /**
     * Vibrate the device for a given duration in milliseconds.
     */
    public void vibrate(int durationMs) {
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }

        // The throttle runs before the duration check, so a rejected call never logs a
        // bad-duration error.
        if (!canVibrateNow()) {
            return;
        }

        // A zero or negative duration is replaced with the Light intensity's duration, not
        // skipped.
        if (durationMs <= 0) {
            Logger2.logError(this.getClass().getName(), "Incorrect vibration duration: " + durationMs +
                    ", using Light instead");
            durationMs = IntensityMapper.durationFor(Intensity.Light);
        }

        try {
            // Uses VibrationEffect on API 26 and above, and the older duration-only call below
            // that. Any exception is logged instead of being thrown to the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(durationMs);
            }
        } catch (Exception e) {
            Logger2.logError(this.getClass().getName(), "Vibration failed: " + e.getMessage());
        }
    }
}
