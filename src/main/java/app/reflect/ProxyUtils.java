/*
 * Checks feature flags and bridges interfaces across class loaders with dynamic proxies. toHandler
 * wraps a target in MethodInvocationHandler, and newProxy builds a proxy of an interface from
 * ProxyUtils's own loader around that handler. Each proxied call goes to findMethod, which loads
 * the method's declaring class by name in the target's loader and looks up the same name and
 * parameter types before invoking it on the target. unwrap gives back the wrapped target, and a
 * null input to toHandler, newProxy or unwrap yields null.
 */
package app.reflect;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ProxyUtils {

  /**
   * && binds tighter than ||, so the plain name counts on any build, while the name plus ":dev"
   * counts only on eng or userdebug builds. With features {"x:dev"}, asking for "x" is true on
   * userdebug and false on user.
   */
  public static boolean containsFlag(Collection<String> features, String feature) {
    return features.contains(feature)
        || ProxyUtils.isDebugBuild() && features.contains(feature + ":dev");
  }
  private static boolean isDebugBuild() {
    String buildType = Build.TYPE;
    return "eng".equals(buildType) || "userdebug".equals(buildType);
  }

  @RequiresApi(Build.VERSION_CODES.KITKAT)
  public static @Nullable InvocationHandler toHandler(@Nullable Object target) {
    if (target == null) {
      return null;
    }

    return new MethodInvocationHandler(target);
  }

  public static Method findMethod(Method clientMethod, ClassLoader loader)
      throws ClassNotFoundException, NoSuchMethodException {
    // Passing true initializes the class if loading it by name in the given loader is its first
    // use.
    Class<?> originalClass =
        Class.forName(clientMethod.getDeclaringClass().getName(), true, loader);
    Class<?>[] paramTypes = clientMethod.getParameterTypes();
    return originalClass.getDeclaredMethod(clientMethod.getName(), paramTypes);
  }

  public static <T> @Nullable T newProxy(@NonNull Class<T> clazz, @Nullable InvocationHandler handler) {
    if (handler == null) {
      return null;
    }

    ClassLoader loader = ProxyUtils.class.getClassLoader();
    Object proxyObj = Proxy.newProxyInstance(loader, new Class[] {clazz}, handler);

    return clazz.cast(proxyObj);
  }

  @RequiresApi(Build.VERSION_CODES.KITKAT)
  public static @Nullable Object unwrap(@Nullable InvocationHandler handler) {
    if (handler == null) {
      return null;
    }

    // The cast accepts only handlers made by toHandler; any other handler type throws
    // ClassCastException.
    return ((MethodInvocationHandler) handler).getTarget();
  }

  // Forwards the method invocation to the target object by finding the appropriate method in the
  // target's classloader.
  @RequiresApi(Build.VERSION_CODES.KITKAT)
  private static class MethodInvocationHandler implements InvocationHandler {
    private final Object target;

    public MethodInvocationHandler(@NonNull Object target) {
      this.target = target;
    }

    public @NonNull Object getTarget() {
      return target;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
      ClassLoader loader = target.getClass().getClassLoader();
      try {
        Method targetMethod = findMethod(method, loader);
        // Exceptions thrown by the target are rethrown as they are, so proxy callers see the
        // original; lookup or access failures become RuntimeException naming the method.
        return targetMethod.invoke(target, objects);
      } catch (InvocationTargetException ite) {
        throw ite.getTargetException();
      } catch (ReflectiveOperationException re) {
        throw new RuntimeException("Reflection failed for method " + method, re);
      }
    }
  }
}
