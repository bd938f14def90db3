package app.value;

/**
 * Mutable holder for an int value.
 */
public class ValueBox {
    /**
     * Package-private and non-final, so code in app.value can reassign it directly.
     */
    int value;

    /**
     * @param value A value to box.
     */
    public ValueBox(int value) {
        this.value = value;
    }

    /**
     * @return The contained value.
     */
    public int getValue() {
        return value;
    }
}
