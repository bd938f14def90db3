// libGDX join: util.ObjectArray is libGDX's Array (com.badlogic.gdx.utils.Array) under another name.
package util;

public class ObjectArray<T> extends com.badlogic.gdx.utils.Array<T> {
}
