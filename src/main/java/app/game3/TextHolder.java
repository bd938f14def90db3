/*
 * Holds every user-facing UI string as a mutable static field that starts in English, and replaces
 * those strings with localized text at runtime. initLang picks a localization XML file under
 * localization/ from the language and country codes, loads each string element into the
 * translations map, and collects every character it sees into glyphSet. loadTranslations then
 * overwrites each field from that map, keeping the field's current text when a key is missing or
 * empty, and the map is cleared afterwards. A field read before initLang holds its English
 * default.
 */
package app.game3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.XmlReader;
import com.garvatia.liner.GameContext;

import app.game2.LocaleCheck;

import java.util.HashMap;

public class TextHolder {
    public static String tutorialTitle = "Welcome to One Line!";
    public static String tutorialText = "Connect the dots with lines without repeating any.";
    public static String amazing = "Amazing!";
    public static String wonderful = "Wonderful!";
    public static String continueButton = "Continue";
    public static String levelLabel = "Level";
    public static String hardLevelLabel = "HARD LEVEL";
    public static String settingsTitle = "Settings";
    public static String writeReview = "Write Review";
    public static String termsOfUse = "Terms of Use";
    public static String privacyPolicy = "Privacy Policy";
    public static String consentPreferences = "Consent preferences";
    public static String restorePurchases = "Restore Purchases";
    public static String screenTitle = "Go Premium";
    public static String contactUs = "Contact Us";
    public static String removeAds = "Remove Ads";
    public static String unlimitedHints = "Unlimited Hints";
    public static String unlimitedLevelSkip = "Unlimited level skip";
    public static String perWeekSuffix = "/ week";
    public static String perMonthSuffix = "/ month";
    public static String billedMonthlyText = "billed monthly,";
    public static String monthly = "Monthly";
    public static String weekly = "Weekly";
    public static String activate = "Activate";
    public static String autoRenewNote = "Auto-renewable. Cancel anytime.";
    public static String helpTitle = "Help";
    public static String lockDirectionText = "Connect the dots in the direction shown.";
    public static String removeAdsLabel = "Remove Ads";
    public static String billedWeeklyText = "billed weekly,";
    public static String subscriptionDisclaimer = "You can change your plan or disable auto-renewal\nanytime before the renewal date in your\nAccount Subscription Settings. By continuing, you agree\nto our";
    public static String selectLevel = "Select Level";
    public static String okButton = "OK";
    public static String doneButton = "Done";
    public static String dailyBonus = "Daily Bonus";
    public static String hintLabel = "Hint";
    public static String levelPack = "Level Pack";
    public static String shopTitle = "SHOP";
    public static String solverPack = "Solver Pack";
    public static String enjoyPack = "Enjoy Pack";
    public static String dailyChallenge = "Daily Challenge";
    /**
     * Day initials begin with Sunday at index 0. loadTranslations overwrites them in place from
     * the keys day_0 to day_6.
     */
    public static String[] dayNames = {"S", "M", "T", "W", "T", "F", "S"};
    /**
     * loadTranslations localizes these in place from the keys month_0 to month_11, with index 0
     * for January.
     */
    public static String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    public static String playLabel = "Play";
    public static String rateTitle = "Write Review";
    public static String rateText = "Do you like playing One Line?";
    public static String laterButton = "Later...";
    public static String rateButton = "Rate!";
    public static String playSudoku = "Play Sudoku";
    public static String playYahtzee = "Play Yahtzee";
    public static String playSolitaire = "Play Solitaire";
    public static String internetError = "Something went wrong... Please, try later.";
    public static String yesButton = "Yes";
    public static String noButton = "No";
    public static String rewardedVideoPrompt = "Do you want to watch video ads to get more hints?";
    public static String outOfHints = "You have run out of hints.";
    public static String playNowFor = "Play now for";
    public static String lockedLabel = "Locked";
    public static String cancelButton = "Cancel";
    public static String soundLabel = "Sound";
    public static String switcherLabel = "ON/OFF";
    /**
     * loadTranslations replaces these positions from the keys win_word_0 to win_word_8.
     */
    public static String[] winWords = {"Amazing!", "Excellent!", "Great!", "Brilliant!", "Sensational!", "Incredible!", "Super!", "Fantasti\u0441!", "Wonderful!"};
    public static String unknownError = "An unknown error has occurred. Please try again later.";
    public static String noAdAvailable = "No Ad available. Try again later.";
    public static String comingSoon = "Coming soon";
    public static String informationTitle = "Information";
    public static String getEnergy = "Get Energy";
    public static String energyLabel = "Energy";
    public static String noEnergy = "No Energy";
    public static String nextButton = "Next";
    public static String freeLabel = "Free";
    public static String energyNotifyText = "To get notified about full energy please enable notifications for \"One Line\" app in device settings.";
    public static String refillButton = "Refill";
    public static String unlimitedEnergy = "Unlimited energy";
    public static String repeatText = "Connect the dots few times to solve level";
    public static String energyAutoRefillText = "Energy \ufe0fis automatically refilled with time";
    public static String acceptButton = "ACCEPT";
    public static String termsLabel = "Terms of Use";
    public static String policyLabel = "Privacy Policy";
    public static String updatedPolicyText = "We have updated our";
    public static String updatedPolicyText2 = "Please Accept if you agree and ready to continue playing.";
    public static String welcomeAppText = "Welcome to our app!";
    public static String acceptOurText = "Please accept our";
    public static String privacySettings = "Privacy Settings";
    public static String doNotSellText = "Do not sell my personal information";
    public static String andWord = " and ";
    public static String proceedText = "to proceed.";
    public static String consentNoteText = "Note that using the app you grant us the right to process your personal data as described in Privacy Policy including providing them to";
    public static String partnersText = "our partners.";
    public static String okLabel = "Ok";
    public static String laterLabel = "Later";
    public static String skipLevel = "Skip Level";
    public static String messageCaption = "%AppName%, %Platform%";
    public static String messageBody = "\n\n\nPlease don't delete this text:\nAppName: %AppName%\nPlatfom: %Platfom%\nAppVersion: %AppVersion%\n";
    public static String[] energyFullMessages = {"You have full \u26a1\ufe0f", "You just got full\u26a1\ufe0f", "\u26a1\ufe0fDon't waste any time \u23f0"};
    public static String[] energyTips = {"Find \ud83d\udd0d the solution you missed \ud83e\udd14", "Solve the level you give up on \ud83d\udcaa", "Collect your energy \u26a1\ufe0fnow!"};
    /**
     * loadTranslations localizes these from the keys difficult_0 to difficult_4.
     */
    public static String[] difficultyNames = {"Easy", "Medium", "Hard", "Nightmare", "Extreme"};
    public static String[] emojiEyes = {"\ud83d\udc40", "\ud83e\uddd0", "\ud83d\ude49", "\u26a1\ufe0f"};
    public static String[] emojiFaces = {"\ud83d\ude1c", "\ud83d\ude09", "\ud83d\udc35", "\ud83e\udd2f"};
    public static String[] emojiActions = {"\u261d\ufe0f", "\ud83d\udca5", "\ud83c\udfc1", "\ud83d\udd14"};
    public static String[] emojiStars = {"\ud83d\ude09", "\ud83c\udf1f", "\ud83c\udfc6", "\ud83d\udcaa"};
    public static String progressBar1 = "\ud83d\udd34\u27a1\ufe0f\u2b1c\ufe0f\u2b1c\ufe0f\ud83d\udd34\u27a1\ufe0f\u2b1c\ufe0f\u2b1c\ufe0f\ud83d\udd34";
    public static String progressBar2 = "\ud83d\udd34\u27a1\ufe0f\u2b1c\ufe0f\u2b1c\ufe0f\ud83d\udd34\u27a1\ufe0f\u2b1c\ufe0f\u2b1c\ufe0f\ud83d\udd34";
    /**
     * The array reference is final, and loadTranslations never touches this array. The same holds
     * for energyFullMessages, the emoji arrays and the progress bars, so all of them stay as
     * declared here.
     */
    public static final String[] motivationMessages = {
            "Smart break? Solve a line in under a minute.",
            "Your next genius move is just one line away. Let\u2019s go!",
            "Great minds draw alike. Time to connect the dots!",
            "Puzzle break? We\u2019ve got the perfect one waiting!",
            "Only 3% solved this one\u2026 Are you in?",
            "Looks simple\u2026 until you try it. Ready?"
    };
    public static String failedToLoad = "Failed to load";
    public static String reasonPrefix = "The reason is:\n";
    public static String perWeekShort = "/week";
    public static String perWeekly = "/weekly";
    public static String thenWord = "then";
    public static String spaceText = " ";
    public static String langInfo = "-";
    /**
     * Null until initLang runs. After that it holds the base Latin letters, digits and punctuation
     * plus every distinct character found in the loaded strings, each character appearing once.
     */
    public static String glyphSet;
    /**
     * Entries use the language-country form that initLang splits on the hyphen, for example
     * "ru-RU" into "ru" and "RU".
     */
    public static String[] supportedLocales = {"en-EN", "ru-RU", "de-DE", "es-ES", "fr-FR", "it-IT", "pt-PT", "sv-SV", "tr-TR", "vi-VI", "zh-CN", "zh-TW", "ja-JA", "ko-KO"};
    /**
     * Filled by initLang from the chosen XML file, read through lookup during loadTranslations,
     * then emptied. Because of this, lookup calls made after initLang returns always get their
     * default.
     */
    private static HashMap<String, String> translations = new HashMap<>();
    /**
     * Set when no locale file matched; each initLang call resets it before searching.
     */
    private static boolean usingFallback;

