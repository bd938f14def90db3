// Stand-in for androidx.fragment.app.FragmentFactory (AndroidX Fragment, served only by Google's
// Maven): called members only; builds a fragment by class name through its no-argument constructor.
package androidx.fragment.app;

public class FragmentFactory {
	public Fragment instantiate(ClassLoader classLoader, String className) {
		try {
			return (Fragment) Class.forName(className, false, classLoader).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Unable to instantiate fragment " + className, e);
		}
	}
}
