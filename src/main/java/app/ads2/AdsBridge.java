/*
 * Declares the contract every ad provider bridge fulfils: provider id, consent and CCPA settings,
 * enabling and showing banners, interstitials and rewarded ads, ready-status and revenue queries,
 * and device and logging flags. ApplovinMaxBridge forwards each call to one library, while
 * CompositeAdBridge fans most calls out to each available bridge, so callers can hold an AdsBridge
 * without knowing which providers are present.
 */
package app.ads2;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.lanbezo.fadscontroler.FadsProxyDelegate;

public abstract class AdsBridge {

    /**
     * Numeric provider identifier; ApplovinMaxBridge returns 3 and CompositeAdBridge returns 0.
     */
    abstract public int getProviderId();

    abstract public String getConnectionName(Activity activity);

    abstract public void setTestMode(boolean testMode);

    abstract public String getLogStackTrace();

    abstract public void grantConsent(Activity activity, boolean navigateEEA);

    /**
     * Ready status as an int code; ApplovinMaxBridge returns -1 when MediationSupport reports its
     * library unavailable, and CompositeAdBridge always returns 2.
     */
    abstract public int getInterstitialReadyStatus(String placement);
    abstract public int getRewardedReadyStatus();

    abstract public double getLtvRevenue(Activity activity);

    abstract public int getBannerHeight(Activity activity);

    abstract public void setVerbose(boolean verbose);

    abstract public void showInterstitial(String location, String tag);
    abstract public void showRewarded(String location, String tag);
    abstract public void setListener(@Nullable FadsProxyDelegate listener);
    abstract public void hideBanner();
    abstract public void enableInterstitial(Activity activity, boolean value);

    abstract public boolean isBannerAdaptive();

    abstract public void setCcpa(Activity activity, boolean ccpaApplies, boolean optOutSale);

    abstract public void setDayFromInstall(Activity activity, int day);
    abstract public void showBanner(Activity activity, String location, String tag);
    abstract public void setAdjustEventToken(String eventName, String id);
    abstract public void setAdjustInitialized(boolean value);
    abstract public void setTablet(boolean isTablet);
    abstract public void setLog(boolean log);
    abstract public void setUserId(String id);
    abstract public boolean isTablet(Activity activity);
    abstract public void applyBannerBackground(int value);
    abstract public void enableRewarded(Activity activity, boolean value);

    abstract public boolean isInit();
    abstract public void enableBanner(Activity activity, boolean value);
}
