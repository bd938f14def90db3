// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment, served only by Google's Maven):
// called members only. A fragment lives in its FragmentActivity's FragmentManager, which drives it.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	FragmentActivity host;
	String tag;
	View view;

	public final String getTag() {
		return tag;
	}

	public final FragmentActivity getActivity() {
		return host;
	}

	final Context requireContext() {
		if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
		return host;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onDestroyView() {
	}

	public void startActivity(Intent intent) {
		requireContext().startActivity(intent);
	}

	/** Builds the view and reports it; DialogFragment puts it in its dialog. */
	void performCreateView(LayoutInflater inflater) {
		view = onCreateView(inflater, null, null);
	}

	void performDestroyView() {
		onDestroyView();
		view = null;
	}
}
