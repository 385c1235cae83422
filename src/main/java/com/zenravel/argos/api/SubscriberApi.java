/*
 * Declares subscriber calls under v1/subscriber (fetch, create, update, delete and PIN recovery)
 * plus pushing and reading a configuration under v1/config. Every call takes the caller's
 * authorization header value. Apart from the single-subscriber read, replies come back as raw
 * JSON.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.BaseResponse;
import com.zenravel.argos.model.subscriber.ConfigRequest;
import com.zenravel.argos.model.subscriber.SubscriberRequest;

import org.json.JSONObject;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface SubscriberApi {
    @GET("v1/subscriber/{subscriberId}")
    Observable<BaseResponse<Subscriber>> getSubscriber(@Header("authorization") String authorization, @Path("subscriberId") String id);

    @POST("v1/subscriber")
    Observable<JSONObject> createSubscriber(@Header("authorization") String authorization, @Body SubscriberRequest subscriberRequest);

    @PUT("v1/subscriber/{subscriberId}")
    Observable<JSONObject> updateSubscriber(@Header("authorization") String authorization, @Path("subscriberId") String id, @Body SubscriberRequest subscriberRequest);

    @DELETE("v1/subscriber/{subscriberId}")
    Observable<JSONObject> deleteSubscriber(@Header("authorization") String authorization, @Path("subscriberId") String subscriberId);

    /**
     * PIN recovery is a GET keyed by subscriber id, with no body.
     */
    @GET("v1/subscriber/recover/pin/{subscriberId}")
    Observable<JSONObject> recoverPin(@Header("authorization") String authorization, @Path("subscriberId") String subscriberId);


    /**
     * A configuration is written with a ConfigRequest body but read back by account code rather
     * than by subscriber id.
     */
    @POST("v1/config")
    Observable<JSONObject> configSubscriber(@Header("authorization") String authorization, @Body ConfigRequest configRequest);

    @GET("v1/config/{accountCode}")
    Observable<JSONObject> getSubscriberConfig(@Header("authorization") String authorization, @Path("accountCode") String accountCode);

}
