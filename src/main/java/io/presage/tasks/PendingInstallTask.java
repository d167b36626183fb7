/*
 * Hands an install event to a receiver in the host app instead of sending it itself:
 * runInBackground builds a presage_request intent with the bundle's app-launch settings, the track
 * URL, the client's headers and a JSON body naming campaign, advertiser, advert and ad unit. The
 * intent goes out as an ordered broadcast, and the task finishes straight after.
 */
package io.presage.tasks;

import android.content.Context;
import android.content.Intent;

import io.presage.json.JsonBundle;
import io.presage.network.HttpClientWrapper;
import io.presage.runtime.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PendingInstallTask
  extends AbstractTask
{
  public PendingInstallTask(Context context, HttpClientWrapper client, String action, String extra, JsonBundle bundle)
  {
    super(context, client, action, extra, bundle);
  }
  
  @Override
  public final String runInBackground()
  {
    Intent intent = new Intent("presage_request");
    // Restricting the package keeps the broadcast inside this app.
    intent.setPackage(this.context.getPackageName());
    intent.putExtra("bundle", this.bundle.getString("bundle"));
    
    intent.putExtra("app_launch_auto", this.bundle.getString("app_launch_auto"));
    intent.putExtra("app_launch_rate", this.bundle.getString("app_launch_rate"));
    intent.putExtra("app_launch_package", this.bundle.getString("app_launch_package"));
    intent.putExtra("app_launch_class", this.bundle.getString("app_launch_class"));
    
    intent.putExtra("method", 1);
    String url = HttpClientWrapper.urlFor("track");
    
    intent.putExtra("url", url);
    List<String> headerList = this.client.headerList();
    // Intent extras take a String array rather than a List, so the headers are copied into one.
    String[] headers = headerList.toArray(new String[headerList.size()]);
    
    intent.putExtra("headers", headers);
    JSONObject event = new JSONObject();
    try
    {
      event.put("event", "install");
      // JSONObject.put with a null value removes the key, so identifiers never set through
      // setParams are left out of the body.
      event.put("campaign", this.campaign);
      event.put("advertiser", this.advertiser);
      event.put("advert", this.advert);
      event.put("ad_unit_id", this.adUnitId);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    String body = event.toString();
    
    intent.putExtra("body", body);
    Logger.debug("PendingInstall", String.format("%s %s %s", new Object[] { "PendingInstall", "install", this.campaign }));
    this.context.sendOrderedBroadcast(intent, null);
    finish();
    return null;
  }
}
