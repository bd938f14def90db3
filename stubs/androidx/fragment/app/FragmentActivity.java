// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment, served only by Google's
// Maven): called members only; an Activity that holds a FragmentManager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	private FragmentManager fragmentManager;

	public FragmentManager getSupportFragmentManager() {
		if (fragmentManager == null) fragmentManager = new FragmentManager(this);
		return fragmentManager;
	}
}
