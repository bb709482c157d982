package w2;

/**
 * Base class of app.dispatch.ExecutorDispatcher. The constructor flag is kept for subclasses;
 * nothing in the tree reads it.
 */
public class BlockingDispatcher {
    protected final boolean flag;

    public BlockingDispatcher(boolean flag) {
        this.flag = flag;
    }
}
