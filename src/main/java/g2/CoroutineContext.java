package g2;

/**
 * The context a block is dispatched in; the dispatchers here read nothing from it.
 */
public interface CoroutineContext {
}
