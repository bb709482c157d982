package w2;

public final class SystemProps {

    private SystemProps() {
    }

    public static int processors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The int system property name, or defaultValue when it is not set. Bits 4 and 8 of mask leave
     * minValue at 1 and maxValue at Integer.MAX_VALUE.
     */
    public static int systemProp$default(String name, int defaultValue, int minValue, int maxValue, int mask, Object unused) {
        int min = (mask & 4) != 0 ? 1 : minValue;
        int max = (mask & 8) != 0 ? Integer.MAX_VALUE : maxValue;
        String text = System.getProperty(name);
        if (text == null) {
            return defaultValue;
        }
        int value;
        try {
            value = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + text + "'");
        }
        if (value < min || value > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + value + "'");
        }
        return value;
    }
}
