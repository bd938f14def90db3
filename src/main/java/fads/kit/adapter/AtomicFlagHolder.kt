/*
 * Wraps one atomic boolean flag, which starts out false.
 */
package fads.kit.adapter

import java.util.concurrent.atomic.AtomicBoolean

internal class AtomicFlagHolder {
    private val flag = AtomicBoolean(false)
}
