// libGDX join: j1.TextureHolder is libGDX's TextureRegionDrawable (through widgets.TextureDrawable) under another name; getVertex is getRegion.
package j1;

import widgets.TextureDrawable;

import graphics.Vertex;

public class TextureHolder extends TextureDrawable {
	public TextureHolder(Vertex region) {
		super(region);
	}

	public Vertex getVertex() {
		return (Vertex) getRegion();
	}
}
