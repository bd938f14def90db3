// libGDX join: k1.ObjectArray is libGDX's Array (com.badlogic.gdx.utils.Array) under another name.
package k1;

public class ObjectArray<T> extends com.badlogic.gdx.utils.Array<T> {
}
