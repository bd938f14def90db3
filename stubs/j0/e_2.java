// libGDX join: j0.e_2 is libGDX's AssetManager under its shrunk name. Atlases asked for as
// graphics.BiddingCallback (TextureAtlas under another name) are loaded as libGDX TextureAtlas and
// handed back as BiddingCallback; sounds asked for as unnamed.SoundPlayer are libGDX Sounds.
package j0;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import graphics.BiddingCallback;
import unnamed.SoundPlayer;

public class e_2 extends assets.GameCallback {
	public synchronized void load(String fileName, Class<?> type, k0.o_2.a_2 parameter) {
		super.load(fileName, type == BiddingCallback.class ? TextureAtlas.class : (Class) type, (AssetLoaderParameters) parameter);
	}

	@Override
	public synchronized <T> void load(String fileName, Class<T> type) {
		if (type == SoundPlayer.class) super.load(fileName, Sound.class);
		else super.load(fileName, type);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> T get(String fileName, Class<T> type) {
		if (type == BiddingCallback.class) return (T) new BiddingCallback(super.get(fileName, TextureAtlas.class));
		if (type == SoundPlayer.class) {
			Sound sound = super.get(fileName, Sound.class);
			return (T) new SoundPlayer() {
				@Override public long play() { return sound.play(); }
				@Override public void dispose() { sound.dispose(); }
			};
		}
		return super.get(fileName, type);
	}
}