    /**
     * A key that is absent, or mapped to an empty string, yields defaultValue. For example, if the
     * file has no TUTOR_TITLE entry, lookup("TUTOR_TITLE", tutorialTitle) returns the current
     * tutorialTitle unchanged.
     */
    public static String lookup(String key, String defaultValue) {
        String out = translations.get(key);
        return out != null && !out.isEmpty() ? out : defaultValue;
    }

    /**
     * Each field passes its own current value as the default. A key missing from the new file
     * therefore keeps whatever text the field already has: the English default on the first load,
     * or the previous language's text after an earlier initLang. Fields such as amazing and
     * wonderful are never assigned here and stay in English.
     */
    private static void loadTranslations() {
        try {
            tutorialTitle = lookup("TUTOR_TITLE", tutorialTitle);
            tutorialText = lookup("TUTOR_TEXT", tutorialText);
            continueButton = lookup("CONTINUE", continueButton);
            levelLabel = lookup("LEVEL_ID", levelLabel);
            hardLevelLabel = lookup("LEVEL_HARD", hardLevelLabel);
            settingsTitle = lookup("SETTINGS", settingsTitle);
            writeReview = lookup("WRITE_REVIEW", writeReview);
            termsOfUse = lookup("SubBottomTermsOfUse", termsOfUse);
            privacyPolicy = lookup("SubBottomPrivacy", privacyPolicy);
            consentPreferences = lookup("CONSENT_PREFERENCES", consentPreferences);
            restorePurchases = lookup("RESTORE", restorePurchases);
            contactUs = lookup("BTN_CONTACT", contactUs);
            removeAds = lookup("BTN_REMOVE_ADS", removeAds);
            unlimitedHints = lookup("SubTxt_unlimHints", unlimitedHints);
            unlimitedLevelSkip = lookup("SubTxt_unlimSkips", unlimitedLevelSkip);
            perWeekSuffix = lookup("PerWeek", perWeekSuffix);
            perMonthSuffix = lookup("PerMonth", perMonthSuffix);
            billedMonthlyText = lookup("SubTxt_billMonthly1", billedMonthlyText);
            monthly = lookup("SubMonthly", monthly);
            weekly = lookup("SubWeekly", weekly);
            activate = lookup("SubBtnActivate", activate);
            autoRenewNote = lookup("SubAutoRenew", autoRenewNote);
            helpTitle = lookup("LOCK_DIRECTION_TITLE", helpTitle);
            lockDirectionText = lookup("LOCK_DIRECTION_TEXT", lockDirectionText);
            removeAdsLabel = lookup("SubTxt_NoAds", removeAdsLabel);
            billedWeeklyText = lookup("SubTxt_billWeekly", billedWeeklyText);
            subscriptionDisclaimer = lookup("SubBottomP1", subscriptionDisclaimer);
            continueButton = lookup("CONTINUE", continueButton);
            selectLevel = lookup("SELECT_LEVEL", selectLevel);
            okButton = lookup("OK", okButton);
            dailyBonus = lookup("DAILY_BONUS", dailyBonus);
            hintLabel = lookup("HINT", hintLabel);
            levelPack = lookup("LEVEL_PACK", levelPack);
            levelLabel = lookup("LEVEL_ID", levelLabel);
            hardLevelLabel = lookup("LEVEL_HARD", hardLevelLabel);
            shopTitle = lookup("STORE", shopTitle);
            solverPack = lookup("SolverPack", solverPack);
            enjoyPack = lookup("EnjoyPack", enjoyPack);
            dailyChallenge = lookup("DAILY_CHALLENGE", dailyChallenge);

            // Writes into the existing array rather than replacing it, so any code that already
            // holds a reference to dayNames sees the localized values.
            for (int i = 0; i < dayNames.length; i++) {
                dayNames[i] = lookup("day_" + i, dayNames[i]);
            }

            for (int i = 0; i < monthNames.length; i++) {
                monthNames[i] = lookup("month_" + i, monthNames[i]);
            }

            playLabel = lookup("PLAY", playLabel);
            tutorialTitle = lookup("TUTOR_TITLE", tutorialTitle);
            tutorialText = lookup("TUTOR_TEXT", tutorialText);
            rateTitle = lookup("RATE_TITLE", rateTitle);
            rateText = lookup("RATE_TEXT", rateText);
            rateButton = lookup("RATE_BTN", rateButton);
            laterButton = lookup("LATER_BTN", laterButton);
            writeReview = lookup("WRITE_REVIEW", writeReview);
            playSudoku = lookup("PLAY_SUDOKU", playSudoku);
            playYahtzee = lookup("PLAY_YATZY", playYahtzee);
            playSolitaire = lookup("PLAY_SOLITAIRE", playSolitaire);
            contactUs = lookup("BTN_CONTACT", contactUs);
            removeAds = lookup("BTN_REMOVE_ADS", removeAds);
            internetError = lookup("ERROR_INTERNET", internetError);
            rewardedVideoPrompt = lookup("SHOW_REWARDED", rewardedVideoPrompt);
            yesButton = lookup("YES", yesButton);
            noButton = lookup("NO", noButton);
            playNowFor = lookup("BTN_PLAY_NOW", playNowFor);
            cancelButton = lookup("BUY_CANCEL", cancelButton);
            outOfHints = lookup("ADD_HINT", outOfHints);
            lockedLabel = lookup("BUY_LP_TITLE", lockedLabel);
            settingsTitle = lookup("SETTINGS", settingsTitle);
            doneButton = lookup("DONE", doneButton);

            for (int i = 0; i < winWords.length; i++) {
                winWords[i] = lookup("win_word_" + i, winWords[i]);
            }

            restorePurchases = lookup("RESTORE", restorePurchases);
            noAdAvailable = lookup("NO_VIDEO", noAdAvailable);
            comingSoon = lookup("COMMING_SOON", comingSoon);
            lockDirectionText = lookup("LOCK_DIRECTION_TEXT", lockDirectionText);
            // Uses the same LOCK_DIRECTION_TITLE key as helpTitle, so both fields end up with the
            // same localized text.
            informationTitle = lookup("LOCK_DIRECTION_TITLE", informationTitle);

            for (int i = 0; i < difficultyNames.length; i++) {
                difficultyNames[i] = lookup("difficult_" + i, difficultyNames[i]);
            }

            soundLabel = lookup("SOUND", soundLabel);
            switcherLabel = lookup("SWITCHER", switcherLabel);
            getEnergy = lookup("GET_ENERGY", getEnergy);
            energyLabel = lookup("ENERGY", energyLabel);
            noEnergy = lookup("NO_ENERGY", noEnergy);
            nextButton = lookup("NEXT", nextButton);
            freeLabel = lookup("FREE", freeLabel);
            refillButton = lookup("REFILL", refillButton);
            unlimitedEnergy = lookup("UNLIMITED", unlimitedEnergy);
            energyNotifyText = lookup("PUSH_ENERGY", energyNotifyText);
            repeatText = lookup("REPEAT_TEXT", repeatText);
            energyAutoRefillText = lookup("ENERGY_TEXT", energyAutoRefillText);
            acceptButton = lookup("CONSENT_BTN", acceptButton);
            termsLabel = lookup("CONSENT_TERMS", termsLabel);
            policyLabel = lookup("CONSENT_POLICY", policyLabel);
            privacySettings = lookup("CONSENT_SETTINGS", privacySettings);
            doNotSellText = lookup("DO_NOT_SELL", doNotSellText);
            welcomeAppText = lookup("CONSENT_WELCOME", welcomeAppText);
            acceptOurText = lookup("CONSENT_ACCEPT_TXT", acceptOurText);
            andWord = lookup("CONSENT_AND_WORD", andWord);
            proceedText = lookup("CONSENT_PROCEED", proceedText);
            consentNoteText = lookup("CONSENT_NOTE", consentNoteText);
            partnersText = lookup("CONSENT_PARTNERS", partnersText);
            skipLevel = lookup("SKIP", skipLevel);
            messageCaption = lookup("MESSAGE_CAPTION", messageCaption);
            messageBody = lookup("MESSAGE_BODY", messageBody);
            updatedPolicyText = lookup("UPDATED_POLICY", updatedPolicyText);
            updatedPolicyText2 = lookup("UPDATED_POLICY_2", updatedPolicyText2);
            consentPreferences = lookup("CONSENT_PREFERENCES", consentPreferences);
            laterLabel = lookup("IDFA_DIALOG_BTN_LATER", laterLabel);
            okLabel = lookup("IDFA_DIALOG_BTN_OK", okLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lang should have the form language-country. Any other shape leaves both parts empty and ends
     * in the English fallback file. The method can be called again to switch language, which
     * reloads the fields on top of their current values.
     */
    public static void initLang(String lang) {
        System.out.println("TextHolder.initLang() locale=" + lang);
        // Records the requested code as given, before checking whether any matching file exists.
        Constants.languageCode = lang;
        StringBuilder glyphBuilder = new StringBuilder();
        // Base glyphs are always present whatever the locale; the loop below only appends
        // characters beyond these.
        glyphBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
        glyphBuilder.append("0123456789+-,.!?/\\ <>$:;\u20ac\u221e");
        String language = "";
        String country = "";
        // A split of "pt-BR" gives language "pt" and country "BR". "en" alone, or "zh-Hans-CN"
        // with three parts, does not have length 2, so both parts stay empty.
        String[] langParts = lang.split("-");
        if (langParts != null && langParts.length == 2) {
            language = langParts[0];
            country = langParts[1];
        }

        // The flag is set from LocaleCheck before any file lookup, so it does not depend on which
        // file is found below.
        GameContext.useAtlasFonts = LocaleCheck.isCjk();
        // Cleared on every call so that a fallback from an earlier call does not carry over.
        usingFallback = false;
        // Tries the most specific file first. For "de-AT" the order is strings_de_AT.xml, then
        // strings_de.xml, then strings_AT.xml, and finally strings_en.xml. For "en" the empty
        // parts lead to strings__.xml and strings_.xml before reaching the English file.
        FileHandle fileHandle = Gdx.files.internal("localization/strings_" + language + "_" + country + ".xml");
        if (!fileHandle.exists()) {
            fileHandle = Gdx.files.internal("localization/strings_" + language + ".xml");
            if (!fileHandle.exists()) {
                fileHandle = Gdx.files.internal("localization/strings_" + country + ".xml");
                if (!fileHandle.exists()) {
                    // usingFallback becomes true only when all three lookups miss. A successful
                    // match through the language-only or country-only file still counts as not
                    // falling back.
                    fileHandle = Gdx.files.internal("localization/strings_en.xml");
                    usingFallback = true;
                }
            }
        }

        // A diagnostic string kept public for other code to show. It names the file that was
        // chosen, including the fallback file.
        langInfo = "Language=" + language + ", Country=" + country + ", Lang file: " + fileHandle.path();
        System.out.println("TextHolder. " + langInfo);

        try {
            XmlReader xml = new XmlReader();
            XmlReader.Element root = xml.parse(fileHandle);
            // Only direct children named string are read, with the key taken from the name
            // attribute.
            for (XmlReader.Element element : root.getChildrenByName("string")) {
                String key = element.getAttribute("name");
                String val = element.getText();
                if (val == null) {
                    // Empty text is stored as an empty string, which lookup treats the same as a
                    // missing key.
                    val = "";
                }
                // Turns the two-character sequence backslash followed by n in the XML text into a
                // real line break, so multi-line strings such as subscriptionDisclaimer can be
                // written on one line in the file.
                if (val.contains("\\n")) {
                    val = val.replace("\\n", "\n");
                }

                // A duplicate name overwrites the earlier entry, so the last one in the file wins.
                translations.put(key, val);
                // Collect every character used so the font can include it
                for (int i = 0; i < val.length(); ++i) {
                    // Adds only characters not yet present. For example, a value of "Añadir" adds
                    // just 'ñ', since the other letters are in the base set. Each check scans the
                    // whole builder.
                    if (glyphBuilder.indexOf(String.valueOf(val.charAt(i))) == -1) {
                        glyphBuilder.append(String.valueOf(val.charAt(i)));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The order matters here. glyphSet is fixed after all files are scanned, loadTranslations
        // needs the map filled, and the clear must come last, or loadTranslations would find no
        // keys.
        glyphSet = glyphBuilder.toString();
        loadTranslations();
        translations.clear();
    }

    /**
     * Reports whether the most recent initLang call ended at the English fallback file. It returns
     * false before any call.
     */
    public static boolean isFallbackLang() {
        return usingFallback;
    }
}
