package io.presage.tasks;

import java.util.LinkedList;

public final class TaskQueue
{
  private LinkedList<Task> tasks;
  private boolean running;
  
  // Drops a finished task and, while the queue is running, starts the next one.
  public final void remove(Task task)
  {
    // Runs even when task was absent, so the current head starts again.
    this.tasks.remove(task);
    if ((this.running) && (!this.tasks.isEmpty())) {
      this.tasks.getFirst().start();
    }
  }
}
