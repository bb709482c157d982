/*
 * Coroutine dispatcher base that owns one WorkScheduler, built from the pool sizes, keep-alive
 * time and name it stores. dispatch hands a block to that scheduler through submit$default, while
 * dispatchTask passes a caller-chosen TaskContext and fairness flag straight to submit.
 */
package app.dispatch;

import g2.CoroutineContext;
import u2.CoroutineDispatcher;

public abstract class BaseDispatcher extends CoroutineDispatcher {
  private final int corePoolSize;
  private final int maxPoolSize;
  private final long idleKeepAliveNanos;
  private final String schedulerName;
  private WorkScheduler scheduler;

  public BaseDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
    this.corePoolSize = corePoolSize;
    this.maxPoolSize = maxPoolSize;
    this.idleKeepAliveNanos = idleWorkerKeepAliveNs;
    this.schedulerName = schedulerName;
    // Must follow the four field assignments because createScheduler reads them; moved earlier, it
    // would build the scheduler from zero sizes and a null name.
    this.scheduler = createScheduler();
  }

  private final WorkScheduler createScheduler() {
    return new WorkScheduler(corePoolSize, maxPoolSize, idleKeepAliveNanos, schedulerName);
  }

  @Override
  public void dispatch(CoroutineContext context, Runnable block) {
    // The CoroutineContext argument is ignored; only the block reaches the scheduler.
    WorkScheduler.submit$default(scheduler, block, null, false, 6, null);
  }

  public final void dispatchTask(Runnable block, TaskContext taskContext, boolean fair) {
    scheduler.submit(block, taskContext, fair);
  }
}
