package app.game2;

import com.garvatia.liner.GameContext;
import com.badlogic.gdx.Gdx;

import java.util.Arrays;

/**
 * Логгер, обрабатывающий текст, но возвращающий сообщение одной строкой в консоль.
 * <p>Использование:<br>
 * Вместо <code>Gdx.app.log()</code> используем класс Logger2:<br>
 * <code>Logger2.logMessage( "success: point_id = " + point_id );</code><br><br>
 * В консоли будет строка:<br>
 * <code>liner_: success: point_id = 18</code>
 */
public class Logger2 {

    /**
     * Пишет в консоль сообщение
     *
     * @param message сообщение
     */
    public static void logMessage(String message) {
        // Every method in this class does nothing unless GameContext.debugEnabled is set.
        if (!GameContext.debugEnabled) return;
        logTagged("", message);
    }

    public static void logDebug(String text) {
        if (!GameContext.debugEnabled)
            return;
        // Goes through logMessage with an empty tag, so the log tag is just "liner_".
        logMessage("💡 qqq. " + text);
    }

    /**
     * Пишет в консоль сообщение с указанием тэга.<br>
     * Длинные сообщения выводятся частями по 700 символов.
     *
     * @param tag тэг логгирования
     * @param message сообщение
     */
    public static void logTagged(String tag, String message) {
        if (!GameContext.debugEnabled)
            return;

        try {
            // Messages over 700 characters are split. 1500 characters print as 700, 700 and 100,
            // and exactly 700 prints as one line.
            if (message.length() > 700) {
                logLong(tag, message);
            } else {
                Gdx.app.log("liner_" + tag, message);
            }
        } catch (Throwable t) {
            // Logging failures go only to stdout and are never thrown to the caller.
            System.out.println(t.getLocalizedMessage());
        }
    }

    private static String formatLogLine(String tag, String msg) {
        return ("" + tag + "~ " + msg);
    }

    /** Пишет в консоль форматированное сообщение, что делает сложную конструкцию:
     * <code>logMessage( String.format( "point_id : %d : %s", point_id, pointInfo ) )</code>
     *  простым:<br>
     * <code>logFormatted( "point_id : %d : %s", point_id, pointInfo )</code>
     *
     * @param formatString Строка сообщения с форматными спецификаторами
     * @param args Аргументы форматной строки
     */
    public static void logFormatted(String tag, String formatString, Object... args) {
        if (!GameContext.debugEnabled)
            return;
        try {

            int count = 0;
            // Each % not followed by % counts as one argument, and %% is skipped. "a %d %% %s"
            // counts 2. A trailing % is not counted.
            for (int i = 0; i < formatString.length() - 1; i++) {
                if (formatString.charAt(i) == '%' && formatString.charAt(i + 1) != '%') {
                    count++;
                } else if (formatString.charAt(i) == '%' && formatString.charAt(i + 1) == '%') {
                    i++; // пропустить экранированный %%
                }
            }

            // A mismatch only logs an error. String.format then throws for missing arguments, and
            // the handler below catches it.
            if (args == null || args.length < count) {
                Gdx.app.error("liner_"+tag, "⚠️ Format mismatch: format=" + formatString + " | args=" + Arrays.toString(args));
            }

            logTagged(tag, String.format(formatString, args) );

        } catch (Throwable t) {
            StringBuilder args_string = new StringBuilder();

            // The fallback lists the arguments, printing null as "nil".
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) args_string.append(", ");
                    Object arg = args[i];
                    args_string.append(arg != null ? arg.toString() : "nil");
                }
            }

            logError(tag, "writeLog ERROR. format=" + formatString + " | args = [" + args_string + "] msg: " + t.getLocalizedMessage());
        }
    }

    public static void logError(String tag, String text) {
        if (!GameContext.debugEnabled)
            return;
        // Errors and warnings all use the tag "OneLine", with the caller's tag inside the text as
        // "tag~ text".
        logTagged("OneLine", "❌ qqq. " + formatLogLine(tag, text));
    }

    private static void logLong(String tag, String message) {
        int chunkSize = 700;

        for (int i = 0; i < message.length(); i += chunkSize) {
            int end = Math.min(i + chunkSize, message.length());
            String chunk = message.substring(i, end);
            Gdx.app.log("liner_" + tag, chunk);
        }
    }

    public static void logWarning(String tag, String text) {
        if (!GameContext.debugEnabled)
            return;
        logTagged("OneLine", "⚠️ qqq. " + formatLogLine(tag, text));
    }
}
