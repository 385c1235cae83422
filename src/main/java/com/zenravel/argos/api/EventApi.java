/*
 * Declares event reads: a paginated search and a lookup of one event by id, both returning
 * BaseResponse wrappers.
 */
package com.zenravel.argos.api;

import com.zenravel.argos.model.Event;
import com.zenravel.argos.model.EventsSearchResult;
import com.zenravel.argos.model.common.BaseResponse;

import org.json.JSONObject;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

import rx.Observable;

public interface EventApi {
    /**
     * Retrofit turns each JSONObject path value into its toString text and URL-encodes it, so the
     * anchor and filter travel as JSON inside path segments; docsPerPage sets the page size.
     */
    @GET("v1/event/mongodb/pagination/{anchorId}/{docsperpage}/{filter}/{sorting}")
    Observable<BaseResponse<EventsSearchResult>> getEvents(@Header("authorization") String authorization, @Path("anchorId") JSONObject anchorId, @Path("docsperpage") int docsPerPage, @Path("filter") JSONObject filter, @Path("sorting") String sorting);

    @GET("v1/event/mongodb/{eventId}")
    Observable<BaseResponse<Event>> getEvent(@Header("authorization") String authorization, @Path("eventId") String eventID);
}
