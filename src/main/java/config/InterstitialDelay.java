package config;

/**
 * A frequency-cap rule for interstitials: the least time in milliseconds between two shows for a
 * network and an ad unit, either of which may be "any".
 */
public record InterstitialDelay(String network, String adUnit, long delay) {
}
