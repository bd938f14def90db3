/*
 * Drives the game as a libGDX ApplicationListener. It holds the current screen and passes each
 * lifecycle call to it: create, render, resize, pause, resume and dispose. Static fields hold
 * process-wide settings that other code reads, such as platform, ids, links, banner size and
 * server flags. Each frame adds to a play-time counter that is saved to Prefs, and the counter
 * sends one-time playtime and day-streak events through eventSender. Premium state turns the ad
 * manager on or off. create must run before render or resume, because render asks the current
 * screen for its type with no null check and create sets the first screen. eventSender and
 * purchaseControl are never assigned here, so they must be set before the methods that use them
 * unchecked.
 */
package com.garvatia.liner;

import ads.AdCallback;
import ads.AdManager;

import app.analytics.AnalyticsKeys;
import app.analytics.SessionStats;
import app.board.Tally;
import app.bridge.ActionHandler;
import app.bridge.PurchaseControl;
import app.bridge.ValuePairListener;
import app.bridge.WebBridge;
import app.consent2.CmpManager;
import app.fonts.FontSet;
import app.fonts.FontWeight;
import app.game.GameSettings;
import app.game2.GfxUtil;
import app.game2.Logger2;
import app.game2.PrefKeys;
import app.game2.Prefs;
import app.game2.SoundMaster;
import app.game2.StringUtils;
import app.game2.SupplyManager;
import app.game3.Constants;
import app.game3.TextHolder;
import app.purchase.PurchaseTracker;
import app.screen.BaseScreen;
import app.screen.LoadingScreen;
import app.screen.SplashScreen;
import app.subscription.SubscriptionApi;
import app.subscription.TrackingDataHolder;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader.TextureAtlasParameter;
import com.badlogic.gdx.utils.JsonValue;


