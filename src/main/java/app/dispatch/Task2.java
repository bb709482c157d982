/*
 * Abstract Runnable carrying a mutable submission time and TaskContext; the no-argument
 * constructor defaults them to 0 and MaskTextView.DEFAULT_TASK_CONTEXT.
 */
package app.dispatch;

public abstract class Task2 implements Runnable {
  public long submissionTime;
  public TaskContext taskContext;

  public Task2(long submissionTime, TaskContext taskContext) {
    this.submissionTime = submissionTime;
    this.taskContext = taskContext;
  }

  public Task2() {
    this(0L, MaskTextView.DEFAULT_TASK_CONTEXT);
  }
}
