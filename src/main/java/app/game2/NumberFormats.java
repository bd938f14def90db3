/*
 * Formats a float to two decimals in the default locale, so 2.5f gives 2.50 in English locales.
 */
package app.game2;

public class NumberFormats {
    public static String formatTwoDecimals(float seconds) {
        return String.format("%.2f", seconds);
    }
}
