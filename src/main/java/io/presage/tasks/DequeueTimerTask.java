package io.presage.tasks;

import java.util.TimerTask;

// Removes the given task from its queue when the timer fires.
final class DequeueTimerTask
  extends TimerTask
{
  final AbstractTask task;
  
  DequeueTimerTask(AbstractTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void run()
  {
    // Unlike finish(), this assumes queue is set and throws when it is null.
    this.task.queue.remove(this.task);
  }
}
