package u2;

import g2.CoroutineContext;

import java.util.ArrayDeque;

/**
 * A dispatcher that can give views of itself which run at most a given number of its blocks at
 * once; the other blocks wait in order.
 */
public abstract class LimitedDispatcher extends CoroutineDispatcher {

    public LimitedDispatcher limitedParallelism(int parallelism) {
        return new View(this, parallelism);
    }

    private static final class View extends LimitedDispatcher {
        private final LimitedDispatcher target;
        private final int parallelism;
        private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        private int running;

        View(LimitedDispatcher target, int parallelism) {
            this.target = target;
            this.parallelism = parallelism;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            synchronized (queue) {
                queue.add(block);
                if (running >= parallelism) {
                    return;
                }
                running++;
            }
            target.dispatch(context, this::drain);
        }

        // Runs queued blocks until none is left, then gives up its slot.
        private void drain() {
            while (true) {
                Runnable next;
                synchronized (queue) {
                    next = queue.poll();
                    if (next == null) {
                        running--;
                        return;
                    }
                }
                try {
                    next.run();
                } catch (RuntimeException | Error e) {
                    Thread thread = Thread.currentThread();
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
                }
            }
        }
    }
}
