/*
 * Declares output calls to fetch, create, update and delete. Reads return an Output wrapped in
 * BaseResponse, while create and update send an OutputRequest and get back the untyped JSON reply.
 * Every call takes the caller's authorization header value.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Output;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.model.output.OutputRequest;

import org.json.JSONObject;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface OutputApi {
    @GET("v1/output/{outputId}")
    Observable<BaseResponse<Output>> getOutput(@Header("authorization") String authorization, @Path("outputId") String id);

    @POST("v1/output")
    Observable<JSONObject> createOutput(@Header("authorization") String authorization, @Body OutputRequest outputRequest);

    /**
     * The path id picks which output to update.
     */
    @PUT("v1/output/{outputId}")
    Observable<JSONObject> updateOutput(@Header("authorization") String authorization, @Path("outputId") String id, @Body OutputRequest outputRequest);

    @DELETE("v1/output/{outputId}")
    Observable<JSONObject> deleteOutput(@Header("authorization") String authorization, @Path("outputId") String id);
}
