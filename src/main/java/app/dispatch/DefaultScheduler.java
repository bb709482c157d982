package app.dispatch;

import java.util.concurrent.TimeUnit;

/**
 * The shared scheduler: a thread per processor (at least two) for non-blocking tasks.
 */
final class DefaultScheduler extends BaseDispatcher {
  static final DefaultScheduler INSTANCE = new DefaultScheduler();

  private DefaultScheduler() {
    super(Math.max(2, Runtime.getRuntime().availableProcessors()), MaskTextView.PARALLELISM_LIMIT,
        TimeUnit.SECONDS.toNanos(60), "DefaultDispatcher");
  }

  @Override
  public String toString() {
    return "Dispatchers.Default";
  }
}
