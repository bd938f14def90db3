/*
 * Keeps one vendor's extended user identifier and decides when to fetch it from a server. In
 * MANAGED mode the identifier comes from apiRequestFlow and is refreshed by a periodic task
 * runner. In DIRECT mode the app supplies it through setDirectUserIdValue. handleSdkStateChanged
 * first restores a stored identifier and then, if requests are allowed, trigger signals are
 * present and the app is in the foreground, calls refreshIdentifier. The foreground flag, the
 * deferred-refresh flag, the last request timestamp and the hash of the request params are shared
 * by the lifecycle callbacks, the timer and the response handler. A refresh asked for while in the
 * background is postponed until onApplicationInForeground.
 */
package com.renlarix.sdk.identity

import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.concurrency.globalHandler
import com.renlarix.sdk.crypto.Crypto
import com.renlarix.sdk.exception.BaseError
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.ErrorResult
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.internal.IntervalTaskRunner
import com.renlarix.sdk.logDebug
import com.renlarix.sdk.network.client.HttpError
import com.renlarix.sdk.privacy.PrivacyCenter
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

abstract class BaseProvider : ExtendedUserIdProvider, ApplicationLifecycle {
    abstract val TAG: String
    /**
     * Only subclasses and this class can change the mode, and every change is logged with its old
     * and new value.
     */
    override var mode: ExtendedUserIdProviderMode = ExtendedUserIdProviderMode.MANAGED
        protected set(value) {
            logDebug("Change $TAG Provider Mode from $field to $value")
            field = value
        }

    /**
     * Returns null whenever the vendor is disabled, even though the stored value is kept, so
     * toHttpParams and getUserIdValueOrNull then report nothing.
     */
    var userIdentifier: String? = null
        get() {
            if (isEnabled().not()) return null
            return field
        }
        protected set

    /**
     * Holds the params hash the current identifier was fetched with; while it is empty,
     * refreshIdentifier never reuses the identifier.
     */
    var validParamsHash = ""
        private set

    protected abstract val httpParamName: String
    protected abstract val refreshThresholdMillis: Long
    protected abstract val refreshTimerDelayMillis: Long

    protected abstract val freshRequestParams: List<String>

    protected abstract fun apiRequestFlow(requestParams: List<String>): Flow<Either<BaseError, String>>
    protected abstract fun isAllowedToSendRequest(): Boolean

    protected abstract fun identifierRequestUrl(requestParams: List<String>): String
    /**
     * Joins the params with "&" and hashes the result; for example, ["a","b"] hashes "a&b". If
     * Crypto.sha1 returns null, the joined string itself is used as the key.
     */
    private fun getParamsSha1(requestParams: List<String>): String =
        requestParams.joinToString("&").let { paramsString ->
            Crypto.sha1(paramsString) ?: paramsString
        }

    /**
     * Built lazily so the abstract refreshTimerDelayMillis is read after the subclass has
     * initialized it; each tick calls refreshIdentifier.
     */
    protected val taskRunner by lazy {
        IntervalTaskRunner(
            context,
            refreshTimerDelayMillis,
            false
        ) { refreshIdentifier() }.apply {
            setRunInBackground(false)
        }
    }

    protected var isInForeground = true
    protected var lastRequestTimestamp: Long? = null
    protected var refreshWhenGoesToForeground = false

    override fun isEnabled(): Boolean {
        return PrivacyCenter.isSdkLimitedToSendUserData().not() &&
                PrivacyCenter.isVendorEnabled(providerType.getVendorPartner())
    }

    override fun onApplicationInBackground() {
        isInForeground = false
    }

    /**
     * The flag is cleared before the refresh is posted, so a deferred refresh runs once per return
     * to the foreground.
     */
    override fun onApplicationInForeground() {
        isInForeground = true
        if (!isEnabled()) {
            return
        }

        if (refreshWhenGoesToForeground) {
            refreshWhenGoesToForeground = false
            globalHandler.post { refreshIdentifier() }
        }
    }

    override fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        if (!isEnabled()) {
            logDebug("Vendor $TAG is disabled and can't handle config change with signals: $signals")
            return
        }
        logDebug("SDK config has been changed with signals: $signals, check a $TAG identifier.")

        // Load the stored identifier if none is set yet.
        if (userIdentifier == null) {
            // The stored mode and params hash are restored together with the identifier, so a
            // later refresh can reuse it when the params are unchanged.
            loadExtUserIdFromPrefs()?.let { (providerMode, identifiers, paramsHash) ->
                mode = providerMode
                validParamsHash = paramsHash

                logDebug("$TAG identifier has been loaded: ${identifiers.first()} with params hash: $paramsHash")
                userIdentifier = identifiers.first()
                onIdentifierUpdated()
            }
        }

        if (!isAllowedToSendRequest()) {
            logDebug("$TAG is not allowed to refresh identifier from server")
            return
        }

        if (!hasAtLeastOneTriggerSignal(signals)) {
            logDebug("$TAG will not refresh identifier because requested signals are not a trigger signals. Requested signals: $signals, trigger signals: ${getTriggerSignals()}")
            return
        }

