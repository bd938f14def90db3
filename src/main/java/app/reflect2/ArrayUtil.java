/*
 * Static wrappers over java.lang.reflect.Array: one creates an array whose component class is
 * given at runtime, the other sets one element of such an array.
 */
package app.reflect2;

import java.lang.reflect.Array;

public final class ArrayUtil {

	public static Object newArray(Class clazz, int length) {
		return Array.newInstance(clazz, length);
	}

	public static void setElement(Object array, int i, Object value) {
		Array.set(array, i, value);
	}
}
