// Stand-in for Play services' Task (com.google.android.gms.tasks), not served outside Google's Maven:
// a task that has already completed; listeners are called on the main looper. Called members only.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T result;

	private Task(T result) {
		this.result = result;
	}

	public static <T> Task<T> done(T result) {
		return new Task<>(result);
	}

	public boolean isSuccessful() {
		return true;
	}

	public T getResult() {
		return result;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
		return this;
	}
}