        // Records that a refresh is pending; onApplicationInForeground performs it later.
        if (!isInForeground) {
            refreshWhenGoesToForeground = true
            return
        }
        refreshIdentifier()
    }

    override fun setDirectUserIdValue(value: String) {
        if (!isEnabled()) {
            logDebug("Vendor $TAG is disabled and can't be changed direct user ID to: $value")
            return
        }
        logDebug("Set direct UserId value for $TAG: $value")
        try {
            // An empty value means going back to MANAGED mode; if already MANAGED, nothing
            // changes. Otherwise the identifier and stored copy are cleared and a server fetch
            // starts.
            if (value.isEmpty()) {
                if (mode == ExtendedUserIdProviderMode.MANAGED) return
                logDebug("A UserId value is an empty string. Switch Provider Mode to MANAGED")
                userIdentifier = null
                mode = ExtendedUserIdProviderMode.MANAGED
                clearExtUserIdFromPrefs()
                onIdentifierUpdated()
                refreshIdentifier()
            } else {
                logDebug("Apply $TAG new identifier and switch to a DIRECT Mode. New identifier: $value")
                mode = ExtendedUserIdProviderMode.DIRECT
                taskRunner.reset()
                // Direct values are stored with an empty params hash.
                onNewUserIdentifierReceived(mode, value, "")
            }
        } catch (e: Throwable) {
            StabilityHelper.logException(this, e)
        }
    }

    override fun toHttpParams(): Map<String, String> =
        userIdentifier?.let { mapOf(httpParamName to it) } ?: emptyMap()

    /**
     * Only logs; the current identifier and the timer's state are left as they were.
     */
    private fun onNewUserIdentifierError(error: BaseError) {
        if (error is HttpError.ConnectionError) {
            logDebug("Can't update $TAG identifier due to network error with status code ${error.statusCode} and message: ${error.message}")
            return
        }
        if (error is HttpError) {
            logDebug("Can't update $TAG identifier due to network error: ${error.message}")
            return
        }
        logDebug("Can't update $TAG identifier due to error: ${error.message}")
    }

    private fun onNewUserIdentifierReceived(
        providerMode: ExtendedUserIdProviderMode,
        newUserIdentifier: String,
        paramsHash: String
    ) {
        val exceptionHandlingStrategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            logDebug("Received new $TAG identifier in mode $providerMode. Identifier value: $newUserIdentifier")
            // The field is set and listeners are notified before the value is persisted.
            userIdentifier = newUserIdentifier
            onIdentifierUpdated()
            storeExtUserIdInPrefs(providerMode, newUserIdentifier, paramsHash)
        } catch (e: Throwable) {
            when (exceptionHandlingStrategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
    }

    internal fun refreshIdentifier() {
        // Returns quietly in the background without setting refreshWhenGoesToForeground; timer
        // ticks in the background are simply skipped.
        if (!isInForeground) {
            return
        }
        logDebug("---\n$TAG requested to refresh an identifier")
        // The timer is reset first; it is started again on reuse or after a response is handled.
        taskRunner.reset()
        if (!isAllowedToSendRequest()) {
            logDebug("$TAG is not allowed to send http request. Current mode is $mode.")
            return
        }

        val requestParams = freshRequestParams

        val paramsHash = getParamsSha1(requestParams)

        // Reuse the identifier while it isn't outdated.
        if (!identifierIsOutdated(refreshThresholdMillis)) {
            // If previous identifier was generated with another params, can't reuse it
            if (validParamsHash.isNotEmpty() && validParamsHash == paramsHash) {
                logDebug("$TAG has already valid identifier for params: $requestParams. Params hash matches and is: $validParamsHash")
                globalHandler.post { taskRunner.start() }
                return
            }
        } else {
            logDebug("$TAG identifier is outdated and will be forced to refresh")
        }
        // The timestamp is captured in timestamp so the response handler can tell whether a newer
        // request replaced this one.
        lastRequestTimestamp = System.currentTimeMillis()

        logDebug("Send $TAG Http Request")
        val timestamp = lastRequestTimestamp

        // Outer non-success results are dropped without logging; the inner value is either an
        // error or the new identifier.
        apiRequestFlow(requestParams).collect { result ->
            if (result is SuccessResult) {
                val value = result.value
                // Ignore responses of requests superseded by a newer one.
                if (timestamp == lastRequestTimestamp && isAllowedToSendRequest()) {
                    if (value is ErrorResult) {
                        onNewUserIdentifierError(value.value)
                    } else if (value is SuccessResult) {
                        // The hash is updated only on success, so a failed request keeps the
                        // earlier identifier eligible for reuse.
                        validParamsHash = paramsHash
                        onNewUserIdentifierReceived(
                            ExtendedUserIdProviderMode.MANAGED,
                            value.value,
                            paramsHash
                        )
                    }
                    // The timer is restarted after a response, or the refresh is postponed if the
                    // app went to the background meanwhile.
                    if (isInForeground) {
                        taskRunner.start()
                    } else {
                        refreshWhenGoesToForeground = true
                    }
                }
            }
        }
    }

    override fun getUserIdValueOrNull(): String? = userIdentifier
}
