/*
 * Task2 that wraps a Runnable with its submission time and TaskContext, runs the block, then
 * notifies the context.
 */
package app.dispatch;

import u2.KeyImageView;

public final class RunnableTask extends Task2 {
  public final Runnable block;

  public RunnableTask(Runnable block, long submissionTime, TaskContext taskContext) {
    super(submissionTime, taskContext);
    this.block = block;
  }

  @Override
  public void run() {
    // The finally block makes afterExecution run even when the block throws, so the context hears
    // about every finished task.
    try {
      this.block.run();
    } finally {
      this.taskContext.afterExecution();
    }
  }

  @Override
  public String toString() {
    // Builds text like Task[Name@hash, submissionTime, context] from the block's class name and
    // identity hash.
    StringBuilder sb = new StringBuilder();
    sb.append("Task[");
    sb.append(KeyImageView.className(this.block));
    sb.append("@");
    sb.append(KeyImageView.identityHash(this.block));
    sb.append(", ");
    sb.append(this.submissionTime);
    sb.append(", ");
    sb.append(this.taskContext);
    sb.append("]");
    return sb.toString();
  }
}
