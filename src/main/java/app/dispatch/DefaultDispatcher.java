/*
 * Singleton LimitedDispatcher that sends every dispatched block to DefaultScheduler as a non-fair
 * task carrying the blocking task context.
 */
package app.dispatch;

import g2.CoroutineContext;
import u2.LimitedDispatcher;
import w2.Requires;

final class DefaultDispatcher extends LimitedDispatcher {
  public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

  private DefaultDispatcher() {
  }

  @Override
  public void dispatch(CoroutineContext context, Runnable block) {
    DefaultScheduler.INSTANCE.dispatchTask(block, MaskTextView.BLOCKING_TASK_CONTEXT, false);
  }

  @Override
  public LimitedDispatcher limitedParallelism(int parallelism) {
    Requires.require(parallelism);
    // Requests at or above MaskTextView.PARALLELISM_LIMIT get this unrestricted instance back;
    // smaller ones get a limited view from the superclass.
    return parallelism >= MaskTextView.PARALLELISM_LIMIT ? this : super.limitedParallelism(parallelism);
  }
}
