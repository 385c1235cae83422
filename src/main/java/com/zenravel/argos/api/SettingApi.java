/*
 * Declares one call that fetches the settings matching a label, which is URL-encoded into the
 * path, and returns them wrapped in BaseResponse.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Setting;
import com.zenravel.argos.model.common.BaseResponse;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

import rx.Observable;

public interface SettingApi {
    @GET("v1/setting/search/{label}")
    Observable<BaseResponse<Setting>> getSettings(@Header("authorization") String authorization, @Path("label") String filter);
}
