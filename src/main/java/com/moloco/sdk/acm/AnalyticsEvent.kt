/*
 * Builds a named event at version 1 whose tags are added through chained addTag calls.
 */
package com.moloco.sdk.acm

class AnalyticsEvent(val eventName: String) {
    var version: Int = ANALYTICS_EVENT_VERSION
        private set
    val tags: MutableList<EventTag> = mutableListOf()

    fun addTag(key: String, value: String): AnalyticsEvent {
        // Tags past the tenth, or whose key or value exceeds 50 characters, are dropped without
        // error.
        if (tags.size < MAX_TAGS_SIZE && key.length <= MAX_TAG_LEN && value.length <= MAX_TAG_LEN) {
            tags.add(EventTag(key, value))
        }
        return this
    }

    companion object {
        const val ANALYTICS_EVENT_VERSION = 1
        private const val MAX_TAGS_SIZE = 10
        private const val MAX_TAG_LEN = 50
    }
}
