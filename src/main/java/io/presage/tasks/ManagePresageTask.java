/*
 * Reports one setting change to the server: runInBackground takes type and value from the bundle,
 * wraps them as content inside the device-info JSON and posts the result to the presage URL. When
 * the request succeeds, the callback broadcasts UPDATE_PROFIG so the profig is fetched again, and
 * failures are ignored. The task finishes as soon as the request is handed to the client, without
 * waiting for the callback.
 */
package io.presage.tasks;

import okhttp3.Headers;

import android.content.Context;
import android.content.Intent;

import io.presage.json.JsonBundle;
import io.presage.network.HttpClientWrapper;
import io.presage.network.NetworkCallback;
import io.presage.network.SdkConfig;
import io.presage.runtime.Logger;

import org.json.JSONObject;

public final class ManagePresageTask
  extends AbstractTask
{
  /**
   * Logs under the SdkConfig class name, not this class's own.
   */
  public static final String TAG = SdkConfig.class.getSimpleName();
  
  public ManagePresageTask(Context context, HttpClientWrapper client, String action, String extra, JsonBundle bundle)
  {
    super(context, client, action, extra, bundle);
  }
  
  @Override
  public final String runInBackground()
  {
    String type = this.bundle.getString("type");
    Object value = this.bundle.get("value");
    JSONObject request = this.client.deviceInfo.toJson();
    JSONObject content = new JSONObject();
    try
    {
      // A missing value makes toString throw; for example, type "x" with value 5 gives content
      // {"x":"5"}.
      String valueString = value.toString();
      if (valueString == null)
      {
        throw new NullPointerException("valueToString is NULL");
      }
      content.put(type, valueString);
      request.put("content", content);
    }
    catch (Exception e)
    {
      // Logging and finishing here lets the queue move on without anything being sent.
      Logger.error(TAG, e.getMessage(), e);
      finish();
      return null;
    }
    Headers headers = this.client.deviceInfo.apiHeaders();
    this.client.setTimeout(SdkConfig.getInstance().timeoutSeconds);
    String url = HttpClientWrapper.urlFor("presage");
    String body = request.toString();
    
    // On success, ask for the profig to be refreshed.
    NetworkCallback callback = new NetworkCallback()
    {
      @Override
      public final void onSuccess(String response)
      {
        ManagePresageTask.this.context.sendBroadcast(new Intent("io.presage.receiver.action.UPDATE_PROFIG"));
      }
      
      @Override
      public final void onFailure() {}
    };
    this.client.execute(url, headers, 1, body, callback, null);
    
    Logger.debug("ManagePresage", String.format("%s %s %s", new Object[] { "ManagePresage", type, value }));
    finish();
    return null;
  }
}
