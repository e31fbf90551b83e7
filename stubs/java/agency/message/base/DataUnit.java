/*
 * Stand-in for the platform's agency.message.base.DataUnit: one value that the middle layer
 * returns; as text a whole number has no decimal point.
 */
package agency.message.base;

import java.io.Serializable;

public class DataUnit implements Serializable {
    private Object value;

    public DataUnit(Object value) {
        this.value = value;
    }

    public long getLongData() {
        if (value == null)
            return 0;
        if (value instanceof Number)
            return ((Number) value).longValue();
        return (long) Double.parseDouble(value.toString().trim());
    }

    public String getStringData() {
        return value == null ? null : toString();
    }

    public String toString() {
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue()))
            return String.valueOf(((Number) value).longValue());
        return String.valueOf(value);
    }
}
