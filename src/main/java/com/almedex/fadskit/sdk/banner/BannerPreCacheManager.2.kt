package com.almedex.fadskit.sdk.banner

/**
 * File-private key; code outside this file cannot refer to it.
 */
private const val KEY_TAG_ROOT_VIEW = "main_banner_container"
