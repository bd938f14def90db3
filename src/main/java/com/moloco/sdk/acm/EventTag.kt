package com.moloco.sdk.acm

// define EventTag data class
data class EventTag(val key: String, val value: String)
