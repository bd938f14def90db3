/*
 * Draws a texture region clipped by a sweep that starts at the bottom centre. As the angle grows
 * from 0 to 360, the visible area shrinks to a sliver near that start. render resolves mirroring,
 * and rebuild turns position, size and angle into up to three quads in a 60-float vertex array;
 * the batch then draws only the quads the current case needs. The array is rebuilt only when an
 * input changes or dirty is set. The Drawable size setters and getters just store and return their
 * own fields, and rebuild reads none of them.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Drawable that draws a texture region cut to a pie-shaped sector up to a given angle
 * (a clock-wipe), built from up to three quads of a 12-vertex mesh.
 */
public class CurvedStroke implements Drawable {
  /**
   * Twelve vertices of five floats each (x, y, packed colour, u, v), read by the batch as up to
   * three four-vertex quads.
   */
  private final float[] vertices = new float[60];
  private float baseX;
  private float baseY;
  private float angle;
  private float scaleX;
  private float scaleY;
  private boolean dirty = true;
  private float startX;
  private float startY;
  private float endX;
  private float endY;
  private Texture texture;
  private int segmentMode = 0;
  private float deltaX;
  private float deltaY;
  /**
   * Added to the angle in rebuild; with 270, the sweep at angle 0 points straight down from the
   * centre.
   */
  private float rotation = 270;
  private float flipX = 1;
  private float flipY = 1;
  private float offsetX;
  private float offsetY;
  private float fadeIn = 0;
  private float spread = 0;
  private float bend = 0;
  private float outlineWidth = 0;
  private float strokeWidth = 0;
  private float outlineOffset = 0;

  public CurvedStroke( TextureRegion tex ) {
    texture = tex.getTexture();
    startX = tex.getU();
    startY = tex.getV();
    endX = tex.getU2();
    endY = tex.getV2();
    deltaX = endX - startX;
    deltaY = endY - startY;
    scaleX = tex.getRegionWidth();
    scaleY = tex.getRegionHeight();
    // Fills the colour slot of all twelve vertices with opaque white; rebuild writes the positions
    // and UVs later.
    applyLineWidth(Color.WHITE);
  }

  // Writes a vertex at (x, y) with the texture coordinates of that point in the region.
  private final void writeVertex(float[] verts, int idx, float x, float y) {
    // Linear map from the box to the region. A point halfway across gives u = startX + deltaX / 2,
    // and v is flipped, so y = baseY maps to the region's bottom edge, endY.
    float u = startX + deltaX * ((x - baseX) / scaleX);
    float v = startY + deltaY * (1.0f - (y - baseY) / scaleY);
    writeSegment(verts, idx, x, y, u, v);
  }

  private final void writeSegment(float[] verts, int idx, float x, float y, float u, float v) {
    // Mirrors the point about (baseX + offsetX, baseY + offsetY) on each axis whose flip is -1.
    // The colour slot at idx + 2 keeps the value set by applyLineWidth.
    float rawX = x - baseX - offsetX;
    float rawY = y - baseY - offsetY;
    verts[idx] = baseX + offsetX + rawX * flipX;
    verts[idx + 1] = baseY + offsetY + rawY * flipY;
    verts[idx + 3] = u;
    verts[idx + 4] = v;
  }

  @Override
  public float getRightWidth(){ return spread; }
  @Override
  public void setLeftWidth( float w ){ outlineWidth = w; }
  @Override
  public void setMinHeight( float w ){ outlineOffset = w; }
  @Override
  public float getTopHeight(){ return bend; }
  @Override
  public void setMinWidth( float f ){ strokeWidth = f; }
  @Override
  public float getMinWidth(){ return strokeWidth; }
  @Override
  public float getLeftWidth() { return outlineWidth; }
  @Override
  public float getBottomHeight(){ return fadeIn; }
  @Override
  public void draw( Batch batch, float x, float y, float width, float height ){
    render(batch, x, y, width, height, angle);
  }

  @Override
  public float getMinHeight(){ return outlineOffset; }

  public void setVertexZ( float z ){
    // Offset 2 of each vertex is the slot the batch reads as packed colour, so this sets the tint,
    // not a depth.
    for( int v = 0; v < 12; v ++ ) vertices[v * 5 + 2] = z;
  }

  public void applyLineWidth( Color color ){
    setVertexZ(color.toFloatBits());
  }

  @Override
  public void setBottomHeight( float f ){ fadeIn = f; }
  public void setPosition( float x, float y ){
    // The offset is the mirroring pivot used in writeSegment, so changing it must force the next
    // rebuild.
    if( offsetX != x || offsetY != y ){
      offsetX = x;
      offsetY = y;
      dirty = true;
    }
  }

