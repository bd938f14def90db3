// libGDX join: graphics.Vertex is libGDX's TextureRegion (here an atlas region) under another
// name; getSettings is getTexture and setWrap is flip.
package graphics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class Vertex extends AtlasRegion {
	public Vertex(Texture texture) {
		super(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public Vertex(AtlasRegion region) {
		super(region);
	}

	public Texture getSettings() {
		return getTexture();
	}

	public void setWrap(boolean x, boolean y) {
		flip(x, y);
	}
}
