// libGDX join: assets.GameCallback is libGDX's AssetManager (com.badlogic.gdx.assets.AssetManager) under another name.
package assets;

public class GameCallback extends com.badlogic.gdx.assets.AssetManager {
}
