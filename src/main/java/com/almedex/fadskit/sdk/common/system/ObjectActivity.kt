/*
 * Holds a nullable Activity; equality and hashCode follow the wrapped instance.
 */
package com.almedex.fadskit.sdk.common.system

import android.app.Activity

data class ObjectActivity(val activity: Activity?)
