package com.lanbezo.admobmediation;

import androidx.annotation.Nullable;

/**
 * The listener and params of the running module, for helpers that have neither at hand.
 */
final class FAdsSession {
    @Nullable
    private static FAdsAdmobMediationListener listener;
    @Nullable
    private static FAdsParams params;

    private FAdsSession() {
    }

    static synchronized void install(@Nullable FAdsAdmobMediationListener sessionListener, FAdsParams sessionParams) {
        listener = sessionListener;
        params = sessionParams;
    }

    static synchronized void reset() {
        listener = null;
        params = null;
    }

    @Nullable
    static synchronized String getUserId() {
        return params != null ? params.getUserId() : null;
    }
}
