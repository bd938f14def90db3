/*
 * Groups one static notify method per video reward ad event, including reward earned, each taking
 * a listener named loadListener and the reward ad. Every body is empty, so a call returns at once
 * without touching either argument.
 */
package app.ads.fivead;

import androidx.annotation.NonNull;

import com.elvovia.ad.FiveAdVideoReward;
import com.elvovia.ad.FiveAdVideoRewardEventListener;

public final class RewardEvents {
    public static void notifyLoaded(FiveAdVideoRewardEventListener loadListener, @NonNull FiveAdVideoReward fiveAdVideoReward) {}
    public static void notifyFailed(FiveAdVideoRewardEventListener loadListener, @NonNull FiveAdVideoReward fiveAdVideoReward) {}
    public static void notifyRewardEarned(FiveAdVideoRewardEventListener loadListener, @NonNull FiveAdVideoReward fiveAdVideoReward) {}
    public static void notifyClicked(FiveAdVideoRewardEventListener loadListener, @NonNull FiveAdVideoReward fiveAdVideoReward) {}
    public static void notifyImpression(FiveAdVideoRewardEventListener loadListener, @NonNull FiveAdVideoReward fiveAdVideoReward) {}
    public static void notifyStarted(FiveAdVideoRewardEventListener loadListener, @NonNull FiveAdVideoReward fiveAdVideoReward) {}
    public static void notifyClosed(FiveAdVideoRewardEventListener loadListener, @NonNull FiveAdVideoReward fiveAdVideoReward) {}
}
