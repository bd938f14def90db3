/*
 * Small string helpers for joining text and for splitting and reformatting numeric amounts. Commas
 * are treated as decimal points throughout.
 */
package app.game2;

import java.util.Locale;

public class StringUtils {

    public static String join(String delimiter, Iterable<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // The delimiter is added only after something has been appended. Leading empty parts
            // therefore get no delimiter: joining "" and "a" with a comma gives "a".
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Splits by character class, not by position. For example, "12,5 kg" gives number "12.5" and
     * unit " kg", and "1a2" gives "12" and "a".
     */
    public static String[] splitNumberUnit(String amount) {
        if (amount == null || amount.isEmpty()) {
            return new String[]{"", ""};
        }

        String numberPart = amount.replaceAll("[^0-9.,]", "");
        String unitPart = amount.replaceAll("[0-9.,]", "");

        numberPart = numberPart.replace(',', '.'); // нормализация разделителя

        return new String[]{numberPart, unitPart};
    }

    /**
     * Returns 0 for a null array, an empty array, a null first item, or text that does not parse.
     * An empty string or "1.2.3" also gives 0.
     */
    public static float parseFirstFloat(String[] numberUnit) {
        if (numberUnit == null || numberUnit.length < 1) {
            return 0f;
        }
        String value = numberUnit[0];
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.replace(",", "."));
        } catch (NumberFormatException ex) {
            return 0f;
        }
    }

    /**
     * For example, "3,5" gives ["3", "50"] and "7" gives ["7", "00"]. Anything that fails to parse
     * gives ["0", "00"].
     */
    public static String[] formatTwoDecimalParts(String cost) {
        if (cost == null || cost.isEmpty()) {
            return new String[]{"0", "00"};
        }

        // Нормализуем строку (на случай запятой)
        cost = cost.replace(',', '.');

        try {
            float value = Float.parseFloat(cost);
            // Locale.US makes the decimal separator a dot, which the split depends on.
            String formatted = String.format(Locale.US, "%.2f", value);
            return formatted.split("\\.");
        } catch (NumberFormatException e) {
            return new String[]{"0", "00"};
        }
    }
}
