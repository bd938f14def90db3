package com.lanbezo.applovinmax

/**
 * Level of an ad event handed to the listener; the delegate routes events by it.
 */
enum class FAdsEventLevel(val level: Int) {
    DEBUG(1),
    DEFAULT(2),
    IMPORTANT(3);
}
