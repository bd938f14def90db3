/*
 * Fills a width with copies of one region placed side by side, each stretched to the drawn height.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * Drawable that repeats a texture region horizontally to fill the drawn width.
 */
public class TiledStrip extends BaseDrawable {
  private final TextureRegion source;

  public TiledStrip( TextureRegion region ) {
    this.source = region;
    setMinWidth(region.getRegionWidth());
    setMinHeight(region.getRegionHeight());
  }

  @Override
  public void draw( Batch batch, float x, float y, float w, float h ) {
    float tileW = source.getRegionWidth();
    // Rounds up, so w = 250 with 100-wide tiles draws 3 tiles, and the last one ends at 300, past
    // the requested width.
    int repeatCount = (int)Math.ceil(w / tileW);
    for (int i=0;i<repeatCount; i++) {
      batch.draw(source, x + i * tileW, y, tileW, h);
    }
  }
}
