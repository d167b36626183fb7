/*
 * Contract for queued tasks: set the ad identifiers, then start.
 */
package io.presage.tasks;

public abstract interface Task
{
  public abstract void start();
  
  public abstract void setParams(String advertiser, String campaign, String advert, String adUnitId);
}
