package com.lanbezo.applovinmax

/**
 * The ad listeners that FAdsParams holds for the module.
 */
class FAdsListeners
