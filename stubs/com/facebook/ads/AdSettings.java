// Stand-in for Meta Audience Network (com.facebook.ads), an AdMob mediation network, which is not served here: plain; it keeps what it is told. Called members only.
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = new String[0];
    private static int country;
    private static int state;

    public static void setDataProcessingOptions(String[] options) { setDataProcessingOptions(options, 0, 0); }

    public static void setDataProcessingOptions(String[] options, int countryCode, int stateCode) {
        dataProcessingOptions = options;
        country = countryCode;
        state = stateCode;
    }
}
