// libGDX join: graphics.BiddingCallback is libGDX's TextureAtlas under another name. It hands on
// the regions of a loaded libGDX atlas, each as a graphics.Vertex (an AtlasRegion).
package graphics;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class BiddingCallback extends TextureAtlas {
	public BiddingCallback(TextureAtlas atlas) {
		for (AtlasRegion region : atlas.getRegions()) getRegions().add(new Vertex(region));
	}

	@Override
	public Vertex findRegion(String name) {
		return (Vertex) super.findRegion(name);
	}

	@Override
	public Vertex findRegion(String name, int index) {
		return (Vertex) super.findRegion(name, index);
	}

	@Override
	public k1.ObjectArray<AtlasRegion> findRegions(String name) {
		k1.ObjectArray<AtlasRegion> matched = new k1.ObjectArray<>();
		for (AtlasRegion region : super.findRegions(name)) matched.add(new Vertex(region));
		return matched;
	}
}
