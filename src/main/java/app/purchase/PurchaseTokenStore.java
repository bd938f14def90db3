/*
 * Keeps a record of processed purchase tokens in one preference string and answers whether a
 * purchase was already handled. Each entry is token:purchaseTime:nextPaymentTimestamp, and entries
 * are joined by '|'. saveProcessedToken rewrites the whole string and replaces any entry for the
 * same token. isPurchaseProcessed parses the string back and compares the stored times with the
 * current clock and the given purchase time. parseNextPaymentTime turns a server timestamp string
 * into the millisecond value to save, or 0 when it can't.
 */
package app.purchase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.game2.Logger2;
import app.game2.Prefs;
import app.game2.StringUtils;

/**
 * Класс для работы с сохранёнными токенами покупки
 */
public class PurchaseTokenStore {
    /**
    * Проверяет, обработана ли покупка с данным purchaseToken и не продлена ли подписка
    * @param purchaseToken токен покупки
    * @param purchaseTime время покупки
    * @return состояние покупки
    */
    public static PurchaseState isPurchaseProcessed(String purchaseToken, long purchaseTime, String logTag) {
        String tokensWithTimestamps = Prefs.getString("processed_purchase_tokens");
        if (tokensWithTimestamps == null || tokensWithTimestamps.isEmpty()) {
            Logger2.logWarning(logTag, "isPurchaseProcessed: No processed tokens found");
            return new PurchaseState(false, false);
        }

        // The pipe is escaped because split takes a regular expression.
        String[] purchases = tokensWithTimestamps.split("\\|");
        Map<String, Long> tokenToTimestampMap = new HashMap<>();
        Map<String, Long> tokenToNextPaymentMap = new HashMap<>();
        for (String entry : purchases) {
            if (entry.isEmpty()) continue;

            String[] parts = entry.split(":");
            // A token that itself contains a colon yields more than three parts and is skipped
            // here, so it is never found.
            if (parts.length != 3) { // purchase_token:purchaseTime:nextPaymentTimestamp
                Logger2.logWarning(logTag, "isPurchaseProcessed: Invalid token format: " + entry);
                continue;
            }

            String storedToken = parts[0];
            try {
                long storedPurchaseTime = Long.parseLong(parts[1]);
                long storedNextPaymentTimestamp = Long.parseLong(parts[2]);
                // If a token appears twice, the later entry wins in both maps.
                tokenToTimestampMap.put(storedToken, storedPurchaseTime);
                tokenToNextPaymentMap.put(storedToken, storedNextPaymentTimestamp);
                Logger2.logWarning(logTag, "isPurchaseProcessed: Parsed token: " + storedToken + ", purchaseTime: " + storedPurchaseTime + ", nextPaymentTimestamp: " + storedNextPaymentTimestamp);
            } catch (NumberFormatException e) {
                Logger2.logWarning(logTag, "isPurchaseProcessed: Invalid timestamp format in token: " + entry + ", error: " + e.getMessage());
                continue;
            }
        }

        Long storedPurchaseTime = tokenToTimestampMap.get(purchaseToken);
        Long storedNextPaymentTimestamp = tokenToNextPaymentMap.get(purchaseToken);
        boolean isProcessed = storedPurchaseTime != null && storedNextPaymentTimestamp != null;
        if (!isProcessed) {
            Logger2.logWarning(logTag, "isPurchaseProcessed: Purchase token " + purchaseToken + " not found");
            return new PurchaseState(false, false);
        }

        long currentTime = System.currentTimeMillis();
        // A stored next payment of 0, which parseNextPaymentTime returns on failure, never counts
        // as renewed. For example, a stored 1000 with a current time of 2000 returns not processed
        // but renewed.
        boolean isRenewed = storedNextPaymentTimestamp > 0 && currentTime > storedNextPaymentTimestamp;
        // storedPurchaseTime is a Long and purchaseTime a long, so the Long is unboxed and the two
        // are compared by value.
        boolean isNewPurchaseTime = storedPurchaseTime != purchaseTime;
        // Renewal is checked first, so an entry past its next payment reports renewed even if the
        // purchase time also differs.
        if (isRenewed) {
            Logger2.logWarning(logTag, "isPurchaseProcessed: Subscription renewed for " + purchaseToken +
                    ", currentTime: " + currentTime + " > nextPaymentTimestamp: " + storedNextPaymentTimestamp);
            return new PurchaseState(false, true);
        } else if (isNewPurchaseTime) {
            Logger2.logWarning(logTag, "isPurchaseProcessed: New purchase time for " + purchaseToken +
                    ", stored: " + storedPurchaseTime + ", new: " + purchaseTime);
            return new PurchaseState(false, false);
        }

        Logger2.logWarning(logTag, "isPurchaseProcessed: Checked " + purchaseToken + ", isProcessed: " + isProcessed +
                ", isRenewed: " + isRenewed + ", isNewPurchaseTime: " + isNewPurchaseTime +
                ", storedNextPaymentTimestamp: " + storedNextPaymentTimestamp + ", currentTime: " + currentTime);
        // Only an entry with a matching purchase time and no passed next payment reaches here, and
        // both flags are then true.
        return new PurchaseState(true, true);
    }

