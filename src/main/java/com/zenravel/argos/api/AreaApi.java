/*
 * Declares the Retrofit calls that read, create, update and delete an area. Each call returns an
 * RxJava Observable and takes the full authorization header value from the caller. Reads come back
 * wrapped in BaseResponse, while writes yield the raw JSON reply.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.common.BaseResponse;

import org.json.JSONObject;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface AreaApi {
    @GET("v1/area/{areaId}")
    Observable<BaseResponse<Area>> getArea(@Header("authorization") String authorization, @Path("areaId") String id);


    @POST("v1/area")
    Observable<JSONObject> createArea(@Header("authorization") String authorization, @Body Area area);

    @PUT("v1/area/{areaId}")
    Observable<JSONObject> updateArea(@Header("authorization") String authorization, @Path("areaId") String id, @Body Area area);

    @DELETE("v1/area/{areaId}")
    Observable<JSONObject> deleteArea(@Header("authorization") String authorization, @Path("areaId") String areaId);
}
