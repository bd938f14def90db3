/*
 * The game calls this front door to show banners, interstitials and rewarded ads. It decides using
 * AdConfigLoader's placement maps and active flag, then forwards to the AdCallback host.
 * setListener must be called first: it creates the loader if needed and starts loading config, and
 * until then most methods return false or do nothing. isScreenBlocked suppresses banners and
 * interstitials on the tutorial screen.
 */
package ads;

import java.util.HashMap;

import app.game2.GfxUtil;
import app.screen.BaseScreen;

public class AdManager {
  private AdCallback listener;
  private long lastStartTime;

  public enum AdType {
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
  }

  /**
   * Only the tutorial screen blocks. It compares screenName, ignoring case, against
   * TUTORIAL_SCREEN's enum name, so "tutorial_screen" is blocked. A null or empty name never
   * blocks. The type only appears in the log.
   */
  private boolean isScreenBlocked(AdType type, String screenName) {
    if (screenName == null || screenName.isEmpty()) return false;

    BaseScreen.ScreenType currentScreen = BaseScreen.ScreenType.TUTORIAL_SCREEN;
    boolean isBlocked = currentScreen.name().equalsIgnoreCase(screenName);
    GfxUtil.logTagged("AdModule", "isScreenBlocked: " + screenName + ", " + type + ", " + isBlocked);
    return isBlocked;
  }

  /**
   * If no loader exists yet, it creates one and stores the flag, and setListener later reuses that
   * loader. While the module is inactive, later calls return unchanged, so only a config parse can
   * turn it back on.
   */
  public void setEnabled(boolean isEnabled) {
    if (configLoader == null) {
      configLoader = new AdConfigLoader();
      configLoader.adModuleActive = isEnabled;
      return;
    } else if (!configLoader.adModuleActive) return;
    configLoader.adModuleActive = isEnabled;
    if (!isEnabled){
      // With the flag now false, showBanner takes its hide branch; before setListener it returns
      // without hiding.
      showBanner("any","");
    }
  }

  /**
   * Null until setEnabled or setListener runs. listener is only assigned in setListener, after the
   * loader exists, so a non-null listener means there is a loader, which showBanner relies on.
   */
  private AdConfigLoader configLoader;

  public boolean isInterstitialReady() {
    if (listener == null) return false;
    return listener.isInterstitialReady();
  }

  /**
   * Records the time only while no loader exists, that is before setEnabled or setListener; after
   * that it returns without recording.
   */
  public void recordStartTime() {
    if (configLoader != null) return;
    lastStartTime = System.currentTimeMillis();
  }

  /**
   * If the module is inactive or the screen is blocked, it sends HIDE at the current position,
   * clears bannerVisible and returns false. Otherwise resolveBannerState picks the state, and the
   * method returns true even for HIDE or NONE. Example: GAME_SCREEN maps to bottom (2) while no
   * banner is visible, so it sends PLACE with position 2.
   */
  public boolean showBanner(final String id, String screen) {
    if (listener == null) return false;
    if (!configLoader.adModuleActive || isScreenBlocked(AdType.BANNER, screen)) {
      listener.setBannerState(id, AdConfigLoader.BannerState.HIDE, configLoader.currentBannerPosition);
      configLoader.bannerVisible = false;
      GfxUtil.logMessage("banner must be deleted at " + id);
      return false;
    } else {
      AdConfigLoader.BannerState state = configLoader.resolveBannerState(id);

      // The position is read after resolveBannerState, which updates it on PLACE.
      listener.setBannerState(id, state, configLoader.currentBannerPosition);
      GfxUtil.logTagged("AdModule", "banner at " + id + " has state " + state.toString() + " with gravity " + configLoader.currentBannerPosition);
      return true;
    }

  }

  /**
   * Returns true only after the listener is asked to display. The chance roll comes before the
   * screen check, so a random draw is used even on a blocked screen. It does not check
   * isInterstitialReady.
   */
  public boolean showInterstitial(String placement, String screen) {
    if (listener == null) return false;
    if (!canShowAd(placement)) {
      return false;
    } else if (isScreenBlocked(AdType.INTERSTITIAL, screen)) {
      return false;
    } else {
      listener.displayInterstitial(placement);
      GfxUtil.logMessage("interstitial must be shown at " + placement);
      return true;
    }

  }

