/*
 * Base for queued ad tasks: the constructor stores the context, HTTP client, action and JSON
 * bundle, and setParams adds the ad identifiers that subclasses put into requests. start hands the
 * task to a TaskRunner on the shared serial executor, which calls runInBackground off the UI
 * thread and then onComplete on the UI thread. finish tells the owning TaskQueue to drop the task
 * and start the next one, so a subclass that never calls finish leaves the tasks behind it
 * waiting.
 */
package io.presage.tasks;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;

import io.presage.json.JsonBundle;
import io.presage.network.HttpClientWrapper;
import io.presage.runtime.SerialExecutor;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractTask
  implements Task
{
  String errorType;
  String errorMessage;
  Timer timer;
  TimerTask timerTask;
  private String extra;
  Context context;
  String advertiser;
  String campaign;
  String advert;
  String adUnitId;
  HttpClientWrapper client;
  String action;
  JsonBundle bundle;
  TaskQueue queue;
  
  public AbstractTask(Context context, HttpClientWrapper client, String action, String extra, JsonBundle bundle)
  {
    this.action = action;
    this.extra = extra;
    this.bundle = bundle;
    this.context = context;
    this.client = client;
  }
  
  @Override
  public final void setParams(String advertiser, String campaign, String advert, String adUnitId)
  {
    this.advertiser = advertiser;
    this.campaign = campaign;
    this.advert = advert;
    this.adUnitId = adUnitId;
  }
  
  @Override
  @TargetApi(11)
  public final void start()
  {
    // The empty array is ignored, since doInBackground never reads its params.
    new TaskRunner(this).executeOnExecutor(SerialExecutor.getInstance(), new String[0]);
  }
  
  // Runs the task's background work, then its completion step on the UI thread.
  @TargetApi(3)
  final class TaskRunner
    extends AsyncTask<Object, Object, Object>
  {
    private AbstractTask task;
    
    public TaskRunner(AbstractTask task)
    {
      this.task = task;
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
      this.task.onComplete();
    }
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
      return this.task.runInBackground();
    }
  }
  
  public final void finish()
  {
    // queue is only set by TaskQueue.add, so a task started on its own has no queue to leave.
    if (this.queue != null) {
      this.queue.remove(this);
    }
  }
  
  public abstract String runInBackground();
  
  public void onComplete() {}
}
