/*
 * A single-method callback that receives one value of type T.
 */
package com.lanbezo.applovinmax

interface ParamCallback<T> {
    fun invoke(value: T)
}
