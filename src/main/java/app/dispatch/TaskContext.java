package app.dispatch;

/**
 * Tells the scheduler whether a task may block its thread; afterExecution runs once the task has
 * finished.
 */
public class TaskContext {
  final boolean blocking;

  TaskContext(boolean blocking) {
    this.blocking = blocking;
  }

  public void afterExecution() {
  }

  @Override
  public String toString() {
    return blocking ? "Blocking" : "NonBlocking";
  }
}
