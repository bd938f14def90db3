/*
 * Wraps one java.lang.reflect.Field and exposes its modifiers, type, annotations and generic type
 * arguments, plus get and set. The IllegalArgumentException and IllegalAccessException from get
 * and set are rethrown as ReflectionException, with the field name or declaring class in the
 * message. For non-public fields, callers call setAccessible(true) first; otherwise get and set
 * fail with the access error.
 */
package app.reflect2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class FieldWrapper {

	private final Field f;

	/**
	 * Package-private, so wrappers are created only inside this package, as
	 * ReflectionUtil.declaredFields does.
	 */
	FieldWrapper(Field f) {
		this.f = f;
	}

	public boolean isTransient() {
		return Modifier.isTransient(f.getModifiers());
	}

	public boolean isAccessible() {
		return f.isAccessible();
	}

	public void set(Object object, Object value) throws ReflectionException {
		try {
			f.set(object, value);
		} catch (IllegalArgumentException e) {
			throw new ReflectionException("Argument not valid for field: " + getName(), e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Illegal access to field: " + getName(), e);
		}
	}

	public void setAccessible(boolean flag) {
		f.setAccessible(flag);
	}

	public Object get(Object object) throws ReflectionException {
		try {
			return f.get(object);
		} catch (IllegalArgumentException e) {
			throw new ReflectionException("Object is not an instance of " + getDeclaringClass(), e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Illegal access to field: " + getName(), e);
		}
	}

	public boolean isAnnotationPresent(Class<? extends Annotation> klass) {
		return f.isAnnotationPresent(klass);
	}

	/**
	 * Returns the raw class of the index-th type argument of the field's declared generic type. It
	 * returns null when the field isn't parameterized, when the index is out of range, and for
	 * type variables or wildcards.
	 */
	public Class getTypeArgument(int index) {
		Type genericType = f.getGenericType();
		if (!(genericType instanceof ParameterizedType))
			return null;
		Type[] typeArgs = ((ParameterizedType) genericType).getActualTypeArguments();
		// Same as index >= length; e.g. a Map<K, V> field has 2 arguments, so index 2 returns
		// null.
		if (typeArgs.length - 1 < index)
			return null;
		Type arg = typeArgs[index];
		if (arg instanceof Class) {
			return (Class) arg;
		} else if (arg instanceof ParameterizedType) {
			// A parameterized argument yields its raw class; e.g. Map<String, List<String>> at
			// index 1 returns List.
			return (Class) ((ParameterizedType) arg).getRawType();
		} else if (arg instanceof GenericArrayType) {
			Type componentType = ((GenericArrayType) arg).getGenericComponentType();
			if (componentType instanceof Class) {
				// A zero-length array of the component class is created only to get the matching
				// array Class. A generic component such as List<String>[] falls to the branch
				// below and returns null.
				return ArrayUtil.newArray((Class) componentType, 0).getClass();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public boolean isStatic() {
		return Modifier.isStatic(f.getModifiers());
	}

	public Class getDeclaringClass() {
		return f.getDeclaringClass();
	}

	public String getName() {
		return f.getName();
	}

	public boolean isSynthetic() {
		return f.isSynthetic();
	}

	public Class getType() {
		return f.getType();
	}
}
