/*
 * Ranks three priority levels by an integer, from DEBUG at 1 up to IMPORTANT at 3.
 */
package com.lanbezo.admobmediation

enum class FAdsPriority(val priority: Int){
    DEBUG(1), DEFAULT(2), IMPORTANT(3)
}
