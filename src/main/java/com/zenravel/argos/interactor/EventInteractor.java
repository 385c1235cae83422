/*
 * Fetches single events and paged event lists through EventApi, keeping pagination anchors on the
 * instance between list calls. performGetEvents builds a JSON filter and an anchor object from the
 * stored anchor fields and sends them with a fixed page size. Each response then updates those
 * fields, so the next call continues from there. Passing searchClick as true clears the anchors
 * first, so a new search starts over. Because the anchors are instance state, the same
 * EventInteractor must be reused across page requests for paging to continue.
 */
package com.zenravel.argos.interactor;

import android.content.Context;

import com.zenravel.argos.api.EventApi;
import com.zenravel.argos.base.BaseInteractor;
import com.zenravel.argos.base.BaseView;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.model.EventsSearchResult;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.common.BaseResponse;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EventInteractor extends BaseInteractor {

    /**
     * Page size sent with every getEvents request.
     */
    public static final int EVENTS_PER_PAGE = 50;

    /**
     * Anchor taken from the before field of the last response that had no events array; it is sent
     * as the before parameter only when non-empty.
     */
    private String  beforeEvAnchorId  = new String("");
    private String  afterEvAnchorId   = new String("");
    /**
     * Value taken from the last response that carried an events array; it is sent as lastSeen only
     * when non-null and non-empty.
     */
    private String  lastseen              = new String("");

    public interface EventCallback {
        void onEventRetrieved(Event event);
        void onError(ApiError error);
    }

    public interface EventListCallback {
        void onEventListRetrieved(List<Event> events);
        void onError(ApiError error);
    }

    /**
     * Stores the view and context in inherited fields that both request methods rely on.
     */
    public EventInteractor(Context context, BaseView baseView) {
        this.baseView = baseView;
        this.context = context;
    }

    /**
     * Only onNext clears refreshing directly; the error path hands the converted ApiError to the
     * callback and leaves the rest to actionTerminate.
     */
    public void performGetEvent(String eventId, final EventCallback callback) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            getApi().getEvent(token, eventId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(actionTerminate).subscribe(new Observer<BaseResponse<Event>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(handleError(e));
                }

                @Override
                public void onNext(BaseResponse<Event> eventResponse) {
                    baseView.setRefresing(false);
                    Event event = eventResponse.results;
                    callback.onEventRetrieved(event);
                }
            });
        }
    }



    /**
     * Example: a first call with searchClick true sends an empty anchor object. If that response
     * has events and a lastseen value, a next call with searchClick false sends that value under
     * lastSeen. If getTokenAndCheck returns null, nothing is sent and the callback is never
     * called.
     */
    public void performGetEvents(Event eventParams, final EventListCallback callback, boolean searchClick) {
        String token = getTokenAndCheck();
        if (token != null) {
            baseView.setRefresing(true);
            try {
                // Apply filters if set
                JSONObject sort = new JSONObject();
                // The sort object is always empty, so the sorting argument is the string {}.
                final String sorting = sort.toString();
                JSONObject jEventFilter = new JSONObject();
                // subscriberCode is always put, even when null, while the Event filter is added
                // only for a non-null, non-empty value.
                jEventFilter.put("subscriberCode", eventParams.subscriberCode);
                if (eventParams.Event!=null && !eventParams.Event.equals(""))
                    jEventFilter.put("Event", eventParams.Event);

                // Event pagination
                JSONObject anchorParams = new JSONObject();
                if (searchClick){
                    beforeEvAnchorId = new String(""); //reset pagination on changes of either filter or sorting
                    afterEvAnchorId = new String("");
                    lastseen = new String("");
                }
                if (beforeEvAnchorId!=null && !beforeEvAnchorId.equals("")) {
                    anchorParams.put("before", beforeEvAnchorId);
                }
                if (lastseen!=null && !lastseen.equals("")) {
                    anchorParams.put("lastSeen", lastseen);
                }
        getApi(EventApi.class).getEvents(token, anchorParams, EVENTS_PER_PAGE,jEventFilter,sorting)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(actionTerminate).subscribe(new Observer<BaseResponse<EventsSearchResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(handleError(e));
                    }

                    @Override
                    public void onNext(BaseResponse<EventsSearchResult> eventsResponse) {
                        // A null result is passed on as an error, so the caller still gets an
                        // answer.
                        EventsSearchResult evsr = eventsResponse.results;
                        // The response shape picks the mode. With no events array, the results
                        // array is the page, and the before and after anchors are replaced only by
                        // non-null values. With an events array, lastseen is overwritten, and if
                        // it is null, lastSeen is left out of the next request.
                        if (evsr != null){
                             if (evsr.events == null){
                                 // do pagination as usual
                                 if (evsr.after!=null) afterEvAnchorId= evsr.after;
                                 if (evsr.before!=null) beforeEvAnchorId= evsr.before;
                                 callback.onEventListRetrieved(Arrays.asList(evsr.results));

                             } else {
                                 // update lastseen for infiniteScrolling
                                 lastseen=evsr.lastseen;
                                 callback.onEventListRetrieved(Arrays.asList(evsr.events));

                             }
                          } else {
                             callback.onError(ApiError.getDefaultApiError());
                          }
                    }
                });
            } catch (JSONException e) {}
        }
    }

    /**
     * Typed shortcut for the inherited getApi; performGetEvents calls getApi(EventApi.class)
     * directly, which is the same call.
     */
    private EventApi getApi() {
        return getApi(EventApi.class);
    }

}
