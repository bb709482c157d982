/*
 * Checks three things: that the IO dispatcher, the default scheduler and a one-at-a-time view of
 * the default dispatcher each run what is submitted to them; that the limited view never runs two
 * tasks at once; and that asking for a parallelism of 0 is refused.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import g2.EmptyCoroutineContext;
import u2.LimitedDispatcher;

import org.junit.Test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

public class DispatcherTest {

    @Test
    public void dispatchersRunSubmittedTasks() throws Exception {
        Set<String> ran = ConcurrentHashMap.newKeySet();
        // Five counts, one per task submitted below: two IO, one default and two through the
        // limited view.
        CountDownLatch done = new CountDownLatch(5);
        IoDispatcher.INSTANCE.execute(() -> { ran.add("io1"); done.countDown(); });
        IoDispatcher.INSTANCE.execute(() -> { ran.add("io2"); done.countDown(); });
        DefaultScheduler.INSTANCE.dispatch(EmptyCoroutineContext.INSTANCE, () -> { ran.add("default"); done.countDown(); });
        // A view limited to one task at a time never runs two together.
        LimitedDispatcher one = DefaultDispatcher.INSTANCE.limitedParallelism(1);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        for (String name : new String[] {"one1", "one2"}) {
            one.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                // most keeps the highest number of limited tasks seen running at once; the 50 ms
                // park widens the window, so any overlap would push it to 2.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
                running.decrementAndGet();
                ran.add(name);
                done.countDown();
            });
        }
        // Waits at most ten seconds for all five tasks, so a stuck dispatcher fails here instead
        // of hanging the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Set.of("io1", "io2", "default", "one1", "one2"), ran);
        // A peak of 1 shows the two limited tasks ran one after the other.
        assertEquals(1, most.get());
        assertThrows(IllegalArgumentException.class, () -> DefaultDispatcher.INSTANCE.limitedParallelism(0));
    }
}
