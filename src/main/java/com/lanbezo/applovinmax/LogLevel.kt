package com.lanbezo.applovinmax

/**
 * Levels DEBUG, DEFAULT and IMPORTANT.
 *
 * @property level Integer rank of the level (1 to 3).
 */
enum class LogLevel(val level: Int) {
    /**
     * Ranks ascend, so comparing level values orders DEBUG below IMPORTANT.
     */
    DEBUG(1),
    DEFAULT(2),
    IMPORTANT(3);
}
