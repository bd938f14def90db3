/*
 * Initializes the Prebid SDK for the FadsKit adapter framework. initializeNetwork passes fixed
 * settings and the optional "geo" flag to r_2, then calls setUpExternalUserId and
 * setUpPrebidAccounts, which read the same configuration map. The listener is called exactly once:
 * with the success text after every step has run, or with the exception's message.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import android.content.Context;
import android.text.TextUtils;

import com.almedex.fadskit.sdk.baseadapters.FadsBaseAdapterConfiguration;
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.prebidsdk.j;
import com.almedex.prebidsdk.r_2;

import d1.b.a.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class PrebidAdapterConfiguration extends FadsBaseAdapterConfiguration {

    public static final String KEY_PRE_BID = "prebid";
    public static final List<String> mimesType = Collections.singletonList("video/mp4");


    /**
     * Configuration keys read by setUpPrebidAccounts. The value of isTest is parsed as an integer.
     */
    public static final String KEY_BID_ACC_ID = "accountId";
    public static final String KEY_BID_TEST_MODE = "isTest";
    public static final String KEY_BIDDING_PROD = "https://prebid-server.example/openrtb2/auction";

    @Override
    public void initializeNetwork(Context context, Map<String, String> configuration, FadsOnNetworkInitializationFinishedListener listener) {

        try {
            // set up prebid config
            b settingOS = b.CUSTOM;
            settingOS.for_(KEY_BIDDING_PROD);
            r_2.break_(context);
            // "1" gives true and any other integer gives false. A non-numeric value throws
            // NumberFormatException, which the catch below reports to the listener as an
            // initialization error.
            if (configuration.containsKey("geo"))
                r_2.super_(Integer.parseInt(configuration.get("geo")) == 1);
            r_2.final_(settingOS);

            // set up user_id and accounts
            setUpExternalUserId(configuration);
            setUpPrebidAccounts(configuration);

            // Success is reported only when every step above completed. On an exception the
            // listener is called with the error text instead.
            listener.onNetworkInitializationFinished(
                    PrebidAdapterConfiguration.this.getClass(),
                    LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText()
            );

        } catch (Exception e) {
            LogManager.Companion.log("Error init : " + e.getMessage());
            listener.onNetworkInitializationFinished(
                    PrebidAdapterConfiguration.this.getClass(),
                    "Error init : " + e.getMessage()
            );
        }

    }

    /**
     * A missing or empty user id is only logged. It does not stop initialization, so the listener
     * can still receive the success message.
     */
    private static void setUpExternalUserId(Map<String, String> configuration) {

        String user_id = "";
        // A "user_id_client" entry in the configuration takes precedence over the repository
        // value. If the key is present, the repository is never consulted.
        if (configuration.containsKey("user_id_client")) {
            user_id = configuration.get("user_id_client");
        } else if (FadsKitServiceLocator.Companion.getServiceLocator() != null) {
            user_id = FadsKitServiceLocator.Companion.getServiceLocator().fadsKitRepository().getFadsKitSetUserIdFromClient();
        }
        if (!TextUtils.isEmpty(user_id)){

            ArrayList<j> userIds = new ArrayList<>();
            // The id is wrapped in a single-element list tagged "extern" before being handed to
            // r_2.
            userIds.add(new j("extern", user_id, null, null));
            r_2.catch_(userIds);
        } else {
            LogManager.Companion.log("Error PrebidMobile, user_id");
        }

    }

    /**
     * Has its own try, so failures here never reach initializeNetwork's catch. For example,
     * isTest="yes" throws NumberFormatException, which is logged here while success is still
     * reported.
     */
    private static void setUpPrebidAccounts(Map<String, String> configuration) {
        try {
            if (configuration.containsKey(KEY_BID_ACC_ID)) {
                r_2.const_(configuration.get(KEY_BID_ACC_ID));
            } else {
                // A missing accountId is only logged, together with the whole configuration map.
                LogManager.Companion.log("Error PrebidMobile setUpPrebidAccounts : " + configuration);
            }
            if (configuration.containsKey(KEY_BID_TEST_MODE)) {
                r_2.class_(Integer.parseInt(configuration.get(KEY_BID_TEST_MODE)) == 1);
                LogManager.Companion.log("PrebidMobile set up PrebidMobile setPbsDebug: ok");
            }

        } catch (Exception e) {
            LogManager.Companion.log("Error setUpPrebidAccounts : " + e.getMessage());
        }
    }


    @Override
    public String getNetworkSdkVersion() {
        return null;
    }

    @Override
    public String getBidding(Context context) {
        return null;
    }

}
