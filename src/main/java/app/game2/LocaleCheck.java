package app.game2;

import app.game3.TextHolder;
import com.garvatia.liner.GameContext;

public class LocaleCheck {
    /**
     * The language is the lower-cased locale tag that the launcher sets, matched by substring. Any
     * tag containing "en", for example, counts as English.
     */
    private static String getLanguage() {
        return GameContext.currentLocale.toLowerCase();
    }

    public static boolean isJapanese() {
        return getLanguage().contains("ja");
    }

    public static boolean isEnglish() {
        return getLanguage().contains("en")
            || TextHolder.isFallbackLang();
    }

    public static boolean isCjk() {
        String lang = getLanguage();
        return lang.contains("zh") // Chinese
            || lang.contains("ja") // Japanese
            || lang.contains("cn")
            || lang.contains("ko"); // Korean
    }
}
