/*
 * A drawing contract that submits textured quads under a projection and a transform matrix, with a
 * current tint and blend function. begin and end bracket drawing and flush submits pending work.
 * Being Disposable, it must be released when no longer needed.
 */
package graphics;

import com.badlogic.gdx.math.Matrix4;

import gfx.Color;
import gfx.Texture;
import utils.Disposable;

public interface Batch extends Disposable {

    /**
     * BitmapFontCache passes a whole page array with offset 0 and count equal to the number of
     * floats used, 20 per glyph.
     */
    void draw(Texture texture, float[] vertices, int offset, int count);

    void drawRegion(Callback region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation, boolean clockwise);

    void setColor(float r, float g, float b, float a);

    /**
     * The tint is packed into a single float so that it can be stored directly in a vertex's color
     * slot.
     */
    float getPackedColor();

    void drawTransformed(Callback region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation);

    void setPackedColor(float packedColor);

    void end();

    void drawRect(Texture texture, float x, float y, float width, float height, float u, float v, float u2, float v2);

    Matrix4 getProjectionMatrix();

    void flush();

    void drawSimple(Callback region, float x, float y, float width, float height);

    void setProjectionMatrix(Matrix4 projection);

    void setBlendFunction(int srcFunc, int dstFunc);

    void begin();

    Color getColor();

    Matrix4 getTransformMatrix();

    void setColor(Color color);

    void setTransformMatrix(Matrix4 transform);
}
