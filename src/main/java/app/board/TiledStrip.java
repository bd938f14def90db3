package app.board;

/**
 * Drawable that repeats a texture region horizontally to fill the drawn width.
 */
public class TiledStrip extends j1.a_2 {
  private final q0.o_2 source;

  public TiledStrip( q0.o_2 region ) {
    this.source = region;
    const_(region.for_());
    catch_(region.if__2());
  }

  @Override
  public void for_( q0.a_2 batch, float x, float y, float w, float h ) {
    float tileW = source.for_();
    // Rounds up, so the last tile is drawn at full width and may run past w. For w = 250 and tile
    // width 100 that is 3 tiles covering 300; a w of zero or less draws nothing.
    int repeatCount = (int)Math.ceil(w / tileW);
    for (int i=0;i<repeatCount; i++) {
      batch.goto_(source, x + i * tileW, y, tileW, h);
    }
  }
}
