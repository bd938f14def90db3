/*
 * Holds a screen rectangle (x, y, width, height) and a world size, and uses them to set the GL
 * viewport and the Viewport's world dimensions. A subclass's layout fills the rectangle with
 * setDrawArea and then calls drawScaled, as EvvoRix does. drawRegion and toViewport reuse whatever
 * rectangle was last stored, so they only match the screen after layout has run. The viewport
 * field must be set before drawScaled, drawRegion or toViewport are called.
 */
package evvorix;

import graphics.GdxGl;

import com.badlogic.gdx.math.Matrix4;

import geometry.Region;
import geometry.Vector2;
import geometry.Vector3;

import rendering.GlRenderer;

import viewport.Viewport;

public abstract class BaseEvvoRix {
    private int drawX;
    private int drawY;
    /**
     * offsetX and offsetY hold the draw width and height, not an offset; getDrawWidth,
     * getDrawHeight and setDrawArea read and write them.
     */
    private int offsetX;
    private int offsetY;
    private float scaledWidth;
    private float scaledHeight;
    private Viewport viewport;
    private final Vector3 tempVector = new Vector3();

    public abstract void layout(int offsetX, int offsetY, boolean isLandscape);

    public BaseEvvoRix() {}

    public int getDrawWidth() {
        return this.offsetX;
    }

    public void setDrawWidth(int width) {
        this.offsetX = width;
    }

    public int getDrawHeight() {
        return this.offsetY;
    }

    public void setDrawHeight(int height) {
        this.offsetY = height;
    }

    public int getDrawX() {
        return this.drawX;
    }

    public int getDrawY() {
        return this.drawY;
    }

    public void setDrawArea(int x, int y, int width, int height) {
        this.drawX = x;
        this.drawY = y;
        this.offsetX = width;
        this.offsetY = height;
    }

    public float getScaledWidth() {
        return this.scaledWidth;
    }

    public float getScaledHeight() {
        return this.scaledHeight;
    }

    public void setSize(float width, float height) {
        this.scaledWidth = width;
        this.scaledHeight = height;
    }

    public Viewport getViewport() {
        return this.viewport;
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    /**
     * Sets the GL viewport to the stored rectangle and copies the world size into the Viewport.
     * Only when isLandscape is true is the camera centred at half the world size (800x480 gives
     * 400, 240); otherwise the camera position is left unchanged. apply() runs last so that it
     * sees the new world size.
     */
    public void drawScaled(boolean isLandscape) {
        GdxGl.glViewport(this.drawX, this.drawY, this.offsetX, this.offsetY);
        this.viewport.worldWidth = this.scaledWidth;
        this.viewport.worldHeight = this.scaledHeight;
        if (isLandscape) {
            this.viewport.camera.set(this.scaledWidth / 2.0f, this.scaledHeight / 2.0f, 0.0f);
        }
        this.viewport.apply();
    }

    public void drawRegion(Matrix4 transform, Region region, Region depth) {
        GlRenderer.draw(this.viewport, this.drawX, this.drawY, this.offsetX, this.offsetY, transform, region, depth);
    }

    /**
     * Projects v2 with z fixed at 1 through the viewport into the draw rectangle, then writes the
     * result back into v2. The argument is therefore mutated and returned, and tempVector is
     * reused on every call instead of being allocated.
     */
    public Vector2 toViewport(Vector2 v2) {
        this.tempVector.set(v2.x, v2.y, 1.0f);
        this.viewport.project(this.tempVector, this.drawX, this.drawY, this.offsetX, this.offsetY);
        Vector3 vector3 = this.tempVector;
        v2.set(vector3.x, vector3.y);
        return v2;
    }
}
