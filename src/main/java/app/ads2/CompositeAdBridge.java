/*
 * Presents every available provider bridge as a single AdsBridge. A static initializer fills the
 * adapters list once per class load, with ApplovinMaxBridge first and AdmobProxy second, each
 * added only if MediationSupport reports its library present. Most setters and actions loop over
 * that list in that order, while some queries return fixed values (ready status 2, revenue 0, not
 * adaptive) and showing full-screen ads or setting a listener does nothing. Because the list is
 * static, all instances share the same adapters.
 */
package app.ads2;

import android.app.Activity;

import com.lanbezo.fadscontroler.AdmobProxy;
import com.lanbezo.fadscontroler.FadsProxyDelegate;

import java.util.ArrayList;
import java.util.List;

public class CompositeAdBridge extends AdsBridge {
    /**
     * Order matters: getConnectionName and isInit take their answer from the earliest matching
     * adapter in this list.
     */
    private static final List<AdsBridge> adapters = new ArrayList<>();

    static {
        if (MediationSupport.isApplovinAvailable()) {
            adapters.add(new ApplovinMaxBridge());
        }
        if (MediationSupport.isAdmobAvailable()) {
            adapters.add(new AdmobProxy());
        }
    }

    @Override
    public int getProviderId() {
        return 0;
    }

    @Override
    public String getConnectionName(Activity activity) {
        // Returns the first non-empty name; e.g. if the first adapter reports "" and AdmobProxy
        // reports a name, that name is used. A matching adapter is queried twice.
        for (AdsBridge m : adapters) {
            if (!m.getConnectionName(activity).isEmpty()) {
                return m.getConnectionName(activity);
            }
        }
        // Empty when the list is empty or every adapter reports an empty name.
        return "";
    }

    @Override
    public void setTestMode(boolean testMode) {
        for (AdsBridge m : adapters) {
            m.setTestMode(testMode);
        }
    }

    @Override
    public String getLogStackTrace() {
        return "";
    }

    @Override
    public void grantConsent(Activity activity, boolean navigateEEA) {
        for (AdsBridge m : adapters) {
            m.grantConsent(activity, navigateEEA);
        }
    }

    @Override
    public int getInterstitialReadyStatus(String placement) {
        return 2;
    }

    @Override
    public int getRewardedReadyStatus() {
        return 2;
    }

    @Override
    public double getLtvRevenue(Activity activity) {
        return 0;
    }

    @Override
    public int getBannerHeight(Activity activity) {
        // Derived from this class's own isTablet rather than any adapter: 90 at
        // smallestScreenWidthDp 600 or more, otherwise 50.
        return isTablet(activity) ? 90 : 50;
    }

    @Override
    public void setVerbose(boolean verbose) {
        for (AdsBridge m : adapters) {
            m.setVerbose(verbose);
        }
    }

    /**
     * No-op: full-screen ads are not routed to any adapter from here.
     */
    @Override
    public void showInterstitial(String location, String tag) {
    }

    @Override
    public void showRewarded(String location, String tag) {
    }

    @Override
    public void setListener(FadsProxyDelegate listener) {
    }

    @Override
    public void hideBanner() {
        for (AdsBridge m : adapters) {
            m.hideBanner();
        }
    }

    @Override
    public void enableInterstitial(Activity activity, boolean value) {
        for (AdsBridge m : adapters) {
            m.enableInterstitial(activity, value);
        }
    }

    @Override
    public boolean isBannerAdaptive() {
        return false;
    }

    @Override
    public void setCcpa(Activity activity, boolean ccpaApplies, boolean optOutSale) {
        for (AdsBridge m : adapters) {
            m.setCcpa(activity, ccpaApplies, optOutSale);
        }
    }

    @Override
    public void setDayFromInstall(Activity activity, int day) {
        for (AdsBridge m : adapters) {
            m.setDayFromInstall(activity, day);
        }
    }

    @Override
    public void showBanner(Activity activity, String location, String tag) {
        for (AdsBridge m : adapters) {
            // Every adapter receives the same call, so with two adapters both are asked to show a
            // banner.
            m.showBanner(activity, location, tag);
        }
    }

    @Override
    public void setAdjustEventToken(String eventName, String id) {
        for (AdsBridge m : adapters) {
            m.setAdjustEventToken(eventName, id);
        }
    }

    @Override
    public void setAdjustInitialized(boolean value) {
        for (AdsBridge m : adapters) {
            m.setAdjustInitialized(value);
        }
    }

    @Override
    public void setTablet(boolean isTablet) {
        for (AdsBridge m : adapters) {
            m.setTablet(isTablet);
        }
    }

    @Override
    public void setLog(boolean log) {
        for (AdsBridge m : adapters) {
            m.setLog(log);
        }
    }

    @Override
    public void setUserId(String id) {
        for (AdsBridge m : adapters) {
            m.setUserId(id);
        }
    }

    @Override
    public boolean isTablet(Activity activity) {
        // smallestScreenWidthDp is the smaller screen dimension in dp regardless of rotation; e.g.
        // 411 gives false and 600 gives true.
        int smallestWidth = activity.getResources().getConfiguration().smallestScreenWidthDp;
        return smallestWidth >= 600;
    }

    @Override
    public void applyBannerBackground(int value) {
        for (AdsBridge m : adapters) {
            m.applyBannerBackground(value);
        }
    }

    @Override
    public void enableRewarded(Activity activity, boolean value) {
        for (AdsBridge m : adapters) {
            m.enableRewarded(activity, value);
        }
    }

    @Override
    public boolean isInit() {
        for (AdsBridge m : adapters) {
            // Returns on the first iteration, so only the first adapter's isInit counts; an empty
            // list falls through to false.
            return m.isInit();
        }
        return false;
    }

    @Override
    public void enableBanner(Activity activity, boolean value) {
        for (AdsBridge m : adapters) {
            m.enableBanner(activity, value);
        }
    }
}
