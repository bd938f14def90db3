/*
 * Callbacks for each stage of the consent flow, from loading and showing the form to grant,
 * denial, dismissal, reset and error; every callback receives the TCF consent data for that event.
 */
package consent;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import ads.tcf.TcfConsentData;

public interface ConsentListener {
    void onConsentReset(@NotNull TcfConsentData data);

    void onConsentDenied(@NotNull TcfConsentData data);

    void onConsentShown(@NonNull TcfConsentData data);

    void onConsentDismissed(@NotNull TcfConsentData data);

    void onConsentGranted(@NotNull TcfConsentData data);

    void onConsentError(@NotNull TcfConsentData data);

    void onConsentLoaded(@NonNull TcfConsentData data);
}
