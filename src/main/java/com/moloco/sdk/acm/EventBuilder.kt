/*
 * Collects tags for a named event and hands sending and timestamp reading to an EventDispatcher,
 * which create builds with new UpdateParams.
 */
package com.moloco.sdk.acm

import com.moloco.sdk.acm.services.EventDispatcher
import com.moloco.sdk.acm.services.UpdateParams

class EventBuilder private constructor(
    val eventName: String,
    private val dispatcher: EventDispatcher,
) {
    companion object {
        fun create(eventName: String): EventBuilder {
            val dispatcher = EventDispatcher(UpdateParams())
            return EventBuilder(eventName, dispatcher)
        }
    }

    val tags: MutableList<EventTag> = mutableListOf()

    // add a tag to the event, return the event for chaining
    fun addTag(key: String, value: String): EventBuilder {
        // Same caps as AnalyticsEvent: at most 10 tags, each key and value up to 50 characters;
        // other tags are ignored.
        if (tags.size < 10 && key.length <= 50 && value.length <= 50) {
            tags.add(EventTag(key, value))
        }
        return this
    }

    fun send() {
        dispatcher.send()
    }

    /**
     * Stays 0 until recordTimestamp stores the dispatcher's value, and later calls keep that first
     * value.
     */
    var timestamp: Long = 0
        private set

    fun recordTimestamp() {
        // only if not recorded yet.
        if (timestamp == 0L) {
            timestamp = dispatcher.getTimestamp()
        }
    }
}
