/*
 * Draws the drag line from the selected tile: a stroke from the tile's centre to the last point
 * given by setLastPosition, capped with a circle, in the ShapeRenderer space set by setOrigin.
 * Changing the tile calls resetPosition on the old one, snaps the last point to the new tile's
 * centre and starts the new tile's idle animation.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;

public class Highlight {

    private LinerLevelActor tile;
    private float lastX;
    private float lastY;
    private Color color;
    private float originX;
    private float originY;
    private float scale;

    public Highlight(LinerLevelActor tile) {
        setTile(tile);
    }

    public void setTile(LinerLevelActor tile) {
        if (this.tile != null) this.tile.resetPosition();
        this.tile = tile;
        // A reference to the shared colour object, not a copy.
        color = Colors.highlightColor;
        updateFromTile();
        if (this.tile != null) this.tile.playIdleAnimation();

    }

    public void draw(ShapeRenderer batch) {
        batch.setColor(color);

        // Nothing is drawn while the last point is still exactly at the centre, though the colour
        // is already set.
        if (lastX == tile.getX(Align.center) && lastY == tile.getY(Align.center))
            return;

        batch.rectLine(originX + tile.getX(Align.center) * scale,
                originY + tile.getY(Align.center) * scale,
                originX + lastX * scale,
                originY + lastY * scale,
                tile.getRadius() * 0.8f * scale);

        batch.circle(originX + lastX * scale,
                originY + lastY * scale,
                tile.getRadius() * 0.8f / 2f * scale);
    }

    public void updateFromTile() {
        if (tile != null) {
            setLastPosition(tile.getX(Align.center), tile.getY(Align.center));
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
