/*
 * Wraps one Boolean, Number or String and converts between them on demand. getAsString renders any
 * of the three, getAsNumber wraps strings, and getAsBoolean parses anything that is not a Boolean
 * as text. equals and hashCode compare integral numbers by long value and other numbers by double
 * value, so numerically equal values of different boxed types can match.
 */
package json;

import internal.LazilyParsedNumber;
import app.types.Primitives;

import java.math.BigInteger;

// Holder for a Boolean, Number or String value.
public final class JsonPrimitive extends JsonElement {

    /**
     * primitive value
     */
    private final Object value;

    public JsonPrimitive(Boolean bool) {
        this.value = Primitives.checkNotNull(bool);
    }

    public JsonPrimitive(Number number) {
        this.value = Primitives.checkNotNull(number);
    }

    public JsonPrimitive(String string) {
        this.value = Primitives.checkNotNull(string);
    }

    /**
     * BigDecimal, Double, Float and a String holding digits are not integral, so they fall through
     * to the double comparison or to plain equals.
     */
    private static boolean isIntegral(JsonPrimitive primitive) {
        Object value = primitive.value;
        return value instanceof Number
                && (value instanceof BigInteger
                || value instanceof Long
                || value instanceof Integer
                || value instanceof Short
                || value instanceof Byte);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || JsonPrimitive.class != obj.getClass()) return false;
        JsonPrimitive other = (JsonPrimitive) obj;
        if (value == null) return other.value == null;
        // For example, Integer 5 equals Long 5. Integer 5 and Double 5.0 are not both integral,
        // but both compare as 5.0 and are equal. String "5" against Integer 5 reaches value.equals
        // and is false.
        if (isIntegral(this) && isIntegral(other)) {
            return getAsNumber().longValue() == other.getAsNumber().longValue();
        }
        if (value instanceof Number && other.value instanceof Number) {
            double a = getAsNumber().doubleValue();
            double b = other.getAsNumber().doubleValue();
            // check for NaN (not-a-number)
            return a == b || (Double.isNaN(a) && Double.isNaN(b));
        }
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        if (value == null) {
            return 31;
        }
        if (isIntegral(this)) {
            long value = getAsNumber().longValue();
            // Folds the 64-bit value into 32 bits, the same way Long.hashCode does.
            return (int) (value ^ (value >>> 32));
        }
        if (value instanceof Number) {
            long value = Double.doubleToLongBits(getAsNumber().doubleValue());
            return (int) (value ^ (value >>> 32));
        }
        return value.hashCode();
    }

    /**
     * A number never reads as true: Integer 1 becomes "1", which parseBoolean rejects.
     */
    public boolean getAsBoolean() {
        if (isBoolean()) {
            return (Boolean) value;
        }
        // Check to see if the value as a String is "true" in any case.
        return Boolean.parseBoolean(getAsString());
    }

    /**
     * A String value is wrapped in a new LazilyParsedNumber on each call; a Boolean value fails
     * the cast to Number.
     */
    public Number getAsNumber() {
        return value instanceof String
                ? new LazilyParsedNumber((String) value)
                : (Number) value;
    }

    /**
     * Numbers use their own toString, so Double 5.0 gives "5.0" and Integer 5 gives "5".
     */
    public String getAsString() {
        if (isNumber()) {
            return getAsNumber().toString();
        } else if (isBoolean()) {
            return ((Boolean) value).toString();
        } else {
            return (String) value;
        }
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isString() {
        return value instanceof String;
    }
}
