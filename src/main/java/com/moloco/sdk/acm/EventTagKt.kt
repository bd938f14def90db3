/*
 * Joins key and value with a colon, so key "a" and value "b" give "a:b".
 */
package com.moloco.sdk.acm

fun EventTag.formatTag(): String = "${key}:${value}"
