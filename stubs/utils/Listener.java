// libGDX join: utils.Listener is libGDX's Disposable (com.badlogic.gdx.utils.Disposable) under another name.
package utils;

public interface Listener extends com.badlogic.gdx.utils.Disposable {
}
