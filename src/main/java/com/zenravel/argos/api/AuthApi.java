/*
 * Declares the sign-in call, which posts an AuthRequest without an authorization header and
 * returns the Auth result wrapped in BaseResponse.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.auth.Auth;
import com.zenravel.argos.model.auth.AuthRequest;
import com.zenravel.argos.model.common.BaseResponse;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface AuthApi {
    @POST("v1/signin")
    Observable<BaseResponse<Auth>> login(@Body AuthRequest authRequest);
}
