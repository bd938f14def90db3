package com.lanbezo.applovinmax;

import logging.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Guards service execution based on a deny-list configuration.
 */
class FAdsEventFilter {

    /** Parsed deny rules. */
    private static DenyRule[] denyRules;

    /** Parses deny rules from a JSON array. */
    protected static boolean parseDenyRules(JSONArray array) {
        // A null or empty array wipes any earlier rules, so every service is allowed afterward;
        // the method returns false.
        if (array == null || array.length() == 0) {
            denyRules = new DenyRule[0];
            return false;
        }

        // The array matches the input length. Entries skipped for missing keys stay null, and
        // isServiceAllowed passes over them.
        denyRules = new DenyRule[array.length()];

        try {
            for (int i = 0; i < array.length(); i++) {

                JSONObject denyData = array.getJSONObject(i);

                if(denyData == null){
                    continue;
                }

                if (!denyData.has("mask") || !denyData.has("services_deny")) {
                    continue;
                }

                DenyRule denyRule = new DenyRule();

                denyRule.mask = denyData.getString("mask");

                JSONArray servicesArray = denyData.getJSONArray("services_deny");

                denyRule.services = new String[servicesArray.length()];

                for (int j = 0; j < servicesArray.length(); j++) {

                    denyRule.services[j] = servicesArray.getString(j);
                }

                denyRules[i] = denyRule;
            }
        } catch (Exception e) {
            // Rules parsed before the failure stay active and later slots stay null, yet false is
            // returned.
            AppLogger.log("error parsing file: %s ", e.getMessage());
            return false;
        }
        return true;
    }

    /** Decides by the first rule whose mask matches the region; false if it denies the service. */
    protected static boolean isServiceAllowed(String region, String service) {
        if (denyRules == null || denyRules.length == 0) {
            return true;
        }

        if (region == null || service == null) {
            // Politica fail-open
            return true;
        }

        // Only the first rule whose mask matches counts. If that rule does not list the service,
        // later rules are never checked. Service names are compared ignoring case.
        for (DenyRule rule : denyRules) {
            if (rule == null) {
                continue;
            }

            if (matchesMask(rule.mask, region)) {
                for (int i = 0; i < rule.services.length; i++) {
                    if (service.equalsIgnoreCase(rule.services[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /** Matches a value against a mask in which '*' stands for a word. */
    private static boolean matchesMask(String mask, String value) {

        boolean ok = false;

        if (mask.contains("*")) {
            // The mask is used as a regular expression with '*' turned into (\w+), so other regex
            // characters keep their meaning. matches() needs the whole value to fit: "EU_*"
            // matches "EU_west" but not "EU_west-1".
            ok = value.matches(mask.replace("*", "(\\w+)"));
            AppLogger.log(value + " is match: " + ok);
        } else if (mask.equals(value)) {
            AppLogger.log(value + " is match: " + mask);
            ok = true;
        }

        return ok;
    }

    /** A mask and the services it denies. */
    static class DenyRule {

        /** Entry to map to policy mask. */
        String mask;

        /** Denied service names. */
        String[] services;
    }

}
