package app.dispatch;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs non-blocking tasks on up to corePoolSize threads, in order, and blocking tasks on a thread
 * each, up to maxPoolSize. Idle threads end after the keep-alive time.
 */
final class WorkScheduler {
  private final ThreadPoolExecutor cpuPool;
  private final ThreadPoolExecutor blockingPool;

  WorkScheduler(int corePoolSize, int maxPoolSize, long idleKeepAliveNanos, String name) {
    AtomicInteger count = new AtomicInteger();
    ThreadFactory threads = runnable -> {
      Thread thread = new Thread(runnable, name + "-worker-" + count.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    };
    cpuPool = new ThreadPoolExecutor(corePoolSize, corePoolSize, idleKeepAliveNanos, TimeUnit.NANOSECONDS, new LinkedBlockingQueue<>(), threads);
    cpuPool.allowCoreThreadTimeOut(true);
    blockingPool = new ThreadPoolExecutor(0, maxPoolSize, idleKeepAliveNanos, TimeUnit.NANOSECONDS, new SynchronousQueue<>(), threads);
  }

  /**
   * Every task waits its turn in order, so fair and unfair submissions run alike.
   */
  void submit(Runnable block, TaskContext taskContext, boolean fair) {
    RunnableTask task = new RunnableTask(block, System.nanoTime(), taskContext);
    (taskContext.blocking ? blockingPool : cpuPool).execute(task);
  }

  /**
   * Bit 2 of mask leaves the task context at the default one, bit 4 leaves fair at false.
   */
  static void submit$default(WorkScheduler scheduler, Runnable block, TaskContext taskContext, boolean fair, int mask, Object unused) {
    scheduler.submit(block, (mask & 2) != 0 ? MaskTextView.DEFAULT_TASK_CONTEXT : taskContext, (mask & 4) == 0 && fair);
  }
}
