/*
 * Sends one ad event to the track URL: the body is the device info of SdkConfig's shared client
 * with a content object holding the bundle's type, the ad identifiers and, when set, the error and
 * completion fields. Headers also come from that shared client, while the request goes through
 * this task's own client with the configured timeout and no callback.
 */
package io.presage.tasks;

import okhttp3.Headers;

import android.content.Context;

import io.presage.json.JsonBundle;
import io.presage.network.HttpClientWrapper;
import io.presage.network.SdkConfig;
import io.presage.runtime.Logger;

import org.json.JSONObject;

public final class SendAdEventTask
  extends AbstractTask
{
  public static final String TAG = SdkConfig.class.getSimpleName();
  private String completion;
  
  public SendAdEventTask(Context context, HttpClientWrapper client, String action, String extra, JsonBundle bundle)
  {
    super(context, client, action, extra, bundle);
  }
  
  @Override
  public final String runInBackground()
  {
    JSONObject event = new JSONObject();
    SdkConfig config = SdkConfig.getInstance();
    HttpClientWrapper configClient = config.httpClient;
    // With no shared client there is no device info to send, so the task just finishes to let the
    // queue advance.
    if (configClient == null)
    {
      finish();
      return null;
    }
    JSONObject request = configClient.deviceInfo.toJson();
    try
    {
      event.put("event", this.bundle.getString("type"));
      event.put("campaign", this.campaign);
      event.put("advertiser", this.advertiser);
      event.put("advert", this.advert);
      event.put("ad_unit_id", this.adUnitId);
      // Error fields are added only when an error type is set; a null errorMessage is then dropped
      // by put.
      if (this.errorType != null)
      {
        event.put("error_type", this.errorType);
        event.put("error_message", this.errorMessage);
      }
      if (this.completion != null) {
        event.put("completion", this.completion);
      }
      request.put("content", event);
    }
    catch (Exception e)
    {
      Logger.error(TAG, e.getMessage(), e);
      finish();
      return null;
    }
    Headers headers = SdkConfig.getInstance().httpClient.deviceInfo.apiHeaders();
    HttpClientWrapper eventClient = this.client;
    eventClient.setTimeout(SdkConfig.getInstance().timeoutSeconds);
    String url = HttpClientWrapper.urlFor("track");
    String body = request.toString();
    eventClient.execute(url, headers, 1, body, null, null);
    Logger.debug("SendAdEvent", String.format("%s %s", new Object[] { "SendAdEvent", this.bundle.getString("type") }));
    finish();
    return null;
  }
}