  /**
   * Events are dropped silently before setListener.
   */
  public void trackEvent(String type, HashMap<String, String> map) {
    if (listener != null) {
      listener.trackEvent(type,map);
    }
  }

  public boolean isAdReady(String id) {
    if (listener == null) return false;
    return listener.isRewardedReady(id);
  }

  /**
   * Readiness is checked with canvasId, and both ids are passed on.
   */
  public void showAd(String placementId, String canvasId) {
    if (listener == null) return;
    if (!listener.isRewardedReady(canvasId)) return;
    listener.showAd(placementId, canvasId);
  }

  public AdConfigLoader getConfig() {
    return configLoader;
  }

  /**
   * Creating the loader here keeps a value set earlier by setEnabled. loadConfig then loads config and
   * may call back before this returns.
   */
  public void setListener(AdCallback listeners) {
    if (configLoader == null) {
      configLoader = new AdConfigLoader();
    }
    this.listener = listeners;
    configLoader.loadConfig(listeners);
  }

  /**
   * Asks the host to enable rewarded ads unless one is already ready for the empty placement id.
   */
  public void refreshAd() {
    if (listener == null) return;
    if (listener.isRewardedReady("")) return;
    listener.enableRewarded();
  }

  /**
   * False before a loader exists; otherwise it needs a passing rollChance and an active module.
   */
  public boolean canShowAd(String placementId) {
    if (configLoader == null) return false;
    return configLoader.rollChance(placementId) && configLoader.adModuleActive;
  }

