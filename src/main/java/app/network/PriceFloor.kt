package app.network

/**
 * A price floor that the config may change later; copies of a config share it.
 */
class PriceFloor(@Volatile var value: Double)
