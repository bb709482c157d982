package app.dispatch;

/**
 * Scheduler constants. Not the keypad's com.quarira.transkey.MaskTextView.
 */
final class MaskTextView {
  static final TaskContext DEFAULT_TASK_CONTEXT = new TaskContext(false);
  static final TaskContext BLOCKING_TASK_CONTEXT = new TaskContext(true);
  /** Most threads the scheduler runs blocking tasks on. */
  static final int PARALLELISM_LIMIT = 2097150;

  private MaskTextView() {
  }
}