  /**
   * Returns a fixed JSON string whose fullscreen_showing_config and banner_showing_config arrays
   * follow the layout parseConfig reads. For example, restart_game with chance 100 would always
   * pass rollChance, and GAME_SCREEN "bottom" maps to position 2.
   */
  public String getConfigJson() {
    String configJson = "{\n" +
        "  \"ads\": {\n" +
        "    \"android\": {\n" +
        "      \"phone\": {\n" +
        "        \"banner_adunit\": \"ANDROID_BANNER_AD_UNIT_ID\",\n" +
        "        \"interstitial_adunit\": \"ANDROID_INTERSTITIAL_AD_UNIT_ID\",\n" +
        "        \"rewarded_adunit\": \"ANDROID_REWARDED_AD_UNIT_ID\"\n" +
        "      },\n" +
        "      \"tablet\": {\n" +
        "        \"banner_adunit\": \"ANDROID_BANNER_AD_UNIT_ID\",\n" +
        "        \"interstitial_adunit\": \"ANDROID_INTERSTITIAL_AD_UNIT_ID\",\n" +
        "        \"rewarded_adunit\": \"ANDROID_REWARDED_AD_UNIT_ID\"\n" +
        "      },\n" +
        "      \"log\": 1,\n" +
        "      \"banner_delay_longwaterfall\": 20,\n" +
        "      \"interstitial_delay_longwaterfall\": 100,\n" +
        "      \"rewarded_delay_longwaterfall\": 100,\n" +
        "      \"banner_delay_longrequest\": 15,\n" +
        "      \"interstitial_delay_longrequest\": 20,\n" +
        "      \"rewarded_delay_longrequest\": 20,\n" +
        "      \"banner_delay_load\": 10,\n" +
        "      \"banner_time_show\": 20,\n" +
        "      \"delay_interstitial_interstitial\": 20,\n" +
        "      \"delay_rewarded_interstitial\": 20,\n" +
        "      \"event_tokens_map\": {},\n" +
        "      \"enable_autoblocker\": 1,\n" +
        "      \"publisherId\": \"PUBLISHER_ID\",\n" +
        "      \"applicationId\": \"ADMOB_APPLICATION_ID\",\n" +
        "      \"mopubAdUnitId\": \"MOPUB_AD_UNIT_ID\",\n" +
        "      \"innerActiveAppId\": \"\",\n" +
        "      \"configuration_preinitialization\": {\n" +
        "        \"init_delay_sdk\": 5,\n" +
        "        \"networks\": [\n" +
        "          {\n" +
        "            \"name\": \"adcolony\",\n" +
        "            \"params\": {\n" +
        "              \"appId\": \"ADCOLONY_APP_ID\",\n" +
        "              \"allZoneIds\": [\n" +
        "                \"ADCOLONY_ZONE_ID_1\",\n" +
        "                \"ADCOLONY_ZONE_ID_2\"\n" +
        "              ]\n" +
        "            }\n" +
        "          },\n" +
        "          {\n" +
        "            \"name\": \"vungle\",\n" +
        "            \"params\": {\n" +
        "              \"appId\": \"VUNGLE_APP_ID\"\n" +
        "            }\n" +
        "          },\n" +
        "          {\n" +
        "            \"name\": \"verizon\",\n" +
        "            \"params\": {\n" +
        "              \"siteId\": \"VERIZON_SITE_ID\"\n" +
        "            }\n" +
        "          },\n" +
        "          {\n" +
        "            \"name\": \"pangle\",\n" +
        "            \"params\": {\n" +
        "              \"app_id\": \"PANGLE_APP_ID\"\n" +
        "            }\n" +
        "          }\n" +
        "        ]\n" +
        "      },\n" +
        "      \"banner_time_show_ext\": 0\n" +
        "    },\n" +
        "    \"ios\": {\n" +
        "      \"phone\": {\n" +
        "        \"banner_adunit\": \"IOS_PHONE_BANNER_AD_UNIT_ID\",\n" +
        "        \"interstitial_adunit\": \"IOS_PHONE_INTERSTITIAL_AD_UNIT_ID\",\n" +
        "        \"rewarded_adunit\": \"IOS_PHONE_REWARDED_AD_UNIT_ID\"\n" +
        "      },\n" +
        "      \"tablet\": {\n" +
        "        \"banner_adunit\": \"IOS_TABLET_BANNER_AD_UNIT_ID\",\n" +
        "        \"interstitial_adunit\": \"IOS_TABLET_INTERSTITIAL_AD_UNIT_ID\",\n" +
        "        \"rewarded_adunit\": \"IOS_TABLET_REWARDED_AD_UNIT_ID\"\n" +
        "      },\n" +
        "      \"log\": 0,\n" +
        "      \"banner_delay_longwaterfall\": 60,\n" +
        "      \"interstitial_delay_longwaterfall\": 300,\n" +
        "      \"rewarded_delay_longwaterfall\": 300,\n" +
        "      \"banner_delay_longrequest\": 9,\n" +
        "      \"interstitial_delay_longrequest\": 29,\n" +
        "      \"rewarded_delay_longrequest\": 29,\n" +
        "      \"banner_delay_load\": 3,\n" +
        "      \"banner_time_show\": 15,\n" +
        "      \"delay_interstitial_interstitial\": 30,\n" +
        "      \"delay_rewarded_interstitial\": 10,\n" +
        "      \"event_tokens_map\": {},\n" +
        "      \"enable_autoblocker\": 1\n" +
        "    }\n" +
        "  },\n" +
        "  \"fullscreen_showing_config\": [\n" +
        "    {\n" +
        "      \"id\": \"game_complete\",\n" +
        "      \"chance\": 0\n" +
        "    },\n" +
        "    {\n" +
        "      \"id\": \"restart_game\",\n" +
        "      \"chance\": 100\n" +
        "    },\n" +
        "    {\n" +
        "      \"id\": \"game_start\",\n" +
        "      \"chance\": 100\n" +
        "    },\n" +
        "    {\n" +
        "      \"id\": \"appLaunch\",\n" +
        "      \"chance\": 100\n" +
        "    },\n" +
        "    {\n" +
        "      \"id\": \"onResume\",\n" +
        "      \"chance\": 0\n" +
        "    }\n" +
        "  ],\n" +
        "  \"banner_showing_config\": [\n" +
        "    {\n" +
        "      \"id\": \"GAME_SCREEN\",\n" +
        "      \"show\": \"bottom\"\n" +
        "    },\n" +
        "    {\n" +
        "      \"id\": \"WIN_SCREEN\",\n" +
        "      \"show\": \"bottom\"\n" +
        "    }\n" +
        "  ]\n" +
        "}";
    return configJson;
  }
}
