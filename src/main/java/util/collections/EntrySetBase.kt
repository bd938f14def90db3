package util.collections

/**
 * Base for map entry sets whose membership check is delegated to [containsEntry].
 */
abstract class EntrySetBase<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    abstract fun containsEntry(entry: Map.Entry<K, V>): Boolean
    /**
     * Final, so contains and containsEntry always agree in every subclass.
     */
    final override fun contains(element: E): Boolean = containsEntry(element)
}
