/*
 * Draws an animated Movie as a Drawable, choosing each frame from uptime elapsed since
 * construction. draw picks the frame and calls start, which sets running and calls run. run
 * invalidates the drawable and schedules itself again after frameDelay, which causes another draw,
 * so the loop continues until stop unschedules it. A movie with zero duration always shows its
 * first frame and never animates.
 */
package ad.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class MovieDrawable extends Drawable implements Runnable, Animatable {

    private final Movie movie;
    private final int duration;
    /**
     * Frames are timed from construction, not from the first draw or start call.
     */
    private final long startTime;

    private int frameDelay = 100;
    private int alpha;
    private volatile boolean running;

    public MovieDrawable(Movie movie, int alpha) {
        startTime = SystemClock.uptimeMillis();
        this.alpha = alpha;
        this.movie = movie;
        duration = movie.duration();
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            int elapsedTime = 0;
            if (duration > 0) {
                // Loops the animation: with a duration of 1000 ms and 2500 ms since creation, the
                // time is 500. The long difference is narrowed to int before the modulo.
                elapsedTime = ((int) (SystemClock.uptimeMillis() - startTime)) % duration;
            }
            movie.setTime(elapsedTime);
            movie.draw(canvas, 0, 0);
            // Every draw calls start, but it does nothing once the loop is running.
            start();
        } catch (Throwable e) {
            // Any failure while choosing or drawing the frame is printed and swallowed so the draw
            // pass continues.
            e.printStackTrace();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getOpacity() {
        return movie.isOpaque() ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        // With zero duration this always reports false, so every start call sets running and calls
        // run, which then does nothing.
        return running && duration > 0;
    }

    @Override
    public void run() {
        if (duration > 0) {
            invalidateSelf();
            // Schedules the next frame frameDelay milliseconds ahead (100 by default); that run
            // invalidates again and triggers another draw.
            scheduleSelf(this, SystemClock.uptimeMillis() + frameDelay);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void start() {
        if (!isRunning()) {
            running = true;
            run();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            running = false;
            // Removes the pending run callback so no further frames are scheduled.
            unscheduleSelf(this);
        }
    }
}
