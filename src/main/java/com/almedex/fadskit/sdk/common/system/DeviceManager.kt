package com.almedex.fadskit.sdk.common.system

/**
 * Интерфейс [DeviceManagerImpl]
 *
 */
interface DeviceManager {
    /**
     * Возвращает версию приложения
     */
    fun getAppClientVersion(): String

    /**
     * Возвращает доступный размер памяти устройста в мегабайтах
     */
    fun getAvailableDataDirSpaceInMB(): Long

    /**
     * Возвращает название устройства
     */
    fun getDeviceModel(): String

    /**
     * Возвращает OS устройства
     */
    fun getDeviceVersion(): String

    /**
     *  Возвращает тип интернет соединения устройства
     */
    fun getInternetConnectionName(): String

    /**
     * Возвращает название приложения в котором находится библиотека
     */
    fun getPackageName(): String

    /**
     * Инициализация пользовательского идентификатора
     */
    fun initUniqueID()

    /**
     * Возвращает: устройство tablet или нет.
     */
    fun isTabletScreen(): Boolean

    /**
     * Создаёт advertisingIdClient библиотеки google play services
     */
    fun createAdvertisingIdClient(callback: () -> Unit): String

    /**
     * Прочитать кешированный advertisingIdClient библиотеки google play services
     */
    fun readAdvertisingIdClient() : String
}
