package com.seldara.android.internal.network;

import com.squareup.moshi.Json;

/**
 * Container for response data from API
 */
public final class ApiResponse<T> {
    /**
     * Moshi fills these final fields reflectively; each stays null if its key is absent.
     */
    @Json(name = "status")
    public final String status = null;

    @Json(name = "data")
    public final T data = null;
}
