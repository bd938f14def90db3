// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment, served only by
// Google's Maven): called members only. commit() adds the fragment at once and puts its view in
// the container view given to add().
package androidx.fragment.app;

import android.view.ViewGroup;

public class FragmentTransaction {
	private final FragmentManager manager;
	private Fragment fragment;
	private String tag;
	private int containerViewId;

	FragmentTransaction(FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		this.containerViewId = containerViewId;
		this.fragment = fragment;
		this.tag = tag;
		return this;
	}

	public int commit() {
		manager.add(fragment, tag);
		if (fragment.view != null && containerViewId != 0) {
			((ViewGroup) fragment.host.findViewById(containerViewId)).addView(fragment.view);
		}
		return 0;
	}
}
