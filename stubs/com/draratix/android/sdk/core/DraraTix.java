// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here. Plain: initialisation
// completes; a placement's load reports the ad available; a show reports started, rewarded (rewarded
// placements: 1 "coins") and closed. Callbacks come on the main thread.
package com.draratix.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.placement.Placement;

import java.util.HashMap;
import java.util.Map;

public final class DraraTix {
	public static final DraraTix INSTANCE = new DraraTix();
	private DraraTixState state = DraraTixState.NOT_INITIALIZED;
	private final Map<String, Placement> placements = new HashMap<>();

	private DraraTix() {
	}

	static void onMain(Runnable block) {
		new Handler(Looper.getMainLooper()).post(block);
	}

	public synchronized DraraTixState getInitializationState() {
		return state;
	}

	public synchronized void initialize(Context context, String distributorId, String userId, ConsentStatus consent,
			DraraTixIf.DraraTixInitializationListener listener) {
		state = DraraTixState.INITIALIZING;
		onMain(() -> {
			synchronized (this) {
				state = DraraTixState.INITIALIZATION_COMPLETE;
			}
			listener.initializationComplete();
		});
	}

	public synchronized Placement getPlacement(String name) {
		return placements.computeIfAbsent(name, Placement::new);
	}
}
