package app.game;

import c1.r_2;
import p0.b_2;

public class Highlight {

    private LinerLevelActor tile;
    private float lastX;
    private float lastY;
    private b_2 color;
    private float originX;
    private float originY;
    private float scale;

    public Highlight(LinerLevelActor tile) {
        setTile(tile);
    }

    public void setTile(LinerLevelActor tile) {
        // The previous tile is reset before the switch. The last position is synced to the new
        // tile so nothing is drawn until it moves.
        if (this.tile != null) this.tile.resetPosition();
        this.tile = tile;
        color = Colors.keywordClass;
        updateFromTile();
        if (this.tile != null) this.tile.playIdleAnimation();

    }

    public void draw(r_2 batch) {
        batch.transient_(color);

        // Nothing is drawn while the last position equals the tile's position; tile must be
        // non-null here.
        if (lastX == tile.interface_(1) && lastY == tile.transient_(1))
            return;

        batch.strictfp_(originX + tile.interface_(1) * scale,
                originY + tile.transient_(1) * scale,
                originX + lastX * scale,
                originY + lastY * scale,
                tile.getRadius() * 0.8f * scale);

        // End cap at the last position, half the stroke width.
        batch.super_(originX + lastX * scale,
                originY + lastY * scale,
                tile.getRadius() * 0.8f / 2f * scale);
    }

    public void updateFromTile() {
        if (tile != null) {
            setLastPosition(tile.interface_(1), tile.transient_(1));
        }
    }

    public LinerLevelActor getTile() {
        return tile;
    }

    public void setLastPosition(float x, float y) {
        this.lastX = x;
        this.lastY = y;
    }

    public void setOrigin(float x, float y, float totalScale) {
        originX = x;
        originY = y;
        this.scale = totalScale;
    }
}
