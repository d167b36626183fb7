/*
 * Maps an offer JSON object through Gson, with its name, postback and click URLs, nested creative
 * URLs for icon, background and video, and a nested star rating with a vote count.
 */
package com.privinex.sdk.rest.network;

import com.google.gson.annotations.SerializedName;

public class Offer {
     @SerializedName("name") public String name;
     @SerializedName("postback_url") public String postbackUrl;
     @SerializedName("creative_urls") public CreativeUrls creativeUrls;
     @SerializedName("rating") public Rating rating;
     public final class Rating {
          @SerializedName("stars") public int stars;
          @SerializedName("count") public long count;
     }
     public final class CreativeUrls {
          @SerializedName("icon") public String icon;
          @SerializedName("background") public String background;
          @SerializedName("video") public String video;
     }
     @SerializedName("click_url") public String clickUrl;

}
