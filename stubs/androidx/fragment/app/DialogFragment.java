// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment, served only by Google's
// Maven): called members only. show() adds it to the FragmentManager, which creates the Dialog
// (onCreateDialog), puts the view of onCreateView in it and shows it; dismiss() takes it out again.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

public class DialogFragment extends Fragment {
	public static final int STYLE_NORMAL = 0;

	private int theme;
	private boolean cancelable = true;
	private Dialog dialog;
	FragmentManager manager;

	public void setStyle(int style, int theme) {
		this.theme = theme;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(requireContext(), theme);
	}

	public final Dialog getDialog() {
		return dialog;
	}

	public final boolean isCancelable() {
		return cancelable;
	}

	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		if (dialog != null) dialog.setCancelable(cancelable);
	}

	public void show(FragmentManager manager, String tag) {
		manager.add(this, tag);
	}

	public void dismiss() {
		if (manager != null) manager.remove(this);
	}

	@Override
	void performCreateView(LayoutInflater inflater) {
		dialog = onCreateDialog(null);
		dialog.setCancelable(cancelable);
		dialog.setOnDismissListener(d -> dismiss());
		super.performCreateView(LayoutInflater.from(dialog.getContext()));
		if (view != null) dialog.setContentView(view);
		dialog.show();
	}

	@Override
	void performDestroyView() {
		Dialog shown = dialog;
		dialog = null;
		if (shown != null) {
			shown.setOnDismissListener(null);
			shown.dismiss();
		}
		super.performDestroyView();
	}
}
