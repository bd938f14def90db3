/*
 * Declares a file-private settings key constant whose text is double_views.
 */
package com.lanbezo.admobmediation.banner

private const val doubleViewsKey: String = "double_views"
