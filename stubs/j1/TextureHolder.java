// libGDX join: j1.TextureHolder is libGDX's TextureRegionDrawable under another name; getVertex is getRegion.
package j1;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import graphics.Vertex;

public class TextureHolder extends TextureRegionDrawable {
	public TextureHolder(Vertex region) {
		super(region);
	}

	public Vertex getVertex() {
		return (Vertex) getRegion();
	}
}
