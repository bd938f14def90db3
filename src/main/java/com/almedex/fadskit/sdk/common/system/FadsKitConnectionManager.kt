package com.almedex.fadskit.sdk.common.system

/**
 * Интерфейс [FadsKitConnectionManagerImpl]
 */
interface FadsKitConnectionManager {
    /**
     * Возвращает тип подключения устройства к сети.
     */
    fun getConnectionName(): String
}
