/*
 * Six FAdsEventListener extensions that take an event-parameter map; all have empty bodies, so
 * calling any of them logs nothing.
 */
package com.lanbezo.applovinmax

import java.util.HashMap

fun FAdsEventListener.logIfEvent(eventParams: HashMap<*, *>) {
}

fun FAdsEventListener.logNewEvent(eventParams: HashMap<*, *>) {
}

fun FAdsEventListener.logTryEvent(eventParams: HashMap<*, *>) {
}

fun FAdsEventListener.logCaseEvent(eventParams: HashMap<*, *>) {
}

fun FAdsEventListener.logForEvent(eventParams: HashMap<*, *>) {
}

fun FAdsEventListener.logDoEvent(eventParams: HashMap<*, *>) {
}
