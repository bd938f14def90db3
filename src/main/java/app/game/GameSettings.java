/*
 * Keeps one lazily created settings object that caches tuning numbers stored in Prefs. Each getter
 * treats a cached 0 as not yet loaded, reads its key, narrows the long to int, and falls back to a
 * Config default when the stored value is zero or negative. Setters update the cache and write the
 * key through to Prefs. Because 0 means unloaded, storing 0 through a setter makes the next getter
 * return the default, while a stored negative value is returned as is until the cache is reloaded.
 */
package app.game;

import app.game2.Config;
import app.game2.Prefs;

public class GameSettings {
    private static GameSettings instance;
    private int priceForWin;
    private int bonusRequestTime;
    private int fairyShowTime;
    private int prizeRewarded;
    private int bonusShowTime;
    private int prizeFairy;
    private int fairyShowTimeFast;
    private int bonusInterval;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    public int getPriceForWin() {
        if (priceForWin == 0) {
            // A stored 0 or -3 both end in Config.maxHintCount, which is then cached.
            priceForWin = (int) Prefs.getLong("price_for_win");
            if (priceForWin <= 0) {
                priceForWin = Config.maxHintCount; // Default Value
            }
        }
        return priceForWin;
    }

    public int getBonusRequestTime() {
        if (bonusRequestTime == 0) {
            bonusRequestTime = (int) Prefs.getLong("bonus_request_time");
            if (bonusRequestTime <= 0) {
                bonusRequestTime = Config.defaultBonusRequestTime; // Default value
            }
        }
        return bonusRequestTime;
    }

    public int getPrizeRewarded() {
        if (prizeRewarded == 0) {
            prizeRewarded = (int) Prefs.getLong("prize_rewarded");
            if (prizeRewarded <= 0) {
                prizeRewarded = Config.maxSkips; // Default value
            }
        }
        return prizeRewarded;
    }

    public void setFairyShowTime(int fairyShowTime) {
        this.fairyShowTime = fairyShowTime;
        Prefs.putLong("fairy_show_time", fairyShowTime);
    }

    public void setFairyShowTimeFast(int fairyShowTimeFast) {
        this.fairyShowTimeFast = fairyShowTimeFast;
        Prefs.putLong("fairy_show_time_fast", fairyShowTimeFast);
    }

    public boolean isDebugPremium() {
        // Read from Prefs on every call; this flag has no cached copy.
        return Prefs.getBoolean("debug_premium");
    }

    public int getBonusShowTime() {
        if (bonusShowTime == 0) {
            bonusShowTime = (int) Prefs.getLong("bonus_show_time");
            if (bonusShowTime <= 0) {
                bonusShowTime = Config.defaultBonusShowTime; // Default value
            }
        }
        return bonusShowTime;
    }

    public void setBonusInterval(int bonusInterval) {
        this.bonusInterval = bonusInterval;
        Prefs.putLong("bonus_interval", bonusInterval);
    }

    public int getFairyShowTime() {
        // Once used_hint is set, the fast interval is returned and the cached normal one is
        // skipped without being changed.
        if (Prefs.getBoolean("used_hint"))
            return getFairyShowTimeFast();

        if (fairyShowTime == 0) {
            // Loaded only on the normal path, so while used_hint is set this cache can stay at 0.
            fairyShowTime = (int) Prefs.getLong("fairy_show_time");
            if (fairyShowTime <= 0) {
                fairyShowTime = Config.defaultFairyShowTime; // Default value
            }
        }
        return fairyShowTime;
    }

    public void setDebugPremium(boolean flag) {
        Prefs.putBoolean("debug_premium", flag);
    }

    public void setPrizeRewarded(int prizeRewarded) {
        this.prizeRewarded = prizeRewarded;
        Prefs.putLong("prize_rewarded", prizeRewarded);
    }

    public int getFairyShowTimeFast() {
        if (fairyShowTimeFast == 0) {
            fairyShowTimeFast = (int) Prefs.getLong("fairy_show_time_fast");
            if (fairyShowTimeFast <= 0) {
                fairyShowTimeFast = Config.defaultFairyShowTimeFast; // Default value
            }
        }
        return fairyShowTimeFast;
    }

    public void setBonusRequestTime(int bonusRequestTime) {
        this.bonusRequestTime = bonusRequestTime;
        Prefs.putLong("bonus_request_time", bonusRequestTime);
    }

    /**
     * This class has no setter for this value, so once loaded it stays cached for the life of the
     * instance.
     */
    public int getPrizeFairy() {
        if (prizeFairy == 0) {
            prizeFairy = (int) Prefs.getLong("prize_fairy");
            if (prizeFairy <= 0) {
                prizeFairy = Config.startHints; // Default value
            }
        }
        return prizeFairy;
    }

    public void setBonusShowTime(int bonusShowTime) {
        this.bonusShowTime = bonusShowTime;
        Prefs.putLong("bonus_show_time", bonusShowTime);
    }

    public int getBonusInterval() {
        if (bonusInterval == 0) {
            bonusInterval = (int) Prefs.getLong("bonus_interval");
            if (bonusInterval <= 0) {
                bonusInterval = Config.defaultBonusInterval; // Default value
            }
        }
        return bonusInterval;
    }

    public void setPriceForWin(int priceForWin) {
        this.priceForWin = priceForWin;
        Prefs.putLong("price_for_win", priceForWin);
    }
}
