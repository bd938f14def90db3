// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment, served only by Google's
// Maven): called members only. Adding a fragment runs its lifecycle at once (create, view,
// resume) and tells the registered callbacks; removing it destroys its view.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
	private final FragmentActivity host;
	private final List<Fragment> fragments = new ArrayList<>();
	private final List<FragmentLifecycleCallbacks> callbacks = new ArrayList<>();
	private FragmentFactory fragmentFactory = new FragmentFactory();

	FragmentManager(FragmentActivity host) {
		this.host = host;
	}

	public FragmentFactory getFragmentFactory() {
		return fragmentFactory;
	}

	public void setFragmentFactory(FragmentFactory fragmentFactory) {
		this.fragmentFactory = fragmentFactory;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	public Fragment findFragmentByTag(String tag) {
		for (Fragment f : fragments) {
			// When two fragments share a tag, this returns the one added first; AndroidX searches
			// from the newest.
			if (tag != null && tag.equals(f.tag)) return f;
		}
		return null;
	}

	/**
	 * This stub ignores the recursive flag; AndroidX uses it to report child fragments as well.
	 */
	public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb, boolean recursive) {
		callbacks.add(cb);
	}

	public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) {
		callbacks.remove(cb);
	}

	void add(Fragment f, String tag) {
		f.host = host;
		f.tag = tag;
		if (f instanceof DialogFragment) ((DialogFragment) f).manager = this;
		fragments.add(f);
		f.onCreate(null);
		f.performCreateView(LayoutInflater.from(host));
		if (f.view != null) {
			for (FragmentLifecycleCallbacks cb : new ArrayList<>(callbacks)) cb.onFragmentViewCreated(this, f, f.view, null);
		}
		for (FragmentLifecycleCallbacks cb : new ArrayList<>(callbacks)) cb.onFragmentResumed(this, f);
	}

	void remove(Fragment f) {
		if (!fragments.remove(f)) return;
		f.performDestroyView();
		for (FragmentLifecycleCallbacks cb : new ArrayList<>(callbacks)) cb.onFragmentViewDestroyed(this, f);
		f.host = null;
	}

	public abstract static class FragmentLifecycleCallbacks {
		public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
		}

		public void onFragmentResumed(FragmentManager fm, Fragment f) {
		}

		public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
		}
	}
}
