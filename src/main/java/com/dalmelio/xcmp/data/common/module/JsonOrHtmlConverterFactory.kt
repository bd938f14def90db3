/*
 * Retrofit converter factory that hands each conversion to one of two delegate factories, chosen
 * by an Html or Json marker annotation. Request bodies are routed by scanning the method
 * annotations, and responses by checking only the first annotation. Returning null tells Retrofit
 * to try its next registered factory.
 */
package com.dalmelio.xcmp.data.common.module

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class JsonOrHtmlConverterFactory(
    private val jsonFactory: Converter.Factory,
    private val htmlFactory: Converter.Factory,
) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody>? {
        var converter: Converter<*, RequestBody>? = null
        // The first Html or Json found in annotation order decides, so if both are present the
        // earlier one wins. Other annotations are skipped, and converter stays null, so a method
        // with neither marker gets null.
        for (annotation in methodAnnotations) {
            if (annotation is Html) {
                return htmlFactory.requestBodyConverter(
                    type,
                    parameterAnnotations,
                    methodAnnotations,
                    retrofit,
                )
            } else {
                if (annotation is Json) {
                    return jsonFactory.requestBodyConverter(
                        type,
                        parameterAnnotations,
                        methodAnnotations,
                        retrofit,
                    )
                }
                converter = null
            }
        }
        return converter
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *>? = annotations
        .firstOrNull()
        ?.let {
            findConverter(
                input = it,
                htmlConverterProvider = {
                    htmlFactory.responseBodyConverter(
                        type,
                        annotations,
                        retrofit,
                    )
                },
                jsonConverterProvider = {
                    jsonFactory
                        .responseBodyConverter(type, annotations, retrofit)
                },
            )
        }

    /**
     * Being inline, it allocates no lambda objects and calls only the provider that matches the
     * annotation. Any other annotation type yields null.
     */
    private inline fun <T> findConverter(
        input: Annotation,
        htmlConverterProvider: () -> T?,
        jsonConverterProvider: () -> T?,
    ): T? {
        return when (input) {
            is Html -> htmlConverterProvider()
            is Json -> jsonConverterProvider()
            else -> null
        }
    }
}
