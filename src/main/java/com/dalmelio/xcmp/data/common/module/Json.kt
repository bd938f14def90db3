/*
 * Runtime-retained marker that makes JsonOrHtmlConverterFactory pick the JSON converter.
 */
package com.dalmelio.xcmp.data.common.module

@Retention(AnnotationRetention.RUNTIME)
annotation class Json
