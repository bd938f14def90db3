/*
 * Holds the string constants used as analytics event names and parameter keys.
 * SessionStats.buildEventParams uses six of them (playtime, session, day_num, active_day_num,
 * event_index, adjust_id) as parameter map keys, and EventNameMap uses many others as keys of its
 * table. The fields are public static but not final, so code can reassign them; EventNameMap reads
 * them only once, when it first builds its table, so a value changed after that is not reflected
 * there. Spelling and case are kept exactly, since the values are compared as map keys.
 */
package app.analytics;

public class AnalyticsKeys {
    public static String playtime30Key = "playtime30";
    public static String eventIndexKey = "event_index";
    public static String lastLevelKey = "last_lvl";
    public static String adjustIdKey = "adjust_id";
    public static String sessionKey = "session";
    public static String typeKey = "type";
    public static String purchaseRestoredKey = "purchase-restored";
    public static String tipRequestedKey = "TIP_REQUESTED";
    public static String skuKey = "sku";
    public static String suppliesKey = "supplies";
    public static String levelTrySucceedKey = "LEVEL_TRY_SUCCEED";
    public static String appPauseKey = "app_pause";
    public static String menuOpenedKey = "MENU_OPENED";
    public static String localeKey = "locale";
    public static String dayNumKey = "day_num";
    public static String playtimeKey = "playtime";
    public static String playtime60Key = "playtime60";
    public static String subscriptionRefundedKey = "subscription-refunded";
    public static String playtime120Key = "playtime120";
    public static String isPremiumKey = "is_premium";
    public static String playtime5Key = "playtime5";
    public static String playtime15Key = "playtime15";
    public static String mLevelFinished30Key = "m_level_finished_30";
    public static String requestAbTimeKey = "request_ab_time";
    public static String showLockDirectionBtnOkKey = "show_lock_direction_btn_ok";
    public static String purchaseRefundedKey = "purchase-refunded";
    public static String internalErrorKey = "internal_error";
    public static String btnPolicySettingsKey = "btn_policy_settings";
    public static String activeDayNumKey = "active_day_num";
    public static String iapFlowKey = "iap_flow";
    public static String levelTryStartedKey = "LEVEL_TRY_STARTED";
    public static String currScreenKey = "curr_screen";
    public static String subscriptionRestoredKey = "subscription-restored";
    public static String playtime10Key = "playtime10";
}
