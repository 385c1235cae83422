/*
 * Declares user account calls. Fetch, update and delete require the caller's authorization header
 * value, whereas signup, password recovery, activation resend and password reset send none. Apart
 * from fetch, replies come back as raw JSON.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.User;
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

public interface UserApi {
    @GET("v1/user/{userId}")
    Observable<BaseResponse<User>> getUser(@Header("authorization") String authorization, @Path("userId") String id);

    @POST("v1/signup")
    Observable<JSONObject> create(@Body User user);

    @PUT("v1/user/{userId}")
    Observable<JSONObject> updateUser(@Header("authorization") String authorization, @Path("userId") String id, @Body User user);

    @DELETE("v1/user/{userId}")
    Observable<JSONObject> deleteUser(@Header("authorization") String authorization,@Path("userId") String userId);

    @POST("v1/user/recover")
    Observable<JSONObject> forgotPass(@Body User user);

    /**
     * The email address is URL-encoded into the path.
     */
    @POST("v1/user/resend/{email}")
    Observable<JSONObject> resendActivationMail(@Path("email") String email);

    /**
     * The reset token goes in the path, and the User body carries the new values.
     */
    @POST("v1/reset/{rtoken}")
    Observable<JSONObject> resetPassword(@Path("rtoken") String rtoken, @Body User user);
}
