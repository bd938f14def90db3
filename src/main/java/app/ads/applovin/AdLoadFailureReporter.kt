package app.ads.applovin

import ads.config.NetworkNameMapper
import logging.AppLogger
import app.features.FeatureChecker
import app.features.FeatureFlag
import com.applovin.mediation.MaxError
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.trySafelyWithMessage

// Собирает информацию об ошибках загрузки рекламы от сетей waterfall'а
// в одну строку формата сеть:код ошибки:текст ошибки (блоки через "|") и отправляет
// её через listener событием ad_load_failure_info.
//
// Текст ошибки каждой сети может быть длинным, поэтому он обрезается
// до 300 символов перед созданием AdLoadNetworkError.
//
// lastErrors хранит последний полученный набор ошибок (для каждой рекламной позиции
// отдельно); если следующий набор идентичен - это повтор, отправку пропускаем.
class AdLoadFailureReporter(
    private val listener: FAdsApplovinMaxListener?,
    private val featureFlagProvider: FeatureChecker
) {
    // Последний набор ошибок на каждую рекламную позицию -
    // ключ: adUnit, значение: список ошибок.
    private var lastErrors: HashMap<String, List<AdLoadNetworkError>> = hashMapOf()

    // Разбирает waterfall с ошибками и шлёт сводную строку одним событием.
    private fun sendFailureEvent(adUnit: String, error: MaxError) {
        trySafelyWithMessage({
            //  формат: сеть:код ошибки:сообщение | сеть:код ошибки:сообщение | ...
            val errors = HashSet<AdLoadNetworkError>()
            // When the waterfall or its response list is null, only the null branch below logs and
            // nothing is sent or stored.
            error.waterfall?.networkResponses?.let { infos ->
                if (infos.isNotEmpty()) {
                    for (info in infos) {
                        // An empty mediated network name falls back to the adapter class name
                        // without its package, e.g. "a.b.FooAdapter" gives "FooAdapter".
                        val networkName: String = info.mediatedNetwork.name
                            .ifEmpty { info.mediatedNetwork.adapterClassName.substringAfterLast('.') }

                        // Длинное сообщение об ошибке обрезаем до 300 символов.
                        val errorMessage = if (info.error.mediatedNetworkErrorMessage.length > 300) {
                            // Keeps the first 300 characters; a message of exactly 300 is kept
                            // whole.
                            info.error.mediatedNetworkErrorMessage.substring(0, 300)
                        } else info.error.mediatedNetworkErrorMessage
                        // errors is a HashSet of data-class values, so responses with the same
                        // mapped name, code and message collapse into one entry.
                        errors.add(
                            AdLoadNetworkError(
                                name = NetworkNameMapper.mapNetworkName(networkName),
                                errorCode = info.error.mediatedNetworkErrorCode,
                                errorMessage = errorMessage
                            )
                        )
                    }

                    // Sorting by name makes the comparison with the stored list independent of the
                    // set's iteration order.
                    val sortedErrors = errors.sortedWith { val1, val2 ->
                        compareValues(val1.name, val2.name)
                    }
                    // getErrors returns null the first time for an adUnit, so the first set for
                    // each adUnit is always sent.
                    if (sortedErrors != getErrors(adUnit)) {
                        // Stored even when listener is null, so the same set is treated as a
                        // repeat on the next call.
                        putErrors(adUnit, sortedErrors)
                        AppLogger.log("[AdLoadFailureInfo] Final joined line: ${formatErrors(sortedErrors)}")
                        listener?.FAdsEvent("ad_sdk_data", createEventParams(adUnit, sortedErrors), FAdsEventLevel.DEFAULT.level)
                    } else {
                        AppLogger.log("[AdLoadFailureInfo] Find only old errors")
                    }
                } else {
                    AppLogger.log("[AdLoadFailureInfo] networkResponseInfos is empty")
                }
            } ?: AppLogger.log("[AdLoadFailureInfo] networkResponseInfos is null")
        }, "[AdLoadFailureInfo] prepare and send event error. Reason: ")
    }

    // Сохраняет набор ошибок для рекламной позиции.
    private fun putErrors(adUnit: String, errors: List<AdLoadNetworkError>) {
        lastErrors[adUnit] = errors
    }

    // Возвращает последний набор ошибок для рекламной позиции (или null, если ещё ни разу не сохраняли).
    private fun getErrors(adUnit: String): List<AdLoadNetworkError>? {
        return lastErrors[adUnit]
    }

    // Форматирует список ошибок в итоговую строку для параметра errors_info:
    // сеть:код:текст через "|", обрезка текста ошибки до 300 символов делается на этапе
    // создания AdLoadNetworkError, сюда приходит уже готовый список.
    private fun formatErrors(errors: List<AdLoadNetworkError>): String {
        // Между блоками сетей - `|`, внутри блока разделитель `:`.
        return errors.joinToString(separator = "|") { err ->
            "${err.name}:${err.errorCode}:${err.errorMessage}"
        }
    }

    // Проверяет, включено ли событие для ad_load_failure (флаг IS_EVENT_ADLOAD_FAILURE_INFO).
    private fun isFailureInfoEnabled(): Boolean = featureFlagProvider.isFeatureEnabled(
        FeatureFlag.IS_EVENT_ADLOAD_FAILURE_INFO
    )

    // Собирает параметры события.
    private fun createEventParams(
        adUnit: String,
        errors: List<AdLoadNetworkError>
    ): HashMap<String, String> {
        val message = formatErrors(errors)

        // Пытаемся вместить в одно поле. Если длина больше лимита параметров, режем на куски.
        val params = HashMap<String, String>()
        val maxLength = FAdsConfigUtils.maxValueLength
        if (message.length <= maxLength) {
            params["errors_info"] = message
        } else {
            // Example: with a limit of 100 and a 250-character line, errors_info_part1..3 get 100,
            // 100 and 50 characters, and errors_info is not set.
            message.chunked(maxLength)
                .forEachIndexed { i, chunk ->
                    params["errors_info_part${i + 1}"] = chunk
                }
        }
        // Runs before event and adUnit are written, so those two keys override any keys of the
        // same name it adds.
        FAdsConfigUtils.putMediation(params)

        params["event"] = "ad_load_failure_info"
        params["adUnit"] = adUnit
        return params
    }

    // Точка входа при ошибке загрузки рекламы.
    // adUnit - рекламная позиция, где сломалась загрузка
    //
    // Если фича выключена - событие не шлём вообще.
    fun reportLoadFailure(adUnit: String, error: MaxError,) {
        // When the flag is off, lastErrors is left untouched.
        if (isFailureInfoEnabled()) {
            sendFailureEvent(adUnit, error)
        }
    }
}
