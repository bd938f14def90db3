/*
 * Holds a static deny list that is built from a JSON array by `formParams` and consulted by
 * `filterEvent`. Each rule pairs an event-name mask with the services that must not receive
 * matching events, and a result of true means the event may be sent.
 */
package com.almedex.fads;

import org.json.JSONArray;
import org.json.JSONObject;

class FAdsEventProcced {

    private static FAdsEventParam[] params;

    static class FAdsEventParam {
        String eventName;
        String [] servicesDeny;
    }

    /**
     * A mask containing "*" becomes a regex where each star is `(\w+)`, so "ad_*_click" matches
     * "ad_banner_click". Other regex characters in the mask keep their regex meaning, and a mask
     * without a star must equal the name exactly.
     */
    private static boolean checkEvent(String mask,String eventName){
        boolean isMatch;
        if (mask.contains("*")){
            String newMask = mask.replace("*","(\\w+)");
            isMatch = eventName.matches(newMask);
            FAdsUtils.writeLogs(eventName + " is match: " + isMatch);
        } else{
            isMatch = mask.equals(eventName);
            if (isMatch) {
                FAdsUtils.writeLogs(eventName + " is match: " + mask);
            }
        }
        return isMatch;
    }

    /**
     * With no rules or a null argument, the event is allowed. The first matching rule decides:
     * false when the service appears in its deny list (ignoring case), and true otherwise. Later
     * rules are never checked.
     */
    protected static boolean filterEvent(String eventName, String service){
        if (params == null || params.length == 0 || eventName == null || service == null){
            return true;
        }
        FAdsEventParam [] tmpParam = params;

        for (FAdsEventParam param : tmpParam) {
            // Entries whose JSON lacked "mask" or "services_deny" remain null.
            if (param == null){
                continue;
            }
            if (checkEvent(param.eventName, eventName)) {
                for (int j = 0; j < param.servicesDeny.length; j++) {
                    String tmpService = param.servicesDeny[j];
                    if (service.equalsIgnoreCase(tmpService)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Null or empty input clears all rules and returns false. When parsing fails partway through,
     * the rules filled so far are kept and false is returned.
     */
    protected static boolean formParams(JSONArray eventParams){
        if (eventParams == null || eventParams.length() == 0){
            params = new FAdsEventParam[0];
            return false;
        }
        boolean ret = false;
        params = new FAdsEventParam[eventParams.length()];
        try {
            for (int i = 0; i < eventParams.length(); i++) {
                JSONObject jo = eventParams.getJSONObject(i);
                if (jo != null && jo.has("mask") && jo.has("services_deny")){
                    FAdsEventParam param = new FAdsEventParam();
                    param.eventName = jo.getString("mask");
                    JSONArray jsonServices = jo.getJSONArray("services_deny");
                    param.servicesDeny = new String[jsonServices.length()];
                    for (int j = 0; j < jsonServices.length(); j++) {
                        param.servicesDeny[j] = jsonServices.getString(j);
                    }
                    params[i] = param;
                }
            }
            ret = true;
        }
        catch (Exception e) {
            FAdsUtils.writeLogs("error parsing file: " + e.getMessage());
        }
        return ret;
    }
}
