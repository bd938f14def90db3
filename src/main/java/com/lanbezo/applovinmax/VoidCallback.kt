package com.lanbezo.applovinmax

/** Callback without arguments. */
fun interface VoidCallback { fun invoke() }
