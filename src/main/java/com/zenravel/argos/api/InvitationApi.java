/*
 * Declares invitation calls: search, fetch one, invite, update and delete, each authorized with
 * the caller's header value. Writes send an InvitationRequest rather than an Invitation and return
 * the raw JSON reply.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.common.BaseListResponse;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.model.invitation.InvitationRequest;

import org.json.JSONObject;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface InvitationApi {

    /**
     * Search is a POST so the InvitationRequest filter goes in the body; results arrive as a list
     * response.
     */
    @POST("v1/invitation/search")
    Observable<BaseListResponse<Invitation>> getInvitations(@Header("authorization") String authorization, @Body InvitationRequest filter);

    @GET("v1/invitation/{invitationId}")
    Observable<BaseResponse<Invitation>> getInvitation(@Header("authorization") String authorization, @Path("invitationId") String id);

    @POST("v1/invitation")
    Observable<JSONObject> inviteUser(@Header("authorization") String authorization, @Body InvitationRequest invitationRequest);

    @PUT("v1/invitation/{invitationId}")
    Observable<JSONObject> updateInvitation(@Header("authorization") String authorization, @Path("invitationId") String id, @Body InvitationRequest invitation);

    @DELETE("v1/invitation/{invitationId}")
    Observable<JSONObject> deleteInvitation(@Header("authorization") String authorization, @Path("invitationId") String id);
}
