/*
 * Declares the Retrofit endpoints of the ad service: session and campaign cache fetches, status
 * and offer-completion checks, and tracking calls whose Call<Void> carries no body. Paths are
 * relative to the base URL Retrofit is built with, while the two download methods take a full URL
 * through @Url.
 */
package com.seldara.android.internal.network;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import com.seldara.android.internal.data.Campaign;
import com.seldara.android.internal.data.Offer;
import com.seldara.android.internal.data.Session;

public interface AdApi {
    @GET("session")
    Call<ApiResponse<Session>> getSession();

    @GET("videoplay")
    Call<Void> trackVideoPlay(@Query("cid") long campaignId);

    @GET("statuscheck")
    Call<ApiResponse<Boolean>> checkStatus(@Query("ids") String ids);

    @GET("cache")
    Call<ApiResponse<List<Campaign>>> getCache(@Query("standard") boolean standard, @Query("rewarded") boolean rewarded);

    @GET("wallopen")
    Call<Void> trackWallOpen();

    @GET("videocomplete")
    Call<Void> trackVideoComplete(@Query("cid") long campaignId);

    @GET("checkforoffercompletion")
    Call<ApiResponse<Offer.OfferCompletion>> checkOfferCompletion(@Query("salt") String salt);

    @GET("click")
    Call<Void> trackClick(@Query("cid") long campaignId);

    @Streaming
    @GET
    Call<ResponseBody> downloadStreaming(@Url String url);

    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
