/*
 * Declares installation calls: fetch one, list all, search by text, create, update and delete.
 * Every call carries the caller's authorization header value and returns an RxJava Observable.
 * Reads wrap their result in BaseResponse or BaseListResponse.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.common.BaseListResponse;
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

public interface InstallationApi {
    @GET("v1/installation/{installationId}")
    Observable<BaseResponse<Installation>> getInstallation(@Header("authorization") String authorization, @Path("installationId") String id);

    @GET("v1/installation")
    Observable<BaseListResponse<Installation>> getInstallations(@Header("authorization") String authorization);

    /**
     * The search text is URL-encoded into a single path segment, and the matches come back as a
     * list response.
     */
    @GET("v1/installation/search/{filterText}")
    Observable<BaseListResponse<Installation>> getInstallationsFiltered(@Header("authorization") String authorization, @Path("filterText") String filterText);

    /**
     * Create returns the new installation, with its _id; the other write operations return the
     * untyped JSON reply instead of a BaseResponse.
     */
    @POST("v1/installation")
    Observable<BaseResponse<Installation>> createInstallation(@Header("authorization") String authorization, @Body Installation installation);

    /**
     * The id in the path selects the record, and the body carries the fields to write.
     */
    @PUT("v1/installation/{installationId}")
    Observable<JSONObject> updateInstallation(@Header("authorization") String authorization, @Path("installationId") String installationId, @Body Installation installation);

    @DELETE("v1/installation/{installationId}")
    Observable<JSONObject> deleteInstallation(@Header("authorization") String authorization, @Path("installationId") String installationId);


}
