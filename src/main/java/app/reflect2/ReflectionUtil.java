/*
 * Static facade over Class reflection. Constructor lookups return ConstructorWrapper objects, and
 * declaredFields returns one FieldWrapper per declared field. Class loading, constructor lookup
 * and instantiation turn checked reflection exceptions into ReflectionException carrying the class
 * name. The remaining methods each forward a single Class query and throw nothing of their own.
 */
package app.reflect2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ReflectionUtil {

	/**
	 * Note the argument order: true when a c2 value fits a c1 variable, e.g.
	 * isAssignable(Object.class, String.class) is true.
	 */
	public static boolean isAssignable(Class c1, Class c2) {
		return c1.isAssignableFrom(c2);
	}

	public static Class forName(String fqn) throws ReflectionException {
		try {
			return Class.forName(fqn);
		} catch (ClassNotFoundException e) {
			throw new ReflectionException("Class not found: " + fqn, e);
		}
	}

	public static boolean isMemberClass(Class cls) {
		return cls.isMemberClass();
	}

	/**
	 * Finds a constructor of any access level but matches the exact parameter list; constructor
	 * below finds only public ones.
	 */
	public static ConstructorWrapper declaredConstructor(Class cls, Class... parameterTypes) throws ReflectionException {
		try {
			return new ConstructorWrapper(cls.getDeclaredConstructor(parameterTypes));
		} catch (SecurityException e) {
			throw new ReflectionException("Security violation while getting constructor for class: " + cls.getName(), e);
		} catch (NoSuchMethodException e) {
			throw new ReflectionException("Constructor not found for class: " + cls.getName(), e);
		}
	}

	/**
	 * Reads the static modifier, which separates static nested classes from inner classes;
	 * top-level classes don't carry it.
	 */
	public static boolean isStaticClass(Class nClass) {
		return Modifier.isStatic(nClass.getModifiers());
	}

	public static ConstructorWrapper constructor(Class cls, Class... parameterTypes) throws ReflectionException {
		try {
			return new ConstructorWrapper(cls.getConstructor(parameterTypes));
		} catch (SecurityException e) {
			throw new ReflectionException("Security violation occurred while getting constructor for class: '" + cls.getName() + "'.", e);
		} catch (NoSuchMethodException e) {
			throw new ReflectionException("Constructor not found for class: " + cls.getName(), e);
		}
	}

	/**
	 * Includes private, static and synthetic fields, but not inherited ones, in the order
	 * getDeclaredFields gives. Callers can filter them with FieldWrapper's isStatic, isSynthetic
	 * and isTransient.
	 */
	public static FieldWrapper[] declaredFields(Class cls) {
		Field[] f = cls.getDeclaredFields();
		FieldWrapper[] fw = new FieldWrapper[f.length];
		for (int i = 0, n = f.length; i < n; i++)
			fw[i] = new FieldWrapper(f[i]);
		return fw;
	}

	public static <T> T newInstance(Class<T> cls) throws ReflectionException {
		try {
			// Requires an accessible no-argument constructor. Only InstantiationException and
			// IllegalAccessException are wrapped here.
			return cls.newInstance();
		} catch (InstantiationException e) {
			throw new ReflectionException("Could not instantiate instance of class: " + cls.getName(), e);
		} catch (IllegalAccessException e) {
			throw new ReflectionException("Could not instantiate instance of class: " + cls.getName(), e);
		}
	}

	public static String simpleName(Class cls) {
		return cls.getSimpleName();
	}
}