    /**
     * Парсит строку nextPaymentOccurresAt в timestamp в миллисекундах
     * @param value строка в формате yyyy-MM-dd'T'HH:mm:ss.SSSZ
     * @return timestamp в миллисекундах или 0, если парсинг не удался
     */
    public static long parseNextPaymentTime(String value, String logTag) {
        if (value == null || value.isEmpty()) {
            Logger2.logWarning(logTag, "parseNextPaymentOccurresAt: Empty or null value");
            return 0L;
        }

        String adjustedValue = value;
        // Removes the colon from a trailing offset such as +05:30, giving +0530, which the Z
        // pattern accepts; colons inside the time part sit further from the end and are kept.
        if (value.contains(":")) {
            int colonIndex = value.lastIndexOf(':');
            if (colonIndex >= value.length() - 3) {
                adjustedValue = value.substring(0, colonIndex) + value.substring(colonIndex + 1);
            }
        }

        try {
            // A new formatter is made per call, with Locale.US so digits parse the same under any
            // default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            Date date = sdf.parse(adjustedValue);
            return date != null ? date.getTime() : 0L;
        } catch (Throwable e) {
            Logger2.logWarning(logTag, "parseNextPaymentOccurresAt: Failed to parse " + value + " (adjusted: " + adjustedValue + "), error: " + e.getMessage());
            return 0L;
        }
    }
    
    /**
    * Проверяет, обработан ли данный purchaseToken
    * @param purchaseToken токен покупки
    * @return true, если токен найден среди обработанных
    */
    public static boolean isPurchaseTokenProcessed(String purchaseToken, String logTag) {
        String tokensWithTimestamps = Prefs.getString("processed_purchase_tokens");
        if (tokensWithTimestamps == null || tokensWithTimestamps.isEmpty()) {
            Logger2.logWarning(logTag, "isPurchaseTokenProcessed: No processed tokens found");
            return false;
        }

        String[] purchases = tokensWithTimestamps.split("\\|");
        for (String entry : purchases) {
            if (entry.isEmpty()) continue;

            String[] parts = entry.split(":");
            // split drops trailing empty strings, so an entry made only of colons, such as ":",
            // gives zero parts and is skipped.
            if (parts.length < 1) continue;
            String storedToken = parts[0];

            if (storedToken.contains(purchaseToken)) {
                Logger2.logWarning(logTag, "isPurchaseTokenProcessed: Found processed token: " + purchaseToken);
                return true;
            }
        }

        Logger2.logWarning(logTag, "isPurchaseTokenProcessed: Token " + purchaseToken + " not found in processed tokens");
        return false;
    }

    /**
     * Сохраняет purchaseToken
     * @param purchaseToken токен покупки
     * @param purchaseTime время покупки
     * @param nextPaymentTimestamp время следующего платежа в формате миллисекунд
     */
    public static void saveProcessedToken(String purchaseToken, long purchaseTime, long nextPaymentTimestamp, String logTag) {
        String tokensWithTimestamps = Prefs.getString("processed_purchase_tokens");
        // A HashSet drops identical entries but does not keep their order, so the saved string may
        // list tokens in a different order each time.
        Set<String> tokenSet = new HashSet<>();
        if (tokensWithTimestamps != null && !tokensWithTimestamps.isEmpty()) {
            String[] purchases = tokensWithTimestamps.split("\\|");
            for (String entry : purchases) {
                if (!entry.isEmpty()) {
                    tokenSet.add(entry);
                }
            }
        }

        // Удаляем существующий токен, если он уже есть
        Iterator<String> iterator = tokenSet.iterator();
        while (iterator.hasNext()) {
            String entry = iterator.next();
            // Matching on the token plus a colon removes its old entry without touching a longer
            // token that starts with it; for example, saving ab removes ab:1:2 but keeps abc:1:2.
            if (entry.startsWith(purchaseToken + ":")) {
                iterator.remove();
            }
        }

        // Добавляем новый токен с purchaseTime и nextPaymentTimestamp
        String newTokenEntry = purchaseToken + ":" + purchaseTime + ":" + nextPaymentTimestamp;
        tokenSet.add(newTokenEntry);

        String newPurchases = StringUtils.join("|", tokenSet);
        Prefs.putString("processed_purchase_tokens", newPurchases);
        Logger2.logWarning(logTag, "Saved processed purchase token: " + purchaseToken + ", newTokens: " + newPurchases +
                ", purchaseTime: " + purchaseTime + ", nextPaymentTimestamp: " + nextPaymentTimestamp);
    }
}
