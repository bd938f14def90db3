// Stand-in for Play services' Task (com.google.android.gms.tasks), not served outside Google's Maven:
// a task that has already completed; listeners are called on the main looper. Called members only.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
