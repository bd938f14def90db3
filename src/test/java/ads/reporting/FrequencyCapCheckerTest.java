package ads.reporting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import config.InterstitialDelay;

import org.junit.Test;

import java.util.List;

public class FrequencyCapCheckerTest {
    private final FrequencyCapChecker checker = new FrequencyCapChecker();

    @Test
    public void theLastMatchingRuleSetsTheCapAndAnyMatchesEveryNetworkOrAdUnit() {
        List<InterstitialDelay> rules = List.of(
                new InterstitialDelay("any", "any", 10_000L),
                new InterstitialDelay("AppLovin", "any", 2_000L),
                new InterstitialDelay("Other", "unit1", 60_000L));
        // 3 s after the last show: still inside the general 10 s cap, past AppLovin's 2 s one.
        assertFalse(checker.shouldShow("unit1", "AppLovin", 5_000L, 2_000L, 4_000L, true, rules));
        assertTrue(checker.shouldShow("unit1", "Mintegral", 5_000L, 2_000L, 4_000L, true, rules));
        // No rules: the given 4 s limit; a disabled cap never holds.
        assertTrue(checker.shouldShow("unit1", "AppLovin", 5_000L, 2_000L, 4_000L, true, List.of()));
        assertFalse(checker.shouldShow("unit1", "AppLovin", 5_000L, 2_000L, 4_000L, false, rules));
    }
}
