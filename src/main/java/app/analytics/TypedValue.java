/*
 * Immutable pair of a value and a ValueType tag. equals and hashCode both use the value and the
 * tag, so equal values with different tags, such as a Long tagged INT versus one tagged LONG, are
 * unequal. A null value is allowed, and getValueAsString then returns null.
 */
package app.analytics;

import java.util.Objects;

public class TypedValue {

    private final Object value;

    private final ValueType type;

    public TypedValue(Object value, ValueType type) {
        this.value = value;
        this.type = type;
    }

    public String getValueAsString() {
        return (value != null) ? value.toString() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        TypedValue that = (TypedValue) o;
        return Objects.equals(value, that.value) && this.type == that.type;
    }

    public ValueType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value) * 31 + Objects.hashCode(type);
    }

    public enum ValueType {
        STRING(1), DOUBLE(2), LONG(3), FLOAT(4), INT(5), BOOLEAN(6);

        private final int code;

        ValueType(int code) {
            this.code = code;
        }

    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value + ", type: " + type;
    }

}
