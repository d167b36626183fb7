package io.presage.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.presage.json.JsonBundle;
import io.presage.network.HttpClientWrapper;
import io.presage.runtime.Logger;

public final class OpenBrowserTask
  extends AbstractTask
{
  public OpenBrowserTask(Context context, HttpClientWrapper client, String action, String extra, JsonBundle bundle)
  {
    super(context, client, action, extra, bundle);
  }
  
  @Override
  public final void onComplete()
  {
    // Done in onComplete so the activity starts from the UI thread; runInBackground does nothing.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    String url = this.bundle.getString("url");
    try
    {
      // A null url makes Uri.parse throw, and a link no app handles makes startActivity throw; the catch
      // logs it and the task still finishes.
      intent.setData(Uri.parse(url));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // NEW_TASK lets this start from a non-Activity context.
      this.context.startActivity(intent);
    }
    catch (Exception e)
    {
      Logger.error("OpenBrowser", e.getMessage(), e);
    }
    Logger.debug("OpenBrowser", String.format("%s %s", new Object[] { "OpenBrowser", url }));
    finish();
  }
  
  @Override
  public final String runInBackground()
  {
    return null;
  }
}
