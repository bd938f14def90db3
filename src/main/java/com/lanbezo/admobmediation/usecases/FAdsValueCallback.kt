/*
 * Callback interface that receives a single nullable string value.
 */
package com.lanbezo.admobmediation.usecases

interface FAdsValueCallback {

    fun onValue(value: String?)
}
