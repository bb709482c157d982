package u2;

import g2.CoroutineContext;

/**
 * Runs blocks on threads of its choosing.
 */
public abstract class CoroutineDispatcher {

    public abstract void dispatch(CoroutineContext context, Runnable block);

    /**
     * Releases the dispatcher's threads; one that owns none has nothing to release.
     */
    public void close() {
    }
}
