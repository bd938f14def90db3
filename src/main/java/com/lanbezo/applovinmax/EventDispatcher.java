/*
 * Static dispatch points taking an ads listener plus either an event with parameters and category,
 * a numeric value, or nothing.
 */
package com.lanbezo.applovinmax;

import java.util.HashMap;

public final class EventDispatcher {
    public static void dispatchEvent(FAdsApplovinMaxListener adsEventListener, String eventName, HashMap params, int category) {

    }

    public static void dispatchValue(FAdsApplovinMaxListener adsEventListener, double value) {

    }

    public static void dispatchEmpty(FAdsApplovinMaxListener adsEventListener) {

    }


}
