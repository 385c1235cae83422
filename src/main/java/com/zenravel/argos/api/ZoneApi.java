/*
 * Declares zone calls: fetch one or all, create, update, delete, fetch a default configuration by
 * serial number, and request a capture image. Each call takes the caller's authorization header
 * value. Create and update send a ZoneRequest, while reads return Zone objects wrapped in
 * BaseResponse or BaseListResponse.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.common.BaseListResponse;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.model.zone.ZoneRequest;

import org.json.JSONObject;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface ZoneApi {
    @GET("v1/zone/{zoneId}")
    Observable<BaseResponse<Zone>> getZone(@Header("authorization") String authorization, @Path("zoneId") String id);

    /**
     * This path keeps its trailing slash, so the request goes to exactly "v1/zone/".
     */
    @GET("v1/zone/")
    Observable<BaseListResponse<Zone>> getZones(@Header("authorization") String authorization);

    @POST("v1/zone")
    Observable<JSONObject> createZone(@Header("authorization") String authorization, @Body ZoneRequest zoneRequest);

    @PUT("v1/zone/{zoneId}")
    Observable<JSONObject> updateZone(@Header("authorization") String authorization, @Path("zoneId") String id, @Body ZoneRequest zoneRequest);

    @DELETE("v1/zone/{zoneId}")
    Observable<JSONObject> deleteZone(@Header("authorization") String authorization, @Path("zoneId") String id);


    /**
     * Looks up by serial number rather than by zone id, and returns a Zone.
     */
    @GET("v1/zone/default/{serialNumber}")
    Observable<BaseResponse<Zone>> getDefaultConfig(@Header("authorization") String authorization, @Path("serialNumber") String serialNumber);

    /**
     * The capture reply is raw JSON rather than a typed model.
     */
    @GET("v1/zone/capture/{zoneId}")
    Observable<JSONObject> getZoneImage(@Header("authorization") String authorization, @Path("zoneId") String zoneId);

}
