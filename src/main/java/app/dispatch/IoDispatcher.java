/*
 * Singleton dispatcher and Executor that forwards all work to one limited view of
 * DefaultDispatcher, sized once when the class loads. Both dispatch and execute end in that view,
 * and execute supplies an empty coroutine context so plain Executor callers can use it. close
 * always throws, so the shared instance cannot be shut down through it.
 */
package app.dispatch;

import java.util.concurrent.Executor;

import g2.CoroutineContext;
import g2.EmptyCoroutineContext;
import ranges.Ranges;
import u2.CoroutineDispatcher;
import u2.LimitedDispatcher;
import w2.SystemProps;

public final class IoDispatcher extends CoroutineDispatcher implements Executor {
  /**
   * Created before the static block assigns dispatcher, which works only because the constructor
   * does not touch that field.
   */
  public static final IoDispatcher INSTANCE = new IoDispatcher();
  private static final LimitedDispatcher dispatcher;

  static {
    // Parallelism comes from the kotlinx.coroutines.io.parallelism system property, with a default
    // built from 64 and the processor count through Ranges.atLeast.
    int parallelism = SystemProps.systemProp$default("kotlinx.coroutines.io.parallelism", Ranges.atLeast(64, SystemProps.processors()), 0, 0, 12, null);
    dispatcher = DefaultDispatcher.INSTANCE.limitedParallelism(parallelism);
  }

  private IoDispatcher() {
  }

  @Override
  public void dispatch(CoroutineContext context, Runnable block) {
    dispatcher.dispatch(context, block);
  }

  @Override
  public void close() {
    throw new IllegalStateException("Cannot be invoked on Dispatchers.IO".toString());
  }

  @Override
  public void execute(Runnable command) {
    dispatch(EmptyCoroutineContext.INSTANCE, command);
  }

  @Override
  public String toString() {
    return "Dispatchers.IO";
  }
}
