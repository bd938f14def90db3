/*
 * Maps readable analytics event names to short six-character codes. The table is built lazily on
 * the first call to getEventNameMap, kept in a static field and handed back on every later call,
 * so all callers share one mutable HashMap and a change made by one caller is seen by the rest.
 * Keys are plain literals or AnalyticsKeys fields, whose values are read only at build time. A
 * name with no entry yields null from get.
 */
package app.analytics;

import java.util.HashMap;

public class EventNameMap {
    /**
     * Null until the first getEventNameMap call; after that it holds the built table for the life
     * of the class.
     */
    private static HashMap<String, String> eventNameMap;

    /**
     * Returns the cached table at once when it exists; otherwise fills a fresh HashMap with the
     * entries below and caches it. Keys are case-sensitive, so callers must pass the exact
     * spelling.
     */
    public static HashMap<String, String> getEventNameMap() {
        if (eventNameMap != null) return eventNameMap;
        // The field is assigned before the entries are added, so the map is reachable through the
        // field while still being filled.
        eventNameMap = new HashMap<String, String>();
        // Ad names grouped by ad format; the _v2 impression names are separate keys with their own
        // codes, not aliases of the plain impression names.
        eventNameMap.put("ad_assert", "xvtpjz");
        eventNameMap.put("ad_banner_cached", "mv95lz");
        eventNameMap.put("ad_banner_click", "tsakkw");
        eventNameMap.put("ad_banner_failed", "7gmyvc");
        eventNameMap.put("ad_banner_impression", "siko0x");
        eventNameMap.put("ad_banner_request", "872fs7");
        eventNameMap.put("ad_interstitial_cached", "g1nc78");
        eventNameMap.put("ad_interstitial_click", "8lwcy8");
        eventNameMap.put("ad_interstitial_failed", "zchzow");
        eventNameMap.put("ad_interstitial_impression", "8vaa6k");
        eventNameMap.put("ad_interstitial_impression_v2", "vtqlfh");
        eventNameMap.put("ad_interstitial_show", "oxvwbg");
        eventNameMap.put("ad_interstitial_skipByInterDelay", "4vzeje");
        eventNameMap.put("ad_interstitial_skipByRewardedDelay", "i50dg1");
        eventNameMap.put("ad_removed", "i5syl1");
        eventNameMap.put("ad_rewarded_cached", "fk0lld");
        eventNameMap.put("ad_rewarded_click", "a31pza");
        eventNameMap.put("ad_rewarded_didexpire", "i67vac");
        eventNameMap.put("ad_rewarded_failed", "1ap1xf");
        eventNameMap.put("ad_rewarded_failtoplay", "kw7f64");
        eventNameMap.put("ad_rewarded_finished", "x0ufxr");
        eventNameMap.put("ad_rewarded_impression", "9ln8fr");
        eventNameMap.put("ad_rewarded_impression_v2", "demzk2");
        eventNameMap.put("ad_rewarded_shouldreward", "bz40ff");
        eventNameMap.put("ad_rewarded_show", "tz0sks");
        // From here upper-case SCREEN_btn style names and lower-case names are mixed; they are
        // distinct keys even where the words overlap.
        eventNameMap.put("AD_TIPS_BONUS_OPENED", "9ladfo");
        eventNameMap.put("AD_TIPS_BONUS_SHOWN", "424wg2");
        eventNameMap.put("APPLICATION_OPEN", "2suuls");
        eventNameMap.put("banner_show", "r14t99");
        eventNameMap.put("CONSENT_SCREEN_btn_accept", "ebvzg8");
        eventNameMap.put("daily_finish", "rbkj9g");
        eventNameMap.put("DAILY_SCREEN_btn_ok", "lxymjn");
        eventNameMap.put("game", "irvnxq");
        eventNameMap.put("GAME_SCREEN_btn_back", "v44ytk");
        eventNameMap.put("GAME_SCREEN_btn_challenge", "x9v0v3");
        eventNameMap.put("GAME_SCREEN_btn_hint", "p13ixj");
        eventNameMap.put("GAME_SCREEN_btn_menu", "iumcu0");
        eventNameMap.put("GAME_SCREEN_btn_restart", "3c60t0");
        eventNameMap.put("GAME_SCREEN_btn_undo", "1h3qnk");
        eventNameMap.put("fairy_btn_clicked", "9pbdpk");
        eventNameMap.put("GAME_SCREEN_watch_rewarder", "o32rsf");
        eventNameMap.put("HELP_SCREEN_show_lock_direction_btn_ok", "irmmz4");
        eventNameMap.put("IN_APP_BANNER_CLICKED", "7pg0ib");
        eventNameMap.put("IN_APP_BANNER_SHOWN", "6qky1r");
        eventNameMap.put("launch_by_push", "uzgokj");
        eventNameMap.put("level_btn", "ng4k7d");
        eventNameMap.put("LEVEL_SCREEN_btn_back", "l4v6hf");
        eventNameMap.put("LEVEL_SCREEN_btn_challenge", "dfxx9q");
        eventNameMap.put("LEVEL_SCREEN_btn_menu", "uwt10o");
        eventNameMap.put("LEVEL_SKIP", "nw8nye");
        // Milestone names carry their threshold in the key, one entry per threshold; only the
        // thresholds listed here resolve to a code.
        eventNameMap.put("m_daily_10", "jjr73f");
        eventNameMap.put("m_daily_15", "cf1njz");
        eventNameMap.put("m_daily_3", "bkjq20");
        eventNameMap.put("m_daily_30", "k443i7");
        eventNameMap.put("m_daily_5", "2z68sb");
        eventNameMap.put("m_level_finished_10", "kjcxh9");
        eventNameMap.put("m_level_finished_100", "t8zcfl");
        eventNameMap.put("m_level_finished_140", "4y48k9");
        eventNameMap.put("m_level_finished_20", "xwcfzc");
        eventNameMap.put("m_level_finished_200", "kkdub4");
        eventNameMap.put("m_level_finished_40", "46ysgq");
        eventNameMap.put("m_level_finished_60", "1yas1w");
        // Taken from AnalyticsKeys instead of a literal; its value m_level_finished_30 sits
        // between the 20 and 40 milestones. Reassigning that constant after the first build leaves
        // this entry under the old key.
        eventNameMap.put(AnalyticsKeys.mLevelFinished30Key, "ylnar2");
        eventNameMap.put("m_open_app_day_inrow_14", "t8i3bh");
        eventNameMap.put("m_open_app_day_inrow_3", "86e1of");
        eventNameMap.put("m_open_app_day_inrow_5", "e44dsf");
        eventNameMap.put("m_open_app_day_inrow_7", "w52iem");
        eventNameMap.put("month_finished", "enz660");
        eventNameMap.put("pack_btn", "mowmit");
        eventNameMap.put("rate_click", "sxlret");
        eventNameMap.put("rate_click_later", "qqxlzx");
        eventNameMap.put("rate_click_rate", "4k36py");
        eventNameMap.put("rate_impression", "bu4bru");
        eventNameMap.put("RATE_SCREEN_btn_later", "t4zjkg");
        eventNameMap.put("RATE_SCREEN_btn_rate", "cgo9hx");
        eventNameMap.put("remove_ads", "a9frm0");
        eventNameMap.put("session_start_game", "y6hygr");
        eventNameMap.put("SETTINGS_ANDROID_SCREEN_btn_contact", "kakbdo");
        eventNameMap.put("SETTINGS_ANDROID_SCREEN_btn_policy", "ja7f3j");
        eventNameMap.put("SETTINGS_ANDROID_SCREEN_btn_rate", "av276x");
        eventNameMap.put("SETTINGS_ANDROID_SCREEN_btn_remove_ads", "liosf9");
        eventNameMap.put("SETTINGS_ANDROID_SCREEN_btn_terms", "5fzkmh");
        eventNameMap.put("switched_sound_to_false", "ai5pxp");
        eventNameMap.put("switched_sound_to_true", "z00in5");
        eventNameMap.put("SHOW_REWARDED_SCREEN_get_hint_from_rewarded_btn_no", "usugf5");
        eventNameMap.put("SHOW_REWARDED_SCREEN_get_hint_from_rewarded_btn_yes", "5tdw65");
        eventNameMap.put("WIN_SCREEN_btn_continue", "neaxtf");
        eventNameMap.put("WIN_SCREEN_btn_select_level", "1q9cel");
        eventNameMap.put("win_screen_shown", "8hflsp");
        // A block added after the mostly alphabetical run; HashMap ignores insertion order, so
        // position has no effect on lookups.
        eventNameMap.put("ad_ab_initializing", "4n2eab");
        eventNameMap.put("interstitial_needed", "48xaip");
        eventNameMap.put("rewarded_needed", "cnv7na");
        eventNameMap.put("ad_tcf_show", "6dkibs");
        eventNameMap.put("ad_tcf_status", "hwuba4");
        eventNameMap.put("subscription", "m4ekm8");
        // From here most keys are AnalyticsKeys fields; the playtime milestones are split, with
        // 10, 60 and 120 here and 5, 15 and 30 further down.
        eventNameMap.put(AnalyticsKeys.playtime10Key, "mbyzk7");
        eventNameMap.put(AnalyticsKeys.playtime60Key, "a10fe9");
        eventNameMap.put(AnalyticsKeys.playtime120Key, "t21zh8");
        // If two puts used the same key string, the later one would replace the earlier code
        // without any error.
        eventNameMap.put(AnalyticsKeys.appPauseKey, "2qgx5b");
        eventNameMap.put(AnalyticsKeys.internalErrorKey, "yh06q3");
        eventNameMap.put(AnalyticsKeys.iapFlowKey, "rym0qu");
        eventNameMap.put(AnalyticsKeys.requestAbTimeKey, "90x6m4");
        eventNameMap.put(AnalyticsKeys.showLockDirectionBtnOkKey, "lp9sgv");
        eventNameMap.put(AnalyticsKeys.btnPolicySettingsKey, "f4wow4");
        // Upper-case AnalyticsKeys values such as LEVEL_TRY_STARTED are stored with that case, so
        // lower-case lookups miss them.
        eventNameMap.put(AnalyticsKeys.levelTryStartedKey, "snju7q");
        eventNameMap.put(AnalyticsKeys.tipRequestedKey, "vt9x2q");
        eventNameMap.put(AnalyticsKeys.levelTrySucceedKey, "1xqmp5");
        eventNameMap.put(AnalyticsKeys.menuOpenedKey, "bhq1zs");
        eventNameMap.put(AnalyticsKeys.playtime5Key, "c8txqw");
        eventNameMap.put(AnalyticsKeys.playtime15Key, "y5m7q1");
        eventNameMap.put(AnalyticsKeys.playtime30Key, "gwi1dv");
        // These names use hyphens, not underscores, matching the AnalyticsKeys values exactly.
        eventNameMap.put(AnalyticsKeys.purchaseRestoredKey, "1dqs4y");
        eventNameMap.put(AnalyticsKeys.purchaseRefundedKey, "klshmz");
        eventNameMap.put(AnalyticsKeys.subscriptionRestoredKey, "kqvnwa");
        eventNameMap.put(AnalyticsKeys.subscriptionRefundedKey, "k6eqb3");
        // The plain purchase name is a key of its own, separate from purchase-restored and
        // purchase-refunded.
        eventNameMap.put("purchase", "tf7kub");

        // Returns the live map, not a copy.
        return eventNameMap;
    }
}
