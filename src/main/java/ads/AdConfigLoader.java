/*
 * Loads the ad placement config as JSON and answers per-placement questions from it. loadConfig
 * reads a locally cached copy, or the bundled asset if there is none, and parses it. It then
 * always starts a network fetch, which caches a good reply to the local file. Parsing fills two
 * PlacementMaps, interstitial chances and banner positions, and sets adModuleActive. rollChance
 * and resolveBannerState read those maps. AdManager reads and writes the protected flags directly.
 * loadConfig must run first, because the network callbacks call the listener it stores.
 */
package ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.game2.GfxUtil;
import app.game2.Logger2;
import com.badlogic.gdx.net.HttpParametersUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdConfigLoader {

  public enum BannerState {
    HIDE, NONE, PLACE
  }

  protected AdCallback listener;
  protected boolean adModuleActive;

  private boolean requesting;
  protected boolean bannerVisible;
  private final AtomicBoolean loggingEnabled = new AtomicBoolean();

  protected PlacementMap interstitialChances = new PlacementMap();
  protected PlacementMap bannerPlacements = new PlacementMap();
  public ConfigData configData = new ConfigData();
  protected int currentBannerPosition = 1;


  /**
   * Returns false while the module is inactive, and "onFire" always passes; a null id throws on
   * equals. For a stored chance c, nextInt(100) gives 0..99 and passes when it is ≤ c. So c=100
   * always passes, c=50 passes 51 of 100 draws, and 0 or a missing id never passes. The null-map
   * branch needs two heads in a row, a 1 in 4 chance.
   */
  public boolean rollChance(String id) {
    if (!adModuleActive) return false;
    if (id.equals("onFire")) return true;

    if (interstitialChances == null){
      return SharedRandom.random.nextBoolean() && SharedRandom.random.nextBoolean();
    } else return interstitialChances.containsKey(id) && interstitialChances.get(id) != 0 &&
        SharedRandom.random.nextInt(100) <= interstitialChances.get(id);
  }


  /**
   * Returns PLACE only when the banner must appear or move: its position differs from the current
   * one, or no banner is visible. It then updates currentBannerPosition and bannerVisible.
   * Example: the banner is visible at 1 and the id maps to 2, so the result is PLACE and the
   * position becomes 2. Calling again gives NONE, so repeated calls don't re-place the banner.
   * Unmapped ids hide the banner.
   */
  public BannerState resolveBannerState(String id) {
    if(!adModuleActive) return BannerState.NONE;
    if (bannerPlacements.containsKey(id)) {

      // -1 marks a placement without a banner
      if (bannerPlacements.get(id) == -1) {
        bannerVisible = false;
        return BannerState.HIDE;
      } else {
        if(currentBannerPosition != bannerPlacements.get(id) || !bannerVisible) {
          bannerVisible = true;
          currentBannerPosition = bannerPlacements.get(id);
          return BannerState.PLACE;
        }

      }
    } else {
      bannerVisible = false;
      return BannerState.HIDE;
    }

    // Reached only when the banner is already visible at this placement's position.
    return BannerState.NONE;
  }

  AdConfigLoader() {

  }

  /**
   * Fills chances and banners in place, adding or overwriting entries but never removing them, so
   * ids from an earlier parse survive. Returns false only if the root fails to parse or is null,
   * or if ad_module_active can't be read; logging is then switched off. A bad array entry is
   * logged and skipped without failing the whole parse.
   */
  private boolean parseConfig(String json, PlacementMap chances, PlacementMap banners) {
    try {
      JsonValue rootNode = new JsonReader().parse(json);
      if (rootNode == null) return false;
      // Each successful parse overwrites this flag, so it replaces any value AdManager.setEnabled
      // stored earlier.
      adModuleActive = rootNode.getInt("ad_module_active") == 1;

      if (rootNode.has("ads")){
        JsonValue ads = rootNode.get("ads");
        if (ads.has("log")){
          boolean log =  ads.getInt("log") == 1;
          loggingEnabled.set(log);
        } else loggingEnabled.set(false);
      } else loggingEnabled.set(false);

      // Stored before the placement arrays are read, so it keeps this text even if those sections
      // fail.
      configData.json = json;

      try {
        JsonValue fullscreenShowingArray = rootNode.get("fullscreen_showing_config");
        if (fullscreenShowingArray != null) {
          for (int i = 0; i < fullscreenShowingArray.size; i++) {

            String id = null;
            String chance = null;
            try {
              id = fullscreenShowingArray.get(i).getString("id");
              chance = fullscreenShowingArray.get(i).getString("chance");
            } catch (Exception e) {
              Logger2.logError("parseParams", "Error parsing fullscreen_showing_config entry at index " + i + ": " + e.getMessage());
            }

            try {
              // Integer.parseInt throws on a null or non-integer chance, which lands in the catch
              // below, so that entry is not stored.
              chances.put(id, Integer.parseInt(chance));
            } catch (Exception e) {
              Logger2.logError("parseParams", "Error putting fullscreen_showing_config entry to adPlaceHolder: " +
                  "id=" + id + ", chance=" + chance + ", error: " + e.getMessage());
            }


          }
        }
      } catch (Exception e) {
        Logger2.logError("parseParams", "Error processing fullscreen_showing_config: " + e.getMessage());
      }

      try {
        JsonValue bannerShowingArray = rootNode.get("banner_showing_config");
        if (bannerShowingArray != null) {
          for (int i = 0; i < bannerShowingArray.size; i++) {
            String id = null;
            String show = null;
            // Any show value other than top, bottom or center leaves -1, and resolveBannerState
            // hides the banner for it; for example "left" gives HIDE.
            int position = -1;
            try {
              id = bannerShowingArray.get(i).getString("id");
              show = bannerShowingArray.get(i).getString("show");

              // Positions: top is 1, bottom is 2, center is 3. They are passed to the listener as
              // the banner position.
              if ("top".equals(show)) {
                position = 1;
              } else if ("bottom".equals(show)) {
                position = 2;
              } else if ("center".equals(show)) {
                position = 3;
              }
            } catch (Exception e) {
              Logger2.logError("parseParams", "Error parsing banner_showing_config entry at index " + i + ": " + e.getMessage());
            }

            try {
              banners.put(id, position);
            } catch (Exception e) {
              Logger2.logError("parseParams", "Error putting banner_showing_config entry to adBannerPlaceHolder: " +
                  "id=" + id + ", position=" + position + ", error: " + e.getMessage());
            }
          }
        }
      } catch (Exception e) {
        Logger2.logError("parseParams", "Error processing banner_showing_config: " + e.getMessage());
      }
    } catch (Exception e) {
      loggingEnabled.set(false);
      Logger2.logError("parseParams", "Error forming json: " + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * A missing or unreadable file gives an empty string, which loadConfig treats as absent.
   */
  private String readCachedConfig() {
    String cachedLocal;

    try {
      cachedLocal = Gdx.files.local("config").readString();
    } catch (Exception e) {
      cachedLocal = "";
    }
    return cachedLocal;
  }


  /**
   * Same empty-string fallback for the bundled internal file; loadConfig reads it only when the
   * local copy is empty.
   */
  private String readAssetConfig() {
    String cachedInternal;

    try {
      cachedInternal = Gdx.files.internal("config").readString();
    } catch (Exception e) {
      cachedInternal = "";
    }
    return cachedInternal;
  }


  /**
   * POSTs the AdConfig fields as a form-encoded body to configUrl with a 30 second timeout. On
   * success, a reply that parses notifies the listener with true and is written over the local
   * "config" file, so readCachedConfig finds it next launch. A reply that doesn't parse leaves the
   * maps as they were and starts no retry. A failure still notifies the listener, then retries. A
   * cancel only clears the flag.
   */
  private void fetchConfig() {
    if (requesting) return;

    // Set before sending and cleared in each of the three callbacks, so a call made while a
    // request is in flight returns at once.
    requesting = true;
    final String urlToRequest = AdConfig.configUrl;
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("device_type", AdConfig.deviceType);
    parameters.put("os_name", AdConfig.osName);
    parameters.put("os_version", AdConfig.osVersion);
    parameters.put("package_name", AdConfig.packageName);
    parameters.put("api_version", AdConfig.apiVersion);
    parameters.put("sdk_version", AdConfig.sdkVersion);
    parameters.put("ad_id", AdConfig.adId);
    parameters.put("app_version", AdConfig.appVersion);

    Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
    httpRequest.setUrl(urlToRequest);
    httpRequest.setTimeOut(30000);
    httpRequest.setHeader("Content-Type", " application/x-www-form-urlencoded");
    httpRequest.setContent(HttpParametersUtils.convertHttpParameters(parameters));

    GfxUtil.logTagged("AdModule", "request " +
        "startDownload: " + httpRequest.getMethod() + " " + httpRequest.getUrl());
    Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
      @Override
      public void failed(Throwable t) {
        GfxUtil.logMessage("http failed: " + t.getMessage());
        requesting = false;
        // Sent even though nothing changed, so the listener hears true after both a failed and a
        // successful fetch.
        listener.onConfigChanged(true);
        // retry the request after a delay
        new Thread() {
          @Override
          public void run() {
            try {
              Thread.sleep(AdConfig.retryDelayMs);
              // Runs on the new thread after the sleep. Each failure schedules another attempt, so
              // retries repeat until a request gets a response or is cancelled.
              fetchConfig();
            } catch (Exception ex) {
              ex.printStackTrace();
            }

          }
        }.start();
      }

      @Override
      public void cancelled() {
        requesting = false;
      }

      @Override
      public void handleHttpResponse(Net.HttpResponse httpResponse) {
        requesting = false;
        if (httpResponse != null) {
          String json = httpResponse.getResultAsString();
          GfxUtil.logMessage("Complete "+ "download " + json);
          if (parseConfig(json, interstitialChances, bannerPlacements)) {
            listener.onConfigChanged(true);
            try {
              // false means overwrite rather than append.
              Gdx.files.local("config").writeString(json, false);
            } catch (Exception ex) {
              GfxUtil.logMessage("request Exception "+ ex.getLocalizedMessage());
            }
          }
        }
      }

    });
  }


  /**
   * Example of a first launch: there is no local file, so the bundled asset is parsed and the
   * listener gets false. The fetch then runs, and on success the listener gets true and the reply
   * becomes the local file that the next launch reads first.
   */
  public void loadConfig(AdCallback listener) {
    // Must be set before fetchConfig, because its failure and response callbacks call the
    // listener.
    this.listener = listener;

    String config = readCachedConfig();
    if (config.isEmpty()) {
      config = readAssetConfig();
    }
    if (config.isEmpty()) {
      fetchConfig();
    } else {
      if (parseConfig(config, interstitialChances, bannerPlacements)) {
        listener.onConfigChanged(false);
      }
      fetchConfig();
    }
  }



}