  protected void rebuild( float x, float y, float w, float h, float deg, float sx, float sy, float sw, float sh ){
    if( dirty || baseX != x || baseY != y || angle != deg || scaleX != w || scaleY != h || startX != sx || endY != sh || endX != sw ){
      baseX   = x;
      baseY   = y;
      scaleX  = w;
      scaleY  = h;
      angle   = deg;
      startX  = sx;
      startY  = sy;
      endX    = sw;
      endY    = sh;
      // z is the distance from the centre along the sweep direction to the box edge; k stands in
      // where a component is zero, to avoid dividing by it. For a 100 by 100 box at angle 90, cs
      // is 1 and sn is about 0, so px = 50 wins and the edge point is (100, 50).
      float ox  = w * 0.5f;
      float oy  = h * 0.5f;
      float bw  = w + x;
      float bh  = h + y;
      float cx  = ox + x;
      float cy  = oy + y;
      float cs  = MathUtils.cosDeg( rotation + deg );
      float sn  = MathUtils.sinDeg( deg + rotation );
      float k = 1e8f;
      float px = ( ( cs != 0 )   ? Math.abs(  ox / cs ) : k );
      float py = ( ( sn != 0  )  ? Math.abs(  oy / sn ) : k );
      float z   = Math.min( px, py );
      float dx  = cs * z;
      float dy  = sn * z;
      writeVertex( vertices, 5, cx, y );
      // With cs at least zero the ray lies in the right half. The whole left half is drawn as one
      // quad, and the branches below add the right-hand part depending on whether the ray meets
      // the right, top or bottom edge.
      if( cs >= 0 ){
        writeVertex( vertices, 15, x, bh );
        writeVertex( vertices, 0, cx, bh );
        writeVertex( vertices, 10, x, y );
        writeVertex( vertices, 30, cx, cy );
        writeVertex( vertices, 35, cx, bh );
        if( px < py ){
          writeVertex( vertices, 20, bw, bh );
          writeVertex( vertices, 25, bw, y + oy + dy );
          segmentMode = 2;
        } else if( sn > 0 ){
          writeVertex( vertices, 25, x + ox + dx, bh );
          // The point halfway along the edge turns a triangle into a degenerate quad, to fit the
          // batch's four-vertex format.
          writeVertex( vertices, 20, x + ox + dx * 0.5f, bh );
          segmentMode = 2;
        } else {
          writeVertex( vertices, 20, bw, bh );
          writeVertex( vertices, 25, bw, y );
          writeVertex( vertices, 55, cx, cy );
          writeVertex( vertices, 40, bw, y );
          writeVertex( vertices, 50, x + ox + dx, y );
          writeVertex( vertices, 45, x + ox + dx * 0.5f, y );
          segmentMode = 3;
        }
      } else {
        // In the left half, only the area from the bottom-centre start round to the ray is drawn,
        // with vertex 0 at the centre.
        writeVertex( vertices, 0, cx, cy );
        if( px < py ){
          writeVertex( vertices, 10, x, y );
          writeVertex( vertices, 15, x, y + oy + dy );
          segmentMode = 1;
        } else if( sn < 0 ) {
          writeVertex( vertices, 15, x + ox + dx, y );
          writeVertex( vertices, 10, x + ox + dx * 0.5f, y );
          segmentMode = 1;
        } else {
          writeVertex( vertices, 15, x, bh );
          writeVertex( vertices, 10, x, y );
          writeVertex( vertices, 25, cx, cy );
          writeVertex( vertices, 30, x, bh );
          writeVertex( vertices, 35, x + ox + dx * 0.5f, bh );
          writeVertex( vertices, 20, x + ox + dx, bh );
          segmentMode = 2;
        }
      }
      dirty = false;
    }
  }

  @Override
  public void setTopHeight( float f ){ bend = f; }
  /**
   * Uses the size from the last rebuild, or the region size before any rebuild, because rebuild
   * stores width and height in scaleX and scaleY.
   */
  public void drawRotated( Batch batch, float x, float y, float deg ){
    render(batch, x, y, scaleX, scaleY, deg);
  }

  @Override
  public void setRightWidth( float f ){ spread = f; }

  /**
   * Draws the region at (x, y) with the given size, cut to the sector of the given angle.
   * A negative width or height mirrors the drawing on that axis.
   */
  public void render( Batch batch, float x, float y, float w,
    float h, float deg ){
    float a = w, b = h;
    float fx = 1, fy = 1;
    if( w < 0 ){ fx = -1; a = -w; }
    if( h < 0 ){ fy = -1; b = -h; }
    // rebuild does not compare the flip values, so a change of sign has to set dirty here.
    if( fx != flipX || fy != flipY ){ flipX = fx; flipY = fy; dirty = true; }
    rebuild( x, y, a, b, deg, startX, startY, endX, endY );
    // Draws segmentMode quads of 20 floats each from the start of the array.
    batch.draw( texture, vertices, 0, segmentMode * 20 );
  }

}
