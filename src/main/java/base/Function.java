package base;

/**
 * A function of one argument.
 */
public interface Function {
    Object apply(Object input);
}
