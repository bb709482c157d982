/*
 * BlockingDispatcher subclass whose only behavior is calling the superclass constructor with
 * false.
 */
package app.dispatch;

import w2.BlockingDispatcher;

public final class ExecutorDispatcher extends BlockingDispatcher {
  
  public ExecutorDispatcher() {
    super(false);
  }
}
