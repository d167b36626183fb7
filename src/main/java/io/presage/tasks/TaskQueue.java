package io.presage.tasks;

import java.util.LinkedList;

public final class TaskQueue
{
  private LinkedList<Task> tasks = new LinkedList<>();
  private boolean running;
  
  // Queues a task behind the others; while the queue is running, a task added to an empty queue starts at once.
  public final void add(AbstractTask task)
  {
    task.queue = this;
    this.tasks.add(task);
    if ((this.running) && (this.tasks.size() == 1)) {
      task.start();
    }
  }
  
  // Starts the head; from then on each finished task starts the next one.
  public final void start()
  {
    this.running = true;
    if (!this.tasks.isEmpty()) {
      this.tasks.getFirst().start();
    }
  }
  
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