import screens.MenuScreen;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameContext implements ApplicationListener {

    public enum Platform {
        ANDROID, AMAZON, IPHONE, DESKTOP, HTML
    }

    /**
     * Static, so the GameContext constructed last decides the platform for the whole process.
     */
    public static GameContext.Platform platform;
    /**
     * Empty until create reads "user_id" from Prefs, or generates and stores a random UUID when
     * that is empty.
     */
    public static String userId = "";
    public static String deviceGuid = "";
    public static String storeUrl = "";
    public static String monthlySubscriptionSku, weeklySubscriptionSku;
    /**
     * create gives it a new random UUID, and resume gives it another after a pause of more than 60
     * seconds.
     */
    public static String sessionId = "";
    public static String partnersUrl = "https://www.studio.example/list-of-partners.html";
    public static String privacyPolicyUrl = "https://studio.example/privacy-policy.html";
    public static String termsOfUseUrl = "https://studio.example/terms-of-use.html";
    /**
     * initConsent writes this, cut to the first 50 characters of the uid it gets.
     */
    public static String notificationText = "";
    public static String privacySettingsUrl = "https://studio.example/optout/oneliner/privacy-settings.php";
    public static String defaultText = "";
    public static String finallyText = "";
    public static String throwsText = "";
    public static String supportEmail = "support.1line@studio.example";
    public static boolean desktopMode = false;
    public static String mediationConfigUrl = "https://mediationapi.adnetwork.example/config";
    public static String mediationStatsUrl = "https://mediationstatisticsapi.adnetwork.example/set";
    public static String lnMetricsUrl = "https://ln-metrics.studio.example";

    public static String switchText = "";
    public static float minMargin = 5f;
    /**
     * Default only: updateScreenScale overwrites this value and bannerWidth in design units.
     */
    public static float bottomBannerHeight = 115f;
    public static boolean useAtlasFonts = false;
    public static float bannerWidth = 1000f;
    public static String staticText = "";
    // The game screen's layout and hint/fairy reward state.
    public static float topInset = 0f;
    public static boolean adsEnabled = true;
    public static boolean largeScreen = false;
    public static boolean fairyPending = false;
    /**
     * notifyRewardTag sets this to true, and nothing in this class sets it back to false.
     */
    public static boolean rewardReceived = false;
    /**
     * Null until setIapPrices is called; getPriceParts and restorePurchasesIfNoPrices treat null
     * and empty alike.
     */
    private static HashMap<String, String> iapPrices = null;
    protected BaseScreen currentScreen;
    public AdManager adManager;
    public PurchaseControl purchaseControl;
    /**
     * Read through isPremium, which also returns true while GameSettings has debug premium on;
     * premiumSet follows the same on/off changes.
     */
    private boolean premium;
    public boolean premiumSet;
    public static boolean syncEnabled = true;
    public com.garvatia.liner.GameScreenAssets assets;
    public static String gameId = "";
    public AssetManager assetManager;
    public ValuePairListener gameEvents;
    protected TextureAtlasParameter spareAtlasParameter;
    /**
     * updateDailySequence fills this; on the first recorded launch it returns before assigning it,
     * so the earlier value (0 at start) stays.
     */
    public static int dayStreak;
    GregorianCalendar today;
    GregorianCalendar sequenceDate;
    /**
     * pause sets this; it starts at 0, so a resume with no earlier pause counts as a long absence.
     */
    protected long lastPauseTime;
    protected TextureAtlasParameter atlasParameter;
    public ActionHandler eventSender;
    public WebBridge webBridge;
    private final PurchaseTracker purchaseTracker = new PurchaseTracker();
    /**
     * Limits the playtime achievement check in updateTimeInGame to at most once per wall-clock
     * second.
     */
    private long lastCheckTime;
    public static boolean flagB = false;
    public static boolean flagE = false;
    /**
     * Counted in seconds as a float; it is saved truncated to whole seconds, so up to one second
     * may be dropped at each reload.
     */
    private static float timeInGame = 0f;
    public static boolean isIphoneSmall = false;
    /**
     * Starts at 0, so the first counted frame saves the time at once, and after that about every
     * 15 seconds.
     */
    private long lastMetricsTime = 0;
    /**
     * Once true, the periodic playtime checks stop; loadTimeInGame reloads it from the preference
     * under PrefKeys.instanceIdKey.
     */
    private boolean timeRewardGiven = false;
    public static boolean bannerCover = false;
    public static boolean debugEnabled = false;
    public static boolean defaultBackground = false;
    public static String currentLocale = "en-US";
    public static String inAppSku1 = "";
    public static String inAppSku2 = "";
    public static String skuRemoveAds = "and_oneline_remove_ads";
    public static String skuRemoveAdsAlt = "monthly.subscription.2.99";
    public AdCallback adCallback;


    public static final float getTimeInGame(){
        return timeInGame;
    }
    /**
     * Only records the platform; all other setup waits for create.
     */
    public GameContext(GameContext.Platform platformName) {
        GameContext.platform = platformName;
    }

    public BaseScreen getCurrentScreen(){
        return this.currentScreen;
    }

    /**
     * Returns the same field as getCurrentScreen.
     */
    public BaseScreen getActiveScreen(){
        return this.currentScreen;
    }

    /**
     * Time spent on the consent screen is not counted. Each frame's delta is capped at one second,
     * so a long stall adds at most 1 s. The first line calls a method on the current screen, so
     * that screen must not be null.
     */
    private void updateTimeInGame(float deltaTime) {
        if (getCurrentScreen().getScreenType() == BaseScreen.ScreenType.CONSENT_SCREEN) return;

        if (deltaTime > 1f) deltaTime = 1f;
        timeInGame += deltaTime;

        // Проверка раз в секунду
        long now = System.currentTimeMillis();
        if (now - lastCheckTime >= 1000) { // 1 секунда
            lastCheckTime = now;

            // Проверяем и отправляем ачивки

                if (((new Long(now).longValue() / 1000L) % 10) ==0) {
                    // Uses & rather than && so that every checkPlaytime runs and each milestone
                    // reached is reported. With && the evaluation would stop at the first false
                    // call, the 120-minute one. At 1000 s the 5, 10 and 15 minute events fire and
                    // the result is false. Only at 7200 s or more is the whole result true, which
                    // stops further checks.
                    if (!timeRewardGiven &&
                            checkPlaytime(AnalyticsKeys.playtime120Key, 7200) & // 120 минут = 2 часа * 3600
                                    checkPlaytime(AnalyticsKeys.playtime60Key, 3600) & // 60 минут * 60
                                    checkPlaytime("playtime30", 1800) &  // 30 минут * 60
                                    checkPlaytime("playtime15", 900) &   // 15 минут * 60
                                    checkPlaytime(AnalyticsKeys.playtime10Key, 600) &   // 10 минут * 60
                                    checkPlaytime("playtime5", 300)) {   // 5 минут * 60
                        timeRewardGiven = true;
                    }
                }


        }

        // Сохранение каждые 15 секунд
        if (now - lastMetricsTime >= 15000) { // 15 секунд
            lastMetricsTime = now;
            saveTimeInGame();
        }
    }

    /**
     * Returns true whenever the threshold is reached, even if the event went out earlier. The
     * boolean preference named after the event keeps each event to one send per install. It is
     * stored before trackEvent.
     */
    private boolean checkPlaytime(String event, long requiredSeconds) {
        if (timeInGame >= requiredSeconds) {
            if (!Prefs.getBoolean(event)) {
                Prefs.putBoolean(event, true);
                if (eventSender != null) {
                    eventSender.trackEvent(event, null, false);
                }
            }
            return true;

        }
        return false;
    }

    /**
     * Returns the stored map itself, so changes made by a caller affect every later price lookup.
     */
    public static HashMap<String, String> getIapPrices() {
        return iapPrices;
    }

    /**
     * Errors are swallowed so that a failed write never breaks the frame or the pause that calls
     * this.
     */
    private void saveTimeInGame() {
        try {
            Prefs.putLong("time_in_game", (long) timeInGame);
        } catch (Exception ex) {}
    }

    /**
     * The map must not be null, because its entries are looped over at once to build the debug log
     * line.
     */
    public static void setIapPrices(HashMap<String, String> iapPrices) {
        GameContext.iapPrices = iapPrices;
        StringBuilder sb = new StringBuilder();
        sb.append("IAP Prices: ");
        for (Map.Entry<String, String> entry : iapPrices.entrySet()) {
            sb.append("[");
            sb.append(entry.getKey());
            sb.append(": ");
            sb.append(entry.getValue());
            sb.append("] ");
        }
        Logger2.logDebug(sb.toString());
    }

    /**
     * Called from create and from resume. pause saves just before, so a resume restores the same
     * whole-second value.
     */
    private void loadTimeInGame() {
        try {
            timeInGame = (float) Prefs.getLong("time_in_game");
            timeRewardGiven = Prefs.getBoolean(PrefKeys.instanceIdKey); // Загружаем флаг
        } catch (Exception ex) {}
    }

    /**
     * Falls back to {"0.0", "€"} when there are no prices or no entry for productId. Otherwise the
     * stored price string is split by StringUtils.splitNumberUnit.
     */
    public static String[] getPriceParts(String productId){
        HashMap<String, String> prices = getIapPrices();
        String[] defaultPrices = {"0.0","\u20ac"};
        if (prices == null || prices.isEmpty() || !prices.containsKey(productId))
            return defaultPrices;
        return StringUtils.splitNumberUnit(prices.get(productId));
    }

    /**
     * Refreshes dayStreak first, then looks only at the highest tier reached because of the
     * else-if chain. A streak of 8 sends only the 7-day event, once per install, since each tier's
     * preference flag blocks repeats. eventSender must not be null when a tier is first reached.
     */
    public void trackDayStreakEvents(){
        updateDailySequence();
        if (dayStreak >= 14) {
            if (!Prefs.getBoolean("m_open_app_day_inrow_14")){
                Prefs.putBoolean("m_open_app_day_inrow_14", true);
                eventSender.trackEvent("m_open_app_day_inrow_14", null, false);
            }
        }else if (dayStreak >= 7){
            if (!Prefs.getBoolean("m_open_app_day_inrow_7")){
                Prefs.putBoolean("m_open_app_day_inrow_7", true);
                eventSender.trackEvent("m_open_app_day_inrow_7", null, false);
            }
        }else if (dayStreak >= 5){
            if (!Prefs.getBoolean("m_open_app_day_inrow_5")){
                Prefs.putBoolean("m_open_app_day_inrow_5", true);
                eventSender.trackEvent("m_open_app_day_inrow_5", null, false);
            }
        }else if (dayStreak >= 3){
            if (!Prefs.getBoolean("m_open_app_day_inrow_3")){
                Prefs.putBoolean("m_open_app_day_inrow_3", true);
                eventSender.trackEvent("m_open_app_day_inrow_3", null, false);
            }
        }
    }

    /**
     * Needs assets, which create builds, so it must not be called before create.
     */
    public FontSet getFont(FontWeight fontWeight){
        return this.assets.fonts.fontSetFor(this, fontWeight);
    }

    /**
     * Gives a rewarded-ad payout the same path as a purchase. The map {"rewarded": reward tag}
     * goes to the current screen's onPurchaseCallback.
     */
    public void notifyRewardTag(){
        HashMap<String, String> values = new HashMap<>();
        values.put("rewarded", "" + Prefs.getRewardTag());
        rewardReceived = true;
        if (getCurrentScreen()!= null)
            getCurrentScreen().onPurchaseCallback(values);
    }

    /**
     * Keeps the design size at the screen's aspect ratio. Screens narrower than 0.49 fix the width
     * at 750; others fix the height at 1336. For 1080x2400 the aspect is 0.45, which gives
     * 750x1666.7. For 1080x1920 the aspect is 0.5625, which gives about 751.5x1336.
     */
    public void updateScreenScale(){
        float screenWidth = (float) Gdx.graphics.getWidth();
        float screenHeight = (float) Gdx.graphics.getHeight();


        float aspect = screenWidth/screenHeight;
        if (aspect < 0.49f){
            if (GameContext.platform == Platform.IPHONE)
                isIphoneSmall = true;

            BaseScreen.DESIGN_WIDTH = 750f;
            BaseScreen.DESIGN_HEIGHT = BaseScreen.DESIGN_WIDTH / aspect;
        }else{
            BaseScreen.DESIGN_HEIGHT = 1336f;
            float inverseAspect = screenHeight/screenWidth;
            BaseScreen.DESIGN_WIDTH = BaseScreen.DESIGN_HEIGHT / inverseAspect;
        }


        // SCALE_X is the height ratio and SCALE_Y the width ratio. Because the design size has the
        // same aspect as the screen, both come out equal: 1336/1920 = 751.5/1080 ≈ 0.696.
        BaseScreen.SCALE_X = BaseScreen.DESIGN_HEIGHT /screenHeight;
        BaseScreen.SCALE_Y = BaseScreen.DESIGN_WIDTH /screenWidth;

        float density = Gdx.graphics.getDensity();
        // A shortest side of at least 600 dp counts as a large screen. It gets 90x728 dp banner
        // sizes instead of 63x320, and the height gets 5 units of extra space added.
        boolean flagA = Math.min(screenWidth/density,screenHeight/density) >= 600.0f;
        Constants.featureEnabled = flagA;
        if (flagA){
            bottomBannerHeight = GfxUtil.dpToPx(90)* BaseScreen.SCALE_X +5;
            bannerWidth = GfxUtil.dpToPx(728) * BaseScreen.SCALE_Y;
        }else {
            bottomBannerHeight = GfxUtil.dpToPx(63)* BaseScreen.SCALE_X +5;
            bannerWidth = GfxUtil.dpToPx(320) * BaseScreen.SCALE_Y;
        }
    }

    @Override
    public void create() {
        GfxUtil.logMessage("LinerGame create: ");

        if (!Prefs.isInitialized())
            new Prefs();

        loadTimeInGame();
        // Launches after the first (the splash counts each session) may show the launch, resume and win ads.
        Prefs.putBoolean("is_not_first", Prefs.getLong("session_count") > 0);

        CmpManager.getCurrentState();
        if (GameContext.platform != Platform.IPHONE)
            Constants.bundleKey = Constants.bundleIdKey;

        sessionId = UUID.randomUUID().toString();
        userId = Prefs.getString("user_id");
        if (userId.isEmpty()){
            userId = UUID.randomUUID().toString();
            Prefs.putString("user_id", userId);
        }

        this.updateScreenScale();
        TextHolder.initLang(currentLocale);
        this.assets = new GameScreenAssets(this);
        this.adManager = new AdManager();
        this.setScreen(new SplashScreen(this), true);
        Gdx.input.setCatchMenuKey(true);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        if (GameContext.platform == Platform.DESKTOP)
            desktopMode = true;

        if (eventSender != null)
            eventSender.onGameCreate();

        SubscriptionApi.trackingData = new TrackingDataHolder();

        if (Prefs.getLong("first_launch_time") <= 0)
            Prefs.putLong("first_launch_time", System.currentTimeMillis());

        SessionStats.updateUniqueDayCount();
    }


    /**
     * Reverses onPremiumEnabled: it restores the supplies saved there and turns ads back on.
     * eventSender must not be null here.
     */
    public void onPremiumDisabled() {
        premium = false;
        Prefs.putBoolean("remove", false);
        SupplyManager.restoreLastSupplies();
        premiumSet = false;
        if (adManager != null)
            adManager.setEnabled(true);


        eventSender.setUserProperty(AnalyticsKeys.isPremiumKey, ""+premium);

        Logger2.logDebug("Set Premium FALSE");
    }

    @Override
    public void dispose() {
        if (currentScreen != null)
            currentScreen.hide();

        try {
            assets.disposeAssets(this);
            SoundMaster.dispose();
        }catch (Exception ex){

        }
    }

    @Override
    public void resize(int width, int height) {
        if (currentScreen != null)
            currentScreen.resize(width, height);
    }

    public boolean isPremium() {
        if (GameSettings.getInstance().isDebugPremium())
            return true;
        return premium;
    }

    @Override
    public void render() {
        float renderTime = Gdx.graphics.getDeltaTime();
        updateTimeInGame(renderTime);
        if (this.currentScreen != null)
            this.currentScreen.render(renderTime);
    }

    public void restorePurchasesIfNoPrices() {
        // Purchases and prices are asked for again only while no prices are loaded. purchaseControl
        // must be set.
        if (iapPrices == null || iapPrices.isEmpty()) {
            this.purchaseControl.restorePurchases();
        }
    }

    /**
     * A 60-character uid is stored in notificationText as its first 50 characters, while
     * CmpManager still gets the full uid. uid must not be null.
     */
    public void initConsent(CmpManager.CmpListener listener, String uid){
        if (uid.length() > 50){
            notificationText = uid.substring(0, 50);
         } else{
            notificationText = uid;
        }
        CmpManager.setListener(listener);
        CmpManager.sendUserId(uid);
    }

    @Override
    public void pause() {
        if (currentScreen != null)
            currentScreen.pause();
        lastPauseTime = System.currentTimeMillis();
        saveTimeInGame();
    }

    @Override
    public void resume() {
        if (getCurrentScreen() != null && getCurrentScreen().getScreenType() == BaseScreen.ScreenType.SPLASH_SCREEN) {
            if (this.currentScreen != null)
                this.currentScreen.resume();
            return;
        }
        if (getCurrentScreen() != null && getCurrentScreen().getScreenType() == BaseScreen.ScreenType.LOAD_SCREEN) {
            if (this.currentScreen != null)
                this.currentScreen.resume();
            return;
        }

        loadTimeInGame();
        if (this.currentScreen != null)
            this.currentScreen.resume();

        try {
            // After more than 60 seconds away, a new session starts and an APPLICATION_OPEN event
            // is sent with LAUNCH_TYPE RESUME. The pause time is then reset, so a second resume
            // without a pause does not renew the session again.
            if (System.currentTimeMillis() - lastPauseTime > 60 * 1000L){

                lastPauseTime = System.currentTimeMillis();


                sessionId = UUID.randomUUID().toString();

                if (eventSender != null){
                    HashMap<String , String> values = new HashMap<String , String>();
                    values.put("LAUNCH_TYPE", "RESUME");
                    values.put("PUSH_TYPE_ID", "null");

                    eventSender.trackEvent("APPLICATION_OPEN", values, false);
                }
            }
        }catch (Exception ignoreEx){}


        try {
            // The resume ad needs all of these: not the first launch, adManager allowing
            // "onResume", and a ready interstitial. When they hold, a LoadingScreen wrapping the
            // current screen replaces it and hides it.
            if (Prefs.getBoolean("is_not_first"))
            if (adManager != null && adManager.canShowAd("onResume")) {
                if (adManager.isInterstitialReady())
                    this.setScreen(new LoadingScreen(getCurrentScreen()), true);
            }
        }catch (Exception ignoreEx){

        }

    }

    /**
     * Saves the current supplies so that onPremiumDisabled can restore them. It also turns the ad
     * manager off. eventSender must not be null.
     */
    public void onPremiumEnabled() {
        this.premium = true;
        Prefs.putBoolean("remove", true);
        SupplyManager.storeLastSupplies();
        premiumSet = true;

        if (adManager != null)
            adManager.setEnabled(false);

        eventSender.setUserProperty(AnalyticsKeys.isPremiumKey, ""+premium);

        Logger2.logDebug("Set Premium TRUE");
    }

    /**
     * Passing false for hideCurrent swaps the screen without calling hide on the old one. The new
     * screen is resized to the current window at once, so it lays out before its first render.
     */
    public void setScreen(BaseScreen nextScreen, boolean hideCurrent) {
        if (hideCurrent && this.currentScreen != null)
            this.currentScreen.hide();
        this.currentScreen = nextScreen;

        if (this.currentScreen != null) {
            this.currentScreen.onShowScreen();
            this.currentScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    /**
     * The session_start_game event is sent at once and does not wait for the metrics reply.
     */
    public void startSession() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "session_start");

        ConsentHttpClient.sendMetrics(new ConsentHttpClient.ResultCallback() {
            @Override
            public void onResult(ConsentHttpClient.HttpAnswer answer) {
                GfxUtil.logMessage(answer.json.toString());

                if (answer.state == ConsentHttpClient.ResultState.VALID_SUCCESS) {
                    // Each field is read in its own try block, so one missing or malformed value
                    // does not stop the fields after it.
                    try {
                        // 1. Парсинг banner_cover
                        try {
                            if (answer.json.has("banner_cover")) {
                                bannerCover = answer.json.getInt("banner_cover") == 1;
                            }
                        } catch (Exception e) {
                            GfxUtil.logMessage("Error parsing 'banner_cover': " + e.getMessage());
                        }

                        // 2. Парсинг need_debug
                        try {
                            if (answer.json.has("need_debug")) {
                                if (GameContext.platform != Platform.DESKTOP)
                                    Prefs.putBoolean("need_debug", answer.json.getInt("need_debug") == 1);
                                GfxUtil.logMessage("need_debug = " + answer.json.getInt("need_debug") + " / " + desktopMode);
                            } else {
                                GfxUtil.logMessage("need_debug unset");
                                Prefs.putBoolean("need_debug", false);
                            }
                        } catch (Exception e) {
                            GfxUtil.logMessage("Error parsing 'need_debug': " + e.getMessage());
                            Prefs.putBoolean("need_debug", false);
                        }

                        // 3. Парсинг privacy_settings
                        try {
                            if (answer.json.has("privacy_settings")) {
                                // OR-ed with the stored value, so the server can turn need_privacy
                                // on but never off.
                                Prefs.putBoolean("need_privacy",
                                        Prefs.getBoolean("need_privacy") || answer.json.getInt("privacy_settings") == 1);
                            }
                        } catch (Exception e) {
                            GfxUtil.logMessage("Error parsing 'privacy_settings': " + e.getMessage());
                        }

                        // 4. Парсинг tracking_optout
                        try {
                            if (answer.json.has("tracking_optout")) {
                                Prefs.putSharedBoolean("f_ccpa_opt_out",
                                        Prefs.getSharedBoolean("f_ccpa_opt_out") || answer.json.getInt("tracking_optout") == 1);
                            }
                        } catch (Exception e) {
                            GfxUtil.logMessage("Error parsing 'tracking_optout': " + e.getMessage());
                        }

                        // 5. Парсинг ccpa_applied
                        try {
                            if (answer.json.has("ccpa_applied")) {
                                Prefs.putSharedBoolean("f_ccpa_area", answer.json.getInt("ccpa_applied") == 1);
                            }
                        } catch (Exception e) {
                            GfxUtil.logMessage("Error parsing 'ccpa_applied': " + e.getMessage());
                        }

                        // 6. Парсинг rt
                        try {
                            // This step runs after the tracking_optout step. A reply with
                            // tracking_optout 1 and rt 1 therefore sets f_ccpa_opt_out to true and
                            // then to false.
                            if (answer.json.has("rt") && answer.json.getInt("rt") == 1) {
                                Prefs.putSharedBoolean("f_ccpa_opt_out", false);
                            }
                        } catch (Exception e) {
                            GfxUtil.logMessage("Error parsing 'rt': " + e.getMessage());
                        }

                        // 7. Парсинг fairy_config
                        try {
                            // If fairy_config is missing, get returns null and the first getInt
                            // throws. If a later key is missing, the setters before it have
                            // already been applied.
                            JsonValue fairyConfig = answer.json.get("fairy_config");

                            GameSettings.getInstance().setBonusInterval(fairyConfig.getInt("timingBonusInterval"));
                            GameSettings.getInstance().setBonusShowTime(fairyConfig.getInt("timingBonusShowTime"));
                            GameSettings.getInstance().setFairyShowTime(fairyConfig.getInt("fairy_show_time"));
                            GameSettings.getInstance().setFairyShowTimeFast(fairyConfig.getInt("fairy_show_time_fast"));
                            GameSettings.getInstance().setBonusRequestTime(fairyConfig.getInt("fairy_request_time"));
                        } catch (Exception e) {
                            GfxUtil.logMessage("Error parsing 'fairy_config': " + e.getMessage());
                        }

                        // 8. Парсинг price_for_win и prize_rewarded_hint
                        try {
                            // A missing key throws, so the values after it, such as initial_hint,
                            // are skipped, while earlier ones stay set.
                            GameSettings.getInstance().setPriceForWin(answer.json.getInt("price_for_win"));
                            GameSettings.getInstance().setPrizeRewarded(answer.json.getInt("prize_rewarded_hint"));

                            SupplyManager.setInitialHint(answer.json.getInt("initial_hint"));
                        } catch (Exception e) {
                            GfxUtil.logMessage("Error parsing prize values: " + e.getMessage());
                        }
                    } catch (Exception e) {
                        GfxUtil.logMessage("Unexpected error in session start parsing: " + e.getMessage());
                    }
                } else {
                    GfxUtil.logMessage("Session start failed or returned invalid response");
                }
            }
        }, params);

        if (eventSender != null)
            eventSender.trackEvent("session_start_game", null, false);
    }

    /**
     * The Tally fields hold year, month and day; month is the zero-based Calendar value. If any
     * stored part is -1, the record counts as absent: today becomes the start and the count
     * becomes 1.
     */
    public void updateDailySequence() {
        today = new GregorianCalendar();
        sequenceDate = new GregorianCalendar();
        Tally currentDate = new Tally();
        Tally storedDate = new Tally();

        currentDate.rows = today.get(GregorianCalendar.YEAR);
        currentDate.total = today.get(GregorianCalendar.MONTH);
        currentDate.cols = today.get(GregorianCalendar.DAY_OF_MONTH);

        storedDate.rows = (int) Prefs.getLong("daily_sequence_y");
        storedDate.total = (int) Prefs.getLong("daily_sequence_m");
        storedDate.cols = (int) Prefs.getLong("daily_sequence_d");

        if (storedDate.rows == -1 || storedDate.total == -1 || storedDate.cols == -1){
            Prefs.putLong("daily_sequence_y", currentDate.rows);
            Prefs.putLong("daily_sequence_m", currentDate.total);
            Prefs.putLong("daily_sequence_d", currentDate.cols);

            Prefs.putLong("count_sequence", 1);

            return;
        }else {
            dayStreak = (int) Prefs.getLong("count_sequence");

            sequenceDate.set(GregorianCalendar.YEAR, storedDate.rows);
            sequenceDate.set(GregorianCalendar.MONTH, storedDate.total);
            sequenceDate.set(GregorianCalendar.DAY_OF_MONTH, storedDate.cols);

            // The expected day is the start date plus the streak count. Opening again on the same
            // day finds today earlier than the expected day, so nothing changes.
            sequenceDate.add(GregorianCalendar.DAY_OF_MONTH, dayStreak);

            int todayDay = today.get(GregorianCalendar.DAY_OF_MONTH);
            int seqDay = sequenceDate.get(GregorianCalendar.DAY_OF_MONTH);

            // The full date is compared with start date plus streak. For example, a start
            // of 3 March with a count of 2 gives an expected day of 5 March, and opening on the
            // 5th raises the count to 3.
            if (todayDay == seqDay
                    && today.get(GregorianCalendar.YEAR) == sequenceDate.get(GregorianCalendar.YEAR)
                    && today.get(GregorianCalendar.MONTH) == sequenceDate.get(GregorianCalendar.MONTH)){ // increment sequence
                Prefs.putLong("count_sequence", ++dayStreak);
            }else if (today.compareTo(sequenceDate) > 0){ // break sequence
                Prefs.putLong("daily_sequence_y", currentDate.rows);
                Prefs.putLong("daily_sequence_m", currentDate.total);
                Prefs.putLong("daily_sequence_d", currentDate.cols);

                Prefs.putLong("count_sequence", 1);

                dayStreak = 1;
            }

        }
    }

    /** Refreshes the banner for the current screen; premium users get none. */
    public void updateBanner() {
        if (adManager != null && currentScreen != null && !isPremium())
            adManager.showBanner(currentScreen.getScreenType().toString(), currentScreen.getPreviousScreenName());
    }

    /**
     * One tracker per context, created with the object.
     */
    public PurchaseTracker getPurchaseTracker() {
        return purchaseTracker;
    }

    /** The store and app facts that purchases are reported with. */
    public TrackingDataHolder getPurchaseContext() {
        return SubscriptionApi.trackingData;
    }

    /** After ads are removed, the platform turns off the rewarded ads too. */
    public void resetAdsState() {
        // Does nothing while adCallback is unset.
        if (adCallback != null)
            adCallback.enableRewarded();
    }

    /** Called once the ads module is up: makes a rewarded ad ready if none is. */
    public void startAds() {
        // Does nothing before create has built adManager.
        if (adManager != null)
            adManager.refreshAd();
    }

    /** A watched rewarded ad pays out on the render thread, as a purchase callback does. */
    public void rewardUser() {
        Gdx.app.postRunnable(this::notifyRewardTag);
    }

    public void openMenuFrom(BaseScreen fromScreen, float x, float y){
        // Switches through the given screen's switchTo rather than through setScreen; x and y are
        // not read.
        fromScreen.switchTo(new MenuScreen(this));
    }
}
