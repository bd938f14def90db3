/*
 * Version log prefix, visible only inside this file.
 */
package com.lanbezo.admobmediation.networks.utils

private const val logTag = "[FAdsPrintVersion]"
