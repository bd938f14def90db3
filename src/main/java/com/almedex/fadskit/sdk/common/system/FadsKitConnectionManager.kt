package com.almedex.fadskit.sdk.common.system

/**
 * Интерфейс [FadsKitConnectionManagerImpl]
 */
internal interface FadsKitConnectionManager {
    /**
     * Возвращает тип подключения устройства к сети.
     */
    fun getConnectionName(): String
}
